package br.com.vallavel.socialplace.models.chat;

import java.util.List;

/**
 * Messages of one chat as returned by api/readchat.
 */
public class ChatMessageModel {
    private List<MessageModel> messages;

    public List<MessageModel> getMessages() {
        return messages;
    }
}

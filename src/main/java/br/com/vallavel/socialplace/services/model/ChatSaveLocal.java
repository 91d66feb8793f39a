/*
 * Pairs a chat id with its list of messages. Unlike most models beside it, it does not implement
 * Serializable.
 */
package br.com.vallavel.socialplace.services.model;

import br.com.vallavel.socialplace.models.chat.MessageModel;

import java.util.List;

public class ChatSaveLocal {
    private String idChat;
    private List<MessageModel> listMesages;

    /**
     * Keeps the given list itself rather than a copy, so later changes made through that list show
     * here too.
     */
    public ChatSaveLocal(String idChat, List<MessageModel> listMesages) {
        this.idChat = idChat;
        this.listMesages = listMesages;
    }

    public String getIdChat() {
        return idChat;
    }

    public void setIdChat(String idChat) {
        this.idChat = idChat;
    }

    public List<MessageModel> getListMesages() {
        return listMesages;
    }

    public void setListMesages(List<MessageModel> listMesages) {
        this.listMesages = listMesages;
    }
}

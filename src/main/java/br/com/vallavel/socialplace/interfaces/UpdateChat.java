package br.com.vallavel.socialplace.interfaces;

import br.com.vallavel.socialplace.models.chat.MessageModel;

/**
 * Interface to update Chat Messages in real time.
 * */
public interface UpdateChat {
    /**
     * Set with update chat messages.
     *
     * @param messageModel
     * */

    boolean updateMessageChat(MessageModel messageModel);

    /**
     * When status of message has changed, update list of chat.
     *
     */
    void updateListOfChat();
}

/*
 * Holds one chat message as plain strings, with a getter and setter for each field except photo,
 * which can be set but not read back through this class. Nothing is validated or converted, so
 * created keeps whatever text it was given.
 */
package br.com.vallavel.socialplace.models.chat;

import java.io.Serializable;

/**
 * One chat message; field names are the JSON and push-data keys.
 */
public class MessageModel implements Serializable {
    /**
     * _id identifies the message itself, while chat_id links it to its chat. The two are separate
     * values, and either stays null until set.
     */
    private String _id;
    private String chat_id;
    private String sender;
    private String sender_id;
    private String message;
    private String created;
    private String photo;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}

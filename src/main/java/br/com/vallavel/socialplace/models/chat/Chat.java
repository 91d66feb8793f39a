/*
 * Carries a chat's server-side identity, participants and last message, plus three fields the
 * client fills in itself for display. Of the server-side fields only target_name can be
 * overwritten. The rest have getters only, so they keep whatever values the object was created or
 * deserialized with.
 */
package br.com.vallavel.socialplace.models.chat;

import java.io.Serializable;
import java.util.List;

/**
 * Chat between two users. ultimaMsg, dataUltimaMsg and isMessegeRead are client-side state.
 */
public class Chat implements Serializable {
    private String _id;
    private String target_name;
    private String target_photo;
    private String updated;
    /**
     * getUsers returns this same list reference, so changes made through it alter this chat.
     */
    private List<String> users;
    /**
     * Typed as Object, so callers must check or cast the runtime value before reading it as a
     * message.
     */
    private Object last_message;
    private String ultimaMsg;
    private String dataUltimaMsg;
    private boolean isMessegeRead;

    public String get_id() {
        return _id;
    }

    public String getTarget_name() {
        return target_name;
    }

    public void setTarget_name(String target_name) {
        this.target_name = target_name;
    }

    public String getTarget_photo() {
        return target_photo;
    }

    public String getUpdated() {
        return updated;
    }

    public List<String> getUsers() {
        return users;
    }

    public Object getLast_message() {
        return last_message;
    }

    public String getUltimaMsg() {
        return ultimaMsg;
    }

    public void setUltimaMsg(String ultimaMsg) {
        this.ultimaMsg = ultimaMsg;
    }

    public void setDataUltimaMsg(String dataUltimaMsg) {
        this.dataUltimaMsg = dataUltimaMsg;
    }

    public boolean isMessegeRead() {
        return isMessegeRead;
    }

    public void setIsMessegeRead(boolean isMessegeRead) {
        this.isMessegeRead = isMessegeRead;
    }
}

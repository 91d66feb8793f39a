/*
 * Exposes a notification's photo, type, name, content and creation time as read-only strings. With
 * no setters and no constructor arguments, the fields get values only through reflection-based
 * filling and stay null otherwise.
 */
package br.com.vallavel.socialplace.models.notification;

/**
 * Notification list item; created is "yyyy-MM-dd HH:mm:ss".
 */
public class Notification {
    private String photo;
    private String type;
    private String name;
    private String content;
    private String created;

    public String getPhoto() {
        return photo;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getCreated() {
        return created;
    }
}

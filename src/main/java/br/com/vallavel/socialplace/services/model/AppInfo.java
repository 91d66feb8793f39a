/*
 * Collects three strings (app version, operating system and phone model) through setters and
 * returns them unchanged. Being Serializable, the whole object can be serialized along with any
 * object that holds it.
 */
package br.com.vallavel.socialplace.services.model;

import java.io.Serializable;

/**
 * App and device info sent with orders.
 */
public class AppInfo implements Serializable {
    private String version;
    private String os;
    private String smartphone;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getSmartphone() {
        return smartphone;
    }

    public void setSmartphone(String smartphone) {
        this.smartphone = smartphone;
    }
}

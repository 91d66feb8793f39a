package br.com.vallavel.socialplace.models.user;

/**
 * SMS gateway answer inside an SMS validation reply.
 */
public class InfobipResponse {
    private String smsStatus;
    private String to;

    public String getSmsStatus() {
        return smsStatus;
    }

    public String getTo() {
        return to;
    }
}

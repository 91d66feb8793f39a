/*
 * Carries the result of a phone validation step: a validation_pin, a status string, the
 * validation_number, a validated_phone flag and an InfobipResponse in infobip_return.
 * SmsDataResponseUserInside copies every one of these into a new instance of this class.
 */
package br.com.vallavel.socialplace.models.user;

public class SmsDataResponse {


    String validation_pin;
    String status;
    String validation_number;
    boolean validated_phone;

    public boolean isValidated_phone() {
        return validated_phone;
    }

    public void setValidated_phone(boolean validated_phone) {
        this.validated_phone = validated_phone;
    }

    public String getValidation_number() {
        return validation_number;
    }

    public void setValidation_number(String validation_number) {
        this.validation_number = validation_number;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getValidation_pin() {
        return validation_pin;
    }

    public void setValidation_pin(String validation_pin) {
        this.validation_pin = validation_pin;
    }

    /**
     * Declared after the methods but an ordinary instance field like the others, defaulting to
     * null.
     */
    InfobipResponse infobip_return;

    public InfobipResponse getInfobip_return() {
        return infobip_return;
    }

    public void setInfobip_return(InfobipResponse infobip_return) {
        this.infobip_return = infobip_return;
    }
}

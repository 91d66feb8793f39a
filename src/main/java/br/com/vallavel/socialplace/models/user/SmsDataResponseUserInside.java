/*
 * Same validation fields as SmsDataResponse plus a User in user_data; the two classes are
 * unrelated by inheritance, so cloneDataWithoutUser is how the user-free form is made.
 */
package br.com.vallavel.socialplace.models.user;

public class SmsDataResponseUserInside {


    String validation_pin;
    String status;
    String validation_number;
    boolean validated_phone;
    User user_data;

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

    InfobipResponse infobip_return;

    public InfobipResponse getInfobip_return() {
        return infobip_return;
    }

    public void setInfobip_return(InfobipResponse infobip_return) {
        this.infobip_return = infobip_return;
    }

    public User getUser_data() {
        return user_data;
    }

    public void setUser_data(User user_data) {
        this.user_data = user_data;
    }

    /**
     * Builds a new SmsDataResponse and copies the five shared fields through their setters,
     * leaving user_data behind. The InfobipResponse is handed over by reference, so both objects
     * share it and a change to it shows in both; the strings and the boolean copy by value in
     * effect.
     */
    public SmsDataResponse cloneDataWithoutUser() {
        SmsDataResponse novoVOSemUsuario = new SmsDataResponse();
        novoVOSemUsuario.setInfobip_return(this.getInfobip_return());
        novoVOSemUsuario.setStatus(this.getStatus());
        novoVOSemUsuario.setValidated_phone(this.isValidated_phone());
        novoVOSemUsuario.setValidation_pin(this.getValidation_pin());
        novoVOSemUsuario.setValidation_number(this.getValidation_number());
        return novoVOSemUsuario;
    }
}

/*
 * Receives SMS Retriever broadcasts, scans a successful message for numeric codes and passes each
 * one to a callback. config sets the required marker text, the code length and the callback, and
 * must run before a broadcast arrives; while contains is still null, the check throws and the
 * exception is only sent to Crashlytics. A non-success status leaves the message empty, so nothing
 * is passed on.
 */
package br.com.vallavel.socialplace.services.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import br.com.vallavel.socialplace.interfaces.SmsReceiverCallback;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class SocialPlaceSmsBroadcastReceiver extends BroadcastReceiver {

    SmsReceiverCallback callback;
    String contains;
    int numberLenght;

    public SocialPlaceSmsBroadcastReceiver(){
    }

    public void config(String contains, int numberLenght, SmsReceiverCallback callback){
        this.callback = callback;
        this.contains = contains;
        this.numberLenght = numberLenght;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String message = "";
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                // A broadcast with no extras or no status throws here, and the exception is only
                // logged.
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get SMS message contents
                        message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        break;
                }

                verifySmsMsg(message);
            }
        } catch (Exception ex){
            Crashlytics.logException(ex);
        }
    }

    // Procura na SMS as palavras numericas com o tamanho esperado e repassa ao callback
    private void verifySmsMsg(String message){
        try {
            if(message != null && !message.isEmpty() && message.contains(contains)){
                // Splits on single spaces only, so a code touching punctuation or a newline is not
                // a pure digit word. For example, with numberLenght 6, "codigo 482913 app" passes
                // "482913". Each matching word triggers its own callback call.
                String[] split = message.split(" ");
                if(split.length > 0){
                    for (String s : split) {
                        if(!s.isEmpty() && s.length() == numberLenght && TextUtils.isDigitsOnly(s)){
                            callback.onSocialPlaceSmsReceive(s);
                        }
                    }
                }
            }
        } catch (Exception ex){
            Crashlytics.logException(ex);
        }
    }

}

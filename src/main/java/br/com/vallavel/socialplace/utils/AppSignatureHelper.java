package br.com.vallavel.socialplace.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import br.com.vallavel.socialplace.app.Constants;

import com.crashlytics.android.Crashlytics;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Computes the 11-character app hash that SMS Retriever messages must end with.
 */
public class AppSignatureHelper extends ContextWrapper {

    public AppSignatureHelper(Context context) {
        super(context);
    }

    /**
     * One hash per signing certificate of this app; each is also logged.
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> hashes = new ArrayList<>();
        try {
            String packageName = getPackageName();
            Signature[] signatures = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                // SHA-256 of "<package> <signature>", first 9 bytes, Base64 without padding.
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update((packageName + " " + signature.toCharsString()).getBytes(Charset.forName("UTF-8")));
                byte[] digest = Arrays.copyOfRange(md.digest(), 0, 9);
                String hash = Base64.encodeToString(digest, Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11);
                Log.d(Constants.TAG_SP, "Hash do app para SMS: " + hash);
                hashes.add(hash);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return hashes;
    }
}

package br.com.vallavel.socialplace;

import android.content.Context;
import android.support.multidex.MultiDex;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * MultiDex.install throws on the JVM (it can't read its version as a multidex-capable VM's), and
 * the JVM needs no secondary dex: a no-op lets SocialPlaceApp start under Robolectric.
 */
@Implements(MultiDex.class)
public class ShadowMultiDex {
    @Implementation
    protected static void install(Context context) {
    }
}

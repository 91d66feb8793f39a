package br.com.vallavel.socialplace;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;

import br.com.vallavel.socialplace.activity.Splash;
import br.com.vallavel.socialplace.activity.TutorialActivity;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.utils.SocialUtils;
import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the replacement server (stubs/server), started once per
 * test JVM on a free port of 127.0.0.1 and reset to its data file before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static String server;

    @BeforeClass
    public static void startServer() {
        server = System.getProperty(SocialPlaceApp.SERVER_PROPERTY);
        if (server == null) {
            server = "http://127.0.0.1:" + StubServer.start(0);
            System.setProperty(SocialPlaceApp.SERVER_PROPERTY, server);
        }
    }

    /** Near the places of the replacement server's data (São Paulo). */
    public static final double LAT = -23.5614, LNG = -46.6559;

    @Before
    public void resetServer() {
        call("POST", "/stub/reset", "{}");
        setLocation(LAT, LNG);
        // on a device the Facebook SDK's init provider does this before the app starts
        FacebookSdk.sdkInitialize(app());
        // pictures too come from the replacement server, not from the hosts the code names
        Glide.get(app()).getRegistry().replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factory) {
                return new ModelLoader<GlideUrl, InputStream>() {
                    private final HttpGlideUrlLoader http = new HttpGlideUrlLoader();

                    @Override
                    public LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height, Options options) {
                        HttpUrl from = HttpUrl.parse(url.toStringUrl());
                        String path = from == null ? "/" : from.encodedPath();
                        return http.buildLoadData(new GlideUrl(server + path), width, height, options);
                    }

                    @Override
                    public boolean handles(GlideUrl url) {
                        return true;
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }

    /** The device's location, as its GPS would give it, with the location permission granted. */
    public static void setLocation(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(manager).simulateLocation(location);
    }

    protected SocialPlaceApp app() {
        return (SocialPlaceApp) RuntimeEnvironment.getApplication();
    }

    /** A request to the replacement server, as a tester would make it. */
    protected static JsonObject call(String method, String path, String json) {
        return call(method, path, json, null);
    }

    /** A request made by another user of the app, signed with that user's token. */
    protected static JsonObject call(String method, String path, String json, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("x-auth-token", token);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
                return new JsonParser().parse(bytes.toString("UTF-8")).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(method + " " + path, e);
        }
    }

    /**
     * Lets time pass for the app (its clock moves with the real one) and runs what its main
     * looper holds (Retrofit answers land there) until the condition holds.
     */
    protected static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                advance(20);
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) fail("condition not met in time");
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the app's clock run (delayed posts, debounces, the splash wait). */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Maria, a user of the replacement server's data, with her phone validated. */
    public static final String PHONE = "(11)98765-4321", PASSWORD = "123456";

    /** Logs in the way ActivityLogin does: postLogin, then the app stores the user. */
    protected User logIn(String phone, String password) {
        final JsonObject[] answer = new JsonObject[1];
        WebServiceInterface.postLogin(app(), phone, null, password, 2, null, new WebServiceInterface.OnPostLogin() {
            @Override
            public void onSucess(JsonObject json) {
                answer[0] = json;
            }

            @Override
            public void onError(String message) {
                fail(message);
            }
        });
        idleUntil(() -> answer[0] != null);
        User user = SocialUtils.jsonToObject(answer[0].get("data").toString(), User.class);
        app().updateUser(user);
        return user;
    }

    protected User logIn() {
        return logIn(PHONE, PASSWORD);
    }

    /** Another user's app logging in (its password goes as SHA-256, as the app sends it): their token. */
    protected static String tokenOf(String phone, String password) {
        try {
            StringBuilder hash = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"))) hash.append(String.format("%02x", b));
            return call("POST", "/api/login", "{\"phone\":\"" + phone + "\",\"password\":\"" + hash + "\"}")
                    .getAsJsonObject("data").get("token").getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** Closes the screens a test opened, so that their timers don't run into the next test. */
    @After
    public void closeScreens() {
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = started.get(i);
            try {
                controller.pause().stop().destroy();
            } catch (Throwable ignored) {
                // already closed by the app
            }
        }
        started.clear();
    }

    /** Opens the screen the app asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no screen was opened", next);
        try {
            return (T) start((Class<T>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app from its launcher screen and waits out the splash. */
    protected <T extends Activity> T launch() {
        start(Splash.class, new Intent(Intent.ACTION_MAIN));
        advance(5000);
        return follow();
    }

    /** launch(), past the default-app build's tutorial, until the home screen's "Eu" button works. */
    protected Activity home() {
        Activity a = launch();
        if (a instanceof TutorialActivity) {
            a.findViewById(R.id.btn_pular).performClick();
            a = follow();
        }
        final Activity main = a;
        idleUntil(() -> eu(main) != null && eu(main).hasOnClickListeners());
        return main;
    }

    /** The home screen's "Eu" (profile) button. */
    protected static View eu(Activity main) {
        Fragment top = topFragment(main);
        return top == null || top.getView() == null ? null : top.getView().findViewById(R.id.iv_places_eu);
    }

    /** Hands a finished screen's result to the screen that started it for a result. */
    protected static void giveResult(Activity caller, Activity done) {
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** A returning user (logged in, the tutorial seen) opening the app: the home screen. */
    public Activity launchLoggedIn() {
        logIn();
        app().saveFirstTimeAppOpened(false);
        final Activity main = launch();
        idleUntil(() -> main.findViewById(R.id.iv_places_eu) != null && main.findViewById(R.id.iv_places_eu).isShown());
        return main;
    }

    protected static Fragment topFragment(Activity activity) {
        Fragment top = null;
        for (Fragment f : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f.getClass().getName().startsWith("br.com.vallavel")) top = f;
        }
        return top;
    }

    /** The row of a list (RecyclerView, ListView) that shows the text, scrolled into view. */
    protected static View row(ViewGroup list, String text) {
        int n = list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount()
                : list instanceof AbsListView ? ((AbsListView) list).getCount() : 1;
        for (int p = 0; p < n; p++) {
            if (list instanceof RecyclerView) ((RecyclerView) list).scrollToPosition(p);
            else if (list instanceof AbsListView) ((AbsListView) list).setSelection(p);
            advance(10);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + " in:\n" + texts(list));
    }

    /** The latest dialog on screen that shows the text (waits for it). */
    protected static Dialog dialog(String text) {
        final Dialog[] found = new Dialog[1];
        idleUntil(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                Dialog d = shown.get(i);
                if (d.isShowing() && d.getWindow() != null && texts(d.getWindow().getDecorView()).contains(text)) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Every visible text on the screen, one per line. */
    protected static String texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return String.join("\n", out);
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Taps the view showing exactly this text (its nearest clickable ancestor); false if none shows it. */
    protected static boolean tap(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) return v.performClick();
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (tap(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Scrolls the list row by row until a row shows the text, and taps it. */
    protected static boolean tapRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            advance(50);
            if (tap(list, text)) return true;
        }
        return false;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}

/*
 * Starts the app once as a device would and records what it shows, for manual runs rather than
 * assertions. It sets the device location, can preload saved preferences and re-run the
 * application's onCreate, then launches and waits for server answers. Each screen reached is
 * printed and drawn to a PNG; a tutorial screen is skipped once to reach the next screen. With
 * keeping on, preferences are written back to the same JSON file at the end, so the next run
 * restores them.
 */
package br.com.vallavel.socialplace;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import br.com.vallavel.socialplace.activity.TutorialActivity;

/**
 * The start (README): runs the app from its launcher screen against the replacement server,
 * waits out the splash and prints the screen it lands on, saving a PNG of it under target/start.
 * Settings: start.location=LAT,LNG; start.keep=true keeps the app's state (its preferences) in
 * target/app-state between runs, as a device keeps it between launches. Not part of the tests;
 * run through ./start.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    private static final File STATE = new File("target/app-state/preferences.json");
    private static final File SHOTS = new File("target/start");

    @Test
    public void start() throws Exception {
        // Falls back to AppTestBase's LAT,LNG; a value such as "-23.5, -46.6" is trimmed, while
        // one without a comma fails at location[1].
        String[] location = System.getProperty("start.location", LAT + "," + LNG).split(",");
        setLocation(Double.parseDouble(location[0].trim()), Double.parseDouble(location[1].trim()));
        // True only when the property is set to "true", in any case.
        boolean keep = Boolean.getBoolean("start.keep");
        // A first run with keep on starts fresh and still saves at the end.
        if (keep && STATE.exists()) {
            restore();
            app().onCreate(); // the app reads its kept state as it does when its process starts
        }

        Activity screen = launch();
        waitForAnswers();
        show(screen, "1");
        if (screen instanceof TutorialActivity) {
            screen.findViewById(R.id.btn_pular).performClick();
            screen = follow();
            waitForAnswers();
            show(screen, "2");
        }
        if (keep) save();
    }

    private void waitForAnswers() throws InterruptedException {
        // 40 rounds of advance(100) plus a 50 ms real sleep, so at least 2 s of wall time let
        // background answers arrive.
        for (int i = 0; i < 40; i++) {
            advance(100);
            Thread.sleep(50);
        }
    }

    private void show(Activity screen, String name) throws Exception {
        Fragment fragment = topFragment(screen);
        System.out.println("\n===== screen " + name + ": " + screen.getClass().getSimpleName()
                + (fragment == null ? "" : " / " + fragment.getClass().getSimpleName()));
        System.out.println(texts(screen));
        View root = screen.getWindow().getDecorView();
        // A window not yet laid out has zero size and gets no picture.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            SHOTS.mkdirs();
            File png = new File(SHOTS, "screen-" + name + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG ignores the quality value; the image is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(picture: " + png.getPath() + ")");
        }
        System.out.println("=====");
    }

    private void save() throws Exception {
        Map<String, Map<String, Object>> all = new HashMap<>();
        File[] files = new File(app().getApplicationInfo().dataDir, "shared_prefs").listFiles();
        // A missing shared_prefs directory yields null and is treated as empty.
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName().replace(".xml", "");
            Map<String, Object> values = new HashMap<>();
            for (Map.Entry<String, ?> e : app().getSharedPreferences(name, 0).getAll().entrySet()) {
                Object v = e.getValue();
                // Each value is stored as its simple type name and text, so true becomes
                // ["Boolean","true"].
                values.put(e.getKey(), new Object[]{v.getClass().getSimpleName(), String.valueOf(v)});
            }
            all.put(name, values);
        }
        STATE.getParentFile().mkdirs();
        try (Writer out = new FileWriter(STATE)) {
            new Gson().toJson(all, out);
        }
    }

    private void restore() throws Exception {
        Map<String, Map<String, String[]>> all;
        try (FileReader in = new FileReader(STATE)) {
            all = new Gson().fromJson(in, new TypeToken<Map<String, Map<String, String[]>>>() {}.getType());
        }
        for (Map.Entry<String, Map<String, String[]>> file : all.entrySet()) {
            SharedPreferences.Editor editor = app().getSharedPreferences(file.getKey(), 0).edit();
            for (Map.Entry<String, String[]> e : file.getValue().entrySet()) {
                // Type names other than Boolean, Long, Integer and Float are put back as strings.
                String type = e.getValue()[0], v = e.getValue()[1];
                if (type.equals("Boolean")) editor.putBoolean(e.getKey(), Boolean.parseBoolean(v));
                else if (type.equals("Long")) editor.putLong(e.getKey(), Long.parseLong(v));
                else if (type.equals("Integer")) editor.putInt(e.getKey(), Integer.parseInt(v));
                else if (type.equals("Float")) editor.putFloat(e.getKey(), Float.parseFloat(v));
                else editor.putString(e.getKey(), v);
            }
            // commit writes synchronously, so the values are in place before app().onCreate()
            // reads them.
            editor.commit();
        }
    }
}

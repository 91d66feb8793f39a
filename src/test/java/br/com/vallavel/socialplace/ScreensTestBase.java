/*
 * Gives screen tests a way to open each activity, fragment or dialog in turn and gather every
 * failure instead of stopping at the first. screen() runs an opener, lets the screen settle and
 * scrolls through its lists, then scans the Robolectric log for layout faults. It then tears down
 * every activity that open() recorded. Failures build up in one shared map under the screen's
 * name, and assertAllOpened() fails once with all of them. The other helpers reach menu screens
 * and rows, and read server data through WebServiceInterface callbacks.
 */
package br.com.vallavel.socialplace;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentCarrosselProdutos;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfProducts;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;
import br.com.vallavel.socialplace.fragment.mapa.place.pizza.FragmentPizzaMenu;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.services.model.MenuModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;

import static org.junit.Assert.assertTrue;

/** Opens screens one after another and collects every one that fails to inflate or bind. */
public abstract class ScreensTestBase extends AppTestBase {

    /**
     * Fixed ids and a phone string for subclasses; cardapio() passes GDOCES as restaurantId.
     */
    public static final String GDOCES = "5c0f1a2b3d4e5f6071829304", JOAO = "5d1a00000000000000000002", JOAO_PHONE = "(11)91234-5678";

    protected interface Open {
        Object run() throws Exception;
    }

    /**
     * Screen name to failure description; insertion order keeps the report in the order screens
     * were tried, and a repeated name replaces the earlier message in place.
     */
    private final Map<String, String> broken = new LinkedHashMap<>();
    /**
     * Controllers of the activities opened for the current screen, so screen() can destroy them
     * before the next one.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    protected void screen(String name, Open open) {
        // Only this screen's log entries are scanned below.
        ShadowLog.clear();
        try {
            Object shown = open.run();
            // A null result is recorded but the screen is still settled; a later exception
            // overwrites this message.
            if (shown == null) broken.put(name, "not shown");
            settle();
            // A fragment or dialog is walked through its window's decor view, so lists anywhere on
            // that window are scrolled too.
            View root = shown instanceof Activity ? ((Activity) shown).getWindow().getDecorView()
                    : shown instanceof Fragment ? ((Fragment) shown).getActivity().getWindow().getDecorView()
                    : shown instanceof Dialog ? ((Dialog) shown).getWindow().getDecorView() : null;
            if (root != null) everyRow(root);
        } catch (Throwable t) {
            broken.put(name, describe(t));
        }
        // Faults the app caught and only logged still count, keyed apart from thrown ones by their
        // log tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.throwable != null && isLayoutFault(item.throwable)) broken.put(name + " (logged by " + item.tag + ")", describe(item.throwable));
        }
        for (ActivityController<?> c : opened) {
            try {
                // Teardown errors are ignored so one bad screen can't stop the rest from being
                // closed.
                c.pause().stop().destroy();
            } catch (Throwable ignored) {
            }
        }
        opened.clear();
    }

    protected void assertAllOpened() {
        StringBuilder out = new StringBuilder();
        // One line per failure, for example "Menu: java.lang.NullPointerException at ..."; the
        // test passes only when the map is empty.
        for (Map.Entry<String, String> e : broken.entrySet()) out.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
        assertTrue(out.toString(), broken.isEmpty());
    }

    private static boolean isLayoutFault(Throwable t) {
        // Walks the whole cause chain, so a RuntimeException wrapping an InflateException still
        // counts.
        for (; t != null; t = t.getCause()) {
            if (t instanceof ClassCastException || t instanceof Resources.NotFoundException || t instanceof InflateException
                    || t instanceof NullPointerException) return true;
        }
        return false;
    }

    private static String describe(Throwable t) {
        // Reports the deepest cause, plus the first stack frame inside the app's own package when
        // there is one.
        Throwable root = t;
        while (root.getCause() != null) root = root.getCause();
        String where = "";
        for (StackTraceElement e : root.getStackTrace()) {
            if (e.getClassName().startsWith("br.com.vallavel")) {
                where = " at " + e;
                break;
            }
        }
        return root + where;
    }

    /** Lets the server's answers land and the screen bind them. */
    protected static void settle() {
        // Wall-clock deadline: idleUntil keeps idling until 1200 ms have passed, however soon the
        // screen is ready.
        final long end = System.currentTimeMillis() + 1200;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setClass lets callers pass a bare Intent that carries only extras.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent.setClass(app(), cls));
        opened.add(controller);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // on return.
        return controller.setup().get();
    }

    protected ActivityMain main() {
        ActivityMain main = open(ActivityMain.class, new Intent());
        settle();
        return main;
    }

    /** Shows a fragment in ActivityMain through its requestFragment, as the app's screens do. */
    protected Fragment inMain(Fragment fragment, Bundle args) {
        ActivityMain main = main();
        main.requestFragment(fragment, args);
        return shown(main, fragment.getClass());
    }

    /** The screen ActivityMain shows once it is of the given class and laid out. */
    protected static Fragment shown(Activity main, Class<?> cls) {
        try {
            // Needs both the class and a created view; an AssertionError from idleUntil is
            // rethrown naming what is on top and its texts.
            idleUntil(() -> cls.isInstance(topFragment(main)) && topFragment(main).getView() != null);
        } catch (AssertionError e) {
            throw new AssertionError(cls.getSimpleName() + " not shown; shown: " + topFragment(main) + " " + texts(main));
        }
        settle();
        return topFragment(main);
    }

    /** Scrolls every list on the screen through all its rows, so that each row is built and bound. */
    private static void everyRow(View view) {
        // Only lists that are visible and have an adapter are scrolled.
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView rv = (RecyclerView) view;
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                rv.scrollToPosition(i);
                advance(30);
            }
            // Returns to the top so the children walked next and later lookups see the first rows.
            rv.scrollToPosition(0);
            advance(30);
        }
        if (view instanceof ViewGroup) {
            // Recursing into the list's own children also reaches lists nested inside rows.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) everyRow(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The row of a list that shows a line starting with the text. */
    protected static View row(View list, String text) {
        RecyclerView rv = (RecyclerView) list;
        // Waits until the list has rows, since the adapter may be filled after the server answers.
        idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            advance(50);
            RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(i);
            // A position whose holder isn't bound yet is skipped rather than failed.
            if (row == null) continue;
            if (shows(row.itemView, text)) return row.itemView;
            // Texts of the rows passed are kept for the error message.
            seen.add(texts(row.itemView));
        }
        throw new AssertionError("no row shows " + text + " in " + seen);
    }

    /**
     * Depth first with children tried first, so the deepest matching view with a listener wins
     * over the row that holds it.
     */
    protected static View innermost(View view, String text, boolean longClick) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = innermost(((ViewGroup) view).getChildAt(i), text, longClick);
                if (found != null) return found;
            }
        }
        return (longClick ? view.isLongClickable() : view.hasOnClickListeners()) && shows(view, text) ? view : null;
    }

    private static boolean shows(View view, String text) {
        // Matches only where the text starts the view's texts or follows a newline; with
        // "Pizza\nR$ 10", "R$" matches but "izza" doesn't.
        return ("\n" + texts(view)).contains("\n" + text);
    }

    /** The dialog on screen, holding the given view of its layout. */
    protected static Dialog dialogWith(int id) {
        settle();
        // Only the most recent dialog is checked; it must be showing and contain the view with
        // this id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog with its layout; last: " + (dialog == null ? null : texts(dialog.getWindow().getDecorView())),
                dialog != null && dialog.isShowing() && dialog.findViewById(id) != null);
        return dialog;
    }

    protected static View withText(View view, String text) {
        // Exact text equality; the view itself is tried before its children.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static Fragment cardapio(ActivityMain main) {
        // The restaurant id comes through the arguments bundle, not through newInstance.
        main.requestFragment(FragmentPlaceCardapio.newInstance(null), bundle("restaurantId", GDOCES));
        return shown(main, FragmentPlaceCardapio.class);
    }

    /** The menu's category, opened by tapping it; the first one opened shows its carousel first, and back leaves it. */
    protected static Fragment category(ActivityMain main, String name) {
        Fragment menu = cardapio(main);
        tapRow(menu.getView().findViewById(R.id.lv_fragment_chats), name);
        // Pizza opens its own menu screen directly.
        if ("Pizza".equals(name)) return shown(main, FragmentPizzaMenu.class);
        // Waits for the screen to change before checking whether a carousel came first.
        idleUntil(() -> topFragment(main) != menu);
        settle();
        if (topFragment(main) instanceof FragmentCarrosselProdutos) main.onBackPressed();
        return shown(main, FragmentListOfProducts.class);
    }

    /** The restaurant as the menu screen reads it. */
    protected PlaceModel place(String id) {
        final PlaceModel[] out = new PlaceModel[1];
        // The callback stores into an array so the anonymous class can hand back its result; an
        // error fails the test from the callback.
        WebServiceInterface.getReadRestaurant(app(), id, new WebServiceInterface.OnGetReadRestaurant() {
            @Override
            public void onSuccess(PlaceModel placeModel) {
                out[0] = placeModel;
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        idleUntil(() -> out[0] != null);
        return out[0];
    }

    protected List<SpecificProduct> products(String placeId, String type) {
        // The list holds the answer once it arrives; emptiness means no answer yet.
        final List<List<SpecificProduct>> out = new ArrayList<>();
        WebServiceInterface.getListOfProducts(app(), placeId, type, new WebServiceInterface.OnGetListOfProducts() {
            @Override
            public void onSuccess(List<SpecificProduct> list) {
                out.add(list);
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        idleUntil(() -> !out.isEmpty());
        return out.get(0);
    }

    protected static MenuModel menu(PlaceModel place, String categoria) {
        // First category with an equal name; a null categoria throws NullPointerException.
        for (MenuModel m : place.getMenu()) if (categoria.equals(m.getCategoria())) return m;
        throw new AssertionError("no category " + categoria);
    }

    protected static Bundle bundle(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }
}

package br.com.vallavel.socialplace.fragment.mapa.place;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps through the menu, product and cart screens (a tall screen, so lists lay out whole). */
@Config(qualifiers = "w360dp-h1600dp")
public abstract class MenuTestBase extends AppTestBase {

    /** The first visible text view under root that shows text. */
    protected static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    protected static TextView find(Activity a, String text) {
        TextView v = find(a.getWindow().getDecorView(), text);
        assertNotNull("not on screen: " + text + "\n" + texts(a), v);
        return v;
    }

    /** The list row that shows text. */
    protected static View row(Activity a, String text) {
        View v = find(a, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Texts of the dialogs on screen. */
    protected static String dialogs() {
        StringBuilder b = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing()) b.append(texts(d.getWindow().getDecorView())).append('\n');
        return b.toString();
    }

    /** A click, then the frame it causes. */
    protected static void tap(View v) {
        v.performClick();
        advance(50);
    }

    /** Lets the screen draw frames for ms (the drawer slides as it is drawn). */
    protected static void draw(Activity a, long ms) {
        View screen = a.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            advance(16);
            screen.draw(canvas);
        }
    }

    /** Waits for the dialog that shows text. */
    protected static Dialog dialog(final String text) {
        idleUntil(() -> dialogs().contains(text));
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) found = d;
        return found;
    }

    protected static void press(Dialog d, DialogAction which) {
        ((MaterialDialog) d).getActionButton(which).performClick();
        advance(50);
    }

    protected static void type(EditText field, String text) {
        field.setText(text);
        advance(800);
    }

    /** Starts the app on G Doces' menu (the gdoces build opens on it, the default one lists it) and closes the favourites tip. */
    protected Activity openMenu() {
        final Activity main = app().isDefaultApp() ? openPlaces("G Doces") : launch();
        if (app().isDefaultApp()) tap(row(main, "G Doces").findViewById(R.id.container_dad_adapter_user));
        idleUntil(() -> texts(main).contains("Brigadeiros, bolos e tortas"));
        if (dialogs().contains("Dica Importante")) press(dialog("Dica Importante"), DialogAction.POSITIVE);
        return main;
    }

    /** Starts the default app, skips the tutorial and waits for the places near the device. */
    protected Activity openPlaces(final String shown) {
        launch().findViewById(R.id.btn_pular).performClick();
        final Activity main = follow();
        idleUntil(() -> texts(main).contains(shown));
        return main;
    }

    /** Runs the screen the app started for a result, then hands its result back to the caller. */
    protected static <T extends Activity> T startForResult(Activity caller, Class<T> screen) {
        Intent request = shadowOf(caller).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), request.getComponent().getClassName());
        return start(screen, request);
    }

    protected static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        advance(50);
    }

    /** Taps a menu category and waits for the screen it opens. */
    protected static void openCategory(final Activity main, String description, final Class<?> screen) {
        row(main, description).findViewById(R.id.adapter_container_recycler_view_click).performClick();
        idleUntil(() -> screen.isInstance(topFragment(main)));
        advance(100);
    }

    /** Taps "+" on a product (list row or carousel card). */
    protected static void plus(Activity main, String product) {
        row(main, product).findViewById(R.id.btn_mais).performClick();
        advance(50);
    }

    /** Answers the order-type chooser. */
    protected static void choose(int option) {
        dialog("Qual é o tipo do pedido?").findViewById(option).performClick();
        advance(50);
    }

    /** Ticks add-ons in the "Adicionais" dialog and confirms it. */
    protected static void addOns(String... names) {
        Dialog d = dialog("Adicionais");
        for (String name : names) find(d.getWindow().getDecorView(), name).performClick();
        press(d, DialogAction.POSITIVE);
    }

    protected int cartUnits() {
        int n = 0;
        if (app().getDeliveryUser().getListOrder() != null)
            for (TableOrderedModel o : app().getDeliveryUser().getListOrder())
                n += o.getPizzaModel_() != null ? o.getPizzaModel_().getQuantity() : o.getQuantity();
        return n;
    }

    /** Taps the floating cart button of the screen on top. */
    protected static void openCart(final Activity main, int fab) {
        topFragment(main).getView().findViewById(fab).performClick();
        idleUntil(() -> topFragment(main) instanceof br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentMeuPedidoCarrinho);
    }
}

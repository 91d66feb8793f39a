/*
 * Drives scheduled G Doces orders through the cart, the pay-on-delivery screen and the booking
 * screen, using the cart path of the base class. book() runs the booking round trip by hand: it
 * takes the request the payment screen started and pauses that screen. It then runs the booking
 * activity on the chosen tab, saves the first day and hour offered, and hands the result back
 * before resuming. The first two tests place the order and read the scheduled address or store on
 * the detail screen; the third clears the delivery days so only pick-up is offered.
 */
package br.com.vallavel.socialplace.gdoces;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import java.util.ArrayList;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityBooking;
import br.com.vallavel.socialplace.adapter.listadapter.SectionsPagerAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookingTest extends CartPath {

    /** The payment screen opens the booking screen by itself; picks a page's first day and hour and saves. */
    private void book(Activity pay, int tab) {
        // Takes the booking request the payment screen started for a result; the matching entry on
        // the application is popped too, so later checks of started activities begin after it.
        Intent asked = shadowOf(pay).getNextStartedActivityForResult().intent;
        shadowOf(app()).getNextStartedActivity();
        // Pausing the payment screen before booking starts and resuming it after the result
        // arrives gives it the lifecycle it would have while covered.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(pay);
        final AppCompatActivity booking = (AppCompatActivity) start(ActivityBooking.class, asked);
        // Both tabs exist only once the booking screen has built them from the place's agenda
        // days.
        idleUntil(() -> booking.getSupportActionBar().getTabCount() == 2);
        booking.getSupportActionBar().getTabAt(tab).select();
        advance(1000);
        assertTrue(texts(booking), texts(booking).contains("Agendar entrega\nRetirar Pedido"));
        SectionsPagerAdapter pages = (SectionsPagerAdapter) ((ViewPager) booking.findViewById(R.id.container)).getAdapter();
        (tab == 0 ? pages.bookingFragment : pages.pickUpFragment).getView().findViewById(R.id.button2).performClick();
        // Saving finishes the booking screen; its result code and intent are then delivered to the
        // payment screen as the reply to the original request.
        assertTrue(booking.isFinishing());
        shadowOf(pay).receiveResult(asked, shadowOf(booking).getResultCode(), shadowOf(booking).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(pay);
    }

    private String orderDetail() {
        // Opens order tracking from the timer and waits until it shows a scheduled order.
        main.findViewById(R.id.btn_acompanhar_pedido).performClick();
        final Activity detail = follow();
        idleUntil(() -> texts(detail).contains("agendada"));
        return texts(detail);
    }

    @Test
    public void schedulesADelivery() {
        addBrigadeiros(R.id.llChoseCaseBooking);
        assertTrue(openCart(R.id.fragment_cardapio_fab_carrinho_agendamento).contains("Conta - Agendamento"));
        Activity pay = pay("Pagar na Entrega");
        book(pay, 0);
        pay.findViewById(R.id.bt_fragment_fechar_conta_delivery_2_pedir).performClick();
        // Paying on delivery with no change amount brings up a confirmation; answering Sim places
        // the order.
        answer("não informou troco", "Sim");
        backToCart(pay);
        String shown = orderDetail();
        assertTrue(shown, shown.contains("Pedido Agendado") && shown.contains("Entrega agendada para ") && shown.contains("em Avenida Paulista"));
    }

    @Test
    public void schedulesAPickUp() {
        addBrigadeiros(R.id.llChoseCaseBooking);
        openCart(R.id.fragment_cardapio_fab_carrinho_agendamento);
        Activity pay = pay("Pagar na Entrega");
        book(pay, 1);
        pay.findViewById(R.id.bt_fragment_fechar_conta_delivery_2_pedir).performClick();
        // For a pick-up the confirmation shows the total instead, R$ 36,00 for the one box in the
        // cart.
        answer("O total é R$ 36,00", "Sim");
        backToCart(pay);
        String shown = orderDetail();
        // A pick-up names the store rather than the customer's address.
        assertTrue(shown, shown.contains("Retirada agendada para ") && shown.contains("em Loja G Doces Augusta"));
    }

    @Test
    public void aPlaceThatOnlyTakesPickUpsShowsThePickUpPage() {
        addBrigadeiros(R.id.llChoseCaseBooking);
        openCart(R.id.fragment_cardapio_fab_carrinho_agendamento);
        Activity pay = pay("Pagar na Entrega");
        // Clearing the delivery days after the payment screen opens, but before the booking screen
        // starts, leaves only pick-up days to offer.
        app().getDeliveryUser().getPlaceModel().getDelivery_agenda_days().setDelivery(new ArrayList<>());
        final AppCompatActivity booking = (AppCompatActivity) start(ActivityBooking.class, shadowOf(pay).getNextStartedActivityForResult().intent);
        idleUntil(() -> booking.getSupportActionBar().getTabCount() == 1);
        // With no delivery days, the single tab at index 0 is the pick-up one.
        assertEquals("Retirar Pedido", booking.getSupportActionBar().getTabAt(0).getText().toString());
        advance(1000);
        SectionsPagerAdapter pages = (SectionsPagerAdapter) ((ViewPager) booking.findViewById(R.id.container)).getAdapter();
        pages.pickUpFragment.getView().findViewById(R.id.button2).performClick();
        assertTrue(booking.isFinishing());
    }
}

package br.com.vallavel.socialplace.adapter.listadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.vallavel.socialplace.fragment.booking.FragmentBooking;
import br.com.vallavel.socialplace.fragment.booking.FragmentPickUp;
import br.com.vallavel.socialplace.services.model.PlaceModel;

/**
 * Adapter da lista de abas para o guia, vai configurar os itens default do
 * ViewPager
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public FragmentBooking bookingFragment;
    public FragmentPickUp pickUpFragment;

    PlaceModel place;

    public SectionsPagerAdapter(FragmentManager fm, PlaceModel place) {
        super(fm);
        this.place = place;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 returns the booking fragment when delivery days exist and any other position
        // returns the pickup one. With only pickup days, the single tab is the pickup fragment.
        if (position == 0 && hasDelivery()) {
            // The created fragments are kept in public fields so the host can reach them.
            // FragmentPagerAdapter calls getItem only when a fragment does not already exist, so
            // these fields may not be set again afterward.
            bookingFragment = FragmentBooking.newInstance(position, place);
            return bookingFragment;
        } else {
            pickUpFragment = FragmentPickUp.newInstance(position, place);
            return pickUpFragment;
        }
    }

    @Override
    public int getCount() {
        // There is one tab for pickup and one for delivery, each counted only when its agenda list
        // exists, is non-empty and has a non-null first entry. This gives 0, 1 or 2 tabs.
        int counts = 0;
        if (place != null) {
            if (place.getDelivery_agenda_days() != null) {
                if (place.getDelivery_agenda_days().getPickup() != null && !place.getDelivery_agenda_days().getPickup().isEmpty() && place.getDelivery_agenda_days().getPickup().get(0) != null) {
                    counts++;
                }
                if (place.getDelivery_agenda_days().getDelivery() != null && !place.getDelivery_agenda_days().getDelivery().isEmpty() && place.getDelivery_agenda_days().getDelivery().get(0) != null) {
                    counts++;
                }

            }
        }

        return counts;
    }

    public boolean hasDelivery() {
        return place != null && place.getDelivery_agenda_days() != null
                && place.getDelivery_agenda_days().getDelivery() != null
                && !place.getDelivery_agenda_days().getDelivery().isEmpty()
                && place.getDelivery_agenda_days().getDelivery().get(0) != null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                // Position 0 is titled for delivery when delivery days exist, otherwise for pickup.
                // Positions other than 0 and 1 have no title.
                return hasDelivery() ? "Agendar Entrega" : "Retirar Pedido";
            case 1:
                return "Retirar Pedido";
        }
        return null;
    }

}

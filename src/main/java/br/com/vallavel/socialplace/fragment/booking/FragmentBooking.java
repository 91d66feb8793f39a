/*
 * Lets the user pick a delivery day and hour for a place and returns the choice to the host
 * activity. The place arrives as a JSON string in the arguments and is parsed in onCreateView.
 * When the place supports booked delivery, the day spinner lists its delivery days and the hour
 * spinner is filled from the chosen day. Spinner selections, told apart by their tags, set
 * selectedDeliveryDate and selectedDeliveryTime. The save button returns both as intent extras and
 * finishes the activity. The address comes from the app's stored delivery user and is refreshed
 * when an address picker returns with request code 1.
 */
package br.com.vallavel.socialplace.fragment.booking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.place.DeliveryDate;
import br.com.vallavel.socialplace.models.place.DeliveryTime;
import br.com.vallavel.socialplace.models.user.PreLogin;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.model.PickUpLocation;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.utils.SocialUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentBooking extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Result extra keys under which saveBookingOnClick returns the chosen day and hour.
     */
    public final static String EXTRA_DELIVERY_DATE = "extra_delivery_date";

    public final static String EXTRA_DELIVERY_TIME = "extra_delivery_time";

    /**
     * Tags tell onItemSelected which spinner fired. It compares them by reference, so a spinner
     * must be tagged with these exact constants, not equal copies.
     */
    public final static String TAG_SPINNER_PICKUP_PLACE = "tag_spinner_pickup_place";
    public final static String TAG_SPINNER_HOUR_PICKUP_PLACE = "tag_spinner_hour_pickup_place";
    public final static String TAG_SPINNER_DAY_PICKUP_PLACE = "tag_spinner_day_pickup_place";

    public final static String TAG_SPINNER_DAY = "tag_spinner_day";
    public final static String TAG_SPINNER_HOUR = "tag_spinner_hour";
    private Spinner spinnerDay;
    private TextView addressTextView;

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_PLACEMODEL = "place_model";

    private PlaceModel place;

    private TextView tvPeriodDelivery;
    private TextView tvAddressDelivery;

    /**
     * @return A new instance of FragmentBooking.
     */
    public static FragmentBooking newInstance(int sectionNumber, PlaceModel placemodel) {
        FragmentBooking fragment = new FragmentBooking();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        // The place is stored as a JSON string and parsed again in onCreateView, so a fresh place
        // object is built each time the view is created.
        args.putString(ARG_PLACEMODEL, SocialUtils.objectToString(placemodel));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        place = SocialUtils.jsonToObject(getArguments().getString(ARG_PLACEMODEL), PlaceModel.class);

        View rootView = inflater.inflate(R.layout.fragment_activity_booking, container, false);

        addressTextView = (TextView) rootView.findViewById(R.id.addressTextView);

        spinnerDay = (Spinner) rootView.findViewById(R.id.spinnerDay);
        spinnerDay.setTag(TAG_SPINNER_DAY);
        spinnerDay.setOnItemSelectedListener(this);

        spinnerHour = (Spinner) rootView.findViewById(R.id.spinnerHour);
        spinnerHour.setTag(TAG_SPINNER_HOUR);
        spinnerHour.setOnItemSelectedListener(this);

        btnSalvar = (Button) rootView.findViewById(R.id.button2);
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBookingOnClick(v);
            }
        });

        tvAddressDelivery = (TextView) rootView.findViewById(R.id.tv_address_delivery);
        tvPeriodDelivery = (TextView) rootView.findViewById(R.id.tv_period_delivery);

        // Fills the two delivery info texts asynchronously from the pre-login data, but only when
        // its Android text block is present. An error leaves the texts as laid out.
        UserService.prelogin(new UserService.OnPreLogin() {
            @Override
            public void onSucess(PreLogin preLogin) {
                if (preLogin.getRestaurant_data().getPrime_text_android() != null) {
                    tvAddressDelivery.setText(preLogin.getRestaurant_data().getPrime_text_android().getAgenda_delivery_3());
                    tvPeriodDelivery.setText(preLogin.getRestaurant_data().getPrime_text_android().getAgenda_delivery_4());
                }
            }

            @Override
            public void onError(String error) {
            }
        });

        // Without booked delivery both spinners stay empty, so no day or hour can be selected, and
        // saving shows the invalid-period toast.
        if (PlaceModel.isBookingDelivery(place)) {

            List<String> dates = new ArrayList<>();

            for (int i = 0; i < place.getDelivery_agenda_days().getDelivery().size(); i++) {
                dates.add(place.getDelivery_agenda_days().getDelivery().get(i).getDay());
            }
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, dates);
            spinnerDay.setAdapter(spinnerAdapter);

            // Fills the hour spinner for the first day right away, which needs at least one
            // delivery day. selectedDeliveryDate stays unset until the day spinner reports a
            // selection.
            updateBookingUI(place.getDelivery_agenda_days().getDelivery().get(0));

        }

        return rootView;
    }


    public void updateDayPickUpUI(PickUpLocation pickUpLocation) {
    }

    /**
     * Rebuilds the hour spinner from the given day's times, one label per DeliveryTime in list
     * order, so a spinner position maps straight back to the same index in getHour().
     */
    public void updateHourPickUpUI(DeliveryDate deliveryDate) {
        List<DeliveryTime> hours = deliveryDate.getHour();
        List<String> hourSwitch = new ArrayList<>();

        for (int i = 0; i < hours.size(); i++) {
            hourSwitch.add(deliveryDate.getHour().get(i).getTimeString());
        }

        ArrayAdapter<String> adapterHourSwitch = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, hourSwitch);
        spinnerHour.setAdapter(adapterHourSwitch);
    }

    private Spinner spinnerHour;
    private DeliveryDate selectedDeliveryDate;
    private DeliveryTime selectedDeliveryTime;
    private PickUpLocation selectedPickUpLocation;
    private Button btnSalvar;

    /**
     * Shows the stored delivery address, or a prompt to choose one, then rebuilds the hour spinner
     * for the given day. A null day falls back to the place's first delivery day, which requires
     * the place to have one.
     */
    public void updateBookingUI(DeliveryDate deliveryDate) {

        UserAddress address = SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress();
        if (address != null) {
            // Atualiza Endereço
            addressTextView.setText(address.getEnderecoReduzidoFormatado());
        } else {
            addressTextView.setText("Selecione o endereço de entrega");
        }

        if (deliveryDate == null && place != null && place.getDelivery_agenda_days().getDelivery() != null) {
            deliveryDate = place.getDelivery_agenda_days().getDelivery().get(0);
        }

        List<DeliveryTime> hours = deliveryDate.getHour();


        List<String> hourSwitch = new ArrayList<>();

        for (int i = 0; i < hours.size(); i++) {
            hourSwitch.add(deliveryDate.getHour().get(i).getTimeString());
        }

        ArrayAdapter<String> adapterHourSwitch = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, hourSwitch);
        spinnerHour.setAdapter(adapterHourSwitch);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the address picker. Its JSON result becomes the delivery user's
        // address, is persisted and saved for address search, and the hours are rebuilt for the
        // day already selected.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String enderecoJson = data.getStringExtra("address_selected");
            UserAddress address = SocialUtils.jsonToObject(enderecoJson, UserAddress.class);

            SocialPlaceApp.getGlobalContext().getDeliveryUser().setUserAddress(address);
            SocialPlaceApp.getGlobalContext().saveDelivery();
            SocialPlaceApp.getGlobalContext().saveUserAddressSearch(address);

            updateBookingUI(selectedDeliveryDate);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
        // The day branch rebuilds the hours before recording the day. The hour branches index into
        // selectedDeliveryDate, so an hour selection relies on a day having been selected first.
        if (adapter.getTag() == TAG_SPINNER_DAY) {
            updateBookingUI(place.getDelivery_agenda_days().getDelivery().get(position));
            selectedDeliveryDate = place.getDelivery_agenda_days().getDelivery().get(position);
        } else if (adapter.getTag() == TAG_SPINNER_HOUR) {
            selectedDeliveryTime = selectedDeliveryDate.getHour().get(position);
        } else if (adapter.getTag() == TAG_SPINNER_PICKUP_PLACE) {
            updateDayPickUpUI(place.getDelivery_agenda_days().getPickup().get(position));
            selectedPickUpLocation = place.getDelivery_agenda_days().getPickup().get(position);

        } else if (adapter.getTag() == TAG_SPINNER_DAY_PICKUP_PLACE) {
            // position counts only the days that have hours
            int index = 0;
            // For example, with days A (2 hours), B (no hours) and C (1 hour) and position 1: A is
            // index 0, B is skipped without being counted, and C matches as index 1.
            for (DeliveryDate day : selectedPickUpLocation.getDays()) {
                if (day.getHour().size() > 0) {
                    if (index == position) {
                        updateHourPickUpUI(day);
                        selectedDeliveryDate = day;
                        break;
                    }
                    index++;
                }
            }

        } else if (adapter.getTag() == TAG_SPINNER_HOUR_PICKUP_PLACE) {
            selectedDeliveryTime = selectedDeliveryDate.getHour().get(position);

        }

    }

    /**
     * Both a day and an hour must have been selected. Then they go back to the calling activity
     * under the EXTRA keys with RESULT_OK, and the activity finishes. Otherwise a toast reports an
     * invalid delivery period and the screen stays open.
     */
    public void saveBookingOnClick(View view) {
        if (selectedDeliveryDate != null && selectedDeliveryTime != null) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DELIVERY_DATE, selectedDeliveryDate);
            intent.putExtra(EXTRA_DELIVERY_TIME, selectedDeliveryTime);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            Toast.makeText(getActivity(), "Período de entrega inválido", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}

/*
 * Lets the user pick a pick-up location, a day and an hour from a place's delivery agenda, then
 * hands the choice back to the hosting activity as its result. The place arrives in the fragment
 * arguments as a string and is parsed in onCreateView. onCreateView also makes this fragment the
 * single selection listener of all three spinners. Choosing a location refills the day spinner
 * with those of its days that have hours, and choosing a day refills the hour spinner. Each choice
 * is stored in a selection field, and the save button returns the three fields as Intent extras
 * once none is null.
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
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.models.place.DeliveryDate;
import br.com.vallavel.socialplace.models.place.DeliveryTime;
import br.com.vallavel.socialplace.services.model.PickUpLocation;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.utils.SocialUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentPickUp extends Fragment implements AdapterView.OnItemSelectedListener {
	private Spinner spinnerPickUpPlace;
	private Spinner spinnerDay;
	private Spinner spinnerHour;
	
	/**
	 * onItemSelected compares tags by reference, so a spinner's tag must be this very constant,
	 * not an equal string built elsewhere.
	 */
	public static final String TAG_SPINNER_PICKUP_PLACE = "tag_spinner_pickup_place";
	public static final String TAG_SPINNER_DAY = "tag_spinner_day";
	public static final String TAG_SPINNER_HOUR = "tag_spinner_hour";
	public static final String TAG_SPINNER_DAY_PICKUP_PLACE = "tag_spinner_day_pickup_place";
	public static final String TAG_SPINNER_HOUR_PICKUP_PLACE = "tag_spinner_hour_pickup_place";
	
	/**
	 * Keys of the extras in the result Intent built by savePickUpOnClick; the caller reads the
	 * location, date and time back with them.
	 */
	public static final String EXTRA_PICKUP_LOCATION = "extra_pickup_location";
	public static final String EXTRA_DELIVERY_DATE = "extra_delivery_date";
	public static final String EXTRA_DELIVERY_TIME = "extra_delivery_time";
	
	private static final String ARG_SECTION_NUMBER = "section_number";
	private static final String ARG_PLACEMODEL = "place_model";

	/**
	 * Location names in the same order as the place's pickup list, so a spinner position is also
	 * an index into that list.
	 */
	private List<String> pickUpLocations;
	private Button btnSalvar;
	
	private PlaceModel place;
	/**
	 * Current choices, null until the matching spinner reports a selection; savePickUpOnClick will
	 * not return a result while any of them is null.
	 */
	private PickUpLocation selectedPickUpLocation;
	private DeliveryDate selectedDeliveryDate;
	private DeliveryTime selectedDeliveryTime;

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static FragmentPickUp newInstance(int sectionNumber, PlaceModel placeModel) {
		FragmentPickUp fragment = new FragmentPickUp();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		// The place is stored as a string from SocialUtils.objectToString; onCreateView turns it
		// back into a PlaceModel with jsonToObject.
		args.putString(ARG_PLACEMODEL, SocialUtils.objectToString(placeModel));
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Android re-creates fragments through a public no-argument constructor, which is why the
	 * place travels in the arguments Bundle instead of a constructor parameter.
	 */
	public FragmentPickUp() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Get Place from Bundle.
		place = SocialUtils.jsonToObject(getArguments().getString(ARG_PLACEMODEL), PlaceModel.class);
		
		View rootView = inflater.inflate(
				R.layout.fragment_activity_pickup, container, false);
		
		spinnerPickUpPlace = (Spinner) rootView.findViewById(R.id.spinnerPickUpPlace);
		spinnerPickUpPlace.setTag(TAG_SPINNER_PICKUP_PLACE);
		spinnerPickUpPlace.setOnItemSelectedListener(this);

		spinnerDay = (Spinner) rootView.findViewById(R.id.spinnerDay);
		// The day and hour spinners carry the pickup-place tags, so their selections go through
		// the pickup branches of onItemSelected, which filter days by available hours.
		spinnerDay.setTag(TAG_SPINNER_DAY_PICKUP_PLACE);
		spinnerDay.setOnItemSelectedListener(this);

		spinnerHour = (Spinner) rootView.findViewById(R.id.spinnerHour);
		spinnerHour.setTag(TAG_SPINNER_HOUR_PICKUP_PLACE);
		spinnerHour.setOnItemSelectedListener(this);
		
		btnSalvar = (Button) rootView.findViewById(R.id.button2);
		btnSalvar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				savePickUpOnClick(v);
			}
		});
		
		// Fills the location spinner with place names in list order, so spinner position i is
		// pickup entry i.
		if(PlaceModel.isBookingAgenda(place)){
			pickUpLocations = new ArrayList<String>();
			for(int i = 0; i < place.getDelivery_agenda_days().getPickup().size(); i++){
				PickUpLocation p = place.getDelivery_agenda_days().getPickup().get(i);
				pickUpLocations.add(p.getPlace());
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, pickUpLocations);
			spinnerPickUpPlace.setAdapter(adapter);
		}
		
		// The day spinner first gets every delivery day, then updateDayPickUpUI replaces that
		// adapter with the first pickup location's days, which requires the pickup list to have at
		// least one entry.
		if(PlaceModel.isBookingDelivery(place)){
			List<String> deliveryDates = new ArrayList<String>();
			for(int i = 0; i < place.getDelivery_agenda_days().getDelivery().size(); i++){
				deliveryDates.add(place.getDelivery_agenda_days().getDelivery().get(i).getDay());
			}
			ArrayAdapter<String> adapterDeliveryDates = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, deliveryDates);
			spinnerDay.setAdapter(adapterDeliveryDates);

			// Show the days of the first pick-up location
			updateDayPickUpUI(place.getDelivery_agenda_days().getPickup().get(0));
		}

		return rootView;
	}

	/**
	 * Keeps only days with at least one hour: Mon with 2 hours, Tue with none and Wed with 1 give
	 * Mon, Wed. onItemSelected repeats the same filter to map a position back to a day.
	 */
	public void updateDayPickUpUI(PickUpLocation pickUpLocation) {
		List<String> deliveryDates = new ArrayList<String>();
		
		for(int i = 0; i < pickUpLocation.getDays().size(); i++){
			DeliveryDate deliveryDate = pickUpLocation.getDays().get(i);
			if(deliveryDate.getHour().size() > 0){
				deliveryDates.add(deliveryDate.getDay());
			}
		}

		ArrayAdapter<String> deliveryDatesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, deliveryDates);
		spinnerDay.setAdapter(deliveryDatesAdapter);
	}

	/**
	 * Shows every hour of the day in stored order, so an hour-spinner position indexes directly
	 * into dayPickUp.getHour().
	 */
	public void updateHourPickUpUI(DeliveryDate dayPickUp) {
		List<DeliveryTime> hours = dayPickUp.getHour();
		List<String> stringHours = new ArrayList<String>();
		
		for(int i = 0; i < hours.size(); i++){
			stringHours.add(dayPickUp.getHour().get(i).getTimeString());
		}
		
		ArrayAdapter<String> hoursAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, stringHours);
		spinnerHour.setAdapter(hoursAdapter);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if(parent.getTag() == TAG_SPINNER_DAY){
			updateBookingUI(place.getDelivery_agenda_days().getDelivery().get(position));
			selectedDeliveryDate = place.getDelivery_agenda_days().getDelivery().get(position); // Get selected delivery date.
		}else if(parent.getTag() == TAG_SPINNER_HOUR){
			selectedDeliveryTime = selectedDeliveryDate.getHour().get(position);
		}else if(parent.getTag() == TAG_SPINNER_PICKUP_PLACE){
			// Refills the day spinner before storing the location; the day branch below reads
			// selectedPickUpLocation when the day spinner reports its selection.
			updateDayPickUpUI(place.getDelivery_agenda_days().getPickup().get(position));
			selectedPickUpLocation = place.getDelivery_agenda_days().getPickup().get(position);
		}else if(parent.getTag() == TAG_SPINNER_DAY_PICKUP_PLACE){
			// The day spinner lists only days that have hours, so map the position over those.
			int index = 0;
			// Needs selectedPickUpLocation set by a location choice. With Mon (2 hours), Tue (0)
			// and Wed (1) and position 1, Mon raises index to 1, Tue is skipped, and Wed matches
			// index 1 and is chosen.
			for (DeliveryDate pickupDate : selectedPickUpLocation.getDays()) {
				if(pickupDate.getHour().size() > 0){
					if(index == position){
						updateHourPickUpUI(pickupDate);
						selectedDeliveryDate = pickupDate;
						break;
					}
					index++;
				}
			}
		}else if(parent.getTag() == TAG_SPINNER_HOUR_PICKUP_PLACE){
			// The hour spinner lists all hours of selectedDeliveryDate in order, so the position
			// maps straight to an hour; a day must have been chosen first or this dereference
			// throws.
			selectedDeliveryTime = selectedDeliveryDate.getHour().get(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	public void updateBookingUI(DeliveryDate nextDay) {
		if(nextDay == null || (nextDay != null && !nextDay.getDay().equals(nextDay.getDay()))){
			List<DeliveryTime> hours = nextDay.getHour();
			List<String> stringHours = new ArrayList<String>();
			
			for(int i = 0; i < hours.size(); i++){
				stringHours.add(nextDay.getHour().get(i).getTimeString());
			}
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, stringHours);
			spinnerHour.setAdapter(adapter);
		}
	}

	public void savePickUpOnClick(View view){
		
		// The location is checked first, then date and time together, so a long toast reports only
		// the first missing piece.
		if(selectedPickUpLocation == null){
			Toast.makeText(getActivity(), "Local de retirada inválido", Toast.LENGTH_LONG).show();
		}else if(selectedDeliveryDate == null || selectedDeliveryTime == null){
			Toast.makeText(getActivity(), "Período de entrega inválido", Toast.LENGTH_LONG).show();
		}else{
			Intent returnIntent = new Intent();
			// putExtra only accepts these objects if their types are Serializable or Parcelable,
			// and the caller reads them back under the EXTRA_ keys.
			returnIntent.putExtra(EXTRA_PICKUP_LOCATION,selectedPickUpLocation);
			returnIntent.putExtra(EXTRA_DELIVERY_DATE,selectedDeliveryDate);
			returnIntent.putExtra(EXTRA_DELIVERY_TIME,selectedDeliveryTime);
			// The result is set on the host activity, which then finishes, so whatever started it
			// for a result receives RESULT_OK with these extras.
			getActivity().setResult(Activity.RESULT_OK,returnIntent);
			getActivity().finish();
		}
	}
}

/*
 * Lists the user's notifications of one of two types, places ("restaurant") or people ("user"),
 * switched by two buttons. onCreateView builds the views, wires the buttons and requests the list
 * for the current type, which starts as places. A click on the unselected button recolors both
 * buttons, changes theChosenType and requests again. The response goes to setDataPlace or
 * setDataPeople according to theChosenType when it arrives. Each of those either installs a new
 * adapter or shows the empty message.
 */
package br.com.vallavel.socialplace.fragment.notification;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterNotifications;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.models.notification.Notification;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;

import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

public class FragmentNotification extends FragmentBase {


	private List<Notification> actualList;

	private ListView listViewNotifications;
	private TextView txtMsgEmpty;

	private List<Notification> listNotificationPlaces;
	private List<Notification> listNotificationPeoples;

	private ListAdapterNotifications adapterPlaces;
	private ListAdapterNotifications adapterPeoples;

	private Button bt_lugares;
	private Button bt_pessoas;

	/**
	 * These strings are sent as the type parameter of the notification request and compared
	 * case-insensitively.
	 */
	final String NOTIFICATIONTYPE_PERSON = "user";
	final String NOTIFICATIONTYPE_PLACE = "restaurant";

	String theChosenType = NOTIFICATIONTYPE_PLACE;

	/**
	 * Page counters start at 1 and are put back to 1 in onPause.
	 */
	private int idxPagePeople = 1;
	private int idxPagePlaces = 1;

	private boolean asking = false;

	public static FragmentNotification newInstance() {
		return new FragmentNotification();
	}


	@Override
	public void setUpActionBar() {

		reloadActionBar();

		actionBar.setCustomView(R.layout.actionbar_cadastro);
		TextView textView = ((TextView)actionBar.getCustomView().findViewById(R.id.tv_actionbar_cadastro));
		textView.setText( getResources().getString(R.string.notifications));

	}


	@Override
	public void onPause() {

		super.onPause();

		// Resetting here makes the next visit request from the first page again.
		idxPagePeople = 1;
		idxPagePlaces = 1;

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
			savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_notifications, container, false);

		setUpActionBar();

		initViews(view);
		initListeners();

		getNotification();

		return view;
	}



	private void initViews(View view){

		bt_pessoas = (Button) view.findViewById(R.id.bt_fragment_notifications_pessoas);
		bt_lugares = (Button) view.findViewById(R.id.bt_fragment_notifications_locais);

		listViewNotifications = (ListView) view.findViewById(R.id.lv_fragment_notifications);
		txtMsgEmpty = (TextView) view.findViewById(R.id.tv_fragment_notifications_nenhuma_notification);
	}

	private void initListeners(){


		bt_pessoas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {



				// A click on the button that is already selected does nothing, so no duplicate
				// request is made; the light blue color marks the selected type.
				if (!theChosenType.equalsIgnoreCase(NOTIFICATIONTYPE_PERSON)) {

					bt_pessoas.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.lightblue_default));
					bt_lugares.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_default));

					theChosenType = NOTIFICATIONTYPE_PERSON;
					verifyAdapterToSendService();

				}

			}
		});


		bt_lugares.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (!theChosenType.equalsIgnoreCase(NOTIFICATIONTYPE_PLACE)) {

					bt_pessoas.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_default));
					bt_lugares.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.lightblue_default));

					theChosenType = NOTIFICATIONTYPE_PLACE;
					verifyAdapterToSendService();

				}

			}
		});

	}

	/**
	 * getNotification reads theChosenType itself, so the value the click handler just set decides
	 * what is fetched.
	 */
	private void verifyAdapterToSendService(){


		if (theChosenType.equalsIgnoreCase(NOTIFICATIONTYPE_PLACE)) {

			getNotification();

		} else {

			getNotification();            }

	}




	private void getNotification(){

		// The dialog is hidden again in both callbacks before anything else happens.
		showProgressDialog(true, "Carregando notificações");

		WebServiceInterface.getNotificationList(
				myGetActivity(), idxPagePlaces, theChosenType, new WebServiceInterface.OnGetNotificationList() {

					@Override
					public void onError(final String erroMsg) {
						showProgressDialog(false, null);
						showDialogErro(erroMsg);
						// After an error the user is sent back and leaves the notifications
						// screen.
						myGetActivity().onBackPressed();
					}

					@Override
					public void onSuccess(List<Notification> list) {

						showProgressDialog(false, null);

						// The branch uses theChosenType as it is when the response arrives, so a
						// switch made while the request is pending sends the result to the newly
						// chosen type.
						if (theChosenType.equalsIgnoreCase(NOTIFICATIONTYPE_PLACE)) {
							setDataPlace(list);
						} else {
							setDataPeople(list);
						}



					}

				}

		);

	}



	//Popula a lista de Notifications de Lugares
	private void setDataPlace(List<Notification> listNotificationPlaces){

		// The list must not be null, because size() is called on it; an empty list hides the
		// ListView and shows the empty message instead.
		this.listNotificationPlaces = listNotificationPlaces;

		if (this.listNotificationPlaces.size() > 0){

			//Gera o Adapter
			adapterPlaces = new ListAdapterNotifications( myGetActivity(), 0, this.listNotificationPlaces );

			// Goes through setListAdapter so visibility is restored after an earlier empty result
			// hid the list.
			setListAdapter(adapterPlaces);

		} else {

			listViewNotifications.setVisibility(View.GONE);
			txtMsgEmpty.setVisibility(View.VISIBLE);

		}

	}




	//Popula a lista de Notifications de Pessoas
	private void setDataPeople(List<Notification> listNotificationPeoples){

		new TypeToken<List<Notification>>(){}.getType();

		this.listNotificationPeoples = listNotificationPeoples;

		if (this.listNotificationPeoples.size() > 0){

			//Inverte a ordem da lista
			Collections.reverse(this.listNotificationPeoples);

			adapterPeoples = new ListAdapterNotifications( myGetActivity(), 0, this.listNotificationPeoples );

			setListAdapter(adapterPeoples);

		} else {

			listViewNotifications.setVisibility(View.GONE);
			txtMsgEmpty.setVisibility(View.VISIBLE);

		}

	}



	/**
	 * Besides the adapter, visibility is set both ways, so whichever type is shown undoes an
	 * empty-state view left by the other.
	 */
	private void setListAdapter(ListAdapterNotifications listAdapterNotifications){

		listViewNotifications.setAdapter(listAdapterNotifications);
		listViewNotifications.setVisibility(View.VISIBLE);
		txtMsgEmpty.setVisibility(View.GONE);

	}


}

/*
 * Shows users near the device's last known location in a swipe-refreshable RecyclerView, with a
 * name search, a tap that opens a profile fragment, and a chat action that creates a chat and
 * opens the chat screen. onCreateView wires the action bar, views and listeners, shows any rows
 * already held in listOfPeople, and then always starts a location query through findPessoas.
 * findPessoas and findPessoasNearByName replace the adapter with a new one when the result is not
 * empty. fulfillListView fetches pages by term and appends them to the existing adapter.
 * pageNumberToRequest is shared by all three fetch paths: each success raises it, and onPause and
 * a new search reset it to 1.
 */
package br.com.vallavel.socialplace.fragment.mapa.person;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityChatMessage;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterUsers;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewClickListener;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.fragment.favoritos.FavoritosFragment;
import br.com.vallavel.socialplace.models.chat.Chat;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.LocationModel;
import br.com.vallavel.socialplace.utils.SocialUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own chat callback, item click listener and refresh listener, so every adapter built
 * below receives this instance twice.
 */
public class FragmentListOfPeopleNear extends FragmentBase implements
		ListAdapterUsers.OnCallbackAdapterUser,
		SwipeRefreshLayout.OnRefreshListener, RecyclerViewClickListener<User> {

	/**
	 * Argument key under which newInstance stores the serialized user list; onRefresh reloads only
	 * when this entry is present.
	 */
	private final static String BUNDLE_LIST_USER = "bundle_list_user";

	private TextView			txtMsgListEmpty;

	private EditText			edtSearch;
	private ImageButton			btnPesquisar;

	private SwipeRefreshLayout	swipeRefresh;

	ListAdapterUsers			listAdapter;

	/**
	 * Filled only by fulfillListView, which clears it before each request; if it holds rows when
	 * the view is created, they are shown at once.
	 */
	List<User>					listOfPeople		= new ArrayList<User>();

	RecyclerView				rv_chats;
	/**
	 * Next page for fulfillListView; starts at 1 and is raised after each successful fetch of any
	 * kind.
	 */
	int							pageNumberToRequest	= 1;
	boolean						asking				= false;

	/**
	 * Search term sent by fulfillListView; set by the search button or keyboard action and cleared
	 * in initViews, so a rebuilt view starts without a filter.
	 */
	String						termSearch			= "";

	/**
	 * Serializes the list with SocialUtils.objectToString into the arguments; the presence of that
	 * entry is what lets onRefresh reload.
	 */
	public static FragmentListOfPeopleNear newInstance(List<User> localList) {
		FragmentListOfPeopleNear fragment = new FragmentListOfPeopleNear();
		Bundle args = new Bundle();
		args.putString(BUNDLE_LIST_USER, SocialUtils.objectToString(localList));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void setUpActionBar() {
		reloadActionBar();
		actionBar.setCustomView(R.layout.actionbar_mapa_locais);
		actionBar.getCustomView()
				.findViewById(R.id.iv_actionbar_mapa_locais_iconOfLeft)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						fragmentCallback.requestFragment(FavoritosFragment.newInstance(FavoritosFragment.TP_FAVORITOS.PESSOAS), null);
					}
				});
		((TextView) actionBar.getCustomView().findViewById(
				R.id.tv_actionbar_mapa_locais))
				.setText("Lista de pessoas próximas");
		actionBar.getCustomView().findViewById(R.id.ic_filtro)
				.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paging restarts from the first page whenever the fragment leaves the foreground.
		pageNumberToRequest = 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_default_recycler_view,
				container, false);

		// Views must be bound before listeners are attached, since initListeners dereferences the
		// search button and field.
		setUpActionBar();
		initViews(view);
		initListeners();

		// Rows kept in listOfPeople from an earlier fulfillListView call are shown straight away;
		// otherwise the empty message stands until findPessoas answers.
		if (listOfPeople != null && listOfPeople.size() > 0) {
			listAdapter = new ListAdapterUsers(myGetActivity(), listOfPeople,
					this, this);

			rv_chats.setAdapter(listAdapter);
			txtMsgListEmpty.setVisibility(View.GONE);
			rv_chats.setVisibility(View.VISIBLE);
		} else {
			txtMsgListEmpty.setVisibility(View.VISIBLE);
			rv_chats.setVisibility(View.GONE);
		}

		// Runs on every view creation, so each return to this screen queries by location again and
		// replaces the adapter when results arrive.
		findPessoas();
		return view;
	}

	private void initViews(View view) {
		termSearch = "";
		swipeRefresh = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeRefresh);
		swipeRefresh.setOnRefreshListener(this);
		txtMsgListEmpty = ((TextView) view
				.findViewById(R.id.tv_fragment_meus_chats_noresult));

		rv_chats = (RecyclerView) view.findViewById(R.id.lv_fragment_chats);

		// The default LinearLayoutManager gives a vertical, single-column list.
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity());
		rv_chats.setLayoutManager(layoutManager);

		edtSearch = (EditText) view.findViewById(R.id.edt_pesquisa);
		edtSearch.setHint(getResources().getString(R.string.hint_search_pessoas));

		btnPesquisar = (ImageButton) view.findViewById(R.id.btn_ok_pesquisa);
	}

	@Override
	public void onRefresh() {

		// The swipe gesture reloads only when the arguments carry the list entry; findPessoas then
		// turns the refresh indicator off in both of its callbacks.
		if (getArguments().get(BUNDLE_LIST_USER) != null) {
			findPessoas();
			txtMsgListEmpty.setVisibility(View.GONE);
			rv_chats.setVisibility(View.VISIBLE);
		}
	}

	private void initListeners() {

		btnPesquisar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field is ignored here, unlike the keyboard search action below, which
				// sends whatever text is present, empty included.
				if (!TextUtils.isEmpty(edtSearch.getText().toString())) {
					termSearch = edtSearch.getText().toString();
					edtSearch.clearFocus();
					pageNumberToRequest = 1;
					findPessoasNearByName(termSearch);
				}
			}
		});

		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes the search action; any other IME action returns false,
				// so the field keeps its default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					termSearch = edtSearch.getText().toString();
					edtSearch.clearFocus();
					pageNumberToRequest = 1;
					findPessoasNearByName(termSearch);
					return true;
				}
				return false;
			}
		});

		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				Log.i("SPLACE", edtSearch.getText().toString());
				edtSearch.getText().toString().isEmpty();
				// Any edit, clearing the field included, shows the list again when it has rows and
				// the empty message otherwise.
				boolean hasPeople = listAdapter != null && listAdapter.getItemCount() > 0;
				txtMsgListEmpty.setVisibility(hasPeople ? View.GONE : View.VISIBLE);
				rv_chats.setVisibility(hasPeople ? View.VISIBLE : View.GONE);
			}
		});
	}

	public void fulfillListView() {

		showProgressDialog(true, "Carregando lista...");
		// listOfPeople is emptied before each request and then receives only the new page, while
		// later pages are added to the adapter through addAll.
		listOfPeople.clear();
		WebServiceInterface.getListOfUsersWithFilterName(myGetActivity(),
				pageNumberToRequest, termSearch,
				new WebServiceInterface.OnGetListOfUsersWithFilterName() {

					@Override
					public void onError(String message) {
						showProgressDialog(false, null);
						showDialogErro(message);
					}

					@Override
					public void onSuccess(List<User> listOfUser) {

						showProgressDialog(false, null);

						if (listOfUser.size() > 0) {
							listOfPeople.addAll(listOfUser);
						} else {
							Toast.makeText(myGetActivity(),
									"Nenhuma pessoa encontrada :(",
									Toast.LENGTH_SHORT).show();
							txtMsgListEmpty.setVisibility(View.VISIBLE);
							rv_chats.setVisibility(View.GONE);
						}

						// The first page builds the adapter around the received list; later pages
						// go through listAdapter.addAll instead of replacing it.
						if (listAdapter == null) {
							listAdapter = new ListAdapterUsers(
									myGetActivity(), listOfUser,
									FragmentListOfPeopleNear.this, FragmentListOfPeopleNear.this);
							rv_chats.setAdapter(listAdapter);
							if (listOfUser.size() > 0) {
								txtMsgListEmpty.setVisibility(View.GONE);
								rv_chats.setVisibility(View.VISIBLE);
							}
						} else {
							listAdapter.addAll(listOfUser);
						}
						listAdapter.notifyDataSetChanged();
						// Incremented even when the page came back empty, so the next call asks
						// for the following page.
						pageNumberToRequest++;
					}
				});
	}

	private void findPessoasNearByName(String name) {

		((ActivityBase) myGetActivity()).showProgressDialog();
		// Coordinates come from the last location cached on the application object and are sent as
		// decimal strings.
		LocationModel locationTrackerLastLocation = SocialPlaceApp
				.getGlobalContext().getLocationTrackerLastLocation();

		UserService.findPessoasNearByName(name,
				String.valueOf(locationTrackerLastLocation.getLat()),
				String.valueOf(locationTrackerLastLocation.getLng()),
				new UserService.OnFindUsers() {

					@Override
					public void onSucess(List<User> listaPessoas) {

						((ActivityBase) myGetActivity())
								.dismissProgressDialog();

						// Raised although this query is not paged: a search resets the counter to
						// 1 and this makes it 2, so a later fulfillListView call asks for page 2.
						pageNumberToRequest++;

						// A non-empty result replaces the adapter outright and drops earlier rows;
						// an empty one hides the list but leaves the old adapter attached.
						if (listaPessoas.size() > 0) {

							listAdapter = null;

							listAdapter = new ListAdapterUsers(
									myGetActivity(), listaPessoas,
									FragmentListOfPeopleNear.this, FragmentListOfPeopleNear.this);
							rv_chats.setAdapter(listAdapter);

							txtMsgListEmpty.setVisibility(View.GONE);
							rv_chats.setVisibility(View.VISIBLE);

						} else {

							txtMsgListEmpty.setVisibility(View.VISIBLE);
							rv_chats.setVisibility(View.GONE);
						}

					}

					@Override
					public void onError(String message) {
						((ActivityBase) myGetActivity())
								.dismissProgressDialog();
						// Errors here show a toast, not the error dialog used by fulfillListView
						// and createChat.
						Toast.makeText(myGetActivity(), message, Toast.LENGTH_SHORT).show();
					}
				});

	}

	private void findPessoas() {

		((ActivityBase) myGetActivity()).showProgressDialog();
		LocationModel locationTrackerLastLocation = SocialPlaceApp
				.getGlobalContext().getLocationTrackerLastLocation();

		UserService.findPessoasNear(
				String.valueOf(locationTrackerLastLocation.getLat()),
				String.valueOf(locationTrackerLastLocation.getLng()),
				new UserService.OnFindUsers() {

					@Override
					public void onSucess(List<User> listaPessoas) {

						((ActivityBase) myGetActivity())
								.dismissProgressDialog();

						// Bumped here as in the name search, so a paged call made after a location
						// load starts past page 1.
						pageNumberToRequest++;

						if (listaPessoas.size() > 0) {

							listAdapter = null;

							listAdapter = new ListAdapterUsers(
									myGetActivity(), listaPessoas,
									FragmentListOfPeopleNear.this, FragmentListOfPeopleNear.this);
							rv_chats.setAdapter(listAdapter);

							txtMsgListEmpty.setVisibility(View.GONE);
							rv_chats.setVisibility(View.VISIBLE);

						} else {

							txtMsgListEmpty.setVisibility(View.VISIBLE);
							rv_chats.setVisibility(View.GONE);
						}

						// Stops the swipe indicator that onRefresh left running; a load started
						// from onCreateView finds it idle and skips this.
						if (swipeRefresh.isRefreshing())
							swipeRefresh.setRefreshing(false);

					}

					@Override
					public void onError(String message) {
						((ActivityBase) myGetActivity())
								.dismissProgressDialog();
						Toast.makeText(myGetActivity(), message, Toast.LENGTH_SHORT).show();

						if (swipeRefresh.isRefreshing())
							swipeRefresh.setRefreshing(false);
					}
				});

	}

	@Override
	public void onClickChat(User user) {
		createChat(user);
	}

	private void createChat(final User user) {

		((ActivityBase) myGetActivity()).showProgressDialog();

		// The chat is requested with the tapped user's get_id only, without the social id fallback
		// that onItemClick uses.
		WebServiceInterface.postCreateChat(myGetActivity(), user.get_id(),
				new WebServiceInterface.OnPostCreateChat() {

					@Override
					public void onError(String message) {
						((ActivityBase) myGetActivity())
								.dismissProgressDialog();

						showDialogErro(message);
					}

					@Override
					public void onSuccess(Chat chat) {

						((ActivityBase) myGetActivity())
								.dismissProgressDialog();

						// The target name is filled locally from the tapped user before the chat
						// is handed to ActivityChatMessage under the bundle_chat key.
						chat.setTarget_name(user.getUsername());

						Intent intent = new Intent(myGetActivity(),
								ActivityChatMessage.class);
						intent.putExtra("bundle_chat", chat);
						startActivity(intent);
					}
				});
	}

	@Override
	public void onItemClick(User user, int position) {
		Bundle bundle = new Bundle();

		// Prefers get_id and falls back to the social id, both under the same userID key; when
		// both are empty the tap does nothing.
		if (!TextUtils.isEmpty(user.get_id())) {
			bundle.putString("userID", user.get_id());
		} else if (!TextUtils.isEmpty(user.getSocial_id())) {
			bundle.putString("userID", user.getSocial_id());
		} else {
			return;
		}

		FragmentPersonBasicInfo fragmentPersonInfos = new FragmentPersonBasicInfo();
		fragmentPersonInfos.setArguments(bundle);

		fragmentCallback.requestFragment(fragmentPersonInfos, null);
	}
}

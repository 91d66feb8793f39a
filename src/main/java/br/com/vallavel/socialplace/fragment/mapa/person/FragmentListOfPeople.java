/*
 * Shows a list of users in a RecyclerView and lets the user search them by name. The starting list
 * is passed to newInstance, stored as a JSON string in the arguments, and decoded in onCreate.
 * onCreateView builds the views, listeners and first adapter. Swipe-to-refresh decodes the same
 * argument again instead of calling the server. Searching from the button or the keyboard calls
 * UserService.findPessoas and replaces the adapter with the results, and clearing the search box
 * puts listOfPeople back on screen. pageNumberToRequest is shared by the request paths: it is
 * reset to 1 by each new search and on pause, and it grows after each successful response. Row
 * callbacks either create a chat on the server and open it, or open the person's profile.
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
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.fragment.favoritos.FavoritosFragment;
import br.com.vallavel.socialplace.models.chat.Chat;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class FragmentListOfPeople extends FragmentBase implements ListAdapterUsers.OnCallbackAdapterUser, SwipeRefreshLayout.OnRefreshListener, RecyclerViewClickListener<User> {

    RecyclerView rv_chats;
    private TextView txtMsgListEmpty;
    private EditText edtSearch;
    private ImageButton btnPesquisar;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Starts as an empty list so later code has a non-null list even when no argument was given;
     * onCreate and onRefresh replace it with the decoded list.
     */
    List<User> listOfPeople = new ArrayList<>();
    private static final String BUNDLE_LIST_USER = "bundle_list_user";

    /**
     * Page counter that starts at 1 and is sent with each request; the success callbacks increment
     * it.
     */
    int pageNumberToRequest = 1;
    boolean asking = false;
    /**
     * The last submitted search term; initViews clears it every time the view is rebuilt.
     */
    String termSearch = "";
    ListAdapterUsers listAdapter;

    @Override
    public void setUpActionBar() {
        reloadActionBar();
        actionBar.setCustomView(R.layout.actionbar_mapa_locais);

        View myActionbar = actionBar.getCustomView();
        // The left action bar icon opens the favourite-people list.
        myActionbar.findViewById(R.id.iv_actionbar_mapa_locais_iconOfLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentCallback.requestFragment(FavoritosFragment.newInstance(FavoritosFragment.TP_FAVORITOS.PESSOAS), null);
            }
        });
        ((TextView) myActionbar.findViewById(R.id.tv_actionbar_mapa_locais)).setText("Lista de pessoas");
        myActionbar.findViewById(R.id.ic_filtro).setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets paging so the next request after returning starts from the first page.
        pageNumberToRequest = 1;
    }

    public static FragmentListOfPeople newInstance(List<User> listOfPeople) {
        FragmentListOfPeople fragment = new FragmentListOfPeople();

        Bundle args = new Bundle();
        // The list is serialized to a string so it fits in the arguments Bundle; onCreate and
        // onRefresh turn it back into a List<User>.
        args.putString(BUNDLE_LIST_USER, SocialUtils.objectToString(listOfPeople));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing key keeps the empty list. getArguments() must still be non-null, which
        // newInstance guarantees.
        if (getArguments().get(BUNDLE_LIST_USER) != null) {
            // The anonymous TypeToken subclass keeps the generic type List<User>, which a plain
            // class literal would lose through erasure, so Gson builds User elements.
            listOfPeople = (List<User>) SocialUtils.jsonToObject(getArguments().get(BUNDLE_LIST_USER).toString(), new TypeToken<List<User>>() {
            }.getType());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_default_recycler_view, container, false);

        setUpActionBar();
        initViews(view);
        initListeners();

        // Either the list or the empty message is shown, never both.
        if (listOfPeople != null && listOfPeople.size() > 0) {
            listAdapter = new ListAdapterUsers(myGetActivity(), listOfPeople, FragmentListOfPeople.this, this);
            rv_chats.setAdapter(listAdapter);
            txtMsgListEmpty.setVisibility(View.GONE);
            rv_chats.setVisibility(View.VISIBLE);
        } else {
            txtMsgListEmpty.setVisibility(View.VISIBLE);
            rv_chats.setVisibility(View.GONE);
        }

        return view;
    }

    private void initViews(View view) {
        termSearch = "";
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);

        txtMsgListEmpty = (TextView) view.findViewById(R.id.tv_fragment_meus_chats_noresult);
        rv_chats = (RecyclerView) view.findViewById(R.id.lv_fragment_chats);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv_chats.setLayoutManager(llm);

        edtSearch = (EditText) view.findViewById(R.id.edt_pesquisa);
        edtSearch.setHint(getResources().getString(R.string.hint_search_pessoas));
        btnPesquisar = (ImageButton) view.findViewById(R.id.btn_ok_pesquisa);
    }

    @Override
    public void onRefresh() {
        // Refresh always goes back to the list from the arguments, discarding any search results,
        // and makes no network request.
        if (getArguments().get(BUNDLE_LIST_USER) != null) {
            listOfPeople = (List<User>) SocialUtils.jsonToObject(getArguments().get(BUNDLE_LIST_USER).toString(), new TypeToken<List<User>>() {
            }.getType());

            swipeRefresh.setRefreshing(false);

            if (listOfPeople != null && listOfPeople.size() > 0) {
                listAdapter = new ListAdapterUsers(myGetActivity(), listOfPeople, FragmentListOfPeople.this, this);
                rv_chats.setAdapter(listAdapter);
                txtMsgListEmpty.setVisibility(View.GONE);
                rv_chats.setVisibility(View.VISIBLE);
            } else {
                txtMsgListEmpty.setVisibility(View.VISIBLE);
                rv_chats.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inicia escutadores se eventos para elementos da interface
     */
    private void initListeners() {
        btnPesquisar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button ignores an empty box. The keyboard search action below has no such
                // check, so it can submit an empty term.
                if (!TextUtils.isEmpty(edtSearch.getText().toString())) {
                    termSearch = edtSearch.getText().toString();
                    edtSearch.clearFocus();
                    pageNumberToRequest = 1;

                    findPessoas();
                }
            }
        });

        edtSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent event) {
                // Returns true only for the search action, which consumes it; any other action
                // returns false and gets default handling.
                if (action == EditorInfo.IME_ACTION_SEARCH) {
                    termSearch = edtSearch.getText().toString();
                    edtSearch.clearFocus();
                    pageNumberToRequest = 1;

                    findPessoas();
                    return true;
                }
                return false;
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Se o textField estiver vazio, recarregar a lista automaticamente
                if (TextUtils.isEmpty(editable.toString())) {
                    // Restores listOfPeople in a fresh adapter, which drops any search results the
                    // previous adapter held.
                    listAdapter = null;
                    listAdapter = new ListAdapterUsers(myGetActivity(), listOfPeople, FragmentListOfPeople.this, FragmentListOfPeople.this);
                    rv_chats.setAdapter(listAdapter);
                    // On clearing, the list is shown only when it has rows.
                    boolean hasPeople = listOfPeople != null && listOfPeople.size() > 0;
                    txtMsgListEmpty.setVisibility(hasPeople ? View.GONE : View.VISIBLE);
                    rv_chats.setVisibility(hasPeople ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Complementar a lista
     */
    public void fulfillListView() {
        // Clears listOfPeople before the request, then fills it with the page returned for
        // pageNumberToRequest and termSearch.
        showProgressDialog(true, "Carregando lista...");
        listOfPeople.clear();
        WebServiceInterface.getListOfUsersWithFilterName(myGetActivity(),
                pageNumberToRequest, termSearch, new WebServiceInterface.OnGetListOfUsersWithFilterName() {

                    @Override
                    public void onSuccess(List<User> returnedListOfPeople) {
                        showProgressDialog(false, null);
                        // An empty page shows a toast and the empty message and adds nothing.
                        if (returnedListOfPeople.size() > 0) {
                            listOfPeople.addAll(returnedListOfPeople);
                        } else {
                            Toast.makeText(myGetActivity(), "Nenhuma pessoa encontrada :(", Toast.LENGTH_SHORT).show();
                            txtMsgListEmpty.setVisibility(View.VISIBLE);
                            rv_chats.setVisibility(View.GONE);
                        }

                        if (listAdapter == null) {
                            // A new adapter is given the returned list itself; the list is shown
                            // only when that list has rows.
                            listAdapter = new ListAdapterUsers(myGetActivity(), returnedListOfPeople, FragmentListOfPeople.this, FragmentListOfPeople.this);
                            rv_chats.setAdapter(listAdapter);
                            if (returnedListOfPeople.size() > 0) {
                                txtMsgListEmpty.setVisibility(View.GONE);
                                rv_chats.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // An existing adapter is appended to, so pages accumulate. For
                            // example, page 1 fills it, pageNumberToRequest becomes 2, and the
                            // next call appends page 2.
                            listAdapter.addAll(returnedListOfPeople);
                        }
                        listAdapter.notifyDataSetChanged();
                        pageNumberToRequest++;
                    }

                    @Override
                    public void onError(String messageToUser) {
                        showProgressDialog(false, null);
                        showDialogErro(messageToUser);
                    }
                });
    }

    private void findPessoas() {

        ((ActivityBase) myGetActivity()).showProgressDialog();
        // The page number is sent as a string, together with the current termSearch.
        UserService.findPessoas(termSearch, String.valueOf(pageNumberToRequest), new UserService.OnFindUsers() {
            @Override
            public void onSucess(List<User> returnedListOfPeople) {
                ((ActivityBase) myGetActivity()).dismissProgressDialog();
                // The increment happens before the result is checked, so even an empty response
                // moves to the next page. A new search resets the counter to 1 first.
                pageNumberToRequest++;

                // Search results replace the adapter entirely instead of being appended to it.
                if (returnedListOfPeople.size() > 0) {
                    listAdapter = null;
                    listAdapter = new ListAdapterUsers(myGetActivity(), returnedListOfPeople, FragmentListOfPeople.this, FragmentListOfPeople.this);
                    rv_chats.setAdapter(listAdapter);
                    txtMsgListEmpty.setVisibility(View.GONE);
                    rv_chats.setVisibility(View.VISIBLE);
                } else {
                    txtMsgListEmpty.setVisibility(View.VISIBLE);
                    rv_chats.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String messageToUser) {
                ((ActivityBase) myGetActivity()).dismissProgressDialog();
                Toast.makeText(myGetActivity(), messageToUser, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClickChat(User user) {
        createChat(user);
    }

    private void createChat(final User user) {
        ((ActivityBase)myGetActivity()).showProgressDialog();
        // The chat is created with the user's _id. The username is copied into the chat as its
        // target name before the chat is passed to ActivityChatMessage under the "bundle_chat"
        // extra.
        WebServiceInterface.postCreateChat(myGetActivity(), user.get_id(), new WebServiceInterface.OnPostCreateChat() {
            @Override
            public void onSuccess(Chat chat) {
                ((ActivityBase)myGetActivity()).dismissProgressDialog();
                chat.setTarget_name(user.getUsername());
                Intent chatIntent = new Intent(myGetActivity(), ActivityChatMessage.class);
                chatIntent.putExtra("bundle_chat", chat);
                startActivity(chatIntent);
            }

            @Override
            public void onError(String messageToUser) {
                ((ActivityBase)myGetActivity()).dismissProgressDialog();
                showDialogErro(messageToUser);
            }
        });
    }

    @Override
    public void onItemClick(User item, int position) {
        /* Botão de navegação a pessoa */
        Bundle bundle = new Bundle();
        // Chooses _id first and social_id second; when both are empty the method returns without
        // opening anything.
        if (!TextUtils.isEmpty(item.get_id())) {
            bundle.putString("userID", item.get_id());
        } else if (!TextUtils.isEmpty(item.getSocial_id())) {
            bundle.putString("userID", item.getSocial_id());
        } else {
            return;
        }
        FragmentPersonBasicInfo personBasicFragment = new FragmentPersonBasicInfo();
        personBasicFragment.setArguments(bundle);
        fragmentCallback.requestFragment(personBasicFragment, null);
    }
}

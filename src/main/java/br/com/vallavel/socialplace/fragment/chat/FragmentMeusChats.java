/*
 * Shows the signed-in user's chat list, loaded from the web service, and lets the user search it,
 * open a chat, view the other participant's profile or act on a chat. Each load copies the newest
 * locally saved message into its chat. It then marks each chat read or unread by comparing the
 * chat's update time with a time kept in shared preferences, and rebuilds the RecyclerView
 * adapter. A long press offers clearing the messages, deleting or blocking the chat; each
 * confirmed action calls the server and then reloads the list. While resumed, the fragment
 * registers a callback on the global app context so other code can ask it to reload.
 */
package br.com.vallavel.socialplace.fragment.chat;

import android.app.Activity;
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
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterMeusChats;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewClickListener;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewLongClickListener;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.fragment.mapa.person.FragmentListOfPeople;
import br.com.vallavel.socialplace.fragment.mapa.person.FragmentPersonBasicInfo;
import br.com.vallavel.socialplace.interfaces.UpdateChat;
import br.com.vallavel.socialplace.models.chat.Chat;
import br.com.vallavel.socialplace.models.chat.MessageModel;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.ChatSaveLocal;
import br.com.vallavel.socialplace.utils.SharedPreferencesUtil;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentMeusChats extends FragmentBase implements SwipeRefreshLayout.OnRefreshListener 
{
    /**
     * The search box filters the loaded chats by the other participant's name; it is matched
     * against listOfChats on every keystroke.
     */
    private EditText edtSearch;

    private ImageButton btnPesquisar;

    private RecyclerView lv_chats;

    private TextView tv_noResult;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Rebuilt rather than updated on every load, search and clear of the search box, so any code
     * holding the old adapter sees stale data.
     */
    private ListAdapterMeusChats listAdapter;

    /**
     * Full result of the last non-empty load, replaced as a new list each time; it is the source
     * for searching and for restoring the list when the search text is cleared.
     */
    private List<Chat> listOfChats = new ArrayList<Chat>();

    /**
     * Reused buffer for filtered results, cleared at the start of each search that has text and
     * chats to filter.
     */
    private List<Chat> listSearch = new ArrayList<Chat>();

    private boolean isUpdateListChat = false;

    @Override
    public void onPause(){
        super.onPause();
        // Removes the callback registered in onResume, so the global context holds no reference
        // into this fragment while it is paused.
        SocialPlaceApp.getGlobalContext().setmUpdateChatInterface(null);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Registered before the reload, so update requests that arrive while resumed also trigger
        // getChat.
        setUpdateInterface();

        // listAdapter is only built after a successful non-empty load, so this reload is skipped
        // until one has succeeded.
        if(listAdapter != null)
        {
            myGetActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getChat();
                    listAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void setUpActionBar()
    {
        reloadActionBar();
        actionBar.setCustomView(R.layout.actionbar_cadastro);

        ImageButton voltar = (ImageButton) actionBar.getCustomView().findViewById(R.id.ib_voltar);
        voltar.setVisibility(View.VISIBLE);
        voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button asks the host to remove this fragment instead of finishing the
                // activity.
                fragmentCallback.requestSuicide();
            }
        });

        TextView header = (TextView) actionBar.getCustomView().findViewById(R.id.tv_actionbar_cadastro);
        header.setText("Meus Chats");

        View pessoas = actionBar.getCustomView().findViewById(R.id.iv_actionbar_cadastro_rightIcon);
        pessoas.setVisibility(View.VISIBLE);
        pessoas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right-hand icon opens the people list, started with an empty list of users.
                fragmentCallback.requestFragment(FragmentListOfPeople.newInstance(new ArrayList<User>()), null);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_default_recycler_view, container, false);

        // Views are looked up before listeners are attached, and the load starts last because its
        // callbacks write into lv_chats and tv_noResult.
        setUpActionBar();

        initViews(rootView);

        initListeners();

        getChat();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode)
        {
            // 482 is the request code passed when a chat is opened in onClickChat, so only results
            // from the chat message screen are handled here.
            case 482:
                switch (resultCode)
                {
                    case Activity.RESULT_OK:
                        isUpdateListChat = true;
                    break;
                }
                break;
            default:
                break;
        }
    }

    private void initViews(View view)
    {
        lv_chats = (RecyclerView) view.findViewById(R.id.lv_fragment_chats);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        lv_chats.setLayoutManager(linearLayoutManager);

        edtSearch = (EditText) view.findViewById(R.id.edt_pesquisa);
        tv_noResult = (TextView) view.findViewById(R.id.tv_fragment_meus_chats_noresult);

        btnPesquisar = (ImageButton) view.findViewById(R.id.btn_ok_pesquisa);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        // The refresh spinner cycles through these colours; onRefresh stops it at once and relies
        // on the progress dialog from getChat instead.
        swipeRefreshLayout.setColorSchemeResources(R.color.blue_default, R.color.orange_default,
                    R.color.blue_default);
        swipeRefreshLayout.setOnRefreshListener(this);

        edtSearch.setHint(getResources().getString(R.string.hint_search_chat));
    }

    private void initListeners()
    {
        btnPesquisar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before filtering so the results are not covered.
                SocialUtils.hideKeyboard(myGetActivity(), edtSearch);
                search();
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every change; search does nothing for empty text, so clearing the box
                // is handled in afterTextChanged instead.
                search();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the text is empty, the adapter is rebuilt over the full listOfChats so
                // every loaded chat is shown again; with no loaded chats the current adapter
                // stays.
                if(TextUtils.isEmpty(s.toString()))
                {
                    if(listOfChats.size() > 0)
                    {
                        listAdapter = new ListAdapterMeusChats(myGetActivity(), listOfChats, onClickChat(),
                                onLongClickChat(), openFragUserBasicInf());

                        lv_chats.setAdapter(listAdapter);
                    }
                }
            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false for other actions
                // lets the default handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SocialUtils.hideKeyboard(myGetActivity(), edtSearch);
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    private RecyclerViewLongClickListener<Chat> onLongClickChat()
    {
        return new RecyclerViewLongClickListener<Chat>() {

            @Override
            public void onItemLongClick(Chat item, int position)
            {
                // A long press opens the options dialog for that chat; no other action happens on
                // release.
                showDialogOptions(item);
            }
        };
    }

    private RecyclerViewClickListener<Chat> onClickChat()
    {
        return new RecyclerViewClickListener<Chat>() {

            @Override
            public void onItemClick(Chat item, int position)
            {
                // The chat's current update time is stored as read before opening, so the next
                // reload shows it as read unless the server has changed its update time since.
                setMsgAlreadyRead(item);
                ((ActivityBase)myGetActivity()).openActivityForResult(ActivityChatMessage.class, "bundle_chat",
                        item, 482);
            }
        };
    }

    /**
     * On success with chats, the list is merged with local messages and read flags, then shown. On
     * an empty or null result, the list is hidden and the empty message shown. On error, only the
     * progress dialog is closed and the current list stays.
     */
    public void getChat()
    {
        try
        {
            ((ActivityBase)myGetActivity()).showProgressDialog();

            WebServiceInterface.getListOfChats(myGetActivity(), new WebServiceInterface.OnGetListChat()
            {
                @Override
                public void onSucess(List<Chat> list)
                {
                    // A null list is treated the same as an empty one.
                    if(list != null && list.size() > 0)
                    {
                        // setMessagens changes the received list in place and returns it, so
                        // listChat and listOfChats hold the same Chat objects; the read flags set
                        // below are therefore visible in the adapter built from listChat.
                        List<Chat> listChat = setMessagens(list);

                        listOfChats = new ArrayList<Chat>();

                        listOfChats.addAll(listChat);

                        setMsgNotRead(listOfChats);

                        setListAdapter(listChat);
                    }
                    else
                    {
                        // The old adapter is emptied so hidden items are not kept when the list is
                        // shown again.
                        if (listAdapter != null) listAdapter.clear();

                        lv_chats.setVisibility(View.GONE);
                        tv_noResult.setText(R.string.msg_empty_chat);
                        tv_noResult.setVisibility(View.VISIBLE);
                        ((ActivityBase)myGetActivity()).dismissProgressDialog();
                    }
                }

                @Override
                public void onError(String msg)
                {
                    ((ActivityBase)myGetActivity()).dismissProgressDialog();
                }
            });
        }
        catch (NullPointerException e)
        {
            // A NullPointerException raised inside this try is printed and swallowed, leaving the
            // screen as it was; the progress dialog may already have been shown.
            e.printStackTrace();
        }
    }

    private void setListAdapter(List<Chat> list)
    {
        // The success path closes the progress dialog here, so callers of getChat do not close it
        // themselves.
        listAdapter = new ListAdapterMeusChats(myGetActivity(), list, onClickChat(), onLongClickChat(), openFragUserBasicInf());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // A fresh layout manager replaces the one set in initViews each time a list is shown.
        lv_chats.setLayoutManager(linearLayoutManager);
        lv_chats.setAdapter(listAdapter);
        lv_chats.setVisibility(View.VISIBLE);
        tv_noResult.setVisibility(View.GONE);
        ((ActivityBase)myGetActivity()).dismissProgressDialog();
    }

    private void excluiMessagensLocal(Chat chat)
    {
        // Only the first locally saved chat whose id matches, ignoring case, is removed; the break
        // also stops the loop before removal shifts the remaining indexes.
        for(int i = 0; i < SocialPlaceApp.getGlobalContext().getListLocalChat().size(); i++)
        {
            ChatSaveLocal chatLocal = SocialPlaceApp.getGlobalContext().getListLocalChat().get(i);

            if(chat.get_id().equalsIgnoreCase(chatLocal.getIdChat()))
            {
                SocialPlaceApp.getGlobalContext().getListLocalChat().remove(i);
                break;
            }
        }
    }

    // Fills each chat's last message from the locally saved messages
    private List<Chat> setMessagens(List<Chat> list)
    {
        // The merge only overwrites fields, so chats with no local entry, or an entry with no
        // messages, keep the values sent by the server.
        for (int i = 0; i < list.size(); i++)
        {
            Chat chat = list.get(i);

            for(int j = 0; j < SocialPlaceApp.getGlobalContext().getListLocalChat().size(); j++)
            {
                ChatSaveLocal chatLocal = SocialPlaceApp.getGlobalContext().getListLocalChat().get(j);

                // If several local entries share the id, the last one checked sets the final
                // values.
                if(chat.get_id().equalsIgnoreCase(chatLocal.getIdChat()))
                {
                    if(chatLocal.getListMesages().size() > 0)
                    {
                        // The last element of the local message list is taken as the newest. For
                        // example, with three saved messages, index 2 supplies both the text and
                        // the date.
                        chat.setUltimaMsg(chatLocal.getListMesages().get(chatLocal.getListMesages().size() - 1).getMessage());
                        chat.setDataUltimaMsg(chatLocal.getListMesages().get(chatLocal.getListMesages().size() - 1).getCreated());
                    }
                }
            }
        }

        return list;
    }

    private void search()
    {
        // Empty text returns at once without changing the list, and so does an empty listOfChats.
        if (!TextUtils.isEmpty(edtSearch.getText().toString()))
        {
            if (listOfChats.size() > 0)
            {
                listSearch.clear();

                for (int i = 0; i < listOfChats.size(); i++)
                {
                    // The match is a case-insensitive substring test on the target name, so typing
                    // "ana" matches a chat with "Mariana".
                    if (listOfChats.get(i).getTarget_name().toLowerCase().contains(edtSearch.getText().toString().toLowerCase()))
                    {
                        listSearch.add(listOfChats.get(i));
                    }
                }

                if (listSearch.size() > 0)
                {
                    listAdapter = new ListAdapterMeusChats(myGetActivity(), listSearch, onClickChat(), onLongClickChat(), openFragUserBasicInf());
                    lv_chats.setAdapter(listAdapter);
                }
                else
                {
                    // With no match, only a toast is shown and the current adapter is left in
                    // place.
                    Toast.makeText(myGetActivity(), "Nenhum item encontrado.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void showDialogOptions(final Chat chat)
    {
        // The options dialog uses a custom layout; each action below closes it before opening its
        // own confirmation dialog.
        final MaterialDialog dialog = new MaterialDialog.Builder(myGetActivity())
                .customView(R.layout.custom_options_chat, false)
                .show();

        final View view = dialog.getView();

        TextView txtExcluir = (TextView) view.findViewById(R.id.tv_exluir_mesagens_options_chats);

        TextView txtDeletar = (TextView) view.findViewById(R.id.tv_deletar_options_chats);

        TextView txtBloquear = (TextView) view.findViewById(R.id.tv_bloquer_options_chats);

        TextView txtCancelar = (TextView) view.findViewById(R.id.tv_cancelar_options_chats);

        txtExcluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                showDialogExcluirChat(chat);
            }
        });

        txtDeletar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                showDialogDeletarChat(chat);
            }
        });

        txtBloquear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                showDialogBloquearChat(chat);
            }
        });

        txtCancelar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }

    private void showDialogExcluirChat(final Chat chat)
    {
        // Only the positive button has a callback; the negative button just closes the dialog.
        new MaterialDialog.Builder(myGetActivity())
                .content("Deseja realmente excluir as mensagens do chat com " + chat.getTarget_name() + " ?")
                .positiveText("Sim")
                .negativeText("Não")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        super.onPositive(dialog);
                        ((ActivityBase)myGetActivity()).showProgressDialog();

                        UserService.excluirMensagensChat(chat.get_id(), new UserService.OnDeleteChat() {
                            @Override
                            public void onSucess(String msg)
                            {
                                ((ActivityBase)myGetActivity()).dismissProgressDialog();
                                Toast.makeText(myGetActivity(), msg, Toast.LENGTH_SHORT).show();
                                // The locally saved copy is also removed, so the next load's
                                // setMessagens cannot restore the cleared last message from local
                                // storage.
                                excluiMessagensLocal(chat);
                                // The list is reloaded from the server after a successful clear so
                                // it shows the new state.
                                getChat();
                            }

                            @Override
                            public void onError(String msg)
                            {
                                ((ActivityBase)myGetActivity()).dismissProgressDialog();
                                // On failure, the server's message is shown and the list is not
                                // reloaded.
                                Toast.makeText(myGetActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).show();
    }

    private void showDialogBloquearChat(final Chat chat)
    {
        new MaterialDialog.Builder(myGetActivity())
                .content("Deseja realmente bloquear o chat com " + chat.getTarget_name() + " ?")
                .positiveText("Sim")
                .negativeText("Não")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        super.onPositive(dialog);
                        ((ActivityBase)myGetActivity()).showProgressDialog();

                        UserService.bloquearChat(chat.get_id(), new UserService.OnBloquearChat() {
                            @Override
                            public void onSucess(String msg)
                            {
                                ((ActivityBase)myGetActivity()).dismissProgressDialog();
                                // The success toast uses a fixed string resource instead of the
                                // message returned by the server.
                                Toast.makeText(myGetActivity(),
                                        getResources().getText(R.string.chat_bloqueado_com_sucesso), Toast.LENGTH_SHORT).show();
                                // Reloading lets the server's updated list replace the blocked
                                // chat's entry.
                                getChat();
                            }

                            @Override
                            public void onError(String msg)
                            {
                                ((ActivityBase)myGetActivity()).dismissProgressDialog();
                                Toast.makeText(myGetActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .show();
    }

    private void showDialogDeletarChat(final Chat chat)
    {
        new MaterialDialog.Builder(myGetActivity())
                .content("Deseja realmente deletar o chat com " + chat.getTarget_name() + " ?")
                .positiveText("Sim")
                .negativeText("Não")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        super.onPositive(dialog);
                        ((ActivityBase)myGetActivity()).showProgressDialog();

                        // The same OnDeleteChat callback type is used as for clearing messages;
                        // only the service method differs.
                        UserService.deletarChat(chat.get_id(), new UserService.OnDeleteChat() {
                            @Override
                            public void onSucess(String msg)
                            {
                                ((ActivityBase)myGetActivity()).dismissProgressDialog();
                                Toast.makeText(myGetActivity(),
                                        getResources().getText(R.string.chat_deletado_com_sucesso), Toast.LENGTH_SHORT).show();
                                // Local saved messages are not removed here, unlike in
                                // showDialogExcluirChat.
                                getChat();
                            }

                            @Override
                            public void onError(String msg)
                            {
                                ((ActivityBase)myGetActivity()).dismissProgressDialog();
                                Toast.makeText(myGetActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .show();
    }

    private void setMsgNotRead(List<Chat> listChats)
    {

        for(Chat chat : listChats)
        {
            // The flag is written on the shared Chat objects, so the adapter built from the same
            // objects sees it.
            chat.setIsMessegeRead(isMsgRead(chat));
        }
    }

    // A chat counts as read when the stored last-read date matches its update date
    private boolean isMsgRead(Chat chat)
    {
        // Values are kept in the "read_message" preference group keyed by chat id, and an empty
        // default means no time has been stored yet.
        String msg = SharedPreferencesUtil.read(myGetActivity(), "read_message", chat.get_id(), "");

        if(msg.isEmpty())
        {
            // A chat seen for the first time has its current update time stored and counts as
            // read, so it is not shown as unread on its first appearance.
            SharedPreferencesUtil.write(myGetActivity(), "read_message", chat.get_id(),
                    chat.getUpdated());
            return true;
        }
        else
        {
            // Both stored and server times must follow this pattern; if either cannot be parsed,
            // the exception is ignored and the chat counts as unread.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try
            {
                Date dataChat1 = format.parse(msg);
                Date dataChat2 = format.parse(chat.getUpdated());

                // Any difference makes the chat unread, for example when the server's update time
                // has moved past the time stored when the chat was last opened.
                if(dataChat1.equals(dataChat2))
                    return true;
            }
            catch (ParseException e)
            {

            }
        }

        return false;
    }

    private void setMsgAlreadyRead(Chat chat)
    {
        // This overwrites whatever time was stored, so isMsgRead returns true until the server's
        // update time changes again.
        SharedPreferencesUtil.write(myGetActivity(), "read_message", chat.get_id(),
                chat.getUpdated());
    }

    private void setUpdateInterface()
    {
        SocialPlaceApp.getGlobalContext().setmUpdateChatInterface(new UpdateChat() {
            @Override
            public void updateListOfChat()
            {
                // The reload is posted to the UI thread because getChat touches views and the
                // callback's calling thread is not fixed by this fragment.
                myGetActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        getChat();
                    }
                });
            }

            @Override
            public boolean updateMessageChat(MessageModel messageModel) {
                // Returning false reports that this fragment does not handle single-message
                // updates; only whole-list reloads are acted on.
                return false;
            }
        });
    }

    private ListAdapterMeusChats.ChatInterface openFragUserBasicInf()
    {
        return new ListAdapterMeusChats.ChatInterface() {
            @Override
            public void openFragUserBasicInfo(Chat chat)
            {
                FragmentPersonBasicInfo fragment = new FragmentPersonBasicInfo();

                Bundle bundle = new Bundle();

                String userID = "";
                // The other participant is chosen by comparing the first user id with the current
                // user's id. For users [me, X] the result is X, and for [X, me] it is also X.
                if (chat.getUsers().get(0).equals(SocialPlaceApp.getGlobalContext().getUser_2().get_id()))
                {
                    userID = chat.getUsers().get(1);
                }else
                {
                    userID = chat.getUsers().get(0);
                }

                // The profile screen is opened only when a non-empty id was found, with the id
                // passed as the "userID" argument.
                if(!userID.isEmpty())
                {
                    bundle.putString("userID", userID);
                    fragment.setArguments(bundle);
                    fragmentCallback.requestFragment(fragment, null);
                }
            }
        };
    }

    @Override
    public void onRefresh()
    {
        // The spinner is stopped at once and the reload runs only if a refresh is in progress.
        if(swipeRefreshLayout.isRefreshing())
        {
            swipeRefreshLayout.setRefreshing(false);

            getChat();
        }
    }



}

package br.com.vallavel.socialplace.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterChat;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.interfaces.UpdateChat;
import br.com.vallavel.socialplace.models.chat.Chat;
import br.com.vallavel.socialplace.models.chat.ChatMessageModel;
import br.com.vallavel.socialplace.models.chat.MessageModel;
import br.com.vallavel.socialplace.services.api.ChatService;
import br.com.vallavel.socialplace.services.model.ChatSaveLocal;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One conversation. "bundle_chat" is a Chat (chat list, profiles) or, from a push, a MessageModel.
 * Cached messages show first, then the server's newer ones; RESULT_OK once anything changed.
 */
public class ActivityChatMessage extends ActivityBase {

    public static final String BUNDLE_CHAT = "bundle_chat";

    private ListView lvMensagens;
    private EditText edtMensagem;
    private Button btnEnviar;

    private ListAdapterChat adapter;
    private final List<MessageModel> listMessages = new ArrayList<>();
    private String chatId;
    private MessageModel mensagemPushInicial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_message);

        String titulo = "";
        String fotoAmigo = null;
        MessageModel mensagemPush = null;
        Serializable extra = getIntent().getSerializableExtra(BUNDLE_CHAT);

        if (extra instanceof MessageModel) {
            mensagemPush = (MessageModel) extra;
            chatId = mensagemPush.getChat_id();
            titulo = mensagemPush.getSender();
            // MessageModel has no photo getter; the push's "photo" is read from its JSON form.
            JsonObject json = new Gson().toJsonTree(mensagemPush).getAsJsonObject();
            if (json.has("photo"))
                fotoAmigo = json.get("photo").getAsString();
        } else if (extra instanceof Chat) {
            Chat chat = (Chat) extra;
            chatId = chat.get_id();
            titulo = chat.getTarget_name();
            fotoAmigo = chat.getTarget_photo();
        }

        if (TextUtils.isEmpty(chatId)) {
            finish();
            return;
        }

        setUpToolBar(titulo != null ? titulo : "");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvMensagens = (ListView) findViewById(R.id.lv_chat_mensagens);
        edtMensagem = (EditText) findViewById(R.id.edt_chat_mensagem);
        btnEnviar = (Button) findViewById(R.id.btn_chat_enviar);

        // ListAdapterChat throws on a null friend photo, so an unknown one is passed as "".
        adapter = new ListAdapterChat(this, listMessages, fotoAmigo != null ? fotoAmigo : "");
        lvMensagens.setAdapter(adapter);

        List<ChatSaveLocal> listLocal = SocialPlaceApp.getGlobalContext().getListLocalChat();
        if (listLocal != null) {
            for (ChatSaveLocal chatLocal : listLocal) {
                if (chatId.equalsIgnoreCase(chatLocal.getIdChat()) && chatLocal.getListMesages() != null) {
                    listMessages.addAll(chatLocal.getListMesages());
                }
            }
        }
        // The push may already be in the cache, saved with its notification; it is taken out so
        // the messages before it are asked for too.
        if (mensagemPush != null && mensagemPush.get_id() != null) {
            for (int i = listMessages.size() - 1; i >= 0; i--) {
                if (mensagemPush.get_id().equalsIgnoreCase(listMessages.get(i).get_id()))
                    listMessages.remove(i);
            }
        }
        // Asked before the push is added, so messages between the cache and the push are fetched too.
        carregarMensagens();
        mensagemPushInicial = mensagemPush;
        if (mensagemPush != null)
            addMessage(mensagemPush);
        atualizarLista();

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviar();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A push for this chat is consumed here (true), so the messaging service shows no
        // notification for it.
        SocialPlaceApp.getGlobalContext().setmUpdateChatInterface(new UpdateChat() {
            @Override
            public boolean updateMessageChat(final MessageModel messageModel) {
                if (messageModel == null || messageModel.getChat_id() == null || !messageModel.getChat_id().equalsIgnoreCase(chatId))
                    return false;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (addMessage(messageModel)) {
                            salvarLocal();
                            atualizarLista();
                            setResult(RESULT_OK);
                        }
                    }
                });
                return true;
            }

            @Override
            public void updateListOfChat() {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        SocialPlaceApp.getGlobalContext().setmUpdateChatInterface(null);
    }

    /**
     * Asks for the messages newer than the last one held (all of them when none is held).
     */
    private void carregarMensagens() {
        String lastSeen = "";
        if (!listMessages.isEmpty() && listMessages.get(listMessages.size() - 1).getCreated() != null)
            lastSeen = listMessages.get(listMessages.size() - 1).getCreated();

        ChatService.getMessages(chatId, lastSeen, new ChatService.OnGetMessageChat() {
            @Override
            public void onSucess(ChatMessageModel messages) {
                if (messages != null && messages.getMessages() != null) {
                    listMessages.remove(mensagemPushInicial);
                    boolean mudou = false;
                    for (MessageModel messageModel : messages.getMessages()) {
                        if (addMessage(messageModel))
                            mudou = true;
                    }
                    if (mensagemPushInicial != null)
                        addMessage(mensagemPushInicial);
                    if (mudou)
                        setResult(RESULT_OK);
                }
                salvarLocal();
                atualizarLista();
            }

            @Override
            public void onError(String msgError) {
                showDialogErro(msgError);
            }
        });
    }

    private void enviar() {
        final String texto = edtMensagem.getText().toString().trim();
        if (texto.isEmpty())
            return;

        btnEnviar.setEnabled(false);
        ChatService.sendMessage(chatId, texto, new ChatService.OnSendMesage() {
            @Override
            public void onSucess(MessageModel message) {
                btnEnviar.setEnabled(true);
                edtMensagem.setText("");
                if (message != null && addMessage(message)) {
                    salvarLocal();
                    atualizarLista();
                }
                setResult(RESULT_OK);
            }

            @Override
            public void onError(String msgError) {
                btnEnviar.setEnabled(true);
                showDialogErro(msgError);
            }
        });
    }

    /**
     * Adds the message unless one with the same id is already shown; returns whether it was added.
     */
    private boolean addMessage(MessageModel messageModel) {
        if (messageModel.get_id() != null) {
            for (MessageModel m : listMessages) {
                if (messageModel.get_id().equalsIgnoreCase(m.get_id()))
                    return false;
            }
        }
        listMessages.add(messageModel);
        return true;
    }

    /**
     * Stores a copy, so later pushes appended to the cache don't touch the adapter's list.
     */
    private void salvarLocal() {
        SocialPlaceApp.getGlobalContext().saveItem(new ChatSaveLocal(chatId, new ArrayList<>(listMessages)));
    }

    private void atualizarLista() {
        adapter.notifyDataSetChanged();
        if (!listMessages.isEmpty())
            lvMensagens.setSelection(listMessages.size() - 1);
    }
}

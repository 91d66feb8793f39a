/*
 * Tests Maria's chat list against a server where João writes to her through the API with his own
 * token. The helper joaoWrites creates the chat and sends a message, and myChats opens Maria's
 * list through her profile. That list is expected to contain João's chat, so the chat must be
 * created before myChats is called. One test answers inside the conversation and reads the reply
 * back as João. The other test uses the long-press options to erase messages, block and delete,
 * checking each result on the server or the screen.
 */
package br.com.vallavel.socialplace.fragment.chat;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityChatMessage;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FragmentMeusChatsTest extends AppTestBase {

    /**
     * The id of the user João writes to; launchLoggedIn is expected to sign in as this user.
     */
    public static final String MARIA = "5d1a00000000000000000001";

    /** João writes to Maria from his phone; the chat's id. */
    public static String joaoWrites(String token, String text) {
        // The chat is created for MARIA under João's token; its id comes from data._id and is used
        // to send the message.
        String chat = call("POST", "/api/createchat", "{\"user_id\":\"" + MARIA + "\"}", token).getAsJsonObject("data").get("_id").getAsString();
        call("POST", "/api/sendmessage", "{\"chat_id\":\"" + chat + "\",\"message\":\"" + text + "\"}", token);
        return chat;
    }

    /** Maria's chats, opened from her profile on the home screen. */
    public static Activity myChats(AppTestBase test) {
        final Activity main = test.launchLoggedIn();
        main.findViewById(R.id.iv_places_eu).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfil);
        main.findViewById(R.id.ll_meu_perfil_chat).performClick();
        // Waiting for João's row means the chat created beforehand has loaded.
        idleUntil(() -> topFragment(main) instanceof FragmentMeusChats && texts(main).contains("João Silva"));
        return main;
    }

    @Test
    public void aChatFromMyListOpensTheConversationWhereIAnswer() {
        // tokenOf signs João in with his phone and code and returns his token.
        String joao = tokenOf("(11) 91234-5678", "654321");
        String chat = joaoWrites(joao, "Oi Maria, vamos no G Doces?");
        Activity main = myChats(this);

        row((RecyclerView) main.findViewById(R.id.lv_fragment_chats), "João Silva").findViewById(R.id.container_dad_adapter_user).performClick();
        // Tapping the row starts the conversation activity, and follow() returns it.
        final Activity conversation = follow();
        assertTrue(conversation instanceof ActivityChatMessage);
        idleUntil(() -> texts(conversation).contains("Oi Maria, vamos no G Doces?"));
        final EditText message = conversation.findViewById(R.id.edt_chat_mensagem);
        message.setText("Vamos sim!");
        conversation.findViewById(R.id.btn_chat_enviar).performClick();
        // An emptied box together with the shown text marks that the reply was sent.
        idleUntil(() -> message.length() == 0 && texts(conversation).contains("Vamos sim!"));

        // Reading the chat as João, with an empty last_seen, confirms the server stored Maria's
        // reply.
        JsonObject read = call("GET", "/api/readchat?chat_id=" + chat + "&last_seen=", null, joao).getAsJsonObject("data");
        assertTrue(read.toString(), read.getAsJsonArray("messages").toString().contains("Vamos sim!"));
    }

    @Test
    public void aChatsOptionsEraseItsMessagesBlockItAndDeleteIt() {
        String joao = tokenOf("(11) 91234-5678", "654321");
        String chat = joaoWrites(joao, "Oi Maria!");
        final Activity main = myChats(this);

        option(main, R.id.tv_exluir_mesagens_options_chats, "excluir as mensagens do chat com João Silva");
        idleUntil(() -> "Mensagens excluídas.".equals(ShadowToast.getTextOfLatestToast()));
        // Maria's token comes from the user stored by the app.
        String maria = app().getUser_2().getToken();
        // After erasing, the chat returns no messages to Maria.
        assertEquals(0, call("GET", "/api/readchat?chat_id=" + chat + "&last_seen=", null, maria).getAsJsonObject("data").getAsJsonArray("messages").size());

        option(main, R.id.tv_bloquer_options_chats, "bloquear o chat com João Silva");
        idleUntil(() -> app().getString(R.string.chat_bloqueado_com_sucesso).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = call("POST", "/api/sendmessage", "{\"chat_id\":\"" + chat + "\",\"message\":\"Oi?\"}", joao);
        // After blocking, João's send is refused with the blocked error.
        assertEquals("Esta conversa foi bloqueada.", sent.get("error").getAsString());

        option(main, R.id.tv_deletar_options_chats, "deletar o chat com João Silva");
        // Deleting the only chat leaves the list's empty message.
        idleUntil(() -> texts(main).contains(app().getString(R.string.msg_empty_chat)));
    }

    /**
     * Long-presses João's row to open the options dialog (found by its "Bloquear" text), taps the
     * given option and confirms the question dialog. The wait for the row lets this helper run
     * again after an earlier option.
     */
    private static void option(Activity main, int option, String question) {
        idleUntil(() -> texts(main).contains("João Silva"));
        row((RecyclerView) main.findViewById(R.id.lv_fragment_chats), "João Silva").findViewById(R.id.container_dad_adapter_user).performLongClick();
        dialog("Bloquear").findViewById(option).performClick();
        ((MaterialDialog) dialog(question)).getActionButton(DialogAction.POSITIVE).performClick();
    }
}

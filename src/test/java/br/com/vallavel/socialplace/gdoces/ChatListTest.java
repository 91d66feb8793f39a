/*
 * Checks that the chat list shows a chat as unread when a message arrives after the user last
 * opened the list. A second account's token drives the API: it creates a chat with the app's user
 * and writes to it while the stub clock is set. The list then shows the sender's name in regular
 * type. After the clock moves a month on and the second account sends again, the same name must
 * appear bold. bold searches the view tree depth first for a TextView whose text equals the name
 * exactly.
 */
package br.com.vallavel.socialplace.gdoces;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChatListTest extends AppTestBase {

    /**
     * Fixed server id passed to createchat as the other side of the chat.
     */
    private static final String MARIA = "5d1a00000000000000000001";

    @Test
    public void aChatWrittenToAMonthLaterShowsUnread() {
        // Only this login's token is kept, for the API calls below. The following logIn() is the
        // account the app runs as.
        String joao = logIn("(11)91234-5678", "654321").getToken();
        logIn();
        call("POST", "/stub/clock", "{\"now\":\"2019-03-15 10:00:00\"}");
        String chat = call("POST", "/api/createchat", "{\"user_id\":\"" + MARIA + "\"}", joao)
                .getAsJsonObject("data").get("_id").getAsString();
        call("POST", "/api/sendmessage", "{\"chat_id\":\"" + chat + "\",\"message\":\"Oi Maria\"}", joao);

        final Activity main = launch();
        idleUntil(() -> texts(main).contains("Brigadeiros, bolos e tortas"));
        main.findViewById(R.id.iv_places_eu).performClick();
        idleUntil(() -> main.findViewById(R.id.ll_meu_perfil_chat) != null);
        main.findViewById(R.id.ll_meu_perfil_chat).performClick();
        idleUntil(() -> texts(main).contains("João Silva"));
        assertFalse(bold(main.getWindow().getDecorView(), "João Silva"));
        // Leaving the chat list lets the next open show it again after the new message.
        main.onBackPressed();

        call("POST", "/stub/clock", "{\"now\":\"2019-04-15 10:00:00\"}");
        call("POST", "/api/sendmessage", "{\"chat_id\":\"" + chat + "\",\"message\":\"Ainda quer os doces?\"}", joao);
        idleUntil(() -> main.findViewById(R.id.ll_meu_perfil_chat) != null);
        main.findViewById(R.id.ll_meu_perfil_chat).performClick();
        idleUntil(() -> texts(main).contains("João Silva"));
        assertTrue(bold(main.getWindow().getDecorView(), "João Silva"));
    }

    /**
     * Only a TextView whose text matches exactly is tested. A null typeface counts as not bold,
     * and BOLD_ITALIC passes the mask. A non-bold match returns false only for its own branch: the
     * loop goes on to later siblings, so any bold copy of the text gives true.
     */
    private static boolean bold(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            Typeface face = ((TextView) view).getTypeface();
            return face != null && (face.getStyle() & Typeface.BOLD) != 0;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (bold(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}

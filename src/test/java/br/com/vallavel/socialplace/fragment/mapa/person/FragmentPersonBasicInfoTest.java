/*
 * Checks against the app's server that opening another user's profile from a chat row lets the
 * signed-in user favourite that user and return to their existing chat. A chat from João is seeded
 * first, so the chat list has a row to open and the last checks have a chat id and message to
 * match.
 */
package br.com.vallavel.socialplace.fragment.mapa.person;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityChatMessage;
import br.com.vallavel.socialplace.fragment.chat.FragmentMeusChatsTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FragmentPersonBasicInfoTest extends AppTestBase {

    @Test
    public void anotherUsersProfileIsFavoritedAndStartsAChat() {
        String joao = tokenOf("(11) 91234-5678", "654321");
        // João writes to Maria with his own token; the returned chat id is kept for the check on
        // the opened conversation.
        String chat = FragmentMeusChatsTest.joaoWrites(joao, "Oi Maria!");
        final Activity main = FragmentMeusChatsTest.myChats(this);

        row((RecyclerView) main.findViewById(R.id.lv_fragment_chats), "João Silva").findViewById(R.id.circleIV_cell_meus_chats_esquerda).performClick();
        // Waits until the profile screen is on top and already shows João's name before its
        // buttons are used.
        idleUntil(() -> topFragment(main) instanceof FragmentPersonBasicInfo && texts(main).contains("João Silva"));
        main.findViewById(R.id.icone_fav).performClick();
        idleUntil(() -> "Adicionado com sucesso.".equals(ShadowToast.getTextOfLatestToast()));
        // Reads Maria's record from the server with her own token, so the favourite is checked
        // where it was saved, not only through the toast.
        String favorites = call("GET", "/api/readuser?user_id=" + FragmentMeusChatsTest.MARIA, null, app().getUser_2().getToken())
                .getAsJsonObject("data").get("fav_users").toString();
        assertTrue(favorites, favorites.contains("5d1a00000000000000000002"));

        main.findViewById(R.id.iv_fragment_person_basic_info_screen_chat).performClick();
        // The chat button starts a new activity, and follow() is only called once one has been
        // queued.
        idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        final Activity conversation = follow();
        assertTrue(conversation instanceof ActivityChatMessage);
        // The conversation must be the chat seeded above, passed in the bundle_chat extra, not a
        // newly created one.
        assertEquals(chat, ((br.com.vallavel.socialplace.models.chat.Chat) conversation.getIntent().getSerializableExtra("bundle_chat")).get_id());
        idleUntil(() -> texts(conversation).contains("Oi Maria!"));
    }
}

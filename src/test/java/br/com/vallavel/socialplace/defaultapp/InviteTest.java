package br.com.vallavel.socialplace.defaultapp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfil;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfilComoFunciona;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfilIndiqueEGanhe;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfilMinhasIndicacoes;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPlaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InviteTest extends AppTestBase {

    @Test
    public void myCodeIsSharedAndAFriendsFirstOrderShowsAsMyCredit() {
        // João's first order uses Maria's code
        String joao = tokenOf("(11) 91234-5678", "654321");
        String order = call("POST", "/api/v2/orderdelivery", "{\"restaurant_id\":\"5c0f1a2b3d4e5f6071829304\",\"delivery_type\":2,\"comanda\":\"3\","
                + "\"products\":[{\"product_id\":\"gd-p-torta-limao\",\"quantity\":2}]}", joao).getAsJsonObject("data").getAsJsonObject("order").get("_id").getAsString();
        call("POST", "/api/v2/orderdeliverycupom", "{\"order_id\":\"" + order + "\",\"cupom\":\"INDICAMARIA\"}", joao);
        // the phone has an app that shares text
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName("com.whatsapp", "com.whatsapp.Share"));
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName("com.whatsapp", "com.whatsapp.Share"), share());

        final Activity main = launchLoggedIn();
        main.findViewById(R.id.iv_places_eu).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfil && texts(main).contains("10,00"));
        String credit = app().getUser_2().getUser_credit().getCupom();
        assertTrue(texts(main), texts(main).contains(credit));

        main.findViewById(R.id.ll_meu_perfil_indique_e_ganhe).performClick();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals("INDICAMARIA", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.ll_meu_perfil_minhas_indicacoes).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfilMinhasIndicacoes && texts(main).contains("João Silva"));
        main.onBackPressed();
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfil);
        main.findViewById(R.id.ll_meu_perfil_como_funciona).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfilIndiqueEGanhe && texts(main).contains(credit));
        main.findViewById(R.id.ll_meu_perfil_indique_e_ganhe_como_funciona).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfilComoFunciona);
        main.onBackPressed();
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfilIndiqueEGanhe);
        main.findViewById(R.id.ll_aproveite_seus_descontos).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentListOfPlaces);
    }

    @Test
    public void withoutCreditUsingCouponsExplainsHowToEarn() {
        final Activity main = launchLoggedIn();
        main.findViewById(R.id.iv_places_eu).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfil);
        main.findViewById(R.id.ll_meu_perfil_usar_cupons).performClick();
        dialog(app().getString(R.string.indique_e_ganhe_sem_saldo_titulo));
        assertTrue(topFragment(main) instanceof FragmentMeuPerfil);
    }

    private static IntentFilter share() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        return filter;
    }
}

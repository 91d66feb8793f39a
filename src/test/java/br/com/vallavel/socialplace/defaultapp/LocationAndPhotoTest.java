package br.com.vallavel.socialplace.defaultapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import br.com.vallavel.socialplace.AppTestBase;
import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityCadastro;
import br.com.vallavel.socialplace.activity.ActivityMeusEnderecos;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfil;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfilDetalhes;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPlaces;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPromotions;
import br.com.vallavel.socialplace.utils.SocialUtils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests three flows that hand off to other activities and then feed their results back by hand:
 * choosing an address from the promotions bar, setting the profile photo from a camera and then a
 * gallery, and a photo picked during sign-up. Camera and gallery apps are faked by registering
 * resolvers for their intents. The intent the app starts for a result is then read, and a result
 * is delivered to the activity that asked.
 */
public class LocationAndPhotoTest extends AppTestBase {

    /**
     * Skips the tutorial and waits until the places list is on top.
     */
    Activity placesList() {
        Activity tutorial = launch();
        tutorial.findViewById(R.id.btn_pular).performClick();
        final Activity main = follow();
        idleUntil(() -> topFragment(main) instanceof FragmentListOfPlaces);
        return main;
    }

    /** Opens the chooser under the photo and picks a picture from the gallery (a gallery app is installed). */
    static File pickFromGallery(Activity host, Activity from) throws Exception {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        // With a resolver for `ACTION_PICK` on images, the app finds a gallery to start.
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // A small temporary file stands as the picked picture. Its `file:` URI is returned as the
        // pick result.
        File picture = File.createTempFile("foto", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return picture;
    }

    @Test
    public void thePromotionsLocationBarChangesTheAddress() {
        // The device location starts away from the user's saved address, so a change of address
        // must change the promotions shown.
        setLocation(-22.9, -47.06); // Campinas
        logIn();
        final Activity main = placesList();
        main.findViewById(R.id.tv_promo_guide).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentListOfPromotions && texts(main).contains("Churrascaria Campinas"));
        main.findViewById(R.id.layout_my_location).performClick();
        // The address screen is started for a result, and the test starts it itself with the same
        // intent.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        final Activity addresses = start(ActivityMeusEnderecos.class, asked.intent);
        ((RecyclerView) addresses.findViewById(R.id.rv_meus_enderecos)).getChildAt(0).findViewById(R.id.container_user_address).performClick();
        idleUntil(addresses::isFinishing);
        // Hands that activity's result code and intent back to main, as the system would.
        shadowOf(main).receiveResult(asked.intent, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        // Maria's address in Bela Vista: the promotions near it, the nearest first
        idleUntil(() -> texts(main).contains("Cantina Bella Napoli"));
        assertFalse(texts(main).contains("Churrascaria Campinas"));
    }

    @Test
    public void theProfilePhotoFromTheCameraThenTheGallery() throws Exception {
        logIn();
        final Activity main = placesList();
        main.findViewById(R.id.iv_places_eu).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfil);
        main.findViewById(R.id.ll_meu_perfil_meu_perfil).performClick();
        idleUntil(() -> topFragment(main) instanceof FragmentMeuPerfilDetalhes);
        // First a camera picture: the camera writes it into the MediaStore row the app made
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // A resolver for image capture makes the app offer the camera.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent("android.media.action.IMAGE_CAPTURE"), camera);
        main.findViewById(R.id.circleIV_fragment_configurations_photo).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
        // The app passes the URI of the row it made as `EXTRA_OUTPUT`. Its real path is where the
        // fake camera writes the file, creating the folders first.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File taken = new File(SocialUtils.getRealPathFromURI(main, output));
        taken.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(taken)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 4, 5, 6});
        }
        // The result carries no data, because the picture is already at the output.
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
        idleUntil(() -> "Imagem atualizada.".equals(ShadowToast.getTextOfLatestToast()));
        // The camera file is deleted once uploaded.
        assertFalse(taken.exists());
        // Then one from the gallery: the user's own picture stays on the device
        ShadowToast.reset();
        main.findViewById(R.id.circleIV_fragment_configurations_photo).performClick();
        File picked = pickFromGallery(main, main);
        idleUntil(() -> "Imagem atualizada.".equals(ShadowToast.getTextOfLatestToast()));
        // After the upload the user's photo is a server path under `uploads/users/`.
        assertTrue(app().getUser_2().getPhoto().startsWith("uploads/users/"));
        // The gallery file is not deleted.
        assertTrue(picked.exists());
    }

    @Test
    public void theSignUpPhotoIsUploadedAfterSigningUp() throws Exception {
        // Not logged in, so the profile icon opens the login screen, and from there sign-up.
        final Activity main = placesList();
        main.findViewById(R.id.iv_places_eu).performClick();
        Activity login = follow();
        login.findViewById(R.id.bt_activity_login_cadastrar).performClick();
        final Activity signUp = follow();
        assertTrue(signUp instanceof ActivityCadastro);
        signUp.findViewById(R.id.circleIV_activity_cadastro_photo).performClick();
        // The photo is picked before the account exists.
        pickFromGallery(signUp, signUp);
        ((EditText) signUp.findViewById(R.id.et_activity_cadastro_nome)).setText("Carla Nova");
        ((EditText) signUp.findViewById(R.id.et_activity_cadastro_phone)).setText("11977776666");
        ((EditText) signUp.findViewById(R.id.et_activity_cadastro_senha)).setText("segredo1");
        signUp.findViewById(R.id.bt_activity_cadastro_cadastrar).performClick();
        // Waits until the new user is stored and its photo has been uploaded.
        idleUntil(() -> app().getUser_2() != null && app().getUser_2().getPhoto().startsWith("uploads/users/"));
        assertTrue(app().getUser_2().getUsername().equals("Carla Nova"));
    }
}

/*
 * Sign-up screen that collects a name, a masked phone, a password and an optional photo taken with
 * the camera or picked from the gallery. When the register button is tapped, the fields are
 * validated, the password is hashed with SHA-256 and the user is created on the server. After
 * creation succeeds, the photo upload is started if a photo was chosen, then the device is
 * registered for push. The screen then closes with RESULT_OK and returns the phone. The camera
 * target URI is static and is also kept in the instance state, so a camera result can still be
 * read if the activity is recreated.
 */
package br.com.vallavel.socialplace.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.PushService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.api.callback.SocialPlaceCallback;
import br.com.vallavel.socialplace.services.model.CadastroModel;
import br.com.vallavel.socialplace.utils.GlideUtils;
import br.com.vallavel.socialplace.utils.Mask;
import br.com.vallavel.socialplace.utils.SocialPlaceException;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityCadastro extends ActivityBase {

    /**
     * Request code callers can use to start this screen; the result carries the phone under
     * BUNDLE_CADASTRO_PHONE.
     */
    public static final int REQUEST_CADASTRO = 147;
    public static final String BUNDLE_CADASTRO_PHONE = "bundle_phone";
    private Button btnCadastrar;
    private EditText edtName;
    private EditText edtPhone;
    private EditText edtPassword;
    /**
     * Set to true when a camera photo arrives; a later gallery pick does not reset it.
     */
    private boolean isCameraPic = false;
    ImageView circleIV_photo;
    /**
     * File path of the chosen photo. When it is empty, no upload is made after sign-up.
     */
    String pathPhoto = "";
    private static final int CAMERA_REQUEST = 1888;
    private static final int GALLERY_REQUEST = 1889;
    /**
     * Content URI that the camera writes to, set in openCamera and read back when the camera
     * result arrives.
     */
    private static Uri capturedImageURI;
    private static final String STATE_CAPTURED_IMAGE_URI = "state_captured_image_uri";
    private CadastroModel cadastroModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target URI before onActivityResult can need it after the activity is
        // recreated.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CAPTURED_IMAGE_URI)) {
            capturedImageURI = savedInstanceState.getParcelable(STATE_CAPTURED_IMAGE_URI);
        }
        setContentView(R.layout.activity_cadastro);
        setUpToolBar("Fazer cadastro");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Pairs with the transition in finish, so the screen opens and closes with matching
        // animations.
        overridePendingTransition(R.anim.open_next, R.anim.close_main);

        init();
        initListeners();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAPTURED_IMAGE_URI, capturedImageURI);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The camera result is read back from capturedImageURI rather than from data, because the
        // camera wrote to that URI.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            isCameraPic = true;
            pathPhoto = SocialUtils.getRealPathFromURI(this, capturedImageURI);
            // Decodes the photo as a circle in the background and shows it once the bitmap is
            // ready; the same is done for gallery picks.
            GlideUtils.doInBGCircle(this, pathPhoto, new GlideUtils.GlideLoadInterface() {
                @Override
                public void onPrepareLoad() {
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    circleIV_photo.setImageBitmap(bitmap);
                }

                @Override
                public void onBackground() {
                }
            });
        } else if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK && data != null) {
            // A gallery pick returns the content URI in data, which is turned into a file path
            // used both for display and for the later upload.
            pathPhoto = SocialUtils.getRealPathFromURI(this, data.getData());
            GlideUtils.doInBGCircle(this, pathPhoto, new GlideUtils.GlideLoadInterface() {
                @Override
                public void onPrepareLoad() {
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    circleIV_photo.setImageBitmap(bitmap);
                }

                @Override
                public void onBackground() {
                }
            });

        }

    }


    /**
     * The keyboard is hidden for any menu item, but only Up closes the screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        SocialUtils.hideKeyboard(this, edtName);
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // Every finish, including the one after a successful sign-up, runs the closing transition.
        super.finish();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    /*
    Instancia as views
     */
    private void init() {
        circleIV_photo = (ImageView) findViewById(R.id.circleIV_activity_cadastro_photo);
        edtName = (EditText) findViewById(R.id.et_activity_cadastro_nome);
        edtName.requestFocus();
        edtPhone = (EditText) findViewById(R.id.et_activity_cadastro_phone);
        // A complete value under this mask is 14 characters: two parentheses, 2 digits, 5 digits,
        // a dash and 4 digits. validateFields accepts 13 or more.
        edtPhone.addTextChangedListener(Mask.insert("(##)#####-####", edtPhone));
        edtPassword = (EditText) findViewById(R.id.et_activity_cadastro_senha);
        btnCadastrar = (Button) findViewById(R.id.bt_activity_cadastro_cadastrar);
    }

    /*
    Inicializa os listeners
     */
    private void initListeners() {
        setInitialOnClicks();
    }

    /*
    Seta o onclick da foto e do botão de cadastro
     */
    private void setInitialOnClicks() {

        // Tapping the photo opens a dialog where the positive button opens the camera and the
        // negative button opens the gallery.
        circleIV_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(ActivityCadastro.this)
                        .content("Escolher foto do perfil")
                        .positiveText("Câmera")
                        .negativeText("Galeria")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                openCamera();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                openGallery();
                            }
                        })
                        .show();
            }
        });
        btnCadastrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless validation passes, and the progress dialog appears only
                // once the request starts.
                if (validateFields()) {
                    showProgressDialog(true, getString(R.string.cadastrando));
                    // createCadastroModel also stores the model in cadastroModel, which
                    // onCadastroFinalizado later reads to get the phone.
                    WebServiceInterface.postCreateUser(ActivityCadastro.this, createCadastroModel(),
                            new WebServiceInterface.OnPostCreateUser() {
                                @Override
                                public void onSucess(JsonObject sucess) {

                                    // The upload is started but not waited on; its success only
                                    // updates the stored user, and closing the screen does not
                                    // depend on it.
                                    if (!TextUtils.isEmpty(pathPhoto)) {
                                        WebServiceInterface.postAppendPhoto(ActivityCadastro.this, pathPhoto, new WebServiceInterface.OnPutAppendPhoto() {
                                            @Override
                                            public void onSucess(User user) {
                                                SocialPlaceApp.getGlobalContext().updateUser(user);
                                            }

                                            @Override
                                            public void onError(String msg) {
                                            }
                                        });
                                    }

                                    // The screen closes as a success after push registration,
                                    // whether registration succeeds or fails.
                                    PushService.registerDevice(new SocialPlaceCallback() {
                                        @Override
                                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                            showProgressDialog(false, null);
                                            onCadastroFinalizado();
                                        }

                                        @Override
                                        public void onFailure(Call<JsonObject> call, Throwable t) {
                                            showProgressDialog(false, null);
                                            onCadastroFinalizado();
                                        }
                                    });

                                }

                                @Override
                                public void onError(String error) {
                                    // If sign-up fails, the dialog is dismissed and the screen
                                    // stays open showing the server's message.
                                    showProgressDialog(false, null);
                                    showDialogErro(error);
                                }
                            });
                }
            }
        });
    }

    private void openCamera() {
        // The camera is asked to save the photo into a new MediaStore image entry whose URI is
        // passed as EXTRA_OUTPUT.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "SocialPlacePerfil.png");
        // The URI must be stored before the camera starts, because onActivityResult reads it when
        // the camera returns.
        capturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI);
        // Both pickers first check that some app can handle the intent, and show a toast if none
        // can.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, CAMERA_REQUEST);
        } else {
            Toast.makeText(this, "Não foi possível concluir a ação...", Toast.LENGTH_SHORT).show();
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, GALLERY_REQUEST);
        } else {
            Toast.makeText(this, "Não foi possível concluir a ação...", Toast.LENGTH_SHORT).show();
        }
    }

    private void onCadastroFinalizado() {
        Intent resultIntent = new Intent();
        // Returns the phone exactly as typed, with the mask characters included.
        resultIntent.putExtra(BUNDLE_CADASTRO_PHONE, cadastroModel.getPhone());
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private CadastroModel createCadastroModel() {
        cadastroModel = new CadastroModel();
        cadastroModel.setUsername(edtName.getText().toString());
        try {
            // Only the SHA-256 hash of the password goes into the model. If hashing throws either
            // checked exception, both errors are logged and null is returned.
            String encryptedPassword = HelpfullTools.computeSha256(edtPassword.getText().toString());
            cadastroModel.setPassword(encryptedPassword);
        } catch (NoSuchAlgorithmException e) {
            Crashlytics.logException(e);
            Crashlytics.logException(new SocialPlaceException("Erro ao aplicar sha256 a senha"));
            return null;
        } catch (UnsupportedEncodingException e) {
            Crashlytics.logException(e);
            Crashlytics.logException(new SocialPlaceException("Erro ao aplicar sha256 a senha"));
            return null;
        }
        cadastroModel.setPhone(edtPhone.getText().toString());
        return cadastroModel;
    }

    private boolean validateFields() {
        // The checks run in order and stop at the first failure, each with its own toast: a name
        // empty after eliminateEdgeEmptySpaces, a phone under 13 characters, an empty password,
        // then a password under 6 characters.
        if (HelpfullTools.eliminateEdgeEmptySpaces(edtName.getText().toString()).equals("")) {
            Toast.makeText(ActivityCadastro.this, "Favor preencher o seu nome completo", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (edtPhone.getText().length() < 13) {
                Toast.makeText(this, "Favor preencher o telefone corretamente", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                if (edtPassword.getText().toString().equals("")) {
                    Toast.makeText(ActivityCadastro.this, "Favor preencher a senha corretamente", Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    // Length counts characters, so "abc12" with 5 characters is rejected and
                    // "abc123" with 6 passes.
                    if (edtPassword.getText().length() < 6) {
                        Toast.makeText(ActivityCadastro.this, "A senha deve ter no mínimo 6 caracteres", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
            return true;
        }
    }

}

/*
 * Shows and edits the signed-in user's profile, which is held by the app's global context: name,
 * email, password, phone, CPF, photo and two switches. onCreateView finds the views, adds the
 * masks, fills the form from the stored user and only then attaches listeners, so the first
 * setChecked calls send nothing to the server. Saving builds a CadastroModel from the fields and
 * calls putEditUser. On success the returned user replaces the stored one and setData refills the
 * form. Photo picks come back through onActivityResult, which turns the URI into a file path and
 * uploads it. switchMyLocationRequestFailed links a failed location request to the next location
 * result.
 */
package br.com.vallavel.socialplace.fragment.configuration;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityLogin;
import br.com.vallavel.socialplace.app.Constants;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.CadastroModel;
import br.com.vallavel.socialplace.utils.AddressUtil;
import br.com.vallavel.socialplace.utils.Mask;
import br.com.vallavel.socialplace.utils.SocialPlaceException;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;

import java.io.File;

public class FragmentMeuPerfilDetalhes extends FragmentBase {

	/**
	 * Request codes for startActivityForResult; onActivityResult tells camera and gallery results
	 * apart only by these values, so they must differ.
	 */
	private final static int CAMERA_REQUEST = 1888;
	private final static int GALLERY_REQUEST = 1889;

	/**
	 * Static, so it is shared by every instance of this fragment and outlives the instance that
	 * started the camera; openCamera sets it and the CAMERA_REQUEST branch reads it.
	 */
	private static Uri capturedImageURI;
	private static final String STATE_CAPTURED_IMAGE_URI = "state_captured_image_uri";

	private ImageView circlePhoto;

	private EditText edtName;
	private EditText edtEmail;
	private EditText edtPassword;
	private EditText edtPhone;
	private EditText edtCpf;

	TextWatcher cpfMask;
	TextWatcher phoneMask;

	private Switch switchMeuStatus;
	private Switch switchPromocoes;

	private ProgressBar progressImage;

	private Button btnAtualizar;

    /**
     * Set by the location request error callbacks just before they toggle the switch back. The
     * switch listener path and the location-result branch clear it and skip one request when it
     * is set.
     */
    private boolean switchMyLocationRequestFailed = false;

	/**
	 * Marks that imagePath points to a photo taken by the camera, so removeImageOnDevice deletes
	 * only those files and never a gallery image.
	 */
	private boolean isCameraPic = false;
	private String imagePath;

	// --------------------------------------------------------------------------------------------
	// Overrided methods
	// --------------------------------------------------------------------------------------------

    @Override
    public void setUpActionBar() {
        // reloadActionBar runs first so actionBar is ready before the custom view is set and
        // searched.
        reloadActionBar();

        actionBar.setCustomView(R.layout.actionbar_back_icon_text);
        ((TextView) actionBar.getCustomView().findViewById(R.id.tv_text)).setText("Minha Conta");
        ((ImageButton) actionBar.getCustomView().findViewById(R.id.ib_voltar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myGetActivity().onBackPressed();
            }
        });

        ImageView image = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_actionbar_icon);
        image.setImageResource(R.drawable.ic_account_circle_black_24dp);
        image.setColorFilter(getResources().getColor(R.color.meu_perfil_minha_conta));
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order of the calls below matters: masks need the views, setData needs the masks, and
		// listeners come last so filling the switches does not send requests.
		View view = inflater.inflate(R.layout.fragment_meu_perfil_detalhe, container, false);

        setUpActionBar();

		initViews(view);
		setMask();
		setData();
		initListeners();

		return view;
	}


    @Override
    public void onResume() {
        super.onResume();

        // setChecked notifies the listener only when the state changes. If the stored user changed
        // while this screen was hidden, the listeners run and send the new values again.
        if (switchMeuStatus != null) {
            switchMeuStatus.setChecked(SocialPlaceApp.getGlobalContext().getUser_2().isProfile_enabled());
        }
        if (switchPromocoes != null) {
            switchPromocoes.setChecked(SocialPlaceApp.getGlobalContext().getUser_2().isShow_facebook_offer());
        }
    }


    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CAPTURED_IMAGE_URI)) {
			capturedImageURI = savedInstanceState.getParcelable(STATE_CAPTURED_IMAGE_URI);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_CAPTURED_IMAGE_URI, capturedImageURI);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A camera result that is not RESULT_OK falls through the later checks and does nothing.
		if (requestCode == CAMERA_REQUEST) {
			if (resultCode == myGetActivity().RESULT_OK) {
				isCameraPic = true;
				// The camera wrote its picture to capturedImageURI, created in openCamera, so the
				// path comes from there and not from data.
				imagePath = SocialUtils.getRealPathFromURI(myGetActivity(), capturedImageURI);
				updateUserImage();
				return;
			}
		}
		if (requestCode == GALLERY_REQUEST) {
			// A gallery result must carry the picked URI in data. A cancel or a null intent falls
			// through and is ignored.
			if (resultCode == myGetActivity().RESULT_OK && data != null) {
				Uri imageUri = data.getData();
				isCameraPic = false;
				imagePath = SocialUtils.getRealPathFromURI(myGetActivity(), imageUri);
				updateUserImage();
				return;
			}
		}

		// Result of the location permission request
		if (requestCode == Constants.LOCATION_REQUEST) {

            final boolean isChecked = SocialUtils.verifyLocationUser(myGetActivity());
            // When the flag is set, the last location request failed and the switch was toggled
            // back, so one result is skipped and the flag is cleared.
            if (switchMyLocationRequestFailed) {

                switchMyLocationRequestFailed = false;
            } else {

                WebServiceInterface.putPermissionShowMyLocation(myGetActivity(), isChecked, new WebServiceInterface.OnPutPermissionShowMyLocation() {
                    @Override
                    public void onError(String error) {
                        switchMyLocationRequestFailed = true;
                        // Reverts the switch. toggle() fires onCheckedChanged, so
                        // setLocationPermission also runs with the reverted value.
                        switchMeuStatus.toggle();
                    }

                    @Override
                    public void onSuccess(User user) {
                        SocialPlaceApp.getGlobalContext().updateUser(user);
                        // When the check reports no location access, the switch is forced off even
                        // though the server call succeeded.
                        if (!isChecked) {
                            switchMeuStatus.setChecked(false);
                        }
                    }
                });
            }
		}
	}


	// --------------------------------------------------------------------------------------------
	// Auxiliary methods
	// --------------------------------------------------------------------------------------------


	private void initViews(View view) {

		edtName = (EditText) view.findViewById(R.id.et_fragment_configurations_nome);
		edtEmail = (EditText) view.findViewById(R.id.et_fragment_configurations_email);
		edtPassword = (EditText) view.findViewById(R.id.et_fragment_configurations_senha);
		edtPhone = (EditText) view.findViewById(R.id.et_fragment_configurations_telefone);
		edtCpf = (EditText) view.findViewById(R.id.edt_cpf);

		// Each watcher is bound to its field by Mask.insert. Example: "12345678901" is shown as
		// "123.456.789-01" and "31987654321" as "(31)98765-4321".
		cpfMask = Mask.insert("###.###.###-##", edtCpf);
		phoneMask = Mask.insert("(##)#####-####", edtPhone);

		switchMeuStatus = (Switch) view.findViewById(R.id.switch_fragment_configurations_mostrar_meu_status);
		switchPromocoes = (Switch) view.findViewById(R.id.switch_fragment_configurations_promocoes);

		circlePhoto = (ImageView) view.findViewById(R.id.circleIV_fragment_configurations_photo);
		progressImage = (ProgressBar) view.findViewById(R.id.progress_image);

		btnAtualizar = (Button) view.findViewById(R.id.bt_fragment_configurations_cadastrar);

	}


	private void setMask() {
		edtPhone.addTextChangedListener(phoneMask);
		edtCpf.addTextChangedListener(cpfMask);
	}


	/**
	 * Replaces both watchers with new ones before setData writes the fields. The old watchers are
	 * removed first, so each field never holds more than one mask watcher.
	 */
	private void refreshMask() {
		edtPhone.removeTextChangedListener(phoneMask);
		edtCpf.removeTextChangedListener(cpfMask);
		cpfMask = Mask.insert("###.###.###-##", edtCpf);
		phoneMask = Mask.insert("(##)#####-####", edtPhone);
		edtPhone.addTextChangedListener(phoneMask);
		edtCpf.addTextChangedListener(cpfMask);
	}


	private void initListeners() {

		btnAtualizar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateUserInfo();
			}
		});

		circlePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MaterialDialog.Builder(myGetActivity())
					.content("Alterar foto do perfil")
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
		} );

		switchMeuStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each change is sent to the server at once. There is no debounce, so quick
				// toggles send one request each.
				setLocationPermission(isChecked);
			}
		} );

		switchPromocoes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setPromocoes(isChecked);
			}}
		);

	}


    /**
     * Request the place permission show my status profile
     */
	private void setLocationPermission(boolean isChecked) {

		if (switchMyLocationRequestFailed) {
			switchMyLocationRequestFailed = false;
			return;
		}

		// Only the server answer changes the stored user. On failure the switch is flipped back to
		// the previous state.
		WebServiceInterface.putPermissionShowMyLocation(myGetActivity(), isChecked, new WebServiceInterface.OnPutPermissionShowMyLocation() {

            @Override
            public void onError(String error) {
                switchMyLocationRequestFailed = true;
                switchMeuStatus.toggle();
            }

			@Override
			public void onSuccess(User user) {
                SocialPlaceApp.getGlobalContext().updateUser(user);
			}

		});

	}


	private void setPromocoes(boolean isChecked) {
		// Changes the stored user before the request, and then sends the whole form. If validation
		// fails, only this local change remains.
		User user = SocialPlaceApp.getGlobalContext().getUser_2();
		user.setShow_facebook_offer(isChecked);
		SocialPlaceApp.getGlobalContext().updateUser(user);
		updateUserInfo();
	}


	private void setData() {

		refreshMask();

		if (TextUtils.isEmpty(SocialPlaceApp.getGlobalContext().getUser_2().getPhoto())) {
			circlePhoto.setImageResource(R.drawable.semfoto);
		} else {
			String url;
			// A value holding "http" is taken as a full URL. Otherwise it is a relative path
			// joined to the API base, e.g. "uploads/a.png" becomes the base followed by
			// "uploads/a.png".
			if (SocialPlaceApp.getGlobalContext().getUser_2().getPhoto().contains("http")) {
				url = SocialPlaceApp.getGlobalContext().getUser_2().getPhoto();
			} else {
				url = "https://api.service-host.example:443/" + SocialPlaceApp.getGlobalContext().getUser_2().getPhoto();
			}
			// CircleCrop draws the picture as a circle, and semfoto is shown while the image
			// loads.
			RequestOptions options = new RequestOptions()
				.placeholder(ContextCompat.getDrawable(myGetActivity(), R.drawable.semfoto))
				.transform(new CircleCrop());
			Glide.with(myGetActivity())
				.load(url)
				.apply(options)
				.into(circlePhoto);
		}

		edtName.setText(SocialPlaceApp.getGlobalContext().getUser_2().getUsername());
		edtEmail.setText(SocialPlaceApp.getGlobalContext().getUser_2().getEmail());
		// The password is never filled in. An empty field is sent as an empty string by
		// createCadastroModel.
		edtPassword.setText("");
		edtPhone.setText(SocialPlaceApp.getGlobalContext().getUser_2().getPhone());
		edtCpf.setText(SocialPlaceApp.getGlobalContext().getUser_2().getCpf());

		// Listeners may already be attached when setData runs again after a save, so a changed
		// value here calls setLocationPermission or setPromocoes.
		switchMeuStatus.setChecked(SocialPlaceApp.getGlobalContext().getUser_2().isProfile_enabled());
		switchPromocoes.setChecked(SocialPlaceApp.getGlobalContext().getUser_2().isShow_facebook_offer());

	}


	private void updateUserInfo() {
		// Validation failure shows its own toast and sends no request.
		if (validateFieldsProfile()) {
			showProgressDialog(true, "Atualizando dados do usuario...");
			WebServiceInterface.putEditUser(myGetActivity(), createCadastroModel(), new WebServiceInterface.OnPutEditUser() {
				@Override
				public void onError(String msg) {
					showProgressDialog(false, null);
					showDialogErro(msg);
				}


				@Override
				public void onSuccess(User user) {
					showProgressDialog(false, null);
					SocialPlaceApp.getGlobalContext().updateUser(user);
					// Runs after updateUser so that the address list sent by the server is stored
					// too; setData then shows the server's values.
					AddressUtil.updateUserAddressListBdAndReturnLastAddressAdded(user);
					setData();
				}
			});
		}
	}


	private CadastroModel createCadastroModel() {
		CadastroModel cadastroModel = new CadastroModel();

		cadastroModel.setUsername(edtName.getText().toString());
		// The phone is sent masked as shown, but the CPF is unmasked, e.g. "123.456.789-01"
		// becomes digits only. The address list comes unchanged from the stored user.
		cadastroModel.setPassword(edtPassword.getText().toString());
		cadastroModel.setEmail(edtEmail.getText().toString());
		cadastroModel.setPhone(edtPhone.getText().toString());
		cadastroModel.setCpf(Mask.unmask(edtCpf.getText().toString()));
		cadastroModel.setAddress_list(SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list());

		return cadastroModel;
	}


	private void updateUserImage() {
		// An empty or null path does nothing. This happens when the URI could not be turned into a
		// file path.
		if (!TextUtils.isEmpty(imagePath)) {
			circlePhoto.setImageDrawable(myGetActivity().getResources().getDrawable(R.drawable.semfoto));
			progressImage.setVisibility(View.VISIBLE);
			WebServiceInterface.postAppendPhoto(myGetActivity(), imagePath, new WebServiceInterface.OnPutAppendPhoto() {

				@Override
				public void onError(String msg) {
					showProgressDialog(false, null);
					progressImage.setVisibility(View.GONE);
					Toast.makeText(myGetActivity(), "Falha ao atualizar os dados :(\nPor favor tente novamente mais tarde", Toast.LENGTH_SHORT).show();
				}


				@Override
				public void onSucess(User user) {
					showProgressDialog(false, null);
					// The whole success path is wrapped, so a failure while storing or redrawing
					// is logged to Crashlytics and shown as a toast.
					try {
						SocialPlaceApp.getGlobalContext().updateUser(user);
						Toast.makeText(myGetActivity(), "Imagem atualizada.", Toast.LENGTH_SHORT).show();
						// Deletes the local file only after the upload succeeded, and only for
						// camera pictures.
						removeImageOnDevice();
						progressImage.setVisibility(View.GONE);
						setData();
					} catch (Exception e) {
						e.printStackTrace();
						Crashlytics.logException(e);
						Crashlytics.logException(new SocialPlaceException("Erro no retorno da funcao putAppendPhoto. FragmentMeuPerfilDetalhes"));
						Toast.makeText(myGetActivity(), "Falha ao atualizar os dados :(\nPor favor tente novamente mais tarde", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}


	private boolean validateFieldsProfile() {
		// The name is trimmed at both edges first, so "   " counts as empty. No other field is
		// checked.
		String editName = HelpfullTools.eliminateEdgeEmptySpaces(edtName.getText().toString());
		if (editName.equals("")) {
			Toast.makeText(myGetActivity(), "Favor preencher o seu nome completo", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}


	private void openCamera() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "SocialPlacePerfil.png");
		// A new MediaStore row is inserted first so the camera has a URI to write into;
		// onActivityResult later reads the file path from this same URI.
		capturedImageURI = myGetActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, capturedImageURI);
		// When no app can handle the intent, a toast is shown instead of launching.
		if (intent.resolveActivity(myGetActivity().getPackageManager()) != null) {
			startActivityForResult(intent, CAMERA_REQUEST);
		} else {
			Toast.makeText(myGetActivity(), "Não foi possível concluir a ação...", Toast.LENGTH_SHORT).show();
		}
	}


	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		if (intent.resolveActivity(myGetActivity().getPackageManager()) != null) {
			startActivityForResult(intent, GALLERY_REQUEST);
		} else {
			Toast.makeText(myGetActivity(), "Não foi possível concluir a ação...", Toast.LENGTH_SHORT).show();
		}
	}

	private void removeImageOnDevice() {
		// Without this check a gallery pick would delete the user's own picture.
		if (isCameraPic) {
			File file = new File(imagePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}


	private void clickSair() {
		new MaterialDialog.Builder(myGetActivity())
			.content("Deseja sair do aplicativo?")
			.positiveText("Sim")
			.negativeText("Não")
			.callback(new MaterialDialog.ButtonCallback() {
				@Override
				public void onPositive(MaterialDialog dialog) {
					super.onPositive(dialog);
					showProgressDialog(true, "Efetuando logout...");
					// Both callbacks do the same local logout and return to ActivityLogin, so the
					// user is always signed out on the device even when the server call fails.
					WebServiceInterface.deleteLogout(myGetActivity(), new WebServiceInterface.OnDeleteLogout() {
						@Override
						public void onError(String msg) {
							showProgressDialog(false, null);
							SocialPlaceApp.getGlobalContext().doLogout();
							myGetActivity().finish();
							Intent it = new Intent(myGetActivity(), ActivityLogin.class);
							startActivity(it);
						}

						@Override
						public void onSuccess(JsonObject msg) {
							showProgressDialog(false, null);
							SocialPlaceApp.getGlobalContext().doLogout();
							myGetActivity().finish();
							Intent it = new Intent(myGetActivity(), ActivityLogin.class);
							startActivity(it);
						}
					});
				}
			})
			.show();
	}


}

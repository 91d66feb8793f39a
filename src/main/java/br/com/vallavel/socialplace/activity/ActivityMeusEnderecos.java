/*
 * Lists the signed-in user's saved addresses and lets the user make one the default, delete one,
 * start adding a new one or, when asked for, choose the current location instead. onCreate reads
 * the intent extras, then initViews, setData and setListeners run in that order, and setListeners
 * builds the adapter over the address list taken from the global user. Each selection or deletion
 * changes flags on that list in place, then updateUserInfo sends the whole list to the server.
 * What happens after the server answers depends on the action flag. The caller gets RESULT_OK with
 * a serialized address, RESULT_OK with no data for the location option, or RESULT_CANCELED on
 * back.
 */
package br.com.vallavel.socialplace.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterUserAddress;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.CadastroModel;
import br.com.vallavel.socialplace.utils.AddressUtil;
import br.com.vallavel.socialplace.utils.Mask;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class ActivityMeusEnderecos extends ActivityBase {

    /**
     * When true, onCreate opens the new-address screen at once and closes this one.
     */
    public static final String BUNDLE_FLAG_IR_PARA_CADASTRO = "ir_para_cadastro";
    public static final String BUNDLE_OPCAO_USAR_LOCALIZACAO = "usar_localizacao";

    /**
     * Passed to updateUserInfo so the server callback knows whether to return the chosen address
     * or reload the list.
     */
    private static final int FLAG_ADDRESS_SELECT = 1;
    private static final int FLAG_ADDRESS_DELETE = 2;
    public static final String BUNDLE_REQUEST_FROM = "request_from";

    /**
     * Values of BUNDLE_REQUEST_FROM; FROM_LIST_OF_PLACES and FROM_USER_PROFILE make a selection
     * skip updating the stored delivery.
     */
    public static final int FROM_UNKNOWN = 0;
    public static final int FROM_LIST_OF_PLACES = 1;
    public static final int FROM_USER_PROFILE = 2;

    /**
     * The selected address is returned under this key as the string made by
     * SocialUtils.objectToString.
     */
    public static final String BUNDLE_RESULT_ADDRESS_ADDED = "address_selected";
    /**
     * onActivityResult acts only on this code with RESULT_OK, passing the child's data on as this
     * screen's own result.
     */
    public static final int REQUEST_ADD_ADDRESS = 846;
    /**
     * Holds one of the FROM_ values and falls back to 0 (FROM_UNKNOWN) when the extra is absent.
     */
    int changeAddressCalledFrom = 0;

    private LinearLayout llUsarLocalizacao;
    private Button btnNovoEndereco;
    private RecyclerView rvEnderecos;
    private TextView tvNenhumEndereco;
    private View btnVoltarMeusEnderecos;
    private ListAdapterUserAddress adapterUserAddress;
    private List<UserAddress> listUserAddress;

    boolean opcaoUsarLocalizacao = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            if (getIntent().getBooleanExtra(BUNDLE_FLAG_IR_PARA_CADASTRO, false)) {
                startActivity(new Intent(this, ActivityNovoEndereco.class));
                // finish() only marks the activity to close, so the rest of onCreate still runs
                // and builds the views.
                finish();
            }

            if (getIntent().getBooleanExtra(BUNDLE_OPCAO_USAR_LOCALIZACAO, false)) {
                opcaoUsarLocalizacao = true;
            } else {
                opcaoUsarLocalizacao = false;
            }

            changeAddressCalledFrom = getIntent().getIntExtra(BUNDLE_REQUEST_FROM, 0);
        }

        setContentView(R.layout.activity_meus_enderecos);
        initViews();
        setData();
    }

    private void setData() {

        if (opcaoUsarLocalizacao) {
            llUsarLocalizacao.setVisibility(View.VISIBLE);
            llUsarLocalizacao.setClickable(true);
            llUsarLocalizacao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUsarLocalizacao();
                }
            });
        } else {
            llUsarLocalizacao.setVisibility(View.GONE);
            llUsarLocalizacao.setOnClickListener(null);
            llUsarLocalizacao.setClickable(false);
        }

        // The loop below makes the current-selection flag match the default flag, so with [A
        // default, B] only A shows as selected.
        listUserAddress = SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list();

        for (UserAddress address : listUserAddress){
            address.setAddress_current_selected(false);
            if (address.isAddress_default()){
                address.setAddress_current_selected(true);
            } else {
                address.setAddress_current_selected(false);
            }
        }

        // setData also runs again after a successful delete, so the adapter is rebuilt over the
        // list re-read from the global user.
        setListeners();
    }

    private void onUsarLocalizacao() {
        // Clears the stored search address and returns RESULT_OK without data, which lets the
        // caller tell this case apart from a chosen address.
        SocialPlaceApp.getGlobalContext().cleanUserAddressSearch();
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void setListeners() {

        btnNovoEndereco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new-address screen is started without asking for a result, and this screen
                // closes.
                Intent novoEndereco = new Intent(ActivityMeusEnderecos.this, ActivityNovoEndereco.class);
                startActivity(novoEndereco);
                finish();
            }
        });

        btnVoltarMeusEnderecos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voltar();
            }
        });

        adapterUserAddress = new ListAdapterUserAddress(ActivityMeusEnderecos.this,
                listUserAddress,
                new ListAdapterUserAddress.Callback() {
                    @Override
                    public void onDeleteUserAddress(int index) {
                        // The address is captured before the dialog opens, so confirming acts on
                        // this object.
                        final UserAddress addressToRemove = listUserAddress.get(index);
                        new MaterialDialog.Builder(ActivityMeusEnderecos.this)
                                .content("Deseja excluir o endereço: " + addressToRemove.getEnderecoReduzidoFormatado() + "?")
                                .negativeText("NÃO")
                                .positiveText("SIM")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // Deleting the default clears every default flag, then the
                                        // break means only the first list entry is checked. It
                                        // becomes the default only if it has an id that differs
                                        // from the removed one. For [X default, Y], deleting X
                                        // leaves no default; for [Y, X default], Y becomes the
                                        // default.
                                        if (addressToRemove.isAddress_default()) {
                                            for (UserAddress address : listUserAddress) {
                                                address.setAddress_default(false);
                                            }
                                            // Only the first address in the list is considered as the new default
                                            for (UserAddress address : listUserAddress) {
                                                if (address.getAddress_id() != null && !address.getAddress_id().equals(addressToRemove.getAddress_id())) {
                                                    address.setAddress_default(true);
                                                }
                                                break;
                                            }
                                        }
                                        // The entry stays in the local list and is only flagged
                                        // for removal, so the server learns of the deletion from
                                        // the list sent in updateUserInfo.
                                        addressToRemove.setRemove(true);

                                        updateUserInfo(FLAG_ADDRESS_DELETE);
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onSelectUserAddress(int index) {
                        // Both selecting and tapping a row go through the same path.
                        selectUserAddressDefault(index);
                    }

                    @Override
                    public void onClickUserAddress(int index) {
                        selectUserAddressDefault(index);
                    }
                });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ActivityMeusEnderecos.this);

        rvEnderecos.setLayoutManager(linearLayoutManager);
        rvEnderecos.setAdapter(adapterUserAddress);

        // Shows the empty-list message instead of the RecyclerView when there are no addresses.
        if (listUserAddress == null || listUserAddress.isEmpty()) {
            tvNenhumEndereco.setVisibility(View.VISIBLE);
            rvEnderecos.setVisibility(View.GONE);
        } else {
            tvNenhumEndereco.setVisibility(View.GONE);
            rvEnderecos.setVisibility(View.VISIBLE);
        }
    }

    private void voltar() {
        // The back button in the layout and the system back key both cancel.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        voltar();
    }

    private void initViews() {
        btnNovoEndereco = (Button) findViewById(R.id.btn_novo_endereco);
        btnVoltarMeusEnderecos = findViewById(R.id.btn_voltar_meus_enderecos);
        rvEnderecos = (RecyclerView) findViewById(R.id.rv_meus_enderecos);
        tvNenhumEndereco = (TextView) findViewById(R.id.tv_nenhum_endereco);
        llUsarLocalizacao = (LinearLayout) findViewById(R.id.ll_container_opcao_usar_localizacao);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super .onActivityResult(requestCode, resultCode, data);

        // Forwards a successful child result, with its data, to this screen's caller and closes.
        if (requestCode == REQUEST_ADD_ADDRESS && resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    private void selectUserAddressDefault(int index){

        // Afterwards exactly one entry, the one at index, is both default and current-selected.
        // The adapter is redrawn before the request, so the row shows as chosen while progress is
        // shown.
        for (UserAddress address : listUserAddress){
            address.setAddress_current_selected(false);
            address.setAddress_default(false);
        }

        listUserAddress.get(index).setAddress_current_selected(true);
        listUserAddress.get(index).setAddress_default(true);
        adapterUserAddress.notifyDataSetChanged();

        updateUserInfo(FLAG_ADDRESS_SELECT);
    }

    private void updateUserInfo(final int flag) {
        showProgressDialog(true, "Atualizando dados do usuario...");
        // The request body comes from createCadastroModel, so it carries the flags just changed on
        // listUserAddress.
        WebServiceInterface.putEditUser(this, createCadastroModel(), new WebServiceInterface.OnPutEditUser() {
            @Override
            public void onError(String message) {
                showProgressDialog(false, null);
                // Flag changes made before the call are left as they are, and the list is not
                // reloaded.
                showDialogErro(message);
            }

            @Override
            public void onSuccess(User user) {
                showProgressDialog(false, null);
                // The global user is replaced first, then AddressUtil stores the returned address
                // list and gives back its default. For a selection, null means no default came
                // back.
                SocialPlaceApp.getGlobalContext().updateUser(user);

                UserAddress userAddress = AddressUtil.updateUserAddressListBdAndReturnAddressDefault(user);

                switch (flag) {
                    case FLAG_ADDRESS_SELECT:
                        if(userAddress == null){
                            Toast.makeText(ActivityMeusEnderecos.this, "Não foi possível selecionar o endereço. Tente novamente mais tarde.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        
                        SocialPlaceApp.getGlobalContext().saveUserAddressSearch(userAddress);

                        // The delivery is touched only when the caller is neither a places list
                        // nor the profile. The address is set only on an existing delivery that is
                        // not requested yet, but saveDelivery runs in both cases.
                        if ((changeAddressCalledFrom != FROM_LIST_OF_PLACES) && (changeAddressCalledFrom != FROM_USER_PROFILE)) {
                            if (SocialPlaceApp.getGlobalContext().getDeliveryUser() != null && !SocialPlaceApp.getGlobalContext().getDeliveryUser().isRequested()) {
                                SocialPlaceApp.getGlobalContext().getDeliveryUser().setUserAddress(userAddress);
                            }
                            SocialPlaceApp.getGlobalContext().saveDelivery();
                        }

                        Intent intent = new Intent();
                        intent.putExtra(BUNDLE_RESULT_ADDRESS_ADDED, SocialUtils.objectToString(userAddress));
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    case FLAG_ADDRESS_DELETE:
                        // Reloads the list from the global user updated above, so the removed
                        // entry disappears from the screen.
                        setData();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private CadastroModel createCadastroModel() {
        CadastroModel cadastroModel = new CadastroModel();
        cadastroModel.setUsername(SocialPlaceApp.getGlobalContext().getUser_2().getUsername());
        cadastroModel.setEmail(SocialPlaceApp.getGlobalContext().getUser_2().getEmail());
        cadastroModel.setPhone(SocialPlaceApp.getGlobalContext().getUser_2().getPhone());
        // The CPF is sent without its mask, and a null CPF is sent as an empty string.
        cadastroModel.setCpf(SocialPlaceApp.getGlobalContext().getUser_2().getCpf() == null ? "" :
                Mask.unmask(SocialPlaceApp.getGlobalContext().getUser_2().getCpf()));
        // The list is sent with its remove and default flags, which is how selections and
        // deletions reach the server.
        cadastroModel.setAddress_list(listUserAddress);

        return cadastroModel;
    }
}

/*
 * Static helpers that pick the user's active delivery address and check, through UserService,
 * whether a place serves it. Address ids come from the delivery model held by SocialPlaceApp's
 * global context, with the saved address search as the fallback.
 * verificaAtendimentoComOpcoesDeEndereco turns the service's result codes into callbacks or
 * MaterialDialog prompts. When no address id is known, it adopts the user's default address, saves
 * it and runs itself again. The dialog helpers cast the given Context to ActivityBase, so callers
 * must pass an activity of that type. Two further helpers copy the stored address list into the
 * user's working list and persist the user.
 */
package br.com.vallavel.socialplace.utils;

import android.content.Context;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarEndereco;
import br.com.vallavel.socialplace.models.place.DeliveryModel;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.model.PlaceModel;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class AddressUtil {

    public static final int REQUEST_CHANGE_ADDRESS = 748;

    /**
     * Result codes from the neighbourhood check: verificaAtendimentoComOpcoesDeEndereco proceeds
     * on 1, offers an address change on 2 and shows a connection-error dialog on 0; any other
     * value triggers no callback there.
     */
    public static final int ATENDE_BAIRRO_NAO_VERIFICADO = 0;
    public static final int ATENDE_BAIRRO_ATENDE = 1;
    public static final int ATENDE_BAIRRO_NAO_ATENDE = 2;

    /**
     * Returns null without touching the user when the user or its stored list is null or empty.
     * Otherwise the same list object becomes the working list, the user is persisted through the
     * global context, and the last element is returned, e.g. the third of three.
     */
    public static UserAddress updateUserAddressListBdAndReturnLastAddressAdded(final User user2) {
        if ((user2 == null) || (user2.getAddress_list_bd() == null) || (user2.getAddress_list_bd().isEmpty()))
            return null;

        final List<UserAddress> addresses = user2.getAddress_list_bd();
        user2.setAddress_list(addresses);
        SocialPlaceApp.getGlobalContext().updateUser(user2);

        return addresses.get(addresses.size()-1);
    }

    /**
     * Same null and empty handling and persistence as the method above. The result starts as the
     * first address and is replaced by every address flagged default, so the last flagged one
     * wins: flags [false, true, true] return the third, and no flags at all return the first.
     */
    public static UserAddress updateUserAddressListBdAndReturnAddressDefault(final User user2) {
        if ((user2 == null) || (user2.getAddress_list_bd() == null) || (user2.getAddress_list_bd().isEmpty()))
            return null;

        user2.setAddress_list(user2.getAddress_list_bd());
        SocialPlaceApp.getGlobalContext().updateUser(user2);

        UserAddress selectedDefaultUserAddress = user2.getAddress_list().get(0);
        for (final UserAddress userAddress : user2.getAddress_list()) {
            if (userAddress.isAddress_default()) {
                selectedDefaultUserAddress = userAddress;
            }
        }

        return selectedDefaultUserAddress;
    }

    /**
     * Resolves the address id from the delivery model's address first and from the saved search
     * address only when the former is missing, then either asks UserService or answers the
     * callback directly.
     */
    public static void verificaAtendimentoBairro(final Context context, final String placeId, final UserService.OnVerificaAtendimentoBairro callback) {
        final DeliveryModel deliveryModel = SocialPlaceApp.getGlobalContext().getDeliveryUser();
        final UserAddress filtering = SocialPlaceApp.getGlobalContext().getUserAddressSearch();

        String addressId = null;
        if (deliveryModel != null && deliveryModel.getUserAddress() != null)
            addressId = deliveryModel.getUserAddress().getAddress_id();
        else if (filtering != null && filtering.getAddress_id() != null)
            addressId = filtering.getAddress_id();

        // When an address exists but placeId is null, the callback gets the "not verified" value.
        if (addressId != null && placeId != null) {
            UserService.verificaAtendimentoBairro(addressId, placeId, new UserService.OnVerificaAtendimentoBairro() {
                @Override
                public void onResult(int atendeBairro) {
                    // The service's code is passed through unchanged; unlike the method below, no
                    // dialog is shown for any result.
                    callback.onResult(atendeBairro);
                }
            });
        } else {
            // No address or no place id is reported as "not verified", the same value used for a
            // connection failure.
            callback.onResult(ATENDE_BAIRRO_NAO_VERIFICADO);
        }
    }

    public static void verificaAtendimentoComOpcoesDeEndereco(final Context context, final PlaceModel placeModel, final CallbackVerificarEndereco callbackVerificarEndereco) {
        // When the delivery model's current choice equals 4, no neighbourhood check is made and
        // success is reported straight away.
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == 4)
            callbackVerificarEndereco.onSucess();
        else {
            final DeliveryModel deliveryModel = SocialPlaceApp.getGlobalContext().getDeliveryUser();
            final UserAddress filtering = SocialPlaceApp.getGlobalContext().getUserAddressSearch();

            String addressId = null;
            // Same id resolution as verificaAtendimentoBairro: the delivery model's address first,
            // then the saved search address.
            if (deliveryModel != null && deliveryModel.getUserAddress() != null)
                addressId = deliveryModel.getUserAddress().getAddress_id();
            else if (filtering != null && filtering.getAddress_id() != null)
                addressId = filtering.getAddress_id();

            if (addressId != null && placeModel.get_id() != null) {
                UserService.verificaAtendimentoBairro(addressId, placeModel.get_id(), new UserService.OnVerificaAtendimentoBairro() {
                    @Override
                    public void onResult(int atendeBairro) {
                        if (atendeBairro == ATENDE_BAIRRO_ATENDE) {
                            callbackVerificarEndereco.onSucess();
                        } else if (atendeBairro == ATENDE_BAIRRO_NAO_ATENDE) {
                            // Code 2 shows a confirmation dialog whose buttons lead to
                            // onChangeAddress or onCanceled.
                            trocarEndereco(placeModel, context, callbackVerificarEndereco);
                        } else if (atendeBairro == ATENDE_BAIRRO_NAO_VERIFICADO) {
                            // Code 0 reports failure only after the user taps OK; autoDismiss is
                            // off, so the handler dismisses the dialog itself before calling
                            // onError.
                            new MaterialDialog.Builder(context)
                                    .title("Ops...")
                                    .content("Ocorreu um problema na conexão. Tente mais tarde.")
                                    .positiveText("OK")
                                    .autoDismiss(false)
                                    .canceledOnTouchOutside(false)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            dialog.dismiss();
                                            callbackVerificarEndereco.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                                        }
                                    })
                                    .show();
                        }
                    }
                });
            } else if (addressId == null) {
                // Tenta buscar o endereço default do usuário
                final List<UserAddress> addresses = SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list();

                // With no address id, the user's working list is searched; a null or empty list
                // goes straight to the first-address prompt.
                if (addresses != null && !addresses.isEmpty()) {
                    UserAddress selectedDefaultUserAddress = null;
                    // There is no break, so the last address flagged default is taken, as in
                    // updateUserAddressListBdAndReturnAddressDefault, but here no flag means no
                    // address rather than the first one.
                    for (final UserAddress userAddress : addresses) {
                        if (userAddress.isAddress_default()) {
                            selectedDefaultUserAddress = userAddress;
                        }
                    }
                    if (selectedDefaultUserAddress != null) {
                        // The chosen default is stored on the delivery model and saved before the
                        // recursive call, so the retry reads its address id from the delivery
                        // model first.
                        deliveryModel.setUserAddress(selectedDefaultUserAddress);
                        SocialPlaceApp.getGlobalContext().saveDelivery();
                        verificaAtendimentoComOpcoesDeEndereco(context, placeModel, callbackVerificarEndereco);
                    } else {
                        cadastrarPrimeiroEndereco(context, placeModel, callbackVerificarEndereco);
                    }
                } else {
                    cadastrarPrimeiroEndereco(context, placeModel, callbackVerificarEndereco);
                }
            } else {
                // Reached when an address id exists but the place has no id; onError gets null
                // instead of a message.
                callbackVerificarEndereco.onError(null);
            }
        }
    }

    /**
     * Asks the user to register a first delivery address: the positive button calls
     * onChangeAddressFirstTime and the negative one onCanceled. The context must be an
     * ActivityBase, or the cast throws ClassCastException.
     */
    private static void cadastrarPrimeiroEndereco(final Context context, final PlaceModel placeModel, final CallbackVerificarEndereco callbackVerificarEndereco) {
        ((ActivityBase) context).showProgressDialog(false, null);
        new MaterialDialog.Builder(context)
                .title("Endereço de entrega")
                .content("Por favor, cadastre seu endereço para entrega.")
                .positiveText("Cadastrar Endereço")
                .negativeText("Cancelar")
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        callbackVerificarEndereco.onChangeAddressFirstTime();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        callbackVerificarEndereco.onCanceled();
                    }
                })
                .show();
    }

    /**
     * Tells the user that the place, named by its restaurant name, does not serve the current
     * address; the positive button leads to onChangeAddress and the negative one to onCanceled. It
     * has the same ActivityBase requirement as cadastrarPrimeiroEndereco.
     */
    private static void trocarEndereco(final PlaceModel placeModel, final Context context, final CallbackVerificarEndereco callbackVerificarEndereco) {
        final ActivityBase activity = (ActivityBase) context;
        activity.showProgressDialog(false, null);
        new MaterialDialog.Builder(context)
                .title("Confirme o endereço")
                .titleColor(activity.getResources().getColor(R.color.blue_default))
                .content(placeModel.getRestaurantname() + " ainda não atende no endereço informado. Confirme o endereço ou entre em contato pelo Fale Conosco.")
                .positiveText("Trocar ou cadastrar endereço")
                .negativeText("Cancelar")
                .backgroundColor(activity.getResources().getColor(android.R.color.white))
                .autoDismiss(false)
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // autoDismiss is off above, so each handler closes the dialog itself
                        // before handing control to the callback.
                        dialog.dismiss();
                        callbackVerificarEndereco.onChangeAddress();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        callbackVerificarEndereco.onCanceled();
                    }
                })
                .show();
    }
}

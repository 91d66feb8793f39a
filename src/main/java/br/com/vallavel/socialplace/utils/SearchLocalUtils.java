/*
 * Drives a debounced product search box and a set of static helpers that edit the app-wide
 * delivery cart held by SocialPlaceApp. Text typed into the search field is passed to a
 * CallbackSearch once 800 ms pass with no new characters, and clearing the field reports an empty
 * search instead. The cart helpers find an entry whose order id matches the product id, ignoring
 * case, and whose promotion flag matches too, then create, bump, cap or remove that entry. Each
 * change is persisted with saveDelivery(currentCase) and then reported through CallbackCarrinho.
 * The last two helpers show quantity dialogs that hand the parsed number to a PopupQuantCallback,
 * and one more toggles a product's favorite state through FavoriteService.
 */
package br.com.vallavel.socialplace.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerAdapterAdicionais;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentBaseEscolherTipoDoPedido;
import br.com.vallavel.socialplace.interfaces.CallbackAdicional;
import br.com.vallavel.socialplace.interfaces.CallbackCarrinho;
import br.com.vallavel.socialplace.interfaces.CallbackSearch;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.services.api.FavoriteService;
import br.com.vallavel.socialplace.services.model.AdditionalModel;
import br.com.vallavel.socialplace.services.model.ComboModel;
import br.com.vallavel.socialplace.services.model.MenuModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

/**
 * An instance owns the listeners of one search field and its clear button, while the static
 * methods share no instance state and work only on the global cart.
 */
public class SearchLocalUtils {
    //Search
    Context context;
    EditText edtSearch;
    ImageButton ibClear;
    /**
     * Created without a Looper, so it binds to the thread that builds this object; the delayed
     * search therefore runs on that thread, normally the UI thread.
     */
    Handler digitouHandler = new Handler();
    CallbackSearch callbackSearch;
    /**
     * Static, so the value is shared by every favorite request in the process: false while a
     * request is in flight and set back to true when either callback arrives.
     */
    private static boolean favoriteSemaphore = true;
    /**
     * Stored as a double and turned into an int of 800 when the search is posted.
     */
    private static final double MS_SEM_ALTERAR_BUSCA_PARA_EXECUTAR = 800;

    /**
     * When either view is null no listener is attached and the object does nothing. callbackSearch
     * may be null for clear events, but a search posted by the watcher calls it without a check.
     */
    public SearchLocalUtils(Context mContext, final EditText mEdtSearch, ImageButton mIbClear,
                            CallbackSearch mCallbackSearch) {
        context = mContext;
        edtSearch = mEdtSearch;
        ibClear = mIbClear;
        callbackSearch = mCallbackSearch;

        if (edtSearch != null && ibClear != null) {
            ibClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setText("") fires the TextWatcher right away with count 0 and before equal
                    // to the old length, which hides this button and reports onClearText. The
                    // removal that follows also drops any search still pending.
                    edtSearch.setText("");
                    digitouHandler.removeCallbacks(digitouRunnable);
                }
            });
            // The button is only ever shown here, never hidden, so its initial hidden state must
            // come from the layout.
            if (!edtSearch.getText().toString().isEmpty()) {
                ibClear.setVisibility(View.VISIBLE);
            }
            edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's search key only hides the keyboard and consumes the event;
                    // the search itself still waits for the debounce timer.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        SocialUtils.hideKeyboard(context, edtSearch);
                        return true;
                    } else {

                        return false;
                    }
                }
            });
            edtSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every change first cancels the pending search, so each keystroke restarts
                    // the 800 ms wait.
                    digitouHandler.removeCallbacks(digitouRunnable);

                    // Typing one letter into "pizz" gives before 0 and count 1, so the search is
                    // rescheduled. Pasting over a selection of a different length also counts as
                    // an insertion.
                    if (count > 0 && before != count) {
                        ibClear.setVisibility(View.VISIBLE);

                        digitouHandler.postDelayed(digitouRunnable, new Double(MS_SEM_ALTERAR_BUSCA_PARA_EXECUTAR).intValue());

                    } else {
                        // Backspace from "pizza" to "pizz" gives count 0 and before 1 and lands
                        // here, hiding the button and reporting an empty search even though text
                        // remains. A same-length replacement such as 3 characters for 3 matches
                        // neither branch, so it only cancels the pending search.
                        if (before != count) {
                            ibClear.setVisibility(View.GONE);
                            if (callbackSearch != null) {
                                callbackSearch.onClearText("");
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    /**
     * Instance field initializers run before the constructor body, so this runnable already exists
     * when the constructor's listeners capture it.
     */
    Runnable digitouRunnable = new Runnable() {
        @Override
        public void run() {
            usuarioParouDeDigitar();
        }
    };

    /**
     * Reads the field's text when the timer fires, not when the key was pressed, so the search
     * always uses the latest full text.
     */
    private void usuarioParouDeDigitar() {
        callbackSearch.onSearchText(edtSearch.getText().toString());
    }

    /**
     * Cancels a pending search so it can't fire after the screen has paused or stopped.
     */
    public void onPauseStopSearch() {
        if (digitouHandler != null) {
            digitouHandler.removeCallbacks(digitouRunnable);
        }
    }

    /**
     * Maps each lowercase accented vowel or ç to its plain letter, for example "ação" to "acao".
     * Uppercase accented letters and every other character pass through unchanged.
     */
    public static String removeAccent(String src) {
        String original = "äáâàãéêëèíîïìöóôòõüúûùç";
        String ascii = "aaaaaeeeeiiiiooooouuuuc";
        String output = src;

        // Both strings hold 23 characters, and position i of the first is replaced by position i
        // of the second; changing one string without the other would mis-pair or overrun the
        // indexes.
        for (int i = 0; i < original.length(); i++) {
            output = output.replace(original.charAt(i), ascii.charAt(i));
        }

        return output;
    }

    /**
     * Always adds a fresh entry with quantity 1 and the given combo list, without looking for an
     * existing entry, so repeated combo additions go to addOrUpdateItem as separate new objects.
     * Unlike the other add paths, no photo or promoguide id is set.
     */
    public static void addOrIncreaseItemTableCombo(Context context, PlaceModel delivery, final SpecificProduct finalSpecificProductEscolhido,
                                                   List<ComboModel> combo, final int currentCase, final CallbackCarrinho callbackCarrinho) {
        TableOrderedModel tableModel = new TableOrderedModel();

        // The product id becomes the entry's order id, which is the key that every lookup and
        // removal in this class matches on.
        tableModel.setOrder_id(finalSpecificProductEscolhido.get_id());
        tableModel.setProduct_id(finalSpecificProductEscolhido);
        tableModel.setName(finalSpecificProductEscolhido.getProductname());
        tableModel.setPromotion_item(finalSpecificProductEscolhido.isPromotion_item());
        tableModel.setPrice(finalSpecificProductEscolhido.getPrice());
        tableModel.setPrice_original(finalSpecificProductEscolhido.getPrice_original());
        tableModel.setAdditionals(finalSpecificProductEscolhido.getAdditionals());
        tableModel.setQuantity(1);
        tableModel.setMax_promoguide_qnt(finalSpecificProductEscolhido.getMax_promoguide_qnt());
        tableModel.setCombo(combo);

        // The entry is pushed, then the user's search address and the place are attached, and only
        // then is the cart saved for currentCase, so the saved state includes all three.
        SocialPlaceApp.getGlobalContext().getDeliveryUser().addOrUpdateItem(tableModel);
        SocialPlaceApp.getGlobalContext().getDeliveryUser().setUserAddress(
                SocialPlaceApp.getGlobalContext().getUserAddressSearch());
        SocialPlaceApp.getGlobalContext().getDeliveryUser().setPlaceModel(delivery);
        SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);

        callbackCarrinho.onAction();

        // Logs a Firebase ADD_TO_CART event with the product id and name after the cart callback
        // has run.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, finalSpecificProductEscolhido.get_id());
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, finalSpecificProductEscolhido.getProductname());
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.ADD_TO_CART, params);
    }

    /**
     * Adds one unit of a product to the cart. An existing entry is incremented; a new product
     * either goes straight in or, if it has additionals, waits for the additionals dialog to be
     * confirmed. position must be a valid index into listOfProducts, because photos and the
     * dialog's list come from that element.
     */
    public static void addOrIncreaseItemTable(Context context, PlaceModel delivery, final SpecificProduct finalSpecificProductEscolhido,
                                              final List<SpecificProduct> listOfProducts, final int position, final int currentCase,
                                              String place_promoguide_id, final CallbackCarrinho callbackCarrinho) {

        TableOrderedModel tableModel = new TableOrderedModel();

        List<TableOrderedModel> mListOrderedModel = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
        boolean conrolRepeat = false;

        // A match needs the same id ignoring case and the same promotion flag, so a product's
        // promotional and regular versions are kept as two separate entries.
        if (mListOrderedModel != null && !mListOrderedModel.isEmpty()) {
            for (TableOrderedModel tableOrderedModel : mListOrderedModel) {
                if (tableOrderedModel.getOrder_id() != null &&
                        tableOrderedModel.getOrder_id().equalsIgnoreCase(finalSpecificProductEscolhido.get_id()) &&
                        tableOrderedModel.isPromotion_item() == finalSpecificProductEscolhido.isPromotion_item()) {
                    tableModel = tableOrderedModel;
                    conrolRepeat = true;
                    break;
                }
            }
        }

        if (conrolRepeat) {
            // The cap applies only to promotional entries with a positive limit. With a limit of 3
            // and a quantity of 3, 3 + 1 > 3, so a toast is shown and the quantity stays at 3. A
            // limit of 0 means no cap.
            if (tableModel.getMax_promoguide_qnt() > 0 && tableModel.isPromotion_item() && tableModel.getQuantity() + 1 > tableModel.getMax_promoguide_qnt()) {
                FragmentBaseEscolherTipoDoPedido.makeToastQntLimit(context, tableModel.getMax_promoguide_qnt());
                tableModel.setQuantity(tableModel.getMax_promoguide_qnt());
            } else {
                tableModel.setQuantity(tableModel.getQuantity() + 1);
            }

            // The repeat path refreshes only the entry and the address; the place and promoguide
            // id set when the entry was first added stay as they were.
            SocialPlaceApp.getGlobalContext().getDeliveryUser().addOrUpdateItem(tableModel);
            SocialPlaceApp.getGlobalContext().getDeliveryUser().setUserAddress(
                    SocialPlaceApp.getGlobalContext().getUserAddressSearch());
            SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);

            callbackCarrinho.onAction();
        } else {
            // With additionals, nothing is added yet: the entry is filled in and saved inside the
            // dialog callback, which only runs after OK is pressed for cases 2, 3 or 4.
            if (finalSpecificProductEscolhido.getAdditionals() != null && !finalSpecificProductEscolhido.getAdditionals().isEmpty()) {
                final TableOrderedModel finalTableModel = tableModel;
                showDialogAdicionais(context, listOfProducts, position, true, currentCase, new CallbackAdicional() {
                    @Override
                    public void onAdicional(int position) {
                        finalTableModel.setOrder_id(finalSpecificProductEscolhido.get_id());
                        finalTableModel.setProduct_id(finalSpecificProductEscolhido);
                        finalTableModel.setName(finalSpecificProductEscolhido.getProductname());
                        finalTableModel.setPromotion_item(finalSpecificProductEscolhido.isPromotion_item());
                        finalTableModel.setPrice(finalSpecificProductEscolhido.getPrice());
                        finalTableModel.setPrice_original(finalSpecificProductEscolhido.getPrice_original());
                        finalTableModel.setAdditionals(finalSpecificProductEscolhido.getAdditionals());
                        finalTableModel.setQuantity(1);
                        finalTableModel.setMax_promoguide_qnt(finalSpecificProductEscolhido.getMax_promoguide_qnt());

                        // The photo comes from the product, else from the category photo; if both
                        // are empty the entry keeps no photo.
                        if (listOfProducts.get(position).getPhoto() != null && !TextUtils.isEmpty(listOfProducts.get(position).getPhoto()))
                            finalTableModel.setPhoto(listOfProducts.get(position).getPhoto());
                        else if (listOfProducts.get(position).getCategoria_photo() != null
                                && !TextUtils.isEmpty(listOfProducts.get(position).getCategoria_photo()))
                            finalTableModel.setPhoto(listOfProducts.get(position).getCategoria_photo());

                        SocialPlaceApp.getGlobalContext().getDeliveryUser().addOrUpdateItem(finalTableModel);
                        SocialPlaceApp.getGlobalContext().getDeliveryUser().setUserAddress(
                                SocialPlaceApp.getGlobalContext().getUserAddressSearch());
                        SocialPlaceApp.getGlobalContext().getDeliveryUser().setPlaceModel(delivery);
                        // An empty promoguide id leaves whatever id the cart already held.
                        if (!TextUtils.isEmpty(place_promoguide_id))
                            SocialPlaceApp.getGlobalContext().getDeliveryUser().setPromoguide_id(place_promoguide_id);
                        SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);

                        callbackCarrinho.onAction();
                    }
                });
            } else {
                tableModel.setOrder_id(finalSpecificProductEscolhido.get_id());
                tableModel.setProduct_id(finalSpecificProductEscolhido);
                tableModel.setName(finalSpecificProductEscolhido.getProductname());
                tableModel.setPromotion_item(finalSpecificProductEscolhido.isPromotion_item());
                tableModel.setPrice(finalSpecificProductEscolhido.getPrice());
                tableModel.setPrice_original(finalSpecificProductEscolhido.getPrice_original());
                tableModel.setAdditionals(finalSpecificProductEscolhido.getAdditionals());
                tableModel.setQuantity(1);
                tableModel.setMax_promoguide_qnt(finalSpecificProductEscolhido.getMax_promoguide_qnt());

                if (listOfProducts.get(position).getPhoto() != null && !TextUtils.isEmpty(listOfProducts.get(position).getPhoto()))
                    tableModel.setPhoto(listOfProducts.get(position).getPhoto());
                else if (listOfProducts.get(position).getCategoria_photo() != null
                        && !TextUtils.isEmpty(listOfProducts.get(position).getCategoria_photo()))
                    tableModel.setPhoto(listOfProducts.get(position).getCategoria_photo());

                SocialPlaceApp.getGlobalContext().getDeliveryUser().addOrUpdateItem(tableModel);
                SocialPlaceApp.getGlobalContext().getDeliveryUser().setUserAddress(
                        SocialPlaceApp.getGlobalContext().getUserAddressSearch());
                SocialPlaceApp.getGlobalContext().getDeliveryUser().setPlaceModel(delivery);
                if (!TextUtils.isEmpty(place_promoguide_id))
                    SocialPlaceApp.getGlobalContext().getDeliveryUser().setPromoguide_id(place_promoguide_id);
                SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);

                callbackCarrinho.onAction();
            }
        }

        // This runs before the additionals dialog is answered, so ADD_TO_CART is logged even when
        // the dialog ends without adding anything.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, finalSpecificProductEscolhido.get_id());
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, finalSpecificProductEscolhido.getProductname());
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.ADD_TO_CART, params);
    }

    /**
     * Shows a non-cancelable checklist of additionals for listOfProducts[position] and calls
     * callbackAdicional with that position when OK is pressed in cases 2, 3 or 4. resertCheck
     * clears the check flags on the product's own additionals before the dialog is shown.
     */
    private static void showDialogAdicionais(final Context context, final List<SpecificProduct> listOfProducts,
                                             final int position, final boolean resertCheck, final int currentCase, final CallbackAdicional callbackAdicional) {
        List<AdditionalModel> additionals = listOfProducts.get(position).getAdditionals();
        SpecificProduct localProduct = listOfProducts.get(position);
        List<AdditionalModel> additionals_bkp = null;
        boolean conrolRepeat = false;

        // The flags are cleared on the model objects themselves, so selections left over from an
        // earlier dialog for the same product start unchecked.
        if(resertCheck && additionals != null && !additionals.isEmpty()) {
            for(int i=0; i < additionals.size(); i++) {
                additionals.get(i).setCheck(false);
            }
        }

        List<TableOrderedModel> mListOrderedModel = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();

        if (mListOrderedModel != null && !mListOrderedModel.isEmpty()) {
            for (TableOrderedModel tableOrderedModel : mListOrderedModel) {
                // Same matching rule as the add methods; a null order id fails equalsIgnoreCase
                // and is skipped. localProduct.get_id() must not be null.
                if (localProduct != null &&
                        localProduct.get_id().equalsIgnoreCase(tableOrderedModel.getOrder_id()) &&
                        localProduct.isPromotion_item() == tableOrderedModel.isPromotion_item()) {
                    conrolRepeat = true;
                    additionals_bkp = tableOrderedModel.getAdditionals();
                    break;
                }
            }
        }

        // When the product is already in the cart with its own additionals, the dialog shows that
        // entry's list, and its check flags, instead of the reset product list.
        if(conrolRepeat && additionals_bkp != null) {
            additionals = additionals_bkp;
        }

        RecyclerAdapterAdicionais itemsLeftAdapter = new RecyclerAdapterAdicionais(additionals);
        // A tap flips isCheck on the tapped model in the adapter's list. The OK callback receives
        // only the position, so the choices travel through these flags.
        itemsLeftAdapter.setCallback(new RecyclerAdapterAdicionais.Callback() {
            @Override
            public void onItemClicked(int position, AdditionalModel model) {
                if(!model.isCheck()) {
                    model.setCheck(true);
                } else {
                    model.setCheck(false);
                }
            }
        });

        // cancelable(false) makes OK the only way out, so the dialog can't be dismissed without
        // passing through the case check below.
        new MaterialDialog.Builder(context)
                .title("Adicionais")
                .titleColorRes(R.color.blue_default)
                .titleGravity(GravityEnum.CENTER)
                .cancelable(false)
                .adapter(itemsLeftAdapter, null)
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // For any other currentCase, OK just closes the dialog and nothing is
                        // added to the cart.
                        if(currentCase == 2 || currentCase == 3 || currentCase == 4) {
                            callbackAdicional.onAdicional(position);
                        }
                    }
                }).show();
    }

    /**
     * Takes one unit of a product off its first matching cart entry with a positive quantity.
     * Combo products are located and removed by index, and the whole delivery is cleared once the
     * list is empty. Nothing happens, not even the callback, when the cart list is null or empty.
     */
    public static void removeItemTable(final SpecificProduct localProduct, int currentCase, CallbackCarrinho callbackCarrinho) {
        List<TableOrderedModel> mListOrderedModel = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();

        if (mListOrderedModel != null && !mListOrderedModel.isEmpty()) {
            for (TableOrderedModel tableOrderedModel : mListOrderedModel) {
                if (tableOrderedModel.getOrder_id() != null &&
                        tableOrderedModel.getOrder_id().equalsIgnoreCase(localProduct.get_id()) &&
                        tableOrderedModel.isPromotion_item() == localProduct.isPromotion_item() &&
                        tableOrderedModel.getQuantity() > 0) {

                    // A product with a non-empty combo session list follows the index-based combo
                    // path instead of removeOrUpdateItem.
                    if(localProduct.getCombosession_list() != null && !localProduct.getCombosession_list().isEmpty()) {
                        TableOrderedModel tableOrderedModelFind = tableOrderedModel;
                        int mIndex = -1;

                        // Every entry with the same order id, compared case-sensitively here, is
                        // scanned, and the last one wins. If entries at index 1 and 4 share the
                        // id, index 4 is decremented and mIndex is 4.
                        for(int i = 0; i < mListOrderedModel.size(); i++) {
                            if(tableOrderedModelFind.getOrder_id().equals(mListOrderedModel.get(i).getOrder_id())) {
                                tableOrderedModelFind = mListOrderedModel.get(i);
                                mIndex = i;
                            }
                        }

                        tableOrderedModelFind.setQuantity(tableOrderedModelFind.getQuantity() - 1);

                        // A combo entry is removed from the cart by index only when its quantity
                        // reaches 0; above zero it keeps the lowered quantity in place.
                        if(mIndex > -1 && tableOrderedModelFind.getQuantity() == 0) {
                            SocialPlaceApp.getGlobalContext().getDeliveryUser().removeOrUpdateComboItem(mIndex);
                        }
                    } else {
                        // The lowered quantity is handed to removeOrUpdateItem, which receives the
                        // entry whatever the new quantity is.
                        tableOrderedModel.setQuantity(tableOrderedModel.getQuantity() - 1);

                        SocialPlaceApp.getGlobalContext().getDeliveryUser().removeOrUpdateItem(tableOrderedModel);
                    }
                    // The cart is saved only when a match was found, and the loop stops after the
                    // first match so only one entry changes.
                    SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                    break;
                }
            }

            // The list is read again after the change, so removing the last entry leads to
            // cleanDelivery here.
            List<TableOrderedModel> mListOrderedModelEmpty = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();

            if (mListOrderedModelEmpty == null || mListOrderedModelEmpty.isEmpty()) {
                SocialPlaceApp.getGlobalContext().cleanDelivery();
            }

            callbackCarrinho.onAction();
        }
    }

    /**
     * Sets the first matching entry with a positive quantity to 0 and passes it to
     * removeOrUpdateItem, saving the cart only on a match. Combo entries get no index-based
     * handling here. As in removeItemTable, the delivery is cleared when the list ends up empty,
     * and nothing runs if the list was empty to begin with.
     */
    public static void removeAllItemTable(SpecificProduct localProduct, int currentCase, CallbackCarrinho callbackCarrinho) {
        List<TableOrderedModel> mListOrderedModel = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();

        if (mListOrderedModel != null && !mListOrderedModel.isEmpty()) {
            for (TableOrderedModel tableOrderedModel : mListOrderedModel) {
                if (tableOrderedModel.getOrder_id() != null &&
                        tableOrderedModel.getOrder_id().equalsIgnoreCase(localProduct.get_id()) &&
                        tableOrderedModel.isPromotion_item() == localProduct.isPromotion_item() &&
                        tableOrderedModel.getQuantity() > 0) {
                    tableOrderedModel.setQuantity(0);

                    SocialPlaceApp.getGlobalContext().getDeliveryUser().removeOrUpdateItem(tableOrderedModel);
                    SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                    break;
                }
            }

            List<TableOrderedModel> mListOrderedModelEmpty = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();

            if (mListOrderedModelEmpty == null || mListOrderedModelEmpty.isEmpty()) {
                SocialPlaceApp.getGlobalContext().cleanDelivery();
            }

            callbackCarrinho.onAction();
        }
    }

    /**
     * Sends a remove request if the product is currently a favorite and an add request otherwise.
     * The local flag changes and itemListenerProductPedido.onAction runs only on success; on error
     * the product and the listener are left untouched.
     */
    public static void onItemFavorite(final SpecificProduct specificProduct, final CallbackCarrinho itemListenerProductPedido) {
        // Lowered before the request and raised again in both callbacks, so it is false exactly
        // while a request is outstanding.
        favoriteSemaphore = false;
        if (specificProduct.isFavorite()) {
            FavoriteService.removeProductFavorite(specificProduct.get_id(), new FavoriteService.OnFavoritar() {
                @Override
                public void onSucess() {
                    specificProduct.setFavorite(false);
                    favoriteSemaphore = true;
                    itemListenerProductPedido.onAction();
                }

                @Override
                public void onError(String message) {
                    favoriteSemaphore = true;
                }
            });
        } else {
            FavoriteService.addProductFavorite(specificProduct.get_id(), new FavoriteService.OnFavoritar() {
                @Override
                public void onSucess() {
                    specificProduct.setFavorite(true);
                    favoriteSemaphore = true;
                    itemListenerProductPedido.onAction();
                }

                @Override
                public void onError(String message) {
                    favoriteSemaphore = true;
                }
            });
        }
    }

    /**
     * Like addOrIncreaseItemTable, but it sets the quantity to quant rather than adding one. An
     * existing entry is overwritten with quant, capped for promotions; a new entry takes quant as
     * given, directly or through the additionals dialog.
     */
    public static void addOrIncreaseItemTableQuant(Context context, PlaceModel delivery, final SpecificProduct finalSpecificProductEscolhido, int quant, final List<SpecificProduct> listOfProducts, final int position, final int currentCase, String place_promoguide_id, final CallbackCarrinho callbackCarrinho) {
        TableOrderedModel tableModel = new TableOrderedModel();
        boolean conrolRepeat = false;

        List<TableOrderedModel> mListOrderedModel = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();

        if (mListOrderedModel != null && !mListOrderedModel.isEmpty()) {
            for (TableOrderedModel tableOrderedModel : mListOrderedModel) {
                if (tableOrderedModel.getOrder_id() != null &&
                        tableOrderedModel.getOrder_id().equalsIgnoreCase(finalSpecificProductEscolhido.get_id()) &&
                        tableOrderedModel.isPromotion_item() == finalSpecificProductEscolhido.isPromotion_item()) {
                    tableModel = tableOrderedModel;
                    conrolRepeat = true;
                    break;
                }
            }
        }

        if (conrolRepeat) {
            // With a promotion limit of 3 and quant 5, 5 > 3, so a toast is shown and the quantity
            // becomes 3; quant 2 is stored as 2. The cap compares quant itself, not the old
            // quantity plus quant.
            if (tableModel.getMax_promoguide_qnt() > 0 && tableModel.isPromotion_item() && quant > tableModel.getMax_promoguide_qnt()) {
                FragmentBaseEscolherTipoDoPedido.makeToastQntLimit(context, tableModel.getMax_promoguide_qnt());
                tableModel.setQuantity(tableModel.getMax_promoguide_qnt());
            } else {
                tableModel.setQuantity(quant);
            }

            SocialPlaceApp.getGlobalContext().getDeliveryUser().addOrUpdateItem(tableModel);
            SocialPlaceApp.getGlobalContext().getDeliveryUser().setUserAddress(
                    SocialPlaceApp.getGlobalContext().getUserAddressSearch());
            SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);

            callbackCarrinho.onAction();
        } else {
            // As in addOrIncreaseItemTable, a product with additionals is only added after the
            // dialog's OK in cases 2, 3 or 4, while the analytics event below is logged at once.
            if (finalSpecificProductEscolhido.getAdditionals() != null && !finalSpecificProductEscolhido.getAdditionals().isEmpty()) {
                final TableOrderedModel finalTableModel = tableModel;
                showDialogAdicionais(context, listOfProducts, position, true, currentCase, new CallbackAdicional() {
                    @Override
                    public void onAdicional(int position) {
                        finalTableModel.setOrder_id(finalSpecificProductEscolhido.get_id());
                        finalTableModel.setProduct_id(finalSpecificProductEscolhido);
                        finalTableModel.setName(finalSpecificProductEscolhido.getProductname());
                        finalTableModel.setPromotion_item(finalSpecificProductEscolhido.isPromotion_item());
                        finalTableModel.setPrice(finalSpecificProductEscolhido.getPrice());
                        finalTableModel.setPrice_original(finalSpecificProductEscolhido.getPrice_original());
                        finalTableModel.setAdditionals(finalSpecificProductEscolhido.getAdditionals());
                        // The quantity from the caller is written without the promotion cap
                        // applied on the repeat path.
                        finalTableModel.setQuantity(quant);
                        finalTableModel.setMax_promoguide_qnt(finalSpecificProductEscolhido.getMax_promoguide_qnt());

                        if (listOfProducts.get(position).getPhoto() != null && !TextUtils.isEmpty(listOfProducts.get(position).getPhoto()))
                            finalTableModel.setPhoto(listOfProducts.get(position).getPhoto());
                        else if (listOfProducts.get(position).getCategoria_photo() != null
                                && !TextUtils.isEmpty(listOfProducts.get(position).getCategoria_photo()))
                            finalTableModel.setPhoto(listOfProducts.get(position).getCategoria_photo());

                        SocialPlaceApp.getGlobalContext().getDeliveryUser().addOrUpdateItem(finalTableModel);
                        SocialPlaceApp.getGlobalContext().getDeliveryUser().setUserAddress(
                                SocialPlaceApp.getGlobalContext().getUserAddressSearch());
                        SocialPlaceApp.getGlobalContext().getDeliveryUser().setPlaceModel(delivery);
                        if (!TextUtils.isEmpty(place_promoguide_id))
                            SocialPlaceApp.getGlobalContext().getDeliveryUser().setPromoguide_id(place_promoguide_id);
                        SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);

                        callbackCarrinho.onAction();
                    }
                });
            } else {
                tableModel.setOrder_id(finalSpecificProductEscolhido.get_id());
                tableModel.setProduct_id(finalSpecificProductEscolhido);
                tableModel.setName(finalSpecificProductEscolhido.getProductname());
                tableModel.setPromotion_item(finalSpecificProductEscolhido.isPromotion_item());
                tableModel.setPrice(finalSpecificProductEscolhido.getPrice());
                tableModel.setPrice_original(finalSpecificProductEscolhido.getPrice_original());
                tableModel.setAdditionals(finalSpecificProductEscolhido.getAdditionals());
                tableModel.setQuantity(quant);
                tableModel.setMax_promoguide_qnt(finalSpecificProductEscolhido.getMax_promoguide_qnt());

                if (listOfProducts.get(position).getPhoto() != null && !TextUtils.isEmpty(listOfProducts.get(position).getPhoto()))
                    tableModel.setPhoto(listOfProducts.get(position).getPhoto());
                else if (listOfProducts.get(position).getCategoria_photo() != null
                        && !TextUtils.isEmpty(listOfProducts.get(position).getCategoria_photo()))
                    tableModel.setPhoto(listOfProducts.get(position).getCategoria_photo());

                SocialPlaceApp.getGlobalContext().getDeliveryUser().addOrUpdateItem(tableModel);
                SocialPlaceApp.getGlobalContext().getDeliveryUser().setUserAddress(
                        SocialPlaceApp.getGlobalContext().getUserAddressSearch());
                SocialPlaceApp.getGlobalContext().getDeliveryUser().setPlaceModel(delivery);
                if (!TextUtils.isEmpty(place_promoguide_id))
                    SocialPlaceApp.getGlobalContext().getDeliveryUser().setPromoguide_id(place_promoguide_id);
                SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);

                callbackCarrinho.onAction();
            }
        }

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, finalSpecificProductEscolhido.get_id());
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, finalSpecificProductEscolhido.getProductname());
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.ADD_TO_CART, params);
    }

    /**
     * Shows a dialog with the product's name and photo and a quantity field. A whole number
     * entered there is passed to popupQuantCallback; anything else is ignored. menuModel supplies
     * the fallback category photo and must not be null.
     */
    public static void longClickPopup(final SpecificProduct product, MenuModel menuModel, final Context context, LayoutInflater inflater, final PopupQuantCallback popupQuantCallback) {
        View view = inflater.inflate(R.layout.dialog_choise_quantity, null);

        final EditText edtQuant = (EditText) view.findViewById(R.id.edt_quantity);
        ImageView ivProduto = (ImageView) view.findViewById(R.id.iv_produto);
        TextView tvProduto = (TextView) view.findViewById(R.id.tv_produto);

        tvProduto.setText(product.getProductname());
        String mUrlPhoto = "";

        // The product's photo wins; the category photo is used only when the product has none. If
        // both are empty no image is loaded.
        if (!TextUtils.isEmpty(product.getPhoto()) || !TextUtils.isEmpty(menuModel.getCategoria_photo())) {
            if (TextUtils.isEmpty(product.getPhoto()) && !TextUtils.isEmpty(menuModel.getCategoria_photo())) {
                // A value containing "http", which includes "https", is used as a full URL; any
                // other value is treated as a path and appended to the fixed base URL, so
                // "img/a.png" becomes that base followed by "img/a.png".
                if (menuModel.getCategoria_photo().contains("http")) {
                    mUrlPhoto = menuModel.getCategoria_photo();
                } else {
                    mUrlPhoto = "https://api.menu-app.example:443/" + menuModel.getCategoria_photo();
                }
            } else {
                if (product.getPhoto().contains("http")) {
                    mUrlPhoto = product.getPhoto();
                } else {
                    mUrlPhoto = "https://api.menu-app.example:443/" + product.getPhoto();
                }
            }

            if (!TextUtils.isEmpty(mUrlPhoto)) {
                // High priority, no fade-in animation, and disk caching of both the original and
                // the resized image.
                RequestOptions options = new RequestOptions()
                        .dontAnimate()
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(context)
                        .load(mUrlPhoto)
                        .apply(options)
                        .into(ivProduto);
            }
        }

        // Tapping outside, pressing back or pressing VOLTAR closes the dialog without calling
        // back; autoDismiss also closes it after CONFIRMAR.
        new MaterialDialog.Builder(context)
                .title("Informe a quantidade")
                .customView(view, false)
                .cancelable(true)
                .canceledOnTouchOutside(true)
                .autoDismiss(true)
                .positiveText("CONFIRMAR")
                .negativeText("VOLTAR")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // An empty field does nothing. Text that Integer.parseInt rejects, such as
                        // "12a" or "99999999999", which overflows int, is logged to Crashlytics,
                        // and the callback is not called.
                        if (edtQuant != null && !TextUtils.isEmpty(edtQuant.getText().toString())) {
                            try {
                                int quant = Integer.parseInt(edtQuant.getText().toString());
                                popupQuantCallback.OnQuantidadeEscolhida(quant);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }
                        }
                    }
                })
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Waits 200 ms after the dialog is shown before opening the keyboard on
                        // the quantity field; a failure there is only logged.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    SocialUtils.showSoftKeyboard(context, edtQuant);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                            }
                        }, 200);
                    }
                }).show();
    }

    /**
     * Same quantity dialog as longClickPopup, built from a cart entry: it shows the entry's name
     * and only the entry's own photo, with no category fallback.
     */
    public static void longClickPopupCarrinho(final TableOrderedModel product, final Context context, LayoutInflater inflater, final PopupQuantCallback popupQuantCallback) {
        View view = inflater.inflate(R.layout.dialog_choise_quantity, null);

        final EditText edtQuant = (EditText) view.findViewById(R.id.edt_quantity);
        ImageView ivProduto = (ImageView) view.findViewById(R.id.iv_produto);
        TextView tvProduto = (TextView) view.findViewById(R.id.tv_produto);

        tvProduto.setText(product.getName());
        String mUrlPhoto = "";

        // A photo containing "http" is loaded as is; any other value is appended to the fixed base
        // URL, the same rule as in longClickPopup.
        if (!TextUtils.isEmpty(product.getPhoto())) {
            if (product.getPhoto().contains("http")) {
                mUrlPhoto = product.getPhoto();
            } else {
                mUrlPhoto = "https://api.menu-app.example:443/" + product.getPhoto();
            }

            if (!TextUtils.isEmpty(mUrlPhoto)) {
                RequestOptions options = new RequestOptions()
                        .dontAnimate()
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(context)
                        .load(mUrlPhoto)
                        .apply(options)
                        .into(ivProduto);
            }
        }

        new MaterialDialog.Builder(context)
                .title("Informe a quantidade")
                .customView(view, false)
                .cancelable(true)
                .canceledOnTouchOutside(true)
                .autoDismiss(true)
                .positiveText("CONFIRMAR")
                .negativeText("VOLTAR")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Same parsing rules as longClickPopup: an empty field is ignored, and
                        // unparsable or overflowing text is logged without calling back.
                        if (edtQuant != null && !TextUtils.isEmpty(edtQuant.getText().toString())) {
                            try {
                                int quant = Integer.parseInt(edtQuant.getText().toString());
                                popupQuantCallback.OnQuantidadeEscolhida(quant);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }
                        }
                    }
                })
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    SocialUtils.showSoftKeyboard(context, edtQuant);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                            }
                        }, 200);
                    }
                }).show();
    }

    /**
     * Receives the whole number typed into either quantity dialog, only after CONFIRMAR and only
     * when it parses.
     */
    public interface PopupQuantCallback {
        void OnQuantidadeEscolhida(int quant);
    }
}

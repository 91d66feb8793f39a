/*
 * Mutable state of one order being built: the ordered items, request flag, order id, status,
 * chosen order type, place, note, coupon and delivery address. Items enter through addOrUpdateItem
 * and leave through removeOrUpdateItem or removeOrUpdateComboItem. All three create the list
 * lazily, so listOrder is non-null after any of them runs. Items are matched by order id, ignoring
 * case, together with the promotion flag.
 */
package br.com.vallavel.socialplace.models.place;

import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.model.CouponModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DeliveryModel {

    public static final int STATUS_REFUSED = 0;
    /**
     * A new model starts with this status, because the status field defaults to -1.
     */
    public static final int STATUS_NOT_SENT = -1;
    public static final int STATUS_ACCEPTED = 1;
    public static final int STATUS_PENDING = 2;
    public static final int STATUS_OUT_FOR_DELIVERY = 3;
    public static final int STATUS_DELIVERED = 4;
    public static final int STATUS_CANCELED = 5;
    public static final int STATUS_PAYMENTERROR = 6;

    public static final int TYPE_DELIVERY = 1;
    public static final int TYPE_COMANDA = 2;
    public static final int TYPE_BOOKING = 3;

    private int pedidoId;

    private List<TableOrderedModel> listOrder;
    private boolean isRequested = false;
    private String orderId;
    private int status = -1;
    private boolean cupomAplicado = false;
    /**
     * Defaults to TYPE_DELIVERY; the TYPE_ constants are the values it is compared with.
     */
    private int currentChoose = TYPE_DELIVERY;
    private PlaceModel placeModel;
    private ObservacaoModel observacao;
    private CouponModel couponModel;
    private UserAddress userAddress;
    private String promoguide_id;

    public String getPromoguide_id() {
        return promoguide_id;
    }

    public void setPromoguide_id(String promoguide_id) {
        this.promoguide_id = promoguide_id;
    }

    public UserAddress getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(UserAddress userAddress) {
        this.userAddress = userAddress;
    }

    public int getCurrentChoose() {
        return currentChoose;
    }

    public void setCurrentChoose(int currentChoose) {
        this.currentChoose = currentChoose;
    }

    public boolean isCupomAplicado() {
        return cupomAplicado;
    }

    public void setCupomAplicado(boolean cupomAplicado) {
        this.cupomAplicado = cupomAplicado;
    }

    public int getPedidoId() {
        return pedidoId;
    }

    public void setPedidoId(int pedidoId) {
        this.pedidoId = pedidoId;
    }

    public List<TableOrderedModel> getListOrder() {
        return listOrder;
    }

    public void setListOrder(List<TableOrderedModel> p_listOrder) {
        this.listOrder = p_listOrder;
    }

    public boolean isRequested() {
        return isRequested;
    }

    public void setRequested(boolean isRequested) {
        this.isRequested = isRequested;
    }



    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public PlaceModel getPlaceModel() {
        return placeModel;
    }

    public void setPlaceModel(PlaceModel placeModel) {
        this.placeModel = placeModel;
    }

    /**
     * Appends the item unless an entry with the same order id, ignoring case, and the same
     * promotion flag is already listed. An item with a non-empty combo is always appended, so
     * equal combos can appear several times. A null incoming id never matches, since
     * equalsIgnoreCase(null) is false, so such items are always added. Example: if "a1" non-promo
     * is listed, adding "A1" non-promo is skipped, while "A1" promo is added.
     */
    public void addOrUpdateItem(TableOrderedModel tableOrderedModel) {
        if (listOrder == null) {
            listOrder = new ArrayList<>();
        }

        //adiciono o pedido se ainda não existe ou se for um combo
        boolean exist = false;
        for (TableOrderedModel tableOrderedModel1 : listOrder) {
            // Listed entries with a null order id are passed over by the null check.
            if (tableOrderedModel1.getOrder_id() != null && tableOrderedModel1.getOrder_id().equalsIgnoreCase(tableOrderedModel.getOrder_id()) && tableOrderedModel1.isPromotion_item() == tableOrderedModel.isPromotion_item()) {
                exist = true;
                break;
            }
        }

        if (!exist || (tableOrderedModel.getCombo() != null && !tableOrderedModel.getCombo().isEmpty())) {
            listOrder.add(tableOrderedModel);
        }


    }

    /**
     * Removes the listed entry that matches the argument's order id and promotion flag, but only
     * when the argument's quantity is 0. With any other quantity, or with no match, the list is
     * left as is. The break stops at the first match, so only that entry is considered.
     */
    public void removeOrUpdateItem(TableOrderedModel tableOrderedModel) {
        if (listOrder == null) {
            listOrder = new ArrayList<>();
        }
        boolean remove = false;
        TableOrderedModel removeItem = null;
        for (TableOrderedModel tableOrderedModel1 : listOrder) {
            if (tableOrderedModel1.getOrder_id() != null && tableOrderedModel1.getOrder_id().equalsIgnoreCase(tableOrderedModel.getOrder_id()) && tableOrderedModel1.isPromotion_item() == tableOrderedModel.isPromotion_item()) {
                if (tableOrderedModel.getQuantity() == 0) {
                    remove = true;
                    removeItem = tableOrderedModel1;
                }
                break;
            }
        }
        if (remove) {
            listOrder.remove(removeItem);
        }
    }

    /**
     * Removes the entry at index, which can pick one copy among combo entries that share an id. An
     * index at or past the size is ignored. Only the upper bound is checked, so index must be
     * non-negative.
     */
    public void removeOrUpdateComboItem(int index) {
        if (listOrder == null) {
            listOrder = new ArrayList<>();
        }
        if (index < listOrder.size()) {
            listOrder.remove(index);
        }
    }


    public ObservacaoModel getObservacao() {
        return observacao;
    }

    public void setObservacao(ObservacaoModel observacao) {
        this.observacao = observacao;
    }

    public static class ObservacaoModel {
        @SerializedName("observacao")
        @Expose
        private String observacao;
        @SerializedName("autor")
        @Expose
        private String autor;

        public String getAutor() {
            return autor;
        }

        public void setAutor(String autor) {
            this.autor = autor;
        }

        public String getObservacao() {
            return observacao;
        }

        public void setObservacao(String observacao) {
            this.observacao = observacao;
        }
    }

    public CouponModel getCouponModel() {
        return couponModel;
    }

    public void setCouponModel(CouponModel couponModel) {
        this.couponModel = couponModel;
    }
}

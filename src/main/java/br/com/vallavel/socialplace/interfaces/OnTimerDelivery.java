/*
 * Listener for a seconds count and for status changes; the two onStatus overloads differ only in
 * which model comes with the int status.
 */
package br.com.vallavel.socialplace.interfaces;

import br.com.vallavel.socialplace.services.model.ConsumedPromotionGuideModel;
import br.com.vallavel.socialplace.services.model.MyDeliveryModel;

public interface OnTimerDelivery {

    void onSeconds(int secondsRemaining);

    void onStatus(int status, MyDeliveryModel deliveryModelItem);

    void onStatus(int status, ConsumedPromotionGuideModel consumedPromotionGuideModel);
}

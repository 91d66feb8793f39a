// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview), written for this app, with only what the app calls.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    // position: 0 when the item is centred, -1/1 one item width to the left/right.
    void transformItem(View item, float position);
}

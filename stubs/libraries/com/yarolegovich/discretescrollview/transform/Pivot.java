// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview), written for this app, with only what the app calls.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class Pivot {
    public enum X {
        CENTER;

        void apply(View view) {
            view.setPivotX(view.getWidth() * 0.5f);
        }
    }

    public enum Y {
        CENTER;

        void apply(View view) {
            view.setPivotY(view.getHeight() * 0.5f);
        }
    }
}

// Stand-in for IconSwitch (com.polyak.iconswitch), written for this app, with only what the app calls.
package com.polyak.iconswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

// A two-state switch; a tap (while enabled) or toggle() flips it. RIGHT shows as activated.
public class IconSwitch extends FrameLayout {

    public enum Checked {
        LEFT, RIGHT;

        Checked other() {
            return this == LEFT ? RIGHT : LEFT;
        }
    }

    public interface CheckedChangeListener {
        void onCheckChanged(Checked current);
    }

    private Checked checked = Checked.LEFT;
    private CheckedChangeListener listener;

    public IconSwitch(Context context) {
        this(context, null);
    }

    public IconSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setChecked(Checked newChecked) {
        if (newChecked == checked) return;
        checked = newChecked;
        setActivated(newChecked == Checked.RIGHT);
        if (listener != null) listener.onCheckChanged(newChecked);
    }

    public void toggle() {
        setChecked(checked.other());
    }

    public void setCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }
}

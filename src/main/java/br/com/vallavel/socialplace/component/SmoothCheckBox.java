/*
 * A custom checkable view whose drawing depends on one value, progress, running from 0 to 1.
 * setChecked either jumps progress to its end value or animates it there with a ValueAnimator.
 * onDraw grows a coloured disc and fades in a tick according to that value. A click calls toggle,
 * which takes the animated path and so also notifies the listener.
 */
package br.com.vallavel.socialplace.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import br.com.vallavel.socialplace.R;

/**
 * Round check box: a grey ring when unchecked, a filled circle with a white tick when checked.
 * A tap toggles it with animation and notifies the listener.
 */
public class SmoothCheckBox extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    private static final int DURATION = 200;
    private static final int SIZE_DP = 22;

    /**
     * Shared by every drawing step. onDraw resets its style and colour on each pass because the
     * tick step leaves it as a stroke with reduced alpha.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private final int checkedColor;
    private boolean checked;
    // 0 = unchecked drawing, 1 = checked drawing
    private float progress;
    private ValueAnimator animator;
    private OnCheckedChangeListener listener;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        checkedColor = ContextCompat.getColor(context, R.color.blue_default);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked, true);
    }

    /**
     * Sets the state at once, without notifying the listener.
     */
    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    /**
     * With animate, the change is animated and the listener is notified if the state changed;
     * without it the state is set at once and silently (as when a row is bound).
     */
    public void setChecked(boolean checked, boolean animate) {
        boolean changed = this.checked != checked;
        this.checked = checked;
        // A running animation stops where it is and the new one starts from the current progress,
        // so reversing halfway animates back from that point.
        if (animator != null) animator.cancel();
        if (!animate) {
            progress = checked ? 1f : 0f;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(progress, checked ? 1f : 0f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        // The listener hears of the change when the animation starts, not when it ends.
        if (changed && listener != null) listener.onCheckedChanged(this, checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: at density 2.0 the preferred side is 44 px; resolveSize keeps that size unless
        // the spec is exact or caps it lower.
        int size = (int) (SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float r = Math.min(w, h) / 2f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;

        paint.setStyle(Paint.Style.FILL);
        // setColor also restores full alpha after the tick pass lowered it.
        paint.setColor(Color.rgb(0xBD, 0xBD, 0xBD));
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.WHITE);
        // The white disc at 0.88 r leaves a grey ring 0.12 r wide; with r = 22 px that ring is
        // about 2.6 px.
        canvas.drawCircle(cx, cy, r * 0.88f, paint);
        paint.setColor(checkedColor);
        // At progress 1 this disc reaches radius r and covers the ring as well.
        canvas.drawCircle(cx, cy, r * progress, paint);

        if (progress > 0) {
            tick.reset();
            tick.moveTo(cx - r * 0.45f, cy);
            tick.lineTo(cx - r * 0.12f, cy + r * 0.33f);
            tick.lineTo(cx + r * 0.45f, cy - r * 0.3f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r * 0.2f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(Color.WHITE);
            // The tick fades in with the disc, for example alpha 127 at progress 0.5.
            paint.setAlpha((int) (255 * progress));
            canvas.drawPath(tick, paint);
        }
    }
}

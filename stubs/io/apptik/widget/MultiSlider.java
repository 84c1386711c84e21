// Stand-in for io.apptik.widget.MultiSlider (1.3 API: onValueChanged with fromUser), a slider
// with several thumbs. Values run from 0 to max; a thumb's value is kept within 0 and its own
// max. It draws a track line and the thumbs (their drawables, or solid circles without one).
// A touch moves the nearest visible thumb; values set from code report fromUser false.
// The number of thumbs comes from a "thumbNumber" layout attribute, 3 without one.
package io.apptik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MultiSlider extends View {

    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value, boolean fromUser);

        void onStartTrackingTouch(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);

        void onStopTrackingTouch(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    public class Thumb {
        private int value;
        private int max;
        private Drawable drawable;
        private boolean invisible;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            setValue(value, false);
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
            if (value > max) {
                setValue(max);
            }
            invalidate();
        }

        public void setThumb(Drawable drawable) {
            this.drawable = drawable;
            requestLayout();
            invalidate();
        }

        public void setInvisibleThumb(boolean invisible) {
            this.invisible = invisible;
            invalidate();
        }

        private void setValue(int value, boolean fromUser) {
            value = Math.max(0, Math.min(value, max));
            if (value == this.value) {
                return;
            }
            this.value = value;
            invalidate();
            if (listener != null) {
                listener.onValueChanged(MultiSlider.this, this, thumbs.indexOf(this), value, fromUser);
            }
        }
    }

    private final List<Thumb> thumbs = new ArrayList<Thumb>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int defaultThumbSize;
    private int max = 100;
    private OnThumbValueChangeListener listener;
    private Thumb tracked;

    public MultiSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultThumbSize = (int) (24 * context.getResources().getDisplayMetrics().density);
        int count = 3;
        // Only thumbNumber is read from the layout, matched by its bare attribute name. In this
        // stub the library's other layout attributes, such as its maximum, are ignored, so the
        // maximum stays 100 until setMax is called.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("thumbNumber".equals(attrs.getAttributeName(i))) {
                count = attrs.getAttributeIntValue(i, count);
            }
        }
        // The thumbs start at 0, the last one at the maximum.
        for (int i = 0; i < count; i++) {
            Thumb thumb = new Thumb();
            thumb.max = max;
            thumb.value = (i == count - 1) ? max : 0;
            thumbs.add(thumb);
        }
    }

    public Thumb getThumb(int index) {
        return thumbs.get(index);
    }

    /** Sets the slider's maximum and each thumb's. */
    public void setMax(int max) {
        this.max = max;
        for (Thumb thumb : thumbs) {
            thumb.setMax(max);
        }
        invalidate();
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        this.listener = listener;
    }

    /** Thumbs are drawn in one row either way. */
    public void setDrawThumbsApart(boolean drawThumbsApart) {
    }

    private int thumbWidth(Thumb thumb) {
        return (thumb.drawable != null && thumb.drawable.getIntrinsicWidth() > 0) ? thumb.drawable.getIntrinsicWidth() : defaultThumbSize;
    }

    private int thumbHeight(Thumb thumb) {
        return (thumb.drawable != null && thumb.drawable.getIntrinsicHeight() > 0) ? thumb.drawable.getIntrinsicHeight() : defaultThumbSize;
    }

    private int maxThumbWidth() {
        int w = defaultThumbSize;
        for (Thumb thumb : thumbs) {
            w = Math.max(w, thumbWidth(thumb));
        }
        return w;
    }

    private float trackLeft() {
        return getPaddingLeft() + maxThumbWidth() / 2f;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - maxThumbWidth() / 2f;
    }

    private float xOf(int value) {
        return trackLeft() + (max > 0 ? (trackRight() - trackLeft()) * value / max : 0);
    }

    private int valueAt(float x) {
        float width = trackRight() - trackLeft();
        if (width <= 0) {
            return 0;
        }
        return Math.round((x - trackLeft()) / width * max);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = defaultThumbSize;
        for (Thumb thumb : thumbs) {
            height = Math.max(height, thumbHeight(thumb));
        }
        height += getPaddingTop() + getPaddingBottom();
        int width = Math.max(getSuggestedMinimumWidth(), maxThumbWidth() * 4 + getPaddingLeft() + getPaddingRight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float density = getResources().getDisplayMetrics().density;

        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.GRAY);
        canvas.drawLine(trackLeft(), cy, trackRight(), cy, paint);
        if (thumbs.size() > 1) {
            // The range between the first and the last thumb.
            paint.setStrokeWidth(4 * density);
            paint.setColor(isEnabled() ? Color.rgb(0x33, 0xb5, 0xe5) : Color.LTGRAY);
            canvas.drawLine(xOf(thumbs.get(0).value), cy, xOf(thumbs.get(thumbs.size() - 1).value), cy, paint);
        }

        paint.setColor(Color.rgb(0x00, 0x99, 0xcc));
        for (Thumb thumb : thumbs) {
            if (thumb.invisible) {
                continue;
            }
            float x = xOf(thumb.value);
            if (thumb.drawable != null) {
                int w = thumbWidth(thumb);
                int h = thumbHeight(thumb);
                thumb.drawable.setBounds((int) (x - w / 2f), (int) (cy - h / 2f), (int) (x - w / 2f) + w, (int) (cy - h / 2f) + h);
                thumb.drawable.draw(canvas);
            } else {
                canvas.drawCircle(x, cy, defaultThumbSize / 2f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracked = nearestThumb(event.getX());
                if (tracked == null) {
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, tracked, thumbs.indexOf(tracked), tracked.value);
                }
                tracked.setValue(valueAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracked != null) {
                    tracked.setValue(valueAt(event.getX()), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracked != null) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        tracked.setValue(valueAt(event.getX()), true);
                    }
                    Thumb thumb = tracked;
                    tracked = null;
                    setPressed(false);
                    if (listener != null) {
                        listener.onStopTrackingTouch(this, thumb, thumbs.indexOf(thumb), thumb.value);
                    }
                }
                return true;
        }
        return true;
    }

    /**
     * The visible thumb closest to x. Of thumbs on the same spot, a touch right of them takes
     * the last one and a touch left of them the first one.
     */
    private Thumb nearestThumb(float x) {
        Thumb nearest = null;
        float best = Float.MAX_VALUE;
        for (Thumb thumb : thumbs) {
            if (thumb.invisible) {
                continue;
            }
            float tx = xOf(thumb.value);
            float d = Math.abs(x - tx);
            if (d < best || (d == best && x >= tx)) {
                best = d;
                nearest = thumb;
            }
        }
        return nearest;
    }
}

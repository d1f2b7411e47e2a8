/*
 * Every touch goes to a ScaleGestureDetector first. During a pinch the view applies its own matrix
 * and tracks the running scale in the scale field. Single-finger events fall through to
 * ImageView's normal handling.
 */
package com.syrotra.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The zoom view's image: a pinch scales it between 1x and 4x around the fingers; a single tap
 * still reaches the click listener.
 */
public class TouchImageView extends ImageView {

    private final ScaleGestureDetector scaleDetector;
    private final Matrix zoom = new Matrix();
    private float scale = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new total is clamped to 1..4 and divided by the current scale to get the
                // step to apply. Example: at scale 3, a gesture factor of 2 gives min(4, 6) = 4,
                // and 4 / 3 ≈ 1.33, so scale ends at exactly 4.
                float factor = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                // On the first pinch the fitted matrix now on screen is copied before switching to
                // MATRIX, so the zoom starts from what is shown and not from an identity matrix.
                if (getScaleType() != ScaleType.MATRIX) {
                    zoom.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(zoom);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Multi-touch events are used up here and never reach click handling; only plain
        // single-finger touches do.
        if (scaleDetector.isInProgress() || event.getPointerCount() > 1)
            return true;
        return super.onTouchEvent(event);
    }
}

// Stand-in for Lottie's animation view (a renderer): a plain ImageView that keeps whether its
// animation plays and its scale, and draws no animation.
package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {
    private boolean animating;

    public LottieAnimationView(Context context) {
        super(context);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isAnimating() {
        return animating;
    }

    public void playAnimation() {
        animating = true;
    }

    public void resumeAnimation() {
        animating = true;
    }

    public void pauseAnimation() {
        animating = false;
    }

    /**
     * Scales the view, where Lottie scales the drawable.
     */
    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}

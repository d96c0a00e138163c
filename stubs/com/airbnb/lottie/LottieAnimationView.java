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

    /** Is the animation playing. */
    public boolean b() {
        return animating;
    }

    /** Plays the animation. */
    public void c() {
        animating = true;
    }

    /** Resumes the animation. */
    public void d() {
        animating = true;
    }

    /** Pauses the animation. */
    public void e() {
        animating = false;
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}

/*
 * Fades a bubble image and tells the bubble when the fade ends. After setBubble, play shows the
 * drawable named by img, runs a linear alpha animation from startAlpha to endAlpha over duration
 * milliseconds, and calls bubble.onDieFinish when it finishes. The defaults fade from fully opaque
 * to transparent in 500 ms.
 */
package com.galtetix.talkingtom.milk.bubble.anim;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.galtetix.talkingtom.R;
import com.galtetix.talkingtom.milk.bubble.Bubble;

public class AlphaAnim {
    private String img;
    private float startAlpha = 1.0f;
    private float endAlpha = 0f;
    private int duration = 500;
    private Bubble bubble;

    public AlphaAnim() {
    }

    /**
     * Copies image name, alpha range and duration but not the bubble, so setBubble must be called
     * on the copy before it plays.
     */
    public AlphaAnim(AlphaAnim alphaAnim) {
        this.img = alphaAnim.img;
        this.startAlpha = alphaAnim.startAlpha;
        this.endAlpha = alphaAnim.endAlpha;
        this.duration = alphaAnim.duration;
    }

    public void play(final ImageView view) {
        try {
            AlphaAnimation alphaAnimation = new AlphaAnimation(startAlpha, endAlpha);
            alphaAnimation.setDuration(duration);
            alphaAnimation.setInterpolator(new LinearInterpolator());
            // The drawable is found by reflection on the R.drawable field named img; if there is
            // no such field, the exception is caught below, no animation starts and onDieFinish is
            // never reached.
            view.setImageResource(R.drawable.class.getField(img).getInt(null));
            view.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bubble.onDieFinish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getStartAlpha() {
        return startAlpha;
    }

    public float getEndAlpha() {
        return endAlpha;
    }

    public void setBubble(Bubble bubble) {
        this.bubble = bubble;
    }
}

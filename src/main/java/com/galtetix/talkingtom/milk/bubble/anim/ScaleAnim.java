/*
 * Grows a bubble from a small size to its full size in timed steps on the BubbleManager handler.
 * Each play call sets the bubble image and square size. It then calls onGrowFinish if scale has
 * reached end, or otherwise schedules itself again after interval milliseconds. Between calls it
 * raises scale by incre. setBubble must be called before play.
 */
package com.galtetix.talkingtom.milk.bubble.anim;

import android.view.View;

import com.galtetix.talkingtom.R;
import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.milk.bubble.Bubble;
import com.galtetix.talkingtom.milk.bubble.BubbleManager;

public class ScaleAnim {
    private int count = 0;
    private float start = 0.1f;
    private float end = 0.8f;
    private float incre = 0.07f;
    private int interval = 10;//每次动画间隔时间，毫秒
    private int originalWidth;
    private int originalHeight;
    private String img;
    private Bubble bubble;
    private float scale;
    private static final int BASE = 135;

    public ScaleAnim() {
        // The full side is 135 scaled by screen width over the config base width. A 1080-wide
        // screen with base 720 gives 202 pixels, and the same value is used for the height.
        originalWidth = (int) (MyContext.getInstance().getScreenWidth() * 1.0 / MyContext.getInstance().getConfig().getBaseWidth() * BASE);
        originalHeight = originalWidth;
        scale = start;
    }

    /**
     * The copy carries the current scale but not the bubble, so setBubble is needed before it
     * plays.
     */
    public ScaleAnim(ScaleAnim anim) {
        this.img = anim.img;
        this.start = anim.start;
        this.end = anim.end;
        this.incre = anim.incre;
        this.interval = anim.interval;
        this.originalWidth = anim.originalWidth;
        this.originalHeight = anim.originalHeight;
        this.scale = anim.scale;
    }

    public void play(final View view) {
        try {
            bubble.setBubbleImg(R.drawable.class.getField(img).getInt(null));
            // Width and height both come from originalHeight, which equals originalWidth, so the
            // bubble stays square.
            bubble.setWidth((int) (originalHeight * scale));
            bubble.setHeight((int) (originalHeight * scale));
            if (scale == end) {
                bubble.onGrowFinish();
            } else {
                BubbleManager.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        count++;
                        play(view);
                    }
                }, interval);
            }
            // The clamp sets scale to exactly end on the last step, which the equality test above
            // depends on. Starting at 0.1 and adding 0.07, it reaches 0.8 after roughly ten steps
            // despite float rounding. Once there, a further play call finishes at once.
            scale += incre;
            if (scale > end) {
                scale = end;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getIncre() {
        return incre;
    }

    public int getInterval() {
        return interval;
    }

    public float getStart() {
        return start;
    }

    public float getEnd() {
        return end;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public void setBubble(Bubble bubble) {
        this.bubble = bubble;
    }

    public String getImg() {
        return img;
    }
}

/*
 * Plays a list of frames on a bubble, each item showing one image for its duration in
 * milliseconds. play(list) starts at the first item. Each step sets the bubble image and posts the
 * next step on the BubbleManager handler. After the last item's delay the bubble receives
 * onImgAnimItemsPlayFinish with the list.
 */
package com.galtetix.talkingtom.milk.bubble.anim;

import com.galtetix.talkingtom.R;
import com.galtetix.talkingtom.milk.bubble.Bubble;
import com.galtetix.talkingtom.milk.bubble.BubbleManager;

import java.util.List;

public class ImgAnimItem {
    private String img;
    private int duration;
    private Bubble bubble;

    public ImgAnimItem() {
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public ImgAnimItem(ImgAnimItem item) {
        this.img = item.img;
        this.duration = item.duration;
    }

    public static void play(final List<ImgAnimItem> items) {
        // A null or empty list does nothing and never sends the finish callback.
        if (items != null && !items.isEmpty()) {
            final ImgAnimItem item = items.get(0);
            play(item, items);
        }
    }

    /**
     * With durations 100, 200 and 100, the images switch at 0, 100 and 300 ms, and the finish
     * callback comes at 400 ms.
     */
    public static void play(final ImgAnimItem item, final List<ImgAnimItem> items) {
        try {
            item.bubble.setBubbleImg(R.drawable.class.getField(item.img).getInt(null));
            BubbleManager.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The next position comes from indexOf, which returns the first matching
                    // entry, so each item instance is expected to appear only once in the list.
                    int index = items.indexOf(item) + 1;
                    if (index == items.size()) {
                        item.bubble.onImgAnimItemsPlayFinish(items);
                    } else {
                        play(items.get(index), items);
                    }
                }
            }, item.duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBubble(Bubble bubble) {
        this.bubble = bubble;
    }

    public String getImg() {
        return img;
    }

    public int getDuration() {
        return duration;
    }
}

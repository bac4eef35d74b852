/*
 * Moves a bubble in a straight line at a random slant and bounces it off the edges of the
 * rectangles it may occupy. The constructor fixes a per-tick step vector, and play runs the first
 * tick immediately. Each tick moves the bubble, reflects the direction when the new box leaves its
 * allowed area, and reposts itself every interval milliseconds until stop. setBubble must come
 * before play.
 */
package com.galtetix.talkingtom.milk.bubble.anim;

import android.view.View;

import com.galtetix.talkingtom.milk.bubble.Bubble;
import com.galtetix.talkingtom.milk.bubble.BubbleManager;

import java.util.List;
import java.util.Random;

public class TranslateAnim {

    /**
     * A rectangle given by left, top, right and bottom. isInDimension treats points on its edges
     * as inside.
     */
    public static class Dimension {
        public int viewId;
        public int l;
        public int t;
        public int r;
        public int b;
    }

    private double xMove;
    private double yMove;
    private View view;
    private long interval;
    private Runnable runnable;
    private Bubble bubble;

    public TranslateAnim(View v, int step, int interval) {
        this.view = v;
        this.interval = interval;
        Random random = new Random();
        double angle;
        // Multiples of 90 degrees are redrawn so that xMove and yMove are both nonzero and the
        // path is never purely horizontal or vertical.
        do {
            angle = random.nextInt(360);
        } while (angle % 90 == 0);
        angle = Math.toRadians(angle);
        // For a step of 10 at 30 degrees, xMove is about 8.66 and yMove is 5.0.
        xMove = step * Math.cos(angle);
        yMove = step * Math.sin(angle);
        runnable = new Runnable() {
            @Override
            public void run() {
                int x0 = bubble.getX();
                int y0 = bubble.getY();
                // The cast truncates, so x0 = 100 with xMove 8.66 gives 108. The fraction is not
                // carried over to the next tick.
                int x1 = (int) (x0 + xMove);
                int y1 = (int) (y0 + yMove);
                int x2 = x1 + view.getWidth();
                int y2 = y1 + view.getHeight();
                List<Dimension> dimensions = bubble.getMoveDimensions();
                boolean in = false;

                // The move is accepted as is when the top-left and bottom-right corners both lie
                // inside the same rectangle.
                for (Dimension dimension : dimensions) {
                    if (isInDimension(x1, y1, dimension) && isInDimension(x2, y2, dimension)) {
                        in = true;
                        break;
                    }
                }
                if (!in) {
                    boolean find = false;
                    for (Dimension dimension : dimensions) {
                        // Top corners outside and bottom corners inside means the box crossed the
                        // top edge, so the vertical direction flips. The mirrored y1 - 2 * yMove
                        // is about one step back from y0. The first rectangle and pattern whose
                        // mirrored box fits wins.
                        if (!isInDimension(x1, y1, dimension) && !isInDimension(x2, y1, dimension) && isInDimension(x1, y2, dimension) && isInDimension(x2, y2, dimension)) {
                            int mirrorX1 = x1;
                            int mirrorY1 = (int) (y1 - 2 * yMove);
                            int mirrorX2 = mirrorX1 + view.getWidth();
                            int mirrorY2 = mirrorY1 + view.getHeight();
                            if (isInDimension(mirrorX1, mirrorY1, dimension) && isInDimension(mirrorX2, mirrorY2, dimension)) {
                                x1 = mirrorX1;
                                y1 = mirrorY1;
                                yMove = -yMove;
                                find = true;
                                break;
                            }
                        }
                        // Left corners inside and right corners outside means the right edge was
                        // crossed, so the horizontal direction flips.
                        if (isInDimension(x1, y1, dimension) && !isInDimension(x2, y1, dimension) && isInDimension(x1, y2, dimension) && !isInDimension(x2, y2, dimension)) {
                            int mirrorX1 = (int) (x1 - 2 * xMove);
                            int mirrorY1 = y1;
                            int mirrorX2 = mirrorX1 + view.getWidth();
                            int mirrorY2 = mirrorY1 + view.getHeight();
                            if (isInDimension(mirrorX1, mirrorY1, dimension) && isInDimension(mirrorX2, mirrorY2, dimension)) {
                                x1 = mirrorX1;
                                y1 = mirrorY1;
                                xMove = -xMove;
                                find = true;
                                break;
                            }
                        }
                        // Top corners inside and bottom corners outside means the bottom edge was
                        // crossed, so the vertical direction flips.
                        if (isInDimension(x1, y1, dimension) && isInDimension(x2, y1, dimension) && !isInDimension(x1, y2, dimension) && !isInDimension(x2, y2, dimension)) {
                            int mirrorX1 = x1;
                            int mirrorY1 = (int) (y1 - 2 * yMove);
                            int mirrorX2 = mirrorX1 + view.getWidth();
                            int mirrorY2 = mirrorY1 + view.getHeight();
                            if (isInDimension(mirrorX1, mirrorY1, dimension) && isInDimension(mirrorX2, mirrorY2, dimension)) {
                                x1 = mirrorX1;
                                y1 = mirrorY1;
                                yMove = -yMove;
                                find = true;
                                break;
                            }
                        }
                        // Right corners inside and left corners outside means the left edge was
                        // crossed, so the horizontal direction flips.
                        if (!isInDimension(x1, y1, dimension) && isInDimension(x2, y1, dimension) && !isInDimension(x1, y2, dimension) && isInDimension(x2, y2, dimension)) {
                            int mirrorX1 = (int) (x1 - 2 * xMove);
                            int mirrorY1 = y1;
                            int mirrorX2 = mirrorX1 + view.getWidth();
                            int mirrorY2 = mirrorY1 + view.getHeight();
                            if (isInDimension(mirrorX1, mirrorY1, dimension) && isInDimension(mirrorX2, mirrorY2, dimension)) {
                                x1 = mirrorX1;
                                y1 = mirrorY1;
                                xMove = -xMove;
                                find = true;
                                break;
                            }
                        }
                    }
                    // When no single-edge reflection fits, as at a corner, both directions reverse
                    // and the bubble steps back diagonally without any containment check.
                    if (!find) {
                        x1 = (int) (x1 - 2 * xMove);
                        y1 = (int) (y1 - 2 * yMove);
                        xMove = -xMove;
                        yMove = -yMove;
                    }
                }
                bubble.setX(x1);
                bubble.setY(y1);
                BubbleManager.getInstance().getHandler().postDelayed(runnable, TranslateAnim.this.interval);
            }
        };
    }

    private boolean isInDimension(int x, int y, Dimension dimension) {
        return !(x < dimension.l || x > dimension.r || y < dimension.t || y > dimension.b);
    }

    public void play() {
        // The first tick runs synchronously on the caller's thread, and later ticks run on the
        // handler.
        runnable.run();
    }

    public void stop() {
        // removeCallbacks drops all pending posts of this runnable, so one stop ends the loop even
        // if play ran more than once.
        BubbleManager.getInstance().getHandler().removeCallbacks(runnable);
    }

    public Bubble getBubble() {
        return bubble;
    }

    public void setBubble(Bubble bubble) {
        this.bubble = bubble;
    }

}

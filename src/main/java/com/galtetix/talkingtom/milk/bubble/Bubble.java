/*
 * Runs one on-screen bubble through its life: it grows, moves, becomes active, and then ends in
 * one of four ways. It can be dragged into a barrel, bombed, exploded, or die normally. setAnims
 * ties each animation back to this bubble, and their finish callbacks (onGrowFinish,
 * onImgAnimItemsPlayFinish) pass each stage to the BubbleManager singleton. The isLiving and
 * isActive flags guard most actions, so late calls after the active phase or after death do
 * nothing. setView and setAnims must be called before grow, move or allowUserMove, because those
 * use view and anims directly.
 */
package com.galtetix.talkingtom.milk.bubble;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.milk.bubble.BubbleConfig.BubbleBarrelMapping;
import com.galtetix.talkingtom.milk.bubble.anim.BubbleAnimation;
import com.galtetix.talkingtom.milk.bubble.anim.ImgAnimItem;
import com.galtetix.talkingtom.milk.bubble.anim.ScaleAnim;
import com.galtetix.talkingtom.milk.bubble.anim.TranslateAnim;
import com.galtetix.talkingtom.milk.bubble.anim.TranslateAnim.Dimension;

import java.util.ArrayList;
import java.util.List;

/**
 * 气泡
 */

public class Bubble {

	/**
	 * Compared with BubbleBarrelMapping.getBubbleId when a drag into a barrel is classified.
	 */
	private int img = -1;

	private boolean isBomb;

	private boolean isActive;
	/**
	 * isLiving is set by grow and cleared only in onDieFinish. isActive is set by active and by a
	 * touch-down, and cleared when the active phase ends, on bomb, on explode and on death.
	 */
	private boolean isLiving;

	private boolean isShowBomb;

	private boolean isBombing;
	/**
	 * Set when their animations start and never cleared here. die() checks them so a normal death
	 * animation never starts over a bomb or explosion.
	 */
	private boolean isExploding;

	private int x;
	private int y;

	private int width;
	private int height;

	private View view;

	private BubbleAnimation anims;

	private List<Dimension> moveDimensions;

	private List<BubbleBarrelMapping> bubbleBarrelMappings;

	public static final int PICK_RIGHT = 0;

	public static final int PICK_WRONG = 1;

	private static final int PICK_NONE = -1;

	/**
	 * Stays PICK_NONE until the first drag into a barrel, then holds PICK_RIGHT or PICK_WRONG. It
	 * is not reset afterwards.
	 */
	private int pickType = PICK_NONE;

	private List<Dimension> barrelDimensions;

	private Dimension pickDimension;

	/**
	 * Collects the barrels overlapped during a single move event. It is cleared once that pick is
	 * handled.
	 */
	private List<Dimension> pickDimensions = new ArrayList<Dimension>();

	public int getPickType() {
		return pickType;
	}

	public List<Dimension> getPickDimensions() {
		return pickDimensions;
	}

	public Dimension getPickDimension() {
		return pickDimension;
	}

	public List<Dimension> getBarrelDimensions() {
		return barrelDimensions;
	}

	public void setMoveDimensions(List<Dimension> moveDimensions) {
		this.moveDimensions = moveDimensions;
	}

	public void setBarrelDimensions(List<Dimension> barrelDimensions) {
		this.barrelDimensions = barrelDimensions;
	}

	public List<Dimension> getMoveDimensions() {
		return moveDimensions;
	}

	public void setBubbleBarrelMappings(List<BubbleBarrelMapping> bubbleBarrelMappings) {
		this.bubbleBarrelMappings = bubbleBarrelMappings;
	}

	public boolean isBomb() {
		return isBomb;
	}

	public void setBomb(boolean isBomb) {
		this.isBomb = isBomb;
	}

	/**
	 * Tracks the finger in raw screen coordinates. lastX/lastY belong to this listener and hold
	 * the previous event's position.
	 */
	public void allowUserMove() {
		view.setOnTouchListener(new OnTouchListener() {

			private float lastX, lastY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isLiving && isActive) {
					final float x = event.getRawX();
					final float y = event.getRawY();
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						lastX = x;
						lastY = y;
						// Posted to the manager's handler, so stopping the animation and
						// re-setting the flags run after this event returns, not during it.
						BubbleManager.getInstance().getHandler().post(new Runnable() {

							@Override
							public void run() {
								stopMove();
								isActive = true;
								isLiving = true;
							}
						});
						break;
					case MotionEvent.ACTION_MOVE:
						boolean isInBarrels = false;
						// Tests all four corners of the bubble using its position before this
						// event's delta is added. Example: x=10, y=10, width=20, height=20 gives a
						// corner at (30,10). A barrel with l=25, r=50, t=0, b=40 contains that
						// corner, so it counts.
						for (Dimension d : barrelDimensions) {
							if (isInDimension(Bubble.this.x, Bubble.this.y, d) || isInDimension(Bubble.this.x + width, Bubble.this.y, d)
									|| isInDimension(Bubble.this.x + width, Bubble.this.y + height, d)
									|| isInDimension(Bubble.this.x, Bubble.this.y + height, d)) {
								pickDimensions.add(d);
								isInBarrels = true;
							}
						}
						// Any overlap ends the drag. The result defaults to PICK_WRONG and becomes
						// PICK_RIGHT at the first mapping whose bubble id equals img and whose
						// barrel id equals an overlapped barrel's viewId.
						if (isInBarrels) {
							pickType = PICK_WRONG;
							for (BubbleBarrelMapping map : bubbleBarrelMappings) {
								for (Dimension d : pickDimensions) {
									if (map.getBubbleId() == img && map.getBarrelId() == d.viewId) {
										pickType = PICK_RIGHT;
										pickDimension = d;
										break;
									}
								}
								if (pickType == PICK_RIGHT) {
									break;
								}
							}
							// pick must run before onDieFinish because pick checks
							// isLiving/isActive. onDieFinish then clears both flags, so later move
							// events skip this whole handler.
							pick();
							onDieFinish();
							pickDimensions.clear();
						}
						break;
					// Releasing restarts the move animation. move() does nothing if the bubble has
					// already died.
					case MotionEvent.ACTION_UP:
						BubbleManager.getInstance().getHandler().post(new Runnable() {

							@Override
							public void run() {
								move();
							}
						});
						break;
					}
					// Applies to every action. On a touch-down lastX/lastY were just set, so the
					// delta there is zero.
					Bubble.this.x += x - lastX;
					Bubble.this.y += y - lastY;
					lastX = x;
					lastY = y;
				}
				// Consumes the event even when the bubble is not living or active.
				return true;
			}
		});
	}

	private void pick() {
		if (isLiving && isActive) {
			soundInBarrel();
			BubbleManager.getInstance().onPick(this);
		}
	}

	/**
	 * Bounds are inclusive, so a corner lying exactly on a barrel edge counts as inside.
	 */
	private boolean isInDimension(int x, int y, Dimension d) {
		return x >= d.l && x <= d.r && y >= d.t && y <= d.b;
	}

	public void disallowUserMove() {
		view.setOnTouchListener(null);
	}

	private void disallowUserClick() {
		view.setClickable(false);
		view.setOnClickListener(null);
	}

	public void setBubbleImg(int img) {
		this.img = img;
	}

	private String imgName;

	public String getImgName() {
		return imgName;
	}

	public void move() {
		if (isLiving) {
			anims.getMoveAnim().play();
		}
	}

	public void stopMove() {
		anims.getMoveAnim().stop();
	}

	public void grow() {
		isLiving = true;
		anims.getGrowAnim().play(view);
	}

	/**
	 * Reports to the manager only while living, so a grow that ends after death is ignored.
	 */
	public void onGrowFinish() {
		if (isLiving) {
			BubbleManager.getInstance().onGrowFinish(this);
		}
	}

	public void active() {
		if (isLiving) {
			isActive = true;
			ImgAnimItem.play(anims.getActiveAnim());
		}
	}

	/**
	 * When the active phase times out, touch and click handling are removed so the bubble can no
	 * longer be dragged into a barrel. The manager is then notified.
	 */
	private void onActiveFinish() {
		if (isLiving && isActive) {
			isActive = false;
			disallowUserMove();
			disallowUserClick();
			BubbleManager.getInstance().onActiveFinish(this);
		}
	}

	public static final int DIE_NORMAL = 0;
	public static final int DIE_EXPLODE = 1;
	public static final int DIE_BOMB_EXPLODE = 2;

	private int dieType = DIE_NORMAL;

	public int getDieType() {
		return dieType;
	}

	public void setDieType(int dieType) {
		this.dieType = dieType;
	}

	/**
	 * Returns true only if the bomb sequence started. The move animation is stopped so the bubble
	 * stays in place while the bomb frames play.
	 */
	public boolean bomb() {
		boolean result;
		if (isLiving && isActive) {
			isActive = false;
			isBombing = true;
			stopMove();
			soundBomb();
			ImgAnimItem.play(anims.getBombAnim());
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Creates one MediaPlayer per call and closes the asset descriptor once the data source is
	 * set. prepare() runs synchronously. On completion the player is released on a separate
	 * thread. Exceptions, such as a missing asset, are printed and swallowed, so a sound failure
	 * does not interrupt the bubble's lifecycle.
	 */
	private void sound(final String src) {
		try {
			final AssetFileDescriptor fd = MyContext.getInstance().getContext().getAssets()
					.openFd(src);
			final MediaPlayer mp = new MediaPlayer();
			mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			mp.prepare();
			mp.start();
			mp.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								mp.release();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void onBombFinish() {
		if (isLiving) {
			onDieFinish();
		}
	}

	/**
	 * Bombing and exploding bubbles end through their own finish callbacks, so no die animation is
	 * started for them.
	 */
	public void die() {
		if (isLiving && !isBombing && !isExploding) {
			ImgAnimItem.play(anims.getDieAnim());
		}
	}

	/**
	 * Has no guard, unlike the other finish handlers, so every call reports to the manager again.
	 */
	public void onDieFinish() {
		isActive = false;
		isLiving = false;
		BubbleManager.getInstance().onDieFinish(this);
	}

	public boolean explode() {
		boolean result;
		if (isLiving && isActive) {
			isActive = false;
			isExploding = true;
			soundExplode();
			ImgAnimItem.play(anims.getExplodeAnim());
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	private void onExplodeFinish() {
		if (isLiving) {
			onDieFinish();
		}
	}

	private void soundExplode() {
		// The config stores a base name, and ".wav" is appended here. For example, "pop" opens the
		// asset "pop.wav".
		sound(BubbleManager.getInstance().getConfig().getExplodeAudio() + ".wav");
	}

	private void soundBomb() {
		sound(BubbleManager.getInstance().getConfig().getBombAudio() + ".wav");
	}

	private void soundInBarrel() {
		sound(BubbleManager.getInstance().getConfig().getInBarrelAudio() + ".wav");
	}

	/**
	 * Matches by reference (==) against the lists held by anims, so the caller must pass the exact
	 * list instance. A list that matches none of them is ignored.
	 */
	public void onImgAnimItemsPlayFinish(List<ImgAnimItem> animItems) {
		if (animItems == anims.getActiveAnim()) {
			onActiveFinish();
		} else if (animItems == anims.getExplodeAnim()) {
			onExplodeFinish();
		} else if (animItems == anims.getBombAnim()) {
			onBombFinish();
		} else if (animItems == anims.getDieAnim()) {
			onDieFinish();
		}
	}

	public boolean isShowBomb() {
		return isShowBomb;
	}

	public void setShowBomb(boolean isShowBomb) {
		this.isShowBomb = isShowBomb;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
		// The tag lets code holding only the View get back to this bubble.
		view.setTag(this);
	}

	public BubbleAnimation getAnims() {
		return anims;
	}

	/**
	 * Points every animation and frame item at this bubble so their finish callbacks reach it.
	 * Each list returned by anims must be non-null.
	 */
	public void setAnims(BubbleAnimation anims) {
		this.anims = anims;
		TranslateAnim moveAnim = anims.getMoveAnim();
		moveAnim.setBubble(this);
		ScaleAnim growAnim = anims.getGrowAnim();
		growAnim.setBubble(this);
		List<ImgAnimItem> activeAnim = anims.getActiveAnim();
		for (ImgAnimItem active : activeAnim) {
			active.setBubble(this);
		}
		List<ImgAnimItem> bombAnim = anims.getBombAnim();
		for (ImgAnimItem bomb : bombAnim) {
			bomb.setBubble(this);
		}
		List<ImgAnimItem> dieAnim = anims.getDieAnim();
		for (ImgAnimItem die : dieAnim) {
			die.setBubble(this);
		}
		List<ImgAnimItem> explodeAnim = anims.getExplodeAnim();
		for (ImgAnimItem explode : explodeAnim) {
			explode.setBubble(this);
		}
	}

	public int getImg() {
		return img;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

}

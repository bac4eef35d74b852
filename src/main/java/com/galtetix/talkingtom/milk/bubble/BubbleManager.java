/*
 * Runs a pool of on-screen bubble views, using a lazily created singleton. init() loads the XML
 * config, scales the launch point to the screen and resolves resource names to ids. It also starts
 * a worker thread with its own Looper, where shoot() builds groups of bubbles and click handling
 * runs. The main-thread handler repaints every live bubble every 50 ms by copying its position,
 * size and image onto its view. Dying bubbles are removed on the main thread, which frees their
 * view for reuse and notifies the listener.
 */
package com.galtetix.talkingtom.milk.bubble;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galtetix.talkingtom.R;
import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.milk.bubble.anim.BubbleAnimation;
import com.galtetix.talkingtom.milk.bubble.anim.ImgAnimItem;
import com.galtetix.talkingtom.milk.bubble.anim.ScaleAnim;
import com.galtetix.talkingtom.milk.bubble.anim.TranslateAnim;
import com.galtetix.talkingtom.util.XmlToolW3CAndroid;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class BubbleManager {

	/**
	 * Built eagerly, so every caller shares one manager and its counters, flags and view pool.
	 */
	private static BubbleManager instance = new BubbleManager();
	/**
	 * Stays null until init() has loaded the XML, and start() and prepareBubbles read it without a
	 * check.
	 */
	private BubbleConfig config;
	// Added on the worker thread, removed and drawn on the main thread, so the list is thread-safe
	// and its iterators walk a snapshot.
	private List<Bubble> bubbles = new CopyOnWriteArrayList<Bubble>();
	/**
	 * Container made by start(), whose child count is the size of the view pool.
	 */
	private ViewGroup root;
	/**
	 * Assigned on the worker thread once it starts, so shoot(), enableWork() and disableWork()
	 * need it to be non-null by the time they run.
	 */
	private Handler handler;
	private boolean isAllowUserMove, isContainBomb;
	private int bubbleNonBombCount, bubbleExplodeCount, bubbleBombExplodeCount, bubblePickCount;
	private BubbleManagerListener listener;
	/**
	 * Set and cleared only by messages posted to the worker handler, so it is read and written on
	 * that one thread.
	 */
	private boolean isWorkable;
	private Runnable paintRunnable;

	/**
	 * Milliseconds between repaints on the main thread.
	 */
	private static final int UPDATE_INTERVAL = 50;
	/**
	 * Milliseconds between launches of consecutive bubbles in one group.
	 */
	private static final int BUBBLE_INTERVAL = 150;

	private BubbleManager() {
	}

	public static BubbleManager getInstance() {
		return instance;
	}

	public void init() {
		try {
			config = (BubbleConfig) XmlToolW3CAndroid.getInstance().toBean(
					MyContext.getInstance().getContext().getAssets()
							.open("configs/bubble_config.xml"),
					BubbleConfig.class, null);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// Scales the configured point from the base design size to the real screen, and the 1.0
		// forces floating-point arithmetic before the cast. For example, initX 100 with base width
		// 480 on a 720-wide screen gives 100*720/480 = 150.
		config.setInitX((int) (config.getInitX()
				* 1.0
				* MyContext.getInstance().getScreenWidth()
				/ MyContext.getInstance().getConfig().getBaseWidth()));
		config.setInitY((int) (config.getInitY()
				* 1.0
				* MyContext.getInstance().getScreenHeight()
				/ MyContext.getInstance().getConfig().getBaseHeight()));

		try {
			List<BubbleConfig.BubbleBarrelMapping> maps = config.getBubbleBarrelMappings();
			for (BubbleConfig.BubbleBarrelMapping map : maps) {
				// Turns the names written in the XML into resource ids by reflection; the first
				// name that has no field throws and stops resolving the rest of the mappings.
				map.setBubbleId(R.drawable.class.getField(map.getBubble()).getInt(null));
				map.setBarrelId(R.id.class.getField(map.getBarrel()).getInt(null));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives this thread a message queue; the Handler created after it is bound to that
				// queue, and loop() blocks to serve it for the life of the thread.
				Looper.prepare();

				handler = new Handler();

				Looper.loop();
			}
		}).start();

		paintRunnable = new Runnable() {
			@Override
			public void run() {
				updateBubbles();

				// Reposts itself, so painting repeats every UPDATE_INTERVAL until stop() removes
				// this callback.
				MyContext.getInstance().getHandler().postDelayed(paintRunnable, UPDATE_INTERVAL);
			}
		};
	}

	public void start(ViewGroup parent) {
		root = new FrameLayout(MyContext.getInstance().getContext());
		root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		// Pre-inflates one view per allowed on-screen bubble, so once every view is taken no more
		// bubbles can be shown.
		for (int i = 0; i < config.getMaxBubblesInSreen(); i++) {
			View view = LayoutInflater.from(MyContext.getInstance().getContext()).inflate(R.layout.bubble, null);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.TOP | Gravity.LEFT;
			root.addView(view, lp);
		}

		parent.addView(root);

		MyContext.getInstance().getHandler().post(paintRunnable);
	}

	public boolean isAllBubbleDie() {
		return bubbles.isEmpty();
	}

	public void stop() {
		if (root != null) {
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null)
				parent.removeView(root);
		}
		MyContext.getInstance().getHandler().removeCallbacks(paintRunnable);

		if (handler != null)
			handler.post(new Runnable() {
				@Override
				public void run() {
					// disableWork() only queues the flag change, so dieBubbles runs first within
					// this same message.
					disableWork();

					dieBubbles(bubbles);
				}
			});
	}

	private void updateBubbles() {
		int size = bubbles.size();
		for (int i = 0; i < size; i++) {
			Bubble bubble = bubbles.get(i);
			// An image of -1 marks a bubble with nothing to draw yet, so its view is left as it
			// was.
			if (bubble.getImg() != -1) {
				View view = bubble.getView();

				view.setVisibility(View.VISIBLE);

				if (bubble.isShowBomb())
					view.findViewById(R.id.bomb).setVisibility(View.VISIBLE);
				else
					view.findViewById(R.id.bomb).setVisibility(View.INVISIBLE);

				view.findViewById(R.id.bubble).setBackgroundResource(bubble.getImg());

				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
				lp.width = bubble.getWidth();
				lp.height = bubble.getHeight();
				// Position is applied through margins, which the TOP|LEFT gravity set in start()
				// makes count from the container's top-left corner.
				lp.leftMargin = bubble.getX();
				lp.topMargin = bubble.getY();

				view.setLayoutParams(lp);
			}
		}
	}

	public void shoot(final int groupSize, final List<TranslateAnim.Dimension> moveDimensions, final List<TranslateAnim.Dimension> barrelDimensions, final int increActiveTime) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The flag is checked again in each delayed launch so that disableWork() also
				// cancels launches that are already queued.
				if (isWorkable) {
					final List<Bubble> groupBubbles = prepareBubbles(groupSize, moveDimensions, barrelDimensions, increActiveTime);

					for (int i = 0; i < groupBubbles.size(); i++) {
						final Bubble bubble = groupBubbles.get(i);

						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (isWorkable) {
									bubbles.add(bubble);
									bubble.grow();
								}
							}
						}, i * BUBBLE_INTERVAL);
					}
				}
			}
		});
	}

	/**
	 * Builds up to size bubbles, stopping early when the pool has no free view or when any step
	 * throws, in which case the bubbles built so far are returned.
	 */
	private List<Bubble> prepareBubbles(int size, List<TranslateAnim.Dimension> moveDimensions, List<TranslateAnim.Dimension> barrelDimensions, int increActiveTime) {
		List<Bubble> groupBubbles = new ArrayList<Bubble>();

		try {
			Random random = new Random();

			for (int i = 0; i < size; i++) {
				Bubble bubble = new Bubble();

				bubble.setMoveDimensions(moveDimensions);
				bubble.setBarrelDimensions(barrelDimensions);
				bubble.setBubbleBarrelMappings(config.getBubbleBarrelMappings());

				// Gives at most one bomb per group. Since the group is empty on the first pass,
				// the first bubble becomes the bomb.
				if (isContainBomb) {
					boolean isAlreadyHasBomb = false;
					for (Bubble b : groupBubbles)
						if (b.isBomb()) {
							isAlreadyHasBomb = true;
							break;
						}

					if (!isAlreadyHasBomb) {
						bubble.setBomb(true);
						bubble.setShowBomb(true);
					}
				}
				// Uses the view after the bomb decision, so a bomb chosen for a bubble with no
				// free view is simply dropped with it.
				final View view = allocateBubbleView();
				if (view == null)
					break;
				if (!bubble.isBomb())
					bubbleNonBombCount++;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the bubble back from the view's tag and handles the click on the
						// worker thread, where the other bubble state changes happen.
						final Bubble bubble = (Bubble) v.getTag();
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (bubble != null) {
									if (bubble.isBomb()) {
										if (bubble.bomb()) {
											bubble.setDieType(Bubble.DIE_BOMB_EXPLODE);
											// Removing the listener stops a later click from
											// counting the same bubble again.
											bubble.getView().setOnClickListener(null);
											bubble.setShowBomb(false);

											bubbleBombExplodeCount++;
										}
									} else {
										if (bubble.explode()) {
											bubble.setDieType(Bubble.DIE_EXPLODE);
											bubble.getView().setOnClickListener(null);

											bubbleExplodeCount++;
										}
									}
								}
							}
						});
					}
				});
				bubble.setView(view);
				groupBubbles.add(bubble);

				bubble.setX(config.getInitX());
				bubble.setY(config.getInitY());

				BubbleAnimation referAnim;
				// With user moves on, only animations whose grow image has a bubble-barrel mapping
				// are used; if none match, nextInt(0) throws and the group ends here.
				if (isAllowUserMove) {
					List<BubbleAnimation> anims = config.getBubbleAnimations();
					List<BubbleConfig.BubbleBarrelMapping> maps = config.getBubbleBarrelMappings();

					List<BubbleAnimation> refAnims = new ArrayList<BubbleAnimation>();
					for (BubbleAnimation anim : anims) {
						String img = anim.getGrowAnim().getImg();
						for (BubbleConfig.BubbleBarrelMapping map : maps)
							if (map.getBubble().equals(img)) {
								refAnims.add(anim);
								break;
							}
					}

					referAnim = refAnims.get(random.nextInt(refAnims.size()));
				} else {
					referAnim = config.getBubbleAnimations().get(random.nextInt(config.getBubbleAnimations().size()));
				}

				TranslateAnim moveAnim = new TranslateAnim(view, config.getMoveStep(), config.getMoveInterval());

				if (isAllowUserMove) {
					bubble.allowUserMove();
				}

				ScaleAnim growAnim = new ScaleAnim(referAnim.getGrowAnim());

				List<ImgAnimItem> referItems = referAnim.getActiveAnim();
				List<ImgAnimItem> activeAnim = new ArrayList<ImgAnimItem>();
				for (ImgAnimItem referItem : referItems) {
					// Each bubble gets new item objects, so setting a duration here leaves the
					// config's own items untouched.
					ImgAnimItem item = new ImgAnimItem(referItem);
					// A value of -1 leaves durations as they are; otherwise, for example, an item
					// of 1000 plus 500 lasts 1500.
					if (increActiveTime != -1)
						item.setDuration(item.getDuration() + increActiveTime);
					activeAnim.add(item);
				}

				referItems = referAnim.getBombAnim();
				List<ImgAnimItem> bombAnim = new ArrayList<ImgAnimItem>();
				for (ImgAnimItem referItem : referItems) {
					ImgAnimItem item = new ImgAnimItem(referItem);
					bombAnim.add(item);
				}

				referItems = referAnim.getDieAnim();
				List<ImgAnimItem> dieAnim = new ArrayList<ImgAnimItem>();
				for (ImgAnimItem referItem : referItems) {
					ImgAnimItem item = new ImgAnimItem(referItem);
					dieAnim.add(item);
				}
				
				referItems = referAnim.getExplodeAnim();
				List<ImgAnimItem> explodeAnim = new ArrayList<ImgAnimItem>();
				for (ImgAnimItem referItem : referItems) {
					ImgAnimItem item = new ImgAnimItem(referItem);
					explodeAnim.add(item);
				}

				bubble.setAnims(new BubbleAnimation(moveAnim, growAnim, activeAnim, bombAnim, dieAnim, explodeAnim));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return groupBubbles;
	}

	/**
	 * A child with a null tag counts as free, and onDieFinish clears the tag to give a view back.
	 * Returns the first free child, or null when all are taken.
	 */
	private View allocateBubbleView() {
		int childCount = root.getChildCount();

		View view = null;
		for (int i = 0; i < childCount; i++) {
			view = root.getChildAt(i);
			if (view.getTag() == null)
				break;
			view = null;
		}

		return view;
	}

	public void dieAllBubbles() {
		dieBubbles(bubbles);
	}

	private void dieBubbles(List<Bubble> bubbles) {
		for (Bubble bubble : bubbles)
			bubble.die();
	}

	public void onGrowFinish(Bubble bubble) {
		bubble.move();
		bubble.active();
	}

	public void onActiveFinish(Bubble bubble) {
		bubble.die();
	}

	public void onPick(Bubble bubble) {
		// Only a right pick counts toward the pick total.
		if (bubble.getPickType() == Bubble.PICK_RIGHT)
			bubblePickCount++;
	}

	/**
	 * Stops movement and user moves at once, then does the list and view work on the main thread,
	 * the same thread that repaints, so a bubble is never drawn halfway through removal.
	 */
	public void onDieFinish(final Bubble bubble) {
		bubble.stopMove();
		bubble.disallowUserMove();

		MyContext.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				bubbles.remove(bubble);

				bubble.getView().setVisibility(View.INVISIBLE);
				// Clearing the tag returns the view to the pool that allocateBubbleView()
				// searches.
				bubble.getView().setTag(null);

				if (listener != null)
					listener.onBubbleDie(bubble);
			}
		});
	}

	/**
	 * Sets all four counters back to zero; none of them is reset anywhere else in this class.
	 */
	public void resetNumbers() {
		bubbleNonBombCount = 0;
		bubbleExplodeCount = 0;
		bubbleBombExplodeCount = 0;
		bubblePickCount = 0;
	}

	public int getBubbleBombExplodeCount() {
		return bubbleBombExplodeCount;
	}

	public void enableWork() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				isWorkable = true;
			}
		});
	}

	public void disableWork() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				isWorkable = false;
			}
		});
	}

	public void setListener(BubbleManagerListener listener) {
		this.listener = listener;
	}

	public void setAllowUserMove(boolean isAllowUserMove) {
		this.isAllowUserMove = isAllowUserMove;
	}

	public void setContainBomb(boolean isContainBomb) {
		this.isContainBomb = isContainBomb;
	}

	public Handler getHandler() {
		return handler;
	}

	public int getBubbleExplodeCount() {
		return bubbleExplodeCount;
	}

	public int getBubblePickCount() {
		return bubblePickCount;
	}

	public int getBubbleNonBombCount() {
		return bubbleNonBombCount;
	}

	public BubbleConfig getConfig() {
		return config;
	}

	public interface BubbleManagerListener {
		void onBubbleDie(Bubble bubble);
	}

}

/*
 * Runs the milk-bottle scene: settings are read from an XML asset, each of four bottle views is
 * tagged with a Milk, and a tap starts that milk's mini-game by playing the drink animation and
 * then calling burp. A BubbleManager listener, made fresh per tap, scores each bubble's death by
 * play type, and when bubbles run out or the player loses, reportGameResult plays a win or lose
 * animation before playStartup brings the bottles back. State is shared through the
 * AnimationManager, BubbleManager and MyContext singletons, and each stage installs its own
 * AnimationManager listener and clears it when its animation type ends. Background music is
 * prepared on a worker thread in onResume and released in onPause.
 */
package com.galtetix.talkingtom.milk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.galtetix.talkingtom.R;
import com.galtetix.talkingtom.WelcomeActivity;
import com.galtetix.talkingtom.animation.Animation;
import com.galtetix.talkingtom.animation.AnimationManager;
import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.log.Logger;
import com.galtetix.talkingtom.milk.bubble.Bubble;
import com.galtetix.talkingtom.milk.bubble.BubbleManager;
import com.galtetix.talkingtom.milk.bubble.anim.TranslateAnim;
import com.galtetix.talkingtom.util.OtherTool;
import com.galtetix.talkingtom.util.XmlToolW3CAndroid;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MilkActivity extends Activity implements Milk.MilkListener{
	
	/**
	 * Index i of this array is paired with milks.get(i), so the configured milk list is read by
	 * position for the four bottles.
	 */
	private static final int[] BOTTLE_IMGIDS={R.id.bottle1,R.id.bottle2,R.id.bottle3,R.id.bottle4};
	/**
	 * Barrels whose on-screen bounds become drop targets in game3 and whose running animations are
	 * cleared when a round ends.
	 */
	private int[] BARREL_VIEW_IDS={R.id.barrel1,R.id.barrel2,R.id.barrel3,R.id.barrel4};
	
	private List<Milk> milks;
	private Milk currentMilk;
	private MilkConfig config;
	
	/**
	 * True while the first-visit help overlay is up; it keeps onResume from calling toInit until
	 * the close button does so.
	 */
	private boolean isFirstEnter;
	
    /**
     * Created in onResume and released in onPause; the instance itself is the lock shared with the
     * thread that prepares it.
     */
    private MediaPlayer mp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 调用顺序，首先程序入口必须调用初始化函数
		if(MyContext.getInstance().getContext()!=null){
			MyContext.getInstance().setLayout(this, "milk");
		}else{
			finish();
			startActivity(new Intent(this,WelcomeActivity.class));
			return;
		}
		
		// 读取牛奶瓶的配置文件
		try {
			// The whole milk_config.xml asset is mapped onto a MilkConfig bean; an IOException is
			// only printed.
			config=(MilkConfig)XmlToolW3CAndroid.getInstance().toBean(MyContext.getInstance().getContext().getAssets().open("configs/milk_config.xml"),MilkConfig.class,null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		milks=config.getMilks();
		
		// 这些相同的属性通过配置文件统一设置
		for(Milk m:milks){
			// The after-burp animation is the same for every milk, so it comes from the top-level
			// config rather than from each milk.
			m.setAnimAfterBurp(config.getAnimAfterBurp());
		}
		
		// 奶瓶的点击事件
		View.OnClickListener bottleListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// 准备，重置气泡计数
				BubbleManager.getInstance().resetNumbers();

				// A new listener per tap means its wrongPoint and isGameLose start at zero for
				// every round.
				setBubbleManagerListener();
				
				Milk m=(Milk)v.getTag();
				// currentMilk is what the drink, bubble and result listeners read later, so it
				// must be set before any of them can fire.
				currentMilk=m;
				m.reset();
				m.setClick(m.getClick()+1);
				
				if(m.getPlayType().equals(Milk.TYPE_GAME1)){// 移动气泡，单点爆炸
					List<TranslateAnim.Dimension> moveDimensions=new ArrayList<TranslateAnim.Dimension>();
					
					// 屏幕大小
					int sw=MyContext.getInstance().getScreenWidth();
					int sh=MyContext.getInstance().getScreenHeight();
					
					// 桌面
					View view=findViewById(R.id.home);
					
					// 把桌面以上区域和两边一块块取出
					TranslateAnim.Dimension dimension=new TranslateAnim.Dimension();
					// Two move areas: the strip left of the home view down to the screen bottom,
					// and the full-width band below it. Example: on a 1080×1920 screen with home
					// at left 200 and bottom 600, the areas are (0,0,200,1920) and
					// (0,600,1080,1920).
					dimension.l=0;
					dimension.t=0;
					dimension.r=view.getLeft();
					dimension.b=sh;
					moveDimensions.add(dimension);
					
					dimension=new TranslateAnim.Dimension();
					dimension.l=0;
					dimension.t=view.getBottom();
					dimension.r=sw;
					dimension.b=sh;
					moveDimensions.add(dimension);
					
					currentMilk.setMoveDimensions(moveDimensions);
				}else if(m.getPlayType().equals(Milk.TYPE_GAME2)){// 移动气泡，多点点爆炸，爆炸三次失败
					List<TranslateAnim.Dimension> moveDimensions=new ArrayList<TranslateAnim.Dimension>();
					
					// 屏幕大小
					int sw=MyContext.getInstance().getScreenWidth();
					int sh=MyContext.getInstance().getScreenHeight();
					
					// 桌面
					View view=findViewById(R.id.home);
					
					// 把桌面以上区域和两边一块块取出
					TranslateAnim.Dimension dimension=new TranslateAnim.Dimension();
					// Same two areas as game1, built from the same screen size and home bounds.
					dimension.l=0;
					dimension.t=0;
					dimension.r=view.getLeft();
					dimension.b=sh;
					moveDimensions.add(dimension);
					
					dimension=new TranslateAnim.Dimension();
					dimension.l=0;
					dimension.t=view.getBottom();
					dimension.r=sw;
					dimension.b=sh;
					moveDimensions.add(dimension);
					
					currentMilk.setMoveDimensions(moveDimensions);
				}else if(m.getPlayType().equals(Milk.TYPE_GAME3)){// 移动桶，引导点爆炸
					
					// 桌面可见
					View view=findViewById(R.id.home);
					view.setVisibility(View.VISIBLE);
					
					List<TranslateAnim.Dimension> moveDimensions=new ArrayList<TranslateAnim.Dimension>();
					
					// 屏幕大小
					int sw=MyContext.getInstance().getScreenWidth();
					
					// 桌面
					view=findViewById(R.id.home);
					
					// 桶
					View target=findViewById(R.id.barrel1);
					
					// 把桌面以上区域和两边一块块取出
					TranslateAnim.Dimension dimension=new TranslateAnim.Dimension();
					// The same two areas, cut off at the top of the first barrel so moving bubbles
					// stay above the barrels; with barrel1 top at 1500 they become (0,0,200,1500)
					// and (0,600,1080,1500).
					dimension.l=0;
					dimension.t=0;
					dimension.r=view.getLeft();
					dimension.b=target.getTop();
					moveDimensions.add(dimension);
					
					dimension=new TranslateAnim.Dimension();
					dimension.l=0;
					dimension.t=view.getBottom();
					dimension.r=sw;
					dimension.b=target.getTop();
					moveDimensions.add(dimension);
					
					currentMilk.setMoveDimensions(moveDimensions);
					
					// 加入桶的定义集
					List<TranslateAnim.Dimension> barrelDimensions=new ArrayList<TranslateAnim.Dimension>();
					
					// Each barrel's current bounds plus its view id form one target; the id is
					// what the listener later uses to animate the barrel a bubble was picked into.
					for(int i=0;i<BARREL_VIEW_IDS.length;i++){
						int barrelId=BARREL_VIEW_IDS[i];
						
						// 桶
						View barrelView=findViewById(barrelId);
						
						// 加进去
						TranslateAnim.Dimension barrelDimension=new TranslateAnim.Dimension();
						barrelDimension.l=barrelView.getLeft();
						barrelDimension.t=barrelView.getTop();
						barrelDimension.r=barrelView.getRight();
						barrelDimension.b=barrelView.getBottom();
						barrelDimension.viewId=BARREL_VIEW_IDS[i];
						barrelDimensions.add(barrelDimension);
					}
					
					currentMilk.setBarrelDimensions(barrelDimensions);
				}
				
				// Any play type except TYPE_NONE starts a game; TYPE_NONE only flashes the
				// coming-soon label and leaves the bottles clickable.
				if(!m.getPlayType().equals(Milk.TYPE_NONE)){
					// 开始游戏，记录
					Logger.getInstance().logEnterScene("milk_"+m.getPlayType());
					
					// 奶瓶禁止点击
					enableBottleClick(false);
					// 非焦点的奶瓶不可见
					visualizeBottle(v, false);
					
					// 游戏待建的字样看不见
					findViewById(R.id.comingSoon).setVisibility(View.INVISIBLE);
					
					// 表示点中了
					AnimationManager.getInstance().playAnimType(config.getAnimDrink());
					// Waits for the drink animation to finish, then shows the game-specific
					// overlay, detaches itself and starts the first burp of currentMilk.
					AnimationManager.getInstance().setListener(new AnimationManager.AnimationManagerListener() {
						@Override
						public void onPreAnimation(Animation anim) {
						}
						@Override
						public void onPostAnimation(Animation anim) {
							if(anim.getType().equals(config.getAnimDrink())){
								// 如果是陷阱
								if(currentMilk.getPlayType().equals(Milk.TYPE_GAME2)){
									// 陷阱的背景看得到
									findViewById(R.id.wrongBg).setVisibility(View.VISIBLE);
								}
								else if(currentMilk.getPlayType().equals(Milk.TYPE_GAME3)){
									// 桶组
									findViewById(R.id.barrelGroup).setVisibility(View.VISIBLE);
								}
								
								// 停止监听
								AnimationManager.getInstance().setListener(null);
								
								// 停掉喝奶的动画
								anim.stop();
								
								// 开始啤
								currentMilk.burp();
							}
						}
					});
				}else{
					findViewById(R.id.comingSoon).setVisibility(View.VISIBLE);
					
					// The label is hidden again after 5000 ms through the shared handler.
					MyContext.getInstance().getHandler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							findViewById(R.id.comingSoon).setVisibility(View.INVISIBLE);
						}
					}, 5000);
				}
			}
		};
		
		// 通过ID获取奶瓶，动态添加标签和点击事件
		for(int i=0;i<BOTTLE_IMGIDS.length;i++){
			View bottleView=findViewById(BOTTLE_IMGIDS[i]);
			bottleView.setTag(milks.get(i));
			bottleView.setOnClickListener(bottleListener);
		}
		
		// Tapping the home view leaves the scene entirely.
		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				leave();
			}
		});
		
		// 设置载入动画集的标签
		AnimationManager.getInstance().setCurrentTheme("milk");
		
		// 设置动画显示的目标视图
		MyContext.getInstance().setTargetView((ImageView)findViewById(R.id.coreImg));
		
		// 返回按钮
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toInit();
			}
		});
		
		// 第一次进入
		isFirstEnter=MyContext.getInstance().isFirstEnterMilk();
		// On the first visit the help overlay is shown; closing it drops the bitmap background,
		// clears isFirstEnter and runs the toInit that onResume skipped.
		if(isFirstEnter){
			findViewById(R.id.hintRoot).setVisibility(View.VISIBLE);
			findViewById(R.id.hintBg).setBackgroundDrawable(new BitmapDrawable(MyContext.getInstance().getContext().getResources(),OtherTool.getBitmap(MyContext.getInstance().getContext(), R.drawable.help_milk)));
			
			findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isFirstEnter=false;
					findViewById(R.id.hintBg).setBackgroundDrawable(null);
					findViewById(R.id.hintRoot).setVisibility(View.GONE);
					
					toInit();
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 跳跃到为移动做准备的函数
		MyContext.getInstance().gotoMove(new Runnable() {
			
			@Override
			public void run() {
				Logger.getInstance().logEnterScene("milk");
				
				// Background music is opened and prepared off the UI thread; it loops until
				// onPause releases it. The player is made here, so onPause always finds it, and it
				// is set up under its own lock, which onPause takes to release it.
				final MediaPlayer player = new MediaPlayer();
				mp = player;
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						synchronized (player) {
							try {
								// The background track is an asset named by the config's audioBg
								// value plus ".wav".
								AssetFileDescriptor afd = getAssets().openFd(config.getAudioBg()+".wav");
								player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
								afd.close();
								player.prepare();
								player.start();
								player.setLooping(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
				
				// 把原有的动画隐藏,重置各种属性
				if(!isFirstEnter){
					// While the help overlay is showing, setup waits for its close button instead.
					toInit();
				}
			}
		});
	}
	
	// 离开
	private void leave(){
		// Home clicks are disabled first so a second tap cannot start another leave; then
		// listeners are dropped, bubbles and every milk's burping stop before returning to the
		// main activity.
		findViewById(R.id.home).setClickable(false);
		AnimationManager.getInstance().setListener(null);
		BubbleManager.getInstance().setListener(null);
		BubbleManager.getInstance().stop();
		
		for(Milk m:milks){
			m.stopBurp();
		}
		
		MyContext.getInstance().backToMainActivity(this);
	}
	
	// 初始化的方法，在onResume/离开游戏时
	private void toInit(){
		// Puts the scene back in its bottle-choice state: overlays and game views hidden, bottles
		// hidden but clickable again, listeners dropped, bubbles and burps stopped; then the enter
		// animation plays, bottles slide in and the bubble manager starts again over the root
		// view.
		findViewById(R.id.barrelGroup).setVisibility(View.INVISIBLE);
		findViewById(R.id.home).setVisibility(View.VISIBLE);
		visualizeBottle(null, false);
		enableBottleClick(true);
		findViewById(R.id.comingSoon).setVisibility(View.INVISIBLE);
		findViewById(R.id.wrongBg).setVisibility(View.INVISIBLE);
		findViewById(R.id.wrong1).setVisibility(View.INVISIBLE);
		findViewById(R.id.wrong2).setVisibility(View.INVISIBLE);
		findViewById(R.id.wrong3).setVisibility(View.INVISIBLE);
		AnimationManager.getInstance().setListener(null);
		// 初始化气泡管理器，游戏结束
		BubbleManager.getInstance().setListener(null);
		BubbleManager.getInstance().stop();
		
		for(Milk m:milks){
			m.stopBurp();
		}
		
		playStartup(new Runnable() {
			
			@Override
			public void run() {
				BubbleManager.getInstance().start((ViewGroup)findViewById(R.id.root));
			}
		});
	}
	
	// 游戏中侦听气泡死亡
	private void setBubbleManagerListener(){
		// 气泡动画播放完毕回调函数
		BubbleManager.BubbleManagerListener listener=new BubbleManager.BubbleManagerListener() {
			
			// Per-round state; it lives in this listener instance, which is replaced on each
			// bottle tap.
			private boolean isGameLose;
			private float wrongPoint;
			
			@Override
			public void onBubbleDie(Bubble bubble) {
				// Game1 keeps no per-bubble score; only the moment the last bubble dies matters.
				if(currentMilk.getPlayType().equals(Milk.TYPE_GAME1)){// 移动气泡，单点爆炸
					// 如果所有气泡死亡，打一个嗝
					if(BubbleManager.getInstance().isAllBubbleDie()){
						burpMove();
					}
				}
				else if(currentMilk.getPlayType().equals(Milk.TYPE_GAME2)){// 移动气泡，多点点爆炸，爆炸三次失败
					int dieType=bubble.getDieType();
					if(dieType==Bubble.DIE_BOMB_EXPLODE){
						// In game2 a bomb's explosion costs one full point and a plain vanishing
						// of a non-bomb costs half; bombs that only vanish cost nothing. Example:
						// one bomb explosion plus four vanished non-bombs gives 1 + 4×0.5 = 3,
						// which loses the round.
						wrongPoint++;
					}else if(dieType==Bubble.DIE_NORMAL){// 只有单纯消失且非炸弹才会算
						if(!bubble.isBomb()){
							wrongPoint+=0.5f;
						}
					}
					
					// Each wrong mark appears once its threshold is reached; for example
					// wrongPoint 2.5 shows wrong1 and wrong2 but not wrong3.
					if(wrongPoint>=1){
						findViewById(R.id.wrong1).setVisibility(View.VISIBLE);
					}
					
					if(wrongPoint>=2){
						findViewById(R.id.wrong2).setVisibility(View.VISIBLE);
					}
					
					if(wrongPoint>=3){
						findViewById(R.id.wrong3).setVisibility(View.VISIBLE);
					}
					
					// At three points the round ends at once: the manager stops working, all
					// bubbles die, burping stops and isGameLose is set before reporting so the
					// percentage checks are skipped.
					if(wrongPoint>=3){
						
						BubbleManager.getInstance().disableWork();
						BubbleManager.getInstance().dieAllBubbles();
						currentMilk.stopBurp();
						isGameLose=true;
						reportGameResult();
					}else{
						if(BubbleManager.getInstance().isAllBubbleDie()){
							burpMove();
						}
					}
				}
				else if(currentMilk.getPlayType().equals(Milk.TYPE_GAME3)){// 移动桶，引导点爆炸
					// A right pick animates the barrel named by the pick dimension's view id; a
					// wrong pick vibrates once (a 50 ms pause, then 500 ms, with -1 meaning no
					// repeat).
					if(bubble.getPickType()==Bubble.PICK_RIGHT){
						// 动画动桶
						android.view.animation.Animation a=AnimationUtils.loadAnimation(MyContext.getInstance().getContext(), R.anim.anim_large_barrel);
						findViewById(bubble.getPickDimension().viewId).startAnimation(a);
					}else if(bubble.getPickType()==Bubble.PICK_WRONG){
						// 震动
						Vibrator vibrator=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
						long [] pattern = {50,500};
						vibrator.vibrate(pattern, -1);
					}
					
					// 任何一个消失都有可能是最后一个消失
					if(BubbleManager.getInstance().isAllBubbleDie()){
						burpMove();
					}
				}
			}
			
			// 气泡内的嗝
			private void burpMove(){
				// 如果没有嗝了，汇报成绩
				if(!currentMilk.burp()){
					reportGameResult();
				}
			}
			
			// 汇报成绩成败
			private void reportGameResult(){
				// The board goes back to its idle layout before the result animation plays.
				findViewById(R.id.barrelGroup).setVisibility(View.INVISIBLE);
				findViewById(R.id.home).setVisibility(View.VISIBLE);
				
				for(int barrelId:BARREL_VIEW_IDS){
					findViewById(barrelId).clearAnimation();
				}
				
				// 游戏结束
				Logger.getInstance().logLeaveScene("milk_"+currentMilk.getPlayType());
				
				// 游戏成功
				if(!isGameLose){
					// 砸破气泡大于80%
					if(currentMilk.getPlayType().equals(Milk.TYPE_GAME1)){// 移动气泡，单点爆炸
						// Game1 wins only if explosions reach 80% of non-bomb bubbles: with 10
						// non-bombs, 8 explosions win and 7 lose.
						isGameLose=BubbleManager.getInstance().getBubbleExplodeCount()<BubbleManager.getInstance().getBubbleNonBombCount()*0.8;
					}else if(currentMilk.getPlayType().equals(Milk.TYPE_GAME2)){// 移动气泡，多点点爆炸，爆炸三次失败
						
					}else if(currentMilk.getPlayType().equals(Milk.TYPE_GAME3)){// 移动桶，引导点爆炸
						// Game3 uses the same 80% rule, but counts picks instead of explosions.
						isGameLose=BubbleManager.getInstance().getBubblePickCount()<BubbleManager.getInstance().getBubbleNonBombCount()*0.8;
					}
				}
				
				// Game2 has no percentage rule, so it loses only through the three-point path
				// above; the flag is cleared right after choosing the animation.
				String animType=!isGameLose? config.getAnimGameWin(): config.getAnimGameLose();
				isGameLose=false;
				
				// 播放胜负动作，等待其结束
				AnimationManager.getInstance().setListener(new AnimationManager.AnimationManagerListener() {
					@Override
					public void onPreAnimation(Animation anim) {
					}
					@Override
					public void onPostAnimation(Animation anim) {
						if(anim.getType().equals(animType)){
							findViewById(R.id.wrongBg).setVisibility(View.INVISIBLE);
							findViewById(R.id.wrong1).setVisibility(View.INVISIBLE);
							findViewById(R.id.wrong2).setVisibility(View.INVISIBLE);
							findViewById(R.id.wrong3).setVisibility(View.INVISIBLE);
							
							// 停掉胜负的动画
							anim.stop();
							
							// 播放启动动画
							playStartup(null);
						}
					}
				});
				AnimationManager.getInstance().playAnimType(animType);
				
				// 撤销监听
				BubbleManager.getInstance().setListener(null);
				
				// 允许点击
				enableBottleClick(true);
			}
		};
		
		// 开始监听
		BubbleManager.getInstance().setListener(listener);
	}
	
	// 能否点击奶瓶
	private void enableBottleClick(boolean isClickable){
		for(int id:MilkActivity.BOTTLE_IMGIDS){
			// Only clickability changes; visibility is handled separately by visualizeBottle.
			findViewById(id).setClickable(isClickable);
		}
	}
	
	// 播放启动动画
	private void playStartup(final Runnable after){
		// On the end of the enter animation the listener detaches, all bottles slide in and the
		// optional follow-up runs; a null follow-up is allowed.
		AnimationManager.getInstance().setListener(new AnimationManager.AnimationManagerListener() {
			@Override
			public void onPreAnimation(Animation anim) {
			}
			@Override
			public void onPostAnimation(Animation anim) {
				if(anim.getType().equals(config.getAnimEnter())){
					AnimationManager.getInstance().setListener(null);
					
					// 所有奶瓶可见
					visualizeBottle(null, true);
					
					if(after!=null){
						after.run();
					}
				}
			}
		});
		
		AnimationManager.getInstance().playAnimType(config.getAnimEnter());
	}
	
	// 奶瓶的可见与否，focus为点中的奶瓶
	private void visualizeBottle(final View focus,final boolean isVisible){
		
		// 让所有奶瓶都可见
		if(isVisible){
			// Bottles start 100 ms apart from left to right (i*100 gives 0, 100, 200, 300 ms);
			// each slides in from the parent's left edge over 800 ms with overshoot and stays
			// unclickable until it lands.
			for(int i=0;i<MilkActivity.BOTTLE_IMGIDS.length;i++){
				
				// 顺序从左到右
				final View bottle=findViewById(MilkActivity.BOTTLE_IMGIDS[i]);
				
				// 间隔100毫秒
				MyContext.getInstance().getHandler().postDelayed(new Runnable() {
					public void run() {
						android.view.animation.Animation a=new TranslateAnimation(-bottle.getLeft(), 0, 0, 0);
						a.setDuration(800);
						a.setInterpolator(new OvershootInterpolator());
						a.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(android.view.animation.Animation animation) {
								bottle.setVisibility(View.VISIBLE);
								bottle.setClickable(false);
							}
							
							@Override
							public void onAnimationRepeat(android.view.animation.Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(android.view.animation.Animation animation) {
								bottle.setClickable(true);
							}
						});
						bottle.startAnimation(a);
					}
				}, i*100);
			}
		}else{
			// 只有一个奶瓶是可见的
			if(focus!=null){
				// The tapped bottle plays its enlarge animation, and only when it ends are all
				// bottles hidden, the tapped one included.
				android.view.animation.Animation a=AnimationUtils.loadAnimation(MyContext.getInstance().getContext(), R.anim.anim_large_bottle);
				a.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(android.view.animation.Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(android.view.animation.Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(android.view.animation.Animation animation) {
						// 奶瓶都不可见
						for(int i:MilkActivity.BOTTLE_IMGIDS){
							findViewById(i).setVisibility(View.INVISIBLE);
						}
					}
				});
				focus.startAnimation(a);
				
			}
			// 所有奶瓶都不可见
			else{
				// With no focused bottle, every bottle is hidden immediately without animation.
				for(int i:MilkActivity.BOTTLE_IMGIDS){
					findViewById(i).setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void onBurpFinish(Milk milk) {
		
	}

	@Override
	public void onBackPressed() {
		// The back key behaves like the home view.
		leave();
	}

	
	@Override
	protected void onPause() {
		
		// The music player is released under the same lock its setup thread holds, so release
		// waits for an ongoing prepare; the UI thread then sleeps 500 ms.
		AnimationManager.getInstance().stopCurrentAnim();
		
		// 停止背景声音
		try {
			synchronized (mp) {
				mp.release();
			}
			Thread.sleep(500);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 记录离开场景
        Logger.getInstance().logLeaveScene("milk");
        
		super.onPause();
		
		// Bubble callbacks are detached so none reach this activity while it is paused.
		BubbleManager.getInstance().setListener(null);
		
		// 奶瓶停止啤
		if(currentMilk!=null){
			currentMilk.stopBurp();
		}
	}
}

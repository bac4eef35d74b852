/*
 * Runs a sports quiz. Start draws ten different sport cards, and each card is shown with three
 * names, one of them right. An answer marks the right option, disables all three and plays the
 * cat's right or wrong animation. When that animation ends, a one-shot listener moves to the next
 * card, and after the tenth card the count of right answers is shown. toInit returns to the start
 * state and plays stand; it is reached from Cancel, from onResume, and on first entry only after
 * the hint layer is closed.
 */
package com.galtetix.talkingtom.study;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtetix.talkingtom.R;
import com.galtetix.talkingtom.WelcomeActivity;
import com.galtetix.talkingtom.animation.Animation;
import com.galtetix.talkingtom.animation.AnimationManager;
import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.log.Logger;
import com.galtetix.talkingtom.util.OtherTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//看卡片学运动
public class StudyActivity extends Activity {
	
	//每次测验的卡片数
	private static final int CARD_NUM = 10;
	//卡片和运动名称
	private static final int[][] SPORTS = {
		{R.drawable.study_card_archery, R.string.Archery}, {R.drawable.study_card_badminton, R.string.Badminton},
		{R.drawable.study_card_basketball, R.string.Basketball}, {R.drawable.study_card_bicycle, R.string.Bicycle},
		{R.drawable.study_card_boxing, R.string.Boxing}, {R.drawable.study_card_canoeing, R.string.Canoeing},
		{R.drawable.study_card_equestrian, R.string.Equestrian}, {R.drawable.study_card_fencing, R.string.Fencing},
		{R.drawable.study_card_field_hockey, R.string.FieldHockey}, {R.drawable.study_card_football, R.string.Football},
		{R.drawable.study_card_gymnastics, R.string.Gymnastics}, {R.drawable.study_card_judo, R.string.Judo},
		{R.drawable.study_card_rowing, R.string.Rowing}, {R.drawable.study_card_sailing, R.string.Sailing},
		{R.drawable.study_card_shooting, R.string.Shooting}, {R.drawable.study_card_swimming, R.string.Swimming},
		{R.drawable.study_card_table_tennis, R.string.TableTennis}, {R.drawable.study_card_taekwondo, R.string.Taekwondo},
		{R.drawable.study_card_tennis, R.string.Tennis}, {R.drawable.study_card_volleyball, R.string.Volleyball},
		{R.drawable.study_card_water_ballet, R.string.WaterBallet}, {R.drawable.study_card_weightlifting, R.string.Weightlifting},
		{R.drawable.study_card_wrestling, R.string.Wrestling}};
	/**
	 * The three option views; each one's tag is a Boolean saying whether it names the current
	 * card's sport.
	 */
	private static final int[] CHOICES = {R.id.choice1, R.id.choice2, R.id.choice3};
	
	/**
	 * Ten distinct indexes into SPORTS for the current round.
	 */
	private List<Integer> cards;
	/**
	 * Position of the shown card, 0 to 9; reaching 10 ends the round.
	 */
	private int index;
	private int rightNum;
	/**
	 * While true, onResume leaves the hint layer in place instead of resetting to the start state.
	 */
	private boolean isFirstEnter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (MyContext.getInstance().getContext() == null) {
			finish();
			startActivity(new Intent(this, WelcomeActivity.class));
			return;
		}
		MyContext.getInstance().setLayout(this, "study");
		
		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyContext.getInstance().backToMainActivity(StudyActivity.this);
			}
		});
		
		//开始：不重复地抽十张卡片
		findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// shuffled(-1) excludes nothing, since no index is -1, so the first ten of all 23
				// shuffled indexes are ten different cards.
				cards = shuffled(-1).subList(0, CARD_NUM);
				index = 0;
				rightNum = 0;
				// Start hides itself during the round; toInit shows it again.
				v.setVisibility(View.INVISIBLE);
				findViewById(R.id.entry).setVisibility(View.VISIBLE);
				findViewById(R.id.remainder).setVisibility(View.VISIBLE);
				findViewById(R.id.choices).setVisibility(View.VISIBLE);
				showCard();
			}
		});
		
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toInit();
			}
		});
		
		//选择：标出对错，猫做出反应，反应完了下一张
		View.OnClickListener choose = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isRight = (Boolean) v.getTag();
				if (isRight) {
					rightNum++;
				}
				// All options are disabled so that no second answer counts while the animation
				// plays, and the right option is marked whichever one was tapped.
				for (int id : CHOICES) {
					View c = findViewById(id);
					c.setClickable(false);
					if ((Boolean) c.getTag()) {
						c.setBackgroundResource(R.drawable.study_option_right);
					}
				}
				if (!isRight) {
					v.setBackgroundResource(R.drawable.study_option_wrong);
				}
				
				final String type = isRight ? "right" : "wrong";
				// The listener fires for any animation that ends, so it checks the type. It
				// removes itself before advancing, so later animations such as stand do not skip
				// cards.
				AnimationManager.getInstance().setListener(new AnimationManager.AnimationManagerListener() {
					@Override
					public void onPreAnimation(Animation anim) {
					}
					@Override
					public void onPostAnimation(Animation anim) {
						if (anim.getType().equals(type)) {
							AnimationManager.getInstance().setListener(null);
							nextCard();
						}
					}
				});
				AnimationManager.getInstance().playAnimType(type);
			}
		};
		for (int id : CHOICES) {
			findViewById(id).setOnClickListener(choose);
		}
		
		AnimationManager.getInstance().setCurrentTheme("study");
		MyContext.getInstance().setTargetView((ImageView) findViewById(R.id.coreImg));
		
		//第一次进入：先看提示，关掉后才开始
		isFirstEnter = MyContext.getInstance().isFirstEnterStudy();
		if (isFirstEnter) {
			findViewById(R.id.hintRoot).setVisibility(View.VISIBLE);
			findViewById(R.id.hintBg).setBackgroundDrawable(new BitmapDrawable(MyContext.getInstance().getContext().getResources(), OtherTool.getBitmap(MyContext.getInstance().getContext(), R.drawable.help_study)));
			
			findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isFirstEnter = false;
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
		
		MyContext.getInstance().gotoMove(new Runnable() {
			@Override
			public void run() {
				Logger.getInstance().logEnterScene("study");
				// On first entry the hint stays up, and toInit waits for the hint's close button.
				if (!isFirstEnter) {
					toInit();
				}
			}
		});
	}
	
	//回到开始前：只有开始按钮，猫站着
	private void toInit() {
		findViewById(R.id.entry).setVisibility(View.INVISIBLE);
		findViewById(R.id.remainder).setVisibility(View.INVISIBLE);
		findViewById(R.id.choices).setVisibility(View.INVISIBLE);
		findViewById(R.id.result).setVisibility(View.INVISIBLE);
		findViewById(R.id.start).setVisibility(View.VISIBLE);
		// Dropping the listener here means Cancel during an answer animation cannot advance the
		// cancelled round.
		AnimationManager.getInstance().setListener(null);
		AnimationManager.getInstance().playAnimType("stand");
	}
	
	//所有运动的乱序编号，不含except
	private static List<Integer> shuffled(int except) {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < SPORTS.length; i++) {
			// Leaving out except keeps the right card out of the wrong options.
			if (i != except) {
				list.add(i);
			}
		}
		Collections.shuffle(list);
		return list;
	}
	
	//显示卡片和三个选项（一个对的，两个别的，乱序）
	private void showCard() {
		// The remainder text counts down from 10 on the first card to 1 on the last.
		int card = cards.get(index);
		((ImageView) findViewById(R.id.entry)).setImageResource(SPORTS[card][0]);
		((TextView) findViewById(R.id.remainderText)).setText(String.valueOf(CARD_NUM - index));
		
		// Two wrong options come from the other 22 sports, then the right one is added and the
		// positions shuffled. For example, card 4 (Boxing) with 7 and 19 drawn gives Boxing,
		// Fencing and Volleyball in random order.
		List<Integer> options = new ArrayList<Integer>(shuffled(card).subList(0, 2));
		options.add(card);
		Collections.shuffle(options);
		for (int i = 0; i < CHOICES.length; i++) {
			TextView c = (TextView) findViewById(CHOICES[i]);
			c.setText(SPORTS[options.get(i)][1]);
			// options holds Integer objects and card is an int, so == compares by value, and
			// exactly one option is tagged true.
			c.setTag(options.get(i) == card);
			c.setBackgroundResource(R.drawable.study_option_default);
			c.setClickable(true);
		}
	}
	
	//下一张，十张后显示成绩
	private void nextCard() {
		// After the tenth answer, index becomes 10, which equals CARD_NUM, so the round ends and
		// rightNum, from 0 to 10, is shown.
		if (++index < CARD_NUM) {
			showCard();
			return;
		}
		findViewById(R.id.entry).setVisibility(View.INVISIBLE);
		findViewById(R.id.remainder).setVisibility(View.INVISIBLE);
		findViewById(R.id.choices).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.rightCount)).setText(String.valueOf(rightNum));
		findViewById(R.id.result).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onBackPressed() {
		MyContext.getInstance().backToMainActivity(this);
	}
	
	@Override
	protected void onPause() {
		// Stopping the current animation also stops an answer animation, whose listener then never
		// fires.
		AnimationManager.getInstance().stopCurrentAnim();
		Logger.getInstance().logLeaveScene("study");
		super.onPause();
	}
}

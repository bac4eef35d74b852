/*
 * Shows the dance scene: it builds the "dance" layout, switches the theme to dance and points the
 * animation target at coreImg. On each resume it logs entry and plays the dance animation through
 * MyContext.gotoMove. Home and back both return to MainActivity, and pausing stops the animation
 * before logging the exit.
 */
package com.galtetix.talkingtom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galtetix.talkingtom.animation.AnimationManager;
import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.log.Logger;

//跳舞
public class DanceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With no context in MyContext the scene cannot run, so it hands over to WelcomeActivity,
		// whose onCreate calls MyContext.init.
		if (MyContext.getInstance().getContext() == null) {
			finish();
			startActivity(new Intent(this, WelcomeActivity.class));
			return;
		}
		MyContext.getInstance().setLayout(this, "dance");
		
		findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyContext.getInstance().backToMainActivity(DanceActivity.this);
			}
		});
		
		AnimationManager.getInstance().setCurrentTheme("dance");
		MyContext.getInstance().setTargetView((ImageView) findViewById(R.id.coreImg));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MyContext.getInstance().gotoMove(new Runnable() {
			@Override
			public void run() {
				Logger.getInstance().logEnterScene("dance");
				AnimationManager.getInstance().playAnimType("dance");
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		MyContext.getInstance().backToMainActivity(this);
	}
	
	@Override
	protected void onPause() {
		AnimationManager.getInstance().stopCurrentAnim();
		Logger.getInstance().logLeaveScene("dance");
		super.onPause();
	}
}

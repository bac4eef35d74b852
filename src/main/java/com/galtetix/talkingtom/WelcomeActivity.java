/*
 * Entry screen: shows the welcome layout and initialises MyContext. After WELCOME_DURATION it
 * opens MainActivity and finishes itself, so back from the main screen does not return here.
 */
package com.galtetix.talkingtom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galtetix.talkingtom.context.MyContext;

//欢迎界面：程序入口，初始化后进入主界面
public class WelcomeActivity extends Activity {
	/**
	 * Delay in milliseconds before MainActivity opens.
	 */
	private static final long WELCOME_DURATION = 1500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		
		MyContext.getInstance().init(getApplicationContext(), getApplication(), this);
		
		MyContext.getInstance().getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
				finish();
			}
		}, WELCOME_DURATION);
	}
}

/*
 * Main screen: it sends the user back to the welcome screen when the shared context is missing,
 * loads the "main" layout, links buttons to other screens and runs a timed capture mode through
 * the AnimationManager singleton. The capture button starts or stops capture, and captureListener
 * reacts: on start it hides the other controls and starts a blinking icon loop and a countdown; on
 * end it restores the controls and opens a capture dialog. onResume hands inResume to
 * MyContext.gotoMove, which then picks the entry animation, while onPause and the back key stop
 * capture, recording and animation through inPause. Both capture runnables repost themselves on
 * the shared handler until updateUIWhenCaptureEnd removes them.
 */
package com.galtetix.talkingtom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtetix.talkingtom.animation.Animation;
import com.galtetix.talkingtom.animation.AnimationManager;
import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.milk.MilkActivity;
import com.galtetix.talkingtom.study.StudyActivity;

public class MainActivity extends Activity {
	
	/**
	 * Frames that captureUIRunnable alternates on the capture button, one every
	 * CAPTURE_IMG_CHANGE_INTERVAL ms.
	 */
	private final int[] CAPTURE_IMGS = {R.drawable.capture_1, R.drawable.capture_2};
	private final int CAPTURE_IMG_CHANGE_INTERVAL = 500;
	/**
	 * The countdown is posted at 60000 - 1000 * 5 = 55000 ms and then shows 5 down to 0, one
	 * number a second, so stopCapture is called at about 60000 ms.
	 */
	private static final long CAPTURE_MAX_DURATION = 1000 * 60; // 1 min
	private static final int CAPTURE_MAX_HINT_NUM = 5;
	
	private View core;
	private boolean isJustCreate;
	private boolean isHelpShowBeforeAnim;
	/**
	 * Set only by captureListener callbacks and onPause, never by the click itself; the capture
	 * button reads it to choose between start and stop.
	 */
	private boolean isCapture;
	private int captureHintNum;
	private int captureImgIndex;

	private CaptureDialogHelper captureDialog;
	///////// Capture Listener
	private AnimationManager.CaptureListener captureListener;
	///////// Capture UI Runnable
	private Runnable captureUIRunnable;
	///////// Capture Hint Runnable
	private Runnable captureHintRunnable;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// No context yet: go back to the welcome screen.
		if (MyContext.getInstance().getContext() == null) {
			// Returning right after starting the welcome screen keeps the rest of onCreate from
			// looking up views of a layout that was never set.
			finish();
			startActivity(new Intent(this, WelcomeActivity.class));
			return;
		}
		
		MyContext.getInstance().setLayout(this, "main");
		
		// Root not visible: quit the process.
		if (findViewById(R.id.root).getVisibility() != View.VISIBLE) {
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		core = findViewById(R.id.coreImg);
		
		// The listener removes itself, so only the first finished animation reveals the items bar.
		AnimationManager.getInstance().setListener(new AnimationManager.AnimationManagerListener() {
			@Override
			public void onPreAnimation(Animation anim) {}
			@Override
			public void onPostAnimation(Animation anim) {
				AnimationManager.getInstance().setListener(null);
				
				findViewById(R.id.items).setVisibility(View.VISIBLE);
			}
		});
		
		captureUIRunnable = new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.capture).setBackgroundResource(CAPTURE_IMGS[captureImgIndex]);
				// Wraps with the array length, so with two frames the index runs 0, 1, 0, 1.
				captureImgIndex = (captureImgIndex + 1) % CAPTURE_IMGS.length;

				// Reposts itself every 500 ms; only updateUIWhenCaptureEnd stops the loop.
				MyContext.getInstance().getHandler().postDelayed(captureUIRunnable, CAPTURE_IMG_CHANGE_INTERVAL);
			}
		};
		
		findViewById(R.id.capture)
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isCapture) {
					// captureListener is assigned later in onCreate, but a click can only arrive
					// after onCreate returns, so the field is set by then.
					AnimationManager.getInstance().setCaptureListener(captureListener);
					AnimationManager.getInstance().startCapture();
				} else {
					AnimationManager.getInstance().stopCapture();
				}
			}
		});

		findViewById(R.id.milkBtn)
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MyContext.getInstance().getContext(), MilkActivity.class));
			}
		});

		findViewById(R.id.studyBtn)
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MyContext.getInstance().getContext(), StudyActivity.class));
			}
		});

		findViewById(R.id.help)
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    // The ad view stops taking clicks while the help is on screen.
			    findViewById(R.id.adYoumi).setClickable(false);
				new HelpHelper().start(MainActivity.this);
			}
		});

		findViewById(R.id.dance)
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, DanceActivity.class));
			}
		});
		
		captureListener = new AnimationManager.CaptureListener() {
			@Override
			public void onCaptureStart() {
				isCapture = true;
				
				// Runs once directly so the first frame shows at once; after that it schedules
				// itself.
				captureUIRunnable.run();
				findViewById(R.id.milkBtn).setVisibility(View.INVISIBLE);
				findViewById(R.id.studyBtn).setVisibility(View.INVISIBLE);
				findViewById(R.id.ad).setVisibility(View.INVISIBLE);
				findViewById(R.id.help).setVisibility(View.INVISIBLE);
				findViewById(R.id.adYoumi).setVisibility(View.INVISIBLE);
				findViewById(R.id.dance).setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.captureHint)).setText("");
				
				// Resets the countdown each time capture starts, because the hint runnable
				// decrements this shared field.
				captureHintNum = CAPTURE_MAX_HINT_NUM;
				
				MyContext.getInstance().getHandler()
				.postDelayed(captureHintRunnable, CAPTURE_MAX_DURATION - 1000 * CAPTURE_MAX_HINT_NUM);
			}
			@Override
			public void onCaptureEnd() {
				isCapture = false;
				
				updateUIWhenCaptureEnd();
				
				// A new dialog for each capture; the field lets inResume and inPause reach the
				// latest one.
				captureDialog = new CaptureDialogHelper();
				captureDialog.start(MainActivity.this);
			}
			@Override
			public void onCapturePlayStart() {}
			@Override
			public void onCapturePlayEnd() {}
			@Override
			public void onCaptureVideoFinish() {}
		};
		
		captureHintRunnable = new Runnable() {
			@Override
			public void run() {
				TextView text = (TextView)findViewById(R.id.captureHint);
				// Shows the value before decrementing: starting at 5 it shows "5" through "0", and
				// the decrement after "0" gives -1, which stops capture.
				text.setText(captureHintNum + "");
				--captureHintNum;
				
				if (captureHintNum < 0) {
					AnimationManager.getInstance().stopCapture();
				} else {
					MyContext.getInstance().getHandler().postDelayed(captureHintRunnable, 1000);
				}
			}
		};
		
		
		
		isJustCreate = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
		// The entry logic runs inside the runnable given to gotoMove instead of directly in
		// onResume.
		MyContext.getInstance().gotoMove(new Runnable() {
			@Override
			public void run() {
				if (MyContext.getInstance().isFirstEnterMain()) {
					new HelpHelper().start(MainActivity.this);
			
					// Set before inResume runs, so the entry animation waits until the help closes.
					isHelpShowBeforeAnim = true;
				}
				
				inResume();
			}
		});
	}
	
	public void inResume() {

		MyContext.getInstance().setTargetView((ImageView)findViewById(R.id.coreImg));

		// With the help shown first, the entry animation plays only after the help root is hidden;
		// until then the flag stays set so a later inResume call can play it.
		if (isHelpShowBeforeAnim) {
			if (findViewById(R.id.helpRoot).getVisibility() != View.VISIBLE) {
				AnimationManager.getInstance().playAnimType("to_come_on");

				isHelpShowBeforeAnim = false;
				isJustCreate = false;
			}
		} else if (isJustCreate) {
			AnimationManager.getInstance().playAnimType("to_come_on");
			isJustCreate = false;
		} else {
			// On a later return the current animation is stopped, and 100 ms afterwards the still
			// default frame and the "stand" animation start.
			AnimationManager.getInstance().stopCurrentAnim();
			
			MyContext.getInstance().getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					AnimationManager.getInstance().playStill("default");
					AnimationManager.getInstance().playAnimType("stand");
				}
			}, 100L);
		}

		AnimationManager.getInstance().setCurrentTheme("default");
		AnimationManager.getInstance().clearAnimHistory();
		
		// Gesture watching and capture recovery resume only when neither the capture dialog nor
		// the help overlay is visible.
		if (findViewById(R.id.captureDialogRoot).getVisibility() != View.VISIBLE &&
				findViewById(R.id.helpRoot).getVisibility() != View.VISIBLE) {
			MyContext.getInstance().watchGesture();

			AnimationManager.getInstance().recoverAfterCapture();
		}
		
		if (captureDialog != null) {
			// Saving is offered only while no captured video file exists yet.
			captureDialog.enableSaveVideo(!AnimationManager.getInstance().isExistCaptureVideoFile());
		}
	}
	
	private void updateUIWhenCaptureEnd() {
		MyContext.getInstance().getHandler().removeCallbacks(captureUIRunnable);
		findViewById(R.id.capture).setBackgroundResource(CAPTURE_IMGS[0]);
		captureImgIndex = 0;
		
		// Removing the countdown here keeps a pending tick from calling stopCapture after capture
		// has already ended.
		MyContext.getInstance().getHandler().removeCallbacks(captureHintRunnable);
		((TextView)findViewById(R.id.captureHint)).setText("");
		
		// This later call sets the button's final idle image over the first frame set above.
		findViewById(R.id.capture).setBackgroundResource(R.drawable.capture);
		findViewById(R.id.milkBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.studyBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.ad).setVisibility(View.INVISIBLE);
		findViewById(R.id.help).setVisibility(View.VISIBLE);
		findViewById(R.id.adYoumi).setVisibility(View.VISIBLE);
		findViewById(R.id.dance).setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The capture listener is cleared before stopCapture so onCaptureEnd does not open a
		// dialog while pausing; the UI is reset directly instead.
		if (isCapture) {
			isCapture = false;
			
			AnimationManager.getInstance().setCaptureListener(null);
			AnimationManager.getInstance().stopCapture();
			
			updateUIWhenCaptureEnd();
		}

		inPause();
	}
	
	public void inPause() {
		AnimationManager.getInstance().stopRecord();
		AnimationManager.getInstance().stopPlayRecord();
		AnimationManager.getInstance().stopWatchAcceSensor();
		AnimationManager.getInstance().stopCurrentAnim();
		AnimationManager.getInstance().clearAnimHistory();
		
		// Restore the default image unless the help was shown before the animation.
		MyContext.getInstance().getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isHelpShowBeforeAnim) {
					core.setBackgroundResource(R.drawable.theme_default_before_anything);
				}
			}
		}, 500L);
		
		if (captureDialog != null) {
			captureDialog.stopConvertCapturedVideo();
		}
	}

	// Click the back key
	public void onBackPressed() {
		// Pauses everything while the quit dialog is open; Cancel calls onResume to restart it.
		onPause();
		
		new AlertDialog.Builder(this)
		.setMessage(R.string.isQuit)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
				// Calls the framework back handling and then tears down the shared context before
				// ending the process.
				MainActivity.super.onBackPressed();
				MyContext.getInstance().destroy();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				onResume();
			}
		})
		.setCancelable(false)
		.show();
	}
	
}

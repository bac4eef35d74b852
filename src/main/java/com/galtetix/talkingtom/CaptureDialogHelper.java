/*
 * Runs the capture panel on MainActivity: replaying the recorded clip in a dialog, turning it into
 * a video file, sharing that file, and closing the panel. start must run first, because it stores
 * the activity that every other method reads and registers the capture listener that completes a
 * conversion. A conversion begun by save ends in onCaptureVideoFinish. That callback also sends
 * the mail when mail() had to save first, and isMail carries that request between the two.
 */
package com.galtetix.talkingtom;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtetix.talkingtom.animation.AnimationManager;

//录像对话框：重放、保存成视频、发邮件、关闭
public class CaptureDialogHelper {
	private MainActivity act;
	/**
	 * Set each time a replay dialog is built, so the end-of-replay callback reveals the marker of
	 * the newest dialog.
	 */
	private View playEnd;
	//保存完后发邮件
	private boolean isMail;
	
	public void start(final MainActivity act) {
		this.act = act;
		act.inPause();
		act.findViewById(R.id.captureDialogRoot).setVisibility(View.VISIBLE);
		
		final AnimationManager am = AnimationManager.getInstance();
		am.setCaptureListener(new AnimationManager.CaptureListener() {
			public void onCaptureStart() {}
			public void onCaptureEnd() {}
			public void onCapturePlayStart() {}
			public void onCapturePlayEnd() {
				playEnd.setVisibility(View.VISIBLE);
			}
			public void onCaptureVideoFinish() {
				((TextView) act.findViewById(R.id.transformText)).setText(R.string.videoSaved);
				act.findViewById(R.id.loadingRoot).clearAnimation();
				act.findViewById(R.id.loadingRoot).setVisibility(View.GONE);
				// Once the file exists, saving again is turned off; start makes the same check
				// when the panel opens.
				enableSaveVideo(false);
				if (isMail) {
					// Cleared before mail() so that a later save made for its own sake does not
					// also open the share chooser.
					isMail = false;
					mail();
				}
			}
		});
		
		act.findViewById(R.id.playBg).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Dialog d = new Dialog(act, R.style.myDialogStyle);
				d.setContentView(R.layout.capture_play);
				playEnd = d.findViewById(R.id.playEnd);
				ImageView img = (ImageView) d.findViewById(R.id.coreImg);
				img.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						d.dismiss();
					}
				});
				//不管怎样关掉，都停止重放
				d.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						am.stopPlayRecord();
					}
				});
				d.show();
				// Replay draws the recorded frames onto this dialog's image, keeping their
				// recorded spacing.
				am.playRecord(img);
			}
		});
		act.findViewById(R.id.photoBg).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		act.findViewById(R.id.mailBg).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mail();
			}
		});
		act.findViewById(R.id.captureTransformClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This button both cancels a running conversion and hides the panel after one has
				// finished.
				stopConvertCapturedVideo();
			}
		});
		act.findViewById(R.id.captureDialogClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				act.findViewById(R.id.captureDialogRoot).setVisibility(View.GONE);
				act.inResume();
			}
		});
		// Save is offered only while no video file exists for the current recording.
		enableSaveVideo(!am.isExistCaptureVideoFile());
	}
	
	private void save() {
		act.findViewById(R.id.captureTransformRoot).setVisibility(View.VISIBLE);
		((TextView) act.findViewById(R.id.transformText)).setText(R.string.videoConverting);
		View loading = act.findViewById(R.id.loadingRoot);
		loading.setVisibility(View.VISIBLE);
		// Spinner: one full turn around the view's centre every 1000 ms, repeated without end and
		// at constant speed because of the linear interpolator.
		RotateAnimation r = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		r.setDuration(1000);
		r.setRepeatCount(RotateAnimation.INFINITE);
		r.setInterpolator(new LinearInterpolator());
		loading.startAnimation(r);
		// The result arrives through the onCaptureVideoFinish callback set up in start.
		AnimationManager.getInstance().convertCaptureToVideo();
	}
	
	//没有视频文件时先保存，写好后再发送
	private void mail() {
		AnimationManager am = AnimationManager.getInstance();
		if (!am.isExistCaptureVideoFile()) {
			isMail = true;
			save();
			return;
		}
		// Shares the saved file as an mp4 stream through the system chooser, titled with the mail
		// string.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("video/mp4");
		i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(am.getCaptureVideoFile()));
		act.startActivity(Intent.createChooser(i, act.getString(R.string.mail)));
	}
	
	public void enableSaveVideo(boolean enable) {
		// Disabling also swaps in the gray icon, besides blocking clicks.
		act.findViewById(R.id.photoBg).setClickable(enable);
		((ImageView) act.findViewById(R.id.photoImg)).setImageResource(enable ? R.drawable.capture_photo : R.drawable.capture_photo_gray);
	}
	
	//停止正在进行的保存，收起保存界面
	public void stopConvertCapturedVideo() {
		isMail = false;
		AnimationManager.getInstance().stopConvertCaptureVideo();
		act.findViewById(R.id.loadingRoot).clearAnimation();
		act.findViewById(R.id.captureTransformRoot).setVisibility(View.GONE);
	}
}

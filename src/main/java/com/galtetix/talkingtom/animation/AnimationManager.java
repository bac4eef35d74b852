/*
 * Plays the current theme's animations on MyContext's target view, one frame per delayed task on
 * MyContext's handler, drawing unplayed animations of a type first. Taps, flings and strong shakes
 * start the touch, slap and shake types. Every bitmap passes through show, which also stamps and
 * appends it to the record while a capture runs. That record can be replayed on another view with
 * its original timing, or handed to Videokit to be encoded into an mp4 named after the capture
 * start.
 */
package com.galtetix.talkingtom.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.galtetix.talkingtom.R;
import com.galtetix.talkingtom.avatar.Avatar;
import com.galtetix.talkingtom.context.MyContext;
import com.galtetix.talkingtom.log.Logger;
import com.galtetix.talkingtom.util.OtherTool;
import com.galtetix.talkingtom.video.Videokit;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays the current theme's animations and stills on MyContext's target view, one frame after
 * another on the main handler, and records what is shown while a capture runs.
 */
public class AnimationManager {
	//摇动的加速度（重力的两倍）
	private static final float SHAKE_ACCELERATION = SensorManager.GRAVITY_EARTH * 2;
	
	private static AnimationManager instance = new AnimationManager();
	private AnimationManager() {}
	public static AnimationManager getInstance() {
		return instance;
	}
	
	private String currentTheme;
	private Animation current;
	//每次播放加一，旧的帧任务据此作废
	private int playId;
	/**
	 * Only the latest pending frame task is kept, and it is the one stopCurrentAnim removes.
	 */
	private Runnable frameRunnable;
	private AnimationManagerListener listener;
	/**
	 * Animation instances already played; playAnimType uses this list to prefer unplayed ones of a
	 * type.
	 */
	private List<Animation> history = new ArrayList<Animation>();
	private Random random = new Random();
	private Bitmap shown;
	
	private SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] v = event.values;
			// A running, unstopped shake is not restarted by further shaking.
			boolean isShaking = current != null && !current.isStopped() && current.getType().equals("shake");
			// The length of the acceleration vector must exceed twice gravity, about 19.6 m/s²; a
			// phone at rest reads about 9.8 and does not trigger a shake.
			if (!isShaking && Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) > SHAKE_ACCELERATION) {
				playAnimType("shake");
			}
		}
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	};
	
	//录像
	private CaptureListener captureListener;
	private boolean recording;
	private List<Videokit.Frame> record = new ArrayList<Videokit.Frame>();
	/**
	 * Wall-clock time of the capture start, used only as the video file name.
	 */
	private long captureStartTime;
	/**
	 * Uptime at which recording stopped; replay holds the last frame until this time, and the
	 * encoder receives it too.
	 */
	private long recordEnd;
	private Runnable playRecordRunnable;
	
	public void init() {
		currentTheme = "default";
		history.clear();
		record.clear();
	}
	
	public void destroy() {
		stopCurrentAnim();
		stopWatchAcceSensor();
		stopRecord();
		stopPlayRecord();
		listener = null;
		captureListener = null;
	}
	
	public void setCurrentTheme(String name) {
		this.currentTheme = name;
	}
	
	public void setListener(AnimationManagerListener listener) {
		this.listener = listener;
	}
	
	public void clearAnimHistory() {
		history.clear();
	}
	
	//播放一个类型的动画：同类型有多个时，先播放没播过的
	public void playAnimType(String type) {
		List<Animation> all = new ArrayList<Animation>();
		for (Animation a : MyContext.getInstance().getAvatar().getTheme(currentTheme).getAnimations()) {
			if (a.getType().equals(type)) {
				all.add(a);
			}
		}
		if (all.isEmpty()) {
			return;
		}
		List<Animation> fresh = new ArrayList<Animation>(all);
		fresh.removeAll(history);
		if (fresh.isEmpty()) {
			// Every animation of this type has played, so their entries are dropped and all of
			// them become candidates again. Example with A, B and C of type touch: after A and B
			// are played, fresh holds only C; after C is played, history loses all three and any
			// of them, C included, can be drawn next.
			history.removeAll(all);
			fresh = all;
		}
		Animation anim = fresh.get(random.nextInt(fresh.size()));
		history.add(anim);
		Logger.getInstance().logAction(type);
		
		// The previous animation is stopped before the new one becomes current, so its pending
		// frame is removed and its next chain does not continue.
		stopCurrentAnim();
		current = anim;
		anim.start();
		if (listener != null) {
			listener.onPreAnimation(anim);
		}
		// Raising playId makes any frame task still queued from an earlier play see a different id
		// and end.
		showFrame(anim, 0, ++playId);
	}
	
	private void showFrame(final Animation anim, final int index, final int id) {
		if (anim.isStopped() || id != playId) {
			return;
		}
		if (index == anim.getFrames().size()) {
			if (listener != null) {
				listener.onPostAnimation(anim);
			}
			// 监听者没有停止它、也没有开始别的动画时，播放后续动画
			if (!anim.isStopped() && id == playId && anim.getNext() != null) {
				playAnimType(anim.getNext());
			}
			return;
		}
		try {
			// A frame that fails to load is logged and skipped, but the timer still runs, so the
			// animation keeps its length.
			InputStream in = MyContext.getInstance().getContext().getAssets().open(anim.getFrames().get(index));
			show(BitmapFactory.decodeStream(in));
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		frameRunnable = new Runnable() {
			@Override
			public void run() {
				showFrame(anim, index + 1, id);
			}
		};
		// Frames are interval ms apart. For example, 10 frames at 100 ms reach the end check, and
		// so onPostAnimation, after 1000 ms.
		MyContext.getInstance().getHandler().postDelayed(frameRunnable, anim.getInterval());
	}
	
	//显示当前主题的静态图
	public void playStill(String name) {
		try {
			String img = MyContext.getInstance().getAvatar().getTheme(currentTheme).getStillImg(name);
			// The still's name from the theme config is looked up as an R.drawable field by
			// reflection. An unknown name throws, is logged, and leaves the view unchanged.
			show(OtherTool.getBitmap(MyContext.getInstance().getContext(), R.drawable.class.getField(img).getInt(null)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void show(Bitmap bmp) {
		ImageView target = MyContext.getInstance().getTargetView();
		target.setBackgroundDrawable(new BitmapDrawable(target.getResources(), bmp));
		shown = bmp;
		if (recording) {
			record.add(new Videokit.Frame(bmp, SystemClock.uptimeMillis()));
		}
	}
	
	public void stopCurrentAnim() {
		if (current != null) {
			current.stop();
		}
		MyContext.getInstance().getHandler().removeCallbacks(frameRunnable);
	}
	
	//手势：点击、滑动和摇动
	public void watchGesture() {
		final GestureDetector detector = new GestureDetector(MyContext.getInstance().getContext(),
				new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown lets the detector receive the rest of the gesture, so
				// it can report taps and flings.
				return true;
			}
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				playAnimType("touch");
				return true;
			}
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				playAnimType("slap");
				return true;
			}
		});
		MyContext.getInstance().getTargetView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		
		// Unregistering first keeps a repeated watchGesture call from registering the listener
		// twice.
		stopWatchAcceSensor();
		SensorManager sm = getSensorManager();
		sm.registerListener(sensorListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}
	
	public void stopWatchAcceSensor() {
		getSensorManager().unregisterListener(sensorListener);
	}
	
	private SensorManager getSensorManager() {
		return (SensorManager) MyContext.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
	}
	
	public void setCaptureListener(CaptureListener captureListener) {
		this.captureListener = captureListener;
	}
	
	//开始录像：从当前显示的图开始记录
	public void startCapture() {
		record.clear();
		recording = true;
		captureStartTime = System.currentTimeMillis();
		// Seeds the record with the picture already on screen, so the clip does not start empty
		// until the next frame arrives.
		if (shown != null) {
			record.add(new Videokit.Frame(shown, SystemClock.uptimeMillis()));
		}
		if (captureListener != null) {
			captureListener.onCaptureStart();
		}
	}
	
	public void stopCapture() {
		stopRecord();
		if (captureListener != null) {
			captureListener.onCaptureEnd();
		}
	}
	
	public void stopRecord() {
		if (recording) {
			recording = false;
			// Only the first stop sets recordEnd, so a second call cannot stretch the last frame.
			recordEnd = SystemClock.uptimeMillis();
		}
	}
	
	//在视图上重放录像，每帧按录下的时间显示
	public void playRecord(ImageView view) {
		stopPlayRecord();
		if (captureListener != null) {
			captureListener.onCapturePlayStart();
		}
		playRecordFrame(view, 0);
	}
	
	private void playRecordFrame(final ImageView view, final int index) {
		if (index >= record.size()) {
			if (captureListener != null) {
				captureListener.onCapturePlayEnd();
			}
			return;
		}
		Videokit.Frame f = record.get(index);
		view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), f.bitmap));
		// Each frame is held until the next frame's stamp, and the last one until recordEnd. For
		// example, stamps 1000 and 1080 with recordEnd 1500 give holds of 80 ms and 420 ms.
		long next = index + 1 < record.size() ? record.get(index + 1).time : recordEnd;
		playRecordRunnable = new Runnable() {
			@Override
			public void run() {
				playRecordFrame(view, index + 1);
			}
		};
		MyContext.getInstance().getHandler().postDelayed(playRecordRunnable, next - f.time);
	}
	
	public void stopPlayRecord() {
		MyContext.getInstance().getHandler().removeCallbacks(playRecordRunnable);
	}
	
	//录像保存为视频，文件名是录像开始的时间
	public File getCaptureVideoFile() {
		return new File(Videokit.getInstance().getMovieDir(), captureStartTime + ".mp4");
	}
	
	public boolean isExistCaptureVideoFile() {
		return getCaptureVideoFile().exists();
	}
	
	public void convertCaptureToVideo() {
		// The encoder gets a copy of the frame list, so later changes to record, such as a new
		// capture clearing it, do not alter the frames being encoded.
		Videokit.getInstance().encode(new ArrayList<Videokit.Frame>(record), recordEnd, getCaptureVideoFile(), new Runnable() {
			@Override
			public void run() {
				if (captureListener != null) {
					captureListener.onCaptureVideoFinish();
				}
			}
		});
	}
	
	public void stopConvertCaptureVideo() {
		Videokit.getInstance().stop();
	}
	
	//丢掉录像，下次录像重新开始
	public void recoverAfterCapture() {
		record.clear();
	}
	
	public interface AnimationManagerListener {
		void onPreAnimation(Animation anim);
		void onPostAnimation(Animation anim);
	}
	
	public interface CaptureListener {
		void onCaptureStart();
		void onCaptureEnd();
		void onCapturePlayStart();
		void onCapturePlayEnd();
		void onCaptureVideoFinish();
	}
}

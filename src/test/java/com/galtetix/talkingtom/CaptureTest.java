/*
 * Drives the capture feature end to end under Robolectric with native graphics, so bitmaps have
 * real pixels and sizes for the encoder. Each test records by clicking the capture button, runs
 * the main looper clock, then checks the replay dialog, the save to MP4 and the mail intent.
 * Encoding runs on a real thread, so save polls in real time while idling the main looper, and
 * video reads the written file back with jcodec's MP4 demuxer to check its frame count and size.
 */
package com.galtetix.talkingtom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtetix.talkingtom.animation.AnimationManager;
import com.galtetix.talkingtom.video.Videokit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {
	private MainActivity act;

	private View v(int id) {
		return act.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	/**
	 * Reads which drawable resource a drawable was inflated from, through its Robolectric shadow.
	 */
	private static int res(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	private static Bitmap shown(View img) {
		return ((BitmapDrawable) img.getBackground()).getBitmap();
	}

	/** Runs the clock ms in 50 ms steps, adding each new image img shows to seen. */
	private static void watch(View img, List<Bitmap> seen, long ms) {
		// The last step is shortened so the clock moves exactly ms, e.g. 120 ms runs as 50, 50,
		// 20. Images are compared by reference, so only a new Bitmap object counts as a change.
		for (long t = 0; t < ms; t += 50) {
			TestApp.idle(Math.min(50, ms - t));
			if (seen.get(seen.size() - 1) != shown(img)) seen.add(shown(img));
		}
	}

	/** Clicks save (or mail) and waits (real time) for the encoder thread and its posted onFinish. */
	private File save(int button) throws Exception {
		v(button).performClick();
		assertEquals(View.VISIBLE, v(R.id.captureTransformRoot).getVisibility());
		assertEquals(act.getString(R.string.videoConverting), text(R.id.transformText));
		assertTrue(v(R.id.loadingRoot).getAnimation() instanceof RotateAnimation);
		String saved = act.getString(R.string.videoSaved);
		// Polls up to 1000 times every 20 ms, about 20 s of real time, idling the main looper each
		// time so the posted onFinish can run.
		for (int i = 0; i < 1000 && !saved.equals(text(R.id.transformText)); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(saved, text(R.id.transformText));
		assertEquals(View.GONE, v(R.id.loadingRoot).getVisibility());
		assertFalse(v(R.id.photoBg).isClickable());
		assertEquals(R.drawable.capture_photo_gray, res(((ImageView) v(R.id.photoImg)).getDrawable()));
		return AnimationManager.getInstance().getCaptureVideoFile();
	}

	/** {frame count, width, height} of the MP4's video track. */
	private static List<Integer> video(File f) throws Exception {
		FileChannelWrapper ch = NIOUtils.readableChannel(f);
		try {
			DemuxerTrackMeta m = MP4Demuxer.createMP4Demuxer(ch).getVideoTrack().getMeta();
			return Arrays.asList(m.getTotalFrames(), m.getVideoCodecMeta().getSize().getWidth(),
					m.getVideoCodecMeta().getSize().getHeight());
		} finally {
			ch.close();
		}
	}

	/** Replays a capture of ms; returns the images shown until playEnd appears, and closes it by a tap. */
	private List<Bitmap> replay(long ms) {
		v(R.id.playBg).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		View img = d.findViewById(R.id.coreImg), end = d.findViewById(R.id.playEnd);
		List<Bitmap> seen = new ArrayList<Bitmap>(Arrays.asList(shown(img)));
		// Stops 1 ms short of the recording length, so playEnd must still be hidden; the last
		// millisecond must then show it, so the replay lasts exactly as long as the recording.
		watch(img, seen, ms - 1);
		assertEquals(View.GONE, end.getVisibility());
		watch(img, seen, 1);
		assertEquals(View.VISIBLE, end.getVisibility());
		img.performClick();
		assertFalse(d.isShowing());
		return seen;
	}

	/** The file of the ACTION_SEND video/mp4 started (possibly in a chooser). */
	private Object mailed() {
		Intent i = shadowOf(act).getNextStartedActivity();
		// The send intent may be wrapped in a chooser; its inner intent is checked instead.
		if (Intent.ACTION_CHOOSER.equals(i.getAction())) i = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("video/mp4", i.getType());
		return i.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	private void assertCaptureEnded(boolean dialog) {
		assertEquals(dialog ? View.VISIBLE : View.GONE, v(R.id.captureDialogRoot).getVisibility());
		for (int id : new int[] {R.id.milkBtn, R.id.studyBtn, R.id.help, R.id.dance}) {
			assertEquals(View.VISIBLE, v(id).getVisibility());
		}
		assertEquals(R.drawable.capture, res(v(R.id.capture).getBackground()));
		assertEquals("", text(R.id.captureHint));
	}

	@Test
	public void captureReplaySaveMailClose() throws Exception {
		act = TestApp.startMain();
		View capture = v(R.id.capture), core = v(R.id.coreImg);
		// (a visibility change may move Robolectric's clock: durations are measured)
		long t0 = SystemClock.uptimeMillis();
		capture.performClick();
		assertEquals(View.INVISIBLE, v(R.id.milkBtn).getVisibility());
		assertEquals(R.drawable.capture_1, res(capture.getBackground()));
		// a tap on the cat while recording
		List<Bitmap> recorded = new ArrayList<Bitmap>(Arrays.asList(shown(core)));
		core.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		core.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
		// Records 1.5 s after the tap; more than five distinct images prove the recording holds
		// changing frames.
		watch(core, recorded, 1500);
		assertTrue(recorded.size() > 5);
		long ms = SystemClock.uptimeMillis() - t0;
		capture.performClick();
		assertCaptureEnded(true);
		assertTrue(v(R.id.photoBg).isClickable());

		// The replay must show the same images in the same order as seen while recording.
		assertEquals(recorded, replay(ms));

		File f = save(R.id.photoBg);
		// Expects ceil(ms × FPS / 1000) frames, e.g. 1537 ms gives 16, and the size of the first
		// recorded image.
		assertEquals(Arrays.asList((int) Math.ceil(ms * Videokit.FPS / 1000.0), recorded.get(0).getWidth(), recorded.get(0).getHeight()), video(f));
		v(R.id.captureTransformClose).performClick();
		assertEquals(View.GONE, v(R.id.captureTransformRoot).getVisibility());

		// Mailing after a save reuses that saved file, so its URI is the same file.
		v(R.id.mailBg).performClick();
		assertEquals(Uri.fromFile(f), mailed());

		// While the capture dialog is open the cat stays on one image; closing it restarts the
		// animation within 500 ms.
		Bitmap still = shown(core);
		TestApp.idle(1000);
		assertSame(still, shown(core));
		v(R.id.captureDialogClose).performClick();
		assertEquals(View.GONE, v(R.id.captureDialogRoot).getVisibility());
		TestApp.idle(500);
		assertNotSame(still, shown(core));
	}

	@Test
	public void countdownEndsCaptureAt60sAndStoppedSaveLeavesNoFile() throws Exception {
		act = TestApp.startMain();
		final List<String> hints = new ArrayList<String>();
		((TextView) v(R.id.captureHint)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
			public void onTextChanged(CharSequence s, int a, int b, int c) {
				// Only non-empty hints are kept, so clearing the hint adds nothing.
				if (s.length() > 0) hints.add(s.toString());
			}
			public void afterTextChanged(Editable s) {}
		});
		v(R.id.capture).performClick();
		// No countdown hint appears before 54.9 s; by 59.9 s the hints 5 to 1 have shown, and 0
		// ends the capture at 60 s.
		TestApp.idle(54900);
		assertTrue(hints.isEmpty());
		TestApp.idle(5000);
		assertEquals(Arrays.asList("5", "4", "3", "2", "1"), hints);
		assertEquals(View.GONE, v(R.id.captureDialogRoot).getVisibility());
		TestApp.idle(200);
		assertEquals(Arrays.asList("5", "4", "3", "2", "1", "0"), hints);
		assertCaptureEnded(true);

		// 600 frames to write: stop the save once the file is being written
		File f = AnimationManager.getInstance().getCaptureVideoFile();
		v(R.id.photoBg).performClick();
		// Waits up to 2.5 s of real time for the worker to create the file; closing the dialog
		// mid-encoding must then remove it at once.
		for (int i = 0; i < 500 && !f.exists(); i++) Thread.sleep(5);
		assertTrue(f.exists());
		v(R.id.captureTransformClose).performClick();
		assertFalse(f.exists());
		assertEquals(View.GONE, v(R.id.captureTransformRoot).getVisibility());
		// Sleeps and idles so any late onFinish would have run; the text must still say converting
		// and the save button must be clickable again.
		Thread.sleep(300);
		TestApp.idle(100);
		assertEquals(act.getString(R.string.videoConverting), text(R.id.transformText));
		assertTrue(v(R.id.photoBg).isClickable());
	}

	@Test
	public void pauseResetsCaptureNextCaptureIsItsOwnMailSavesFirst() throws Exception {
		act = TestApp.startMain();
		View capture = v(R.id.capture);
		capture.performClick();
		AnimationManager.getInstance().playAnimType("touch");
		TestApp.idle(700);
		// the back key pauses the screen under the quit question
		act.onBackPressed();
		assertCaptureEnded(false);
		// Idling past the 60 s limit shows the paused recording was dropped, since no countdown
		// ends it into the dialog.
		TestApp.idle(61000);
		assertCaptureEnded(false);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestApp.idle(500);

		// A second recording after the reset: its video length depends only on its own ms, e.g.
		// 300 ms gives 3 frames.
		long t0 = SystemClock.uptimeMillis();
		capture.performClick();
		TestApp.idle(300);
		long ms = SystemClock.uptimeMillis() - t0;
		capture.performClick();
		assertCaptureEnded(true);
		assertTrue(v(R.id.photoBg).isClickable());
		replay(ms);
		// mail before save: saves first, then sends
		assertNull(shadowOf(act).getNextStartedActivity());
		File f = save(R.id.mailBg);
		assertEquals(Uri.fromFile(f), mailed());
		assertEquals((int) Math.ceil(ms * Videokit.FPS / 1000.0), (int) video(f).get(0));
	}
}

/*
 * Turns a timed list of bitmaps into an H.264 video with jcodec on a background thread. encode
 * first stops any running job, then the worker converts each frame to an RGB picture and writes it
 * once per FPS slot its display time covers. stop interrupts the worker and waits for it, and an
 * interrupted or failed job closes and deletes its partial file.
 */
package com.galtetix.talkingtom.video;

import android.graphics.Bitmap;
import android.os.Environment;

import com.galtetix.talkingtom.context.MyContext;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;

import java.io.File;
import java.nio.channels.ClosedByInterruptException;
import java.util.List;

/**
 * Encodes recorded frames into an MP4 (jcodec), each frame held for its time, off the main thread.
 */
public class Videokit {
	public static final int FPS = 10;
	
	private static Videokit instance = new Videokit();
	private Videokit() {}
	public static Videokit getInstance() {
		return instance;
	}
	
	private File movieDir;
	private Thread worker;
	
	//准备视频目录
	public void init() {
		// Must run before getMovieDir, which returns null until then.
		movieDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		movieDir.mkdirs();
	}
	
	public File getMovieDir() {
		return movieDir;
	}
	
	//一帧：图和它开始显示的时间（毫秒）
	public static class Frame {
		public final Bitmap bitmap;
		public final long time;
		
		public Frame(Bitmap bitmap, long time) {
			this.bitmap = bitmap;
			this.time = time;
		}
	}
	
	/**
	 * Each frame lasts until the next one's time (the last until end); at FPS frames a second.
	 * onFinish runs on the main handler once the file is written.
	 */
	public void encode(final List<Frame> frames, final long end, final File file, final Runnable onFinish) {
		stop();
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				SeekableByteChannel ch = null;
				try {
					Bitmap first = frames.get(0).bitmap;
					// Rounds width and height down to even numbers, e.g. 481×801 becomes 480×800;
					// every frame is then scaled to that size.
					int w = first.getWidth() & ~1;
					int h = first.getHeight() & ~1;
					//自己打开文件，停止时也能关掉它
					ch = NIOUtils.writableChannel(file);
					SequenceEncoder enc = new SequenceEncoder(ch, Rational.R(FPS, 1), Format.MOV, Codec.H264, null);
					long start = frames.get(0).time;
					int n = 0;
					for (int i = 0; i < frames.size(); i++) {
						Picture pic = toPicture(frames.get(i).bitmap, w, h);
						long until = i + 1 < frames.size() ? frames.get(i + 1).time : end;
						// n counts pictures across all frames, so timing does not drift: with
						// start 0, frames at 0 and 250 and end 400, frame 0 fills the 0, 100 and
						// 200 ms slots and frame 1 the 300 ms slot, four pictures, ceil((end -
						// start) × FPS / 1000).
						for (; start + n * 1000L / FPS < until; n++) {
							if (Thread.interrupted()) {
								throw new InterruptedException();
							}
							enc.encodeNativeFrame(pic);
						}
					}
					enc.finish();
					ch.close();
					MyContext.getInstance().getHandler().post(onFinish);
				} catch (Exception e) {
					//中途停止或失败：关掉并删掉写了一半的文件
					NIOUtils.closeQuietly(ch);
					file.delete();
					if (!(e instanceof InterruptedException || e instanceof ClosedByInterruptException)) {
						e.printStackTrace();
					}
				}
			}
		});
		worker.start();
	}
	
	private Picture toPicture(Bitmap bmp, int w, int h) {
		int[] px = new int[w * h];
		Bitmap.createScaledBitmap(bmp, w, h, true).getPixels(px, 0, w, 0, 0, w, h);
		Picture pic = Picture.create(w, h, ColorSpace.RGB);
		byte[] data = pic.getPlaneData(0);
		for (int i = 0; i < px.length; i++) {
			// Drops alpha and shifts each 0..255 channel into the signed byte range by subtracting
			// 128.
			data[3 * i] = (byte) (((px[i] >> 16) & 0xff) - 128);
			data[3 * i + 1] = (byte) (((px[i] >> 8) & 0xff) - 128);
			data[3 * i + 2] = (byte) ((px[i] & 0xff) - 128);
		}
		return pic;
	}
	
	//停止正在进行的转换，等它删掉文件
	public void stop() {
		if (worker != null) {
			worker.interrupt();
			try {
				// Waiting means the worker has deleted its partial file before stop returns; an
				// interrupt during the wait is put back on the calling thread.
				worker.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			worker = null;
		}
	}
}

/*
 * Checks that the app's usage log is kept on disk until an upload succeeds. Each start() launches
 * MainActivity through TestApp and joins any thread running code of a MyContext inner class, so
 * the upload attempt has ended before the file is checked. The first test saves a log through the
 * back-key dialog, then starts the app three more times: with nothing listening, with a local
 * server answering 500, and with LogServer writing each POST body to a temp folder. The second
 * test saves twice in one session and reads the XML back to check the scene names.
 */
package com.galtetix.talkingtom.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.galtetix.talkingtom.MainActivity;
import com.galtetix.talkingtom.TestApp;
import com.galtetix.talkingtom.log.bean.activeDataCollect;
import com.galtetix.talkingtom.log.bean.scene;
import com.galtetix.talkingtom.util.XmlToolW3CAndroid;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import logserver.LogServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Usage log: saved on quit, posted at a later start (RSA + base64), renamed *.a.send once the server took it. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
	/**
	 * Both tests empty this folder first, so DIR.listFiles()[0] is the one log the test itself
	 * made.
	 */
	static final File DIR = new File(TestApp.FILES + "log/");

	@Test
	public void savedLogIsPostedAtALaterStartUntilTheServerTakesIt() throws Exception {
		DIR.mkdirs();
		// Old logs from an earlier test would otherwise be picked up by listFiles()[0]; mkdirs()
		// above keeps listFiles() from returning null on a fresh folder.
		for (File f : DIR.listFiles()) f.delete();
		// run 1: back key, OK: the log is saved
		start().onBackPressed();
		// The positive button of the quit dialog is what triggers the save, and idle(100) gives it
		// time to write the file.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle(100);
		File log = DIR.listFiles()[0];
		assertTrue(log.getName().endsWith(".log"));

		// run 2: server down, run 3: server answers 500: the file keeps its name
		start();
		// Run 2: nothing listens on port 8765, so the post fails and the file must remain under
		// its .log name.
		assertTrue(log.exists());
		// A one-element array lets the anonymous handler raise a count, because a captured local
		// must be effectively final.
		final int[] posts = {0};
		// Same address and port that LogServer binds in run 4, so runs 3 and 4 differ only in the
		// server's reply.
		HttpServer err = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		err.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// The body is read in full before replying, so the app's request finishes writing.
				ex.getRequestBody().readAllBytes();
				posts[0]++;
				// A length of -1 sends the 500 with no body.
				ex.sendResponseHeaders(500, -1);
				ex.close();
			}
		});
		err.start();
		try {
			start();
		} finally {
			// stop(0) in finally frees port 8765 for LogServer even if start() throws.
			err.stop(0);
		}
		// At least one post proves the app did try, so the file still being there means a 500 is
		// not taken as delivered.
		assertTrue(posts[0] > 0);
		assertTrue(log.exists());

		// run 4: the stand-in takes it: renamed; the body is base64 of 128-byte RSA blocks
		File got = Files.createTempDirectory("logs").toFile();
		HttpServer server = LogServer.start(8765, got);
		try {
			start();
			assertFalse(log.exists());
			// The new name is the full old path with ".a.send" appended.
			assertTrue(new File(log.getPath() + ".a.send").exists());
			File[] bodies = got.listFiles();
			assertTrue(bodies.length > 0);
			for (File b : bodies) {
				// The MIME decoder also accepts base64 that is broken into lines.
				byte[] rsa = Base64.getMimeDecoder().decode(Files.readAllBytes(b.toPath()));
				// 128 bytes is 1024 bits, so every encrypted block is one RSA block, and an empty
				// body fails the test.
				assertTrue(rsa.length > 0 && rsa.length % 128 == 0);
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aSecondSaveStillWritesTheDisplayNames() throws Exception {
		DIR.mkdirs();
		for (File f : DIR.listFiles()) f.delete();
		start();
		Logger.getInstance().logEnterScene("milk");
		// Saving, logging the same scene again and saving once more checks that the second save
		// does not lose the key-to-name lookup.
		Logger.getInstance().save();
		Logger.getInstance().logEnterScene("milk");
		Logger.getInstance().save();
		// toBean reads the saved file by path, with a null mapping.
		activeDataCollect saved = (activeDataCollect) XmlToolW3CAndroid.getInstance().toBean(DIR.listFiles()[0].getPath(), activeDataCollect.class, null);
		List<String> names = new ArrayList<String>();
		for (scene s : saved.getSceneList()) names.add(s.getSceneName());
		// The log's first scene is the one before any scene is entered, and the key "milk" must be
		// written as "Milk", not as the raw key.
		assertEquals(Arrays.asList("Before any scene", "Milk"), names);
	}

	/** Starts the app and waits for the upload thread that MyContext.init starts. */
	static MainActivity start() throws Exception {
		MainActivity main = TestApp.startMain();
		// Every live thread's stack is scanned, and a thread is joined for up to 10 s for each
		// frame that lies in a MyContext inner class.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement s : e.getValue()) {
				if (s.getClassName().startsWith("com.galtetix.talkingtom.context.MyContext$")) e.getKey().join(10000);
			}
		}
		return main;
	}
}

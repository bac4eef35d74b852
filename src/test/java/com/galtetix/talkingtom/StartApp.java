/*
 * Launches the app from WelcomeActivity and follows each activity it starts, then runs the clock
 * and saves a screenshot. Each step idles the main looper 2 s and builds the next activity from
 * the intent the current one started; the loop ends at the first activity that starts none. Native
 * graphics mode makes the decor view draw real pixels into the PNG.
 */
package com.galtetix.talkingtom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Not a test: "starts the app" under Robolectric. Its name matches none of surefire's default
 * include patterns, so plain `mvn test` skips it. Run: mvn -q test -Dtest=StartApp [-Dapp.seconds=5]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;                   // android.util.Log -> console
        Activity current = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next;
        // the welcome screen opens the main screen after a pause
        while ((next = idleThenNext(current)) != null) {
            System.out.println("[StartApp] " + current.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(cls, next).setup().get();
        }
        // App time to run in the last activity, from -Dapp.seconds, 3 s by default.
        long seconds = Long.getLong("app.seconds", 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        View decor = current.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        // Quality 100 is ignored for PNG, which is lossless.
        try (FileOutputStream fos = new FileOutputStream(out)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, fos); }
        System.out.println("[StartApp] ran " + seconds + " s of app time in " + current.getClass().getSimpleName()
                + "; screenshot " + out.getAbsolutePath());
    }

    private static Intent idleThenNext(Activity current) {
        // Two seconds of looper time covers a delayed start such as the welcome screen's before
        // checking for a new activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(current).getNextStartedActivity();
    }
}

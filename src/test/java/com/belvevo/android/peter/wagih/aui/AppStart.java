/*
 * Drives the app from its launcher activity onward with no input, one screen at a time. start
 * builds the activity named by the launch intent. It then loops: show idles the main looper,
 * prints the activity's class and visible texts, lays out the decor view at a fixed 480 by 800 and
 * writes it as a PNG. The test then waits for that activity to start another one and builds the
 * next. The loop ends as soon as an activity starts nothing within the wait.
 */
package com.belvevo.android.peter.wagih.aui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric (its host here) against the backend replacement.
 * It launches the manifest's LAUNCHER activity and follows the app as it goes on by itself,
 * printing each activity shown with its visible texts and writing a PNG of each screen under target/.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before the launcher activity is set up, so the calls made while the activities
        // set up find it running.
        TestSupport.startBackend();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is loaded by name from the launch intent's component, so the test never names
        // the first activity itself.
        Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        for (int screen = 1; activity != null; screen++) {
            show(activity, screen);
            Intent next = null;
            // Polls for up to 8 seconds, sleeping 50 ms a pass, so background work can post its
            // results. Each pass runs the queued main-looper work and asks the shadow for an
            // intent the activity started. If no intent arrives by the deadline, next stays null
            // and the outer loop stops.
            for (long end = System.currentTimeMillis() + 8000; next == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(50);
            }
            activity = next == null ? null : Robolectric.buildActivity(getClass().getClassLoader()
                    .loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + TestSupport.texts(root));
        // Exact specs force the 480 by 800 size whatever the views ask for, and measure and layout
        // give draw a laid-out tree.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Files go under target/ in the working directory and carry the screen number, so a class
        // shown twice does not overwrite its earlier shot; the third screen of an activity X
        // becomes screen-3-X.png.
        File file = new File("target/screen-" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }
}

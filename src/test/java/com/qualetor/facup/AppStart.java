package com.qualetor.facup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualetor.facup.fragments.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start on this machine (README): Robolectric, the host, creates MainApplication and the
 * launcher from the manifest; the feeds come from the stand-in server. It prints the texts on the
 * screen and writes target/screen.png. -Dstart.menu=N taps menu row N first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Robolectric's native graphics must first decode a file on the main thread: set up on
        // AQuery's loader threads instead, they abort the JVM.
        BitmapFactory.decodeFile("stubs/server/placeholder.png");
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(4000);
        String row = System.getProperty("start.menu");
        if (row != null) {
            RecyclerView menu = (RecyclerView) activity.findViewById(R.id.menu_list);
            menu.scrollToPosition(Integer.parseInt(row));
            settle(100);
            menu.findViewHolderForAdapterPosition(Integer.parseInt(row)).itemView.performClick();
            settle(4000);
        }
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/screen.png");
    }

    /** Runs the main looper, 10 ms of its clock a step, while the stand-in's answers come in. */
    private static void settle(long millis) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long waited = 0; waited < millis; waited += 10) {
            Thread.sleep(5);
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int k = 0; k < 100 && !looper.isIdle(); k++) looper.runOneTask();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}

/*
 * Runs the app's launcher activity for viewing rather than checking: it finds the launcher through
 * the package manager, waits for the first banner image, prints the visible texts depth first and
 * draws the whole window into a PNG. NATIVE graphics mode is needed for the drawing to hold real
 * pixels.
 */
package com.dorvarel.turkpetrol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): opens the manifest's launcher activity against the stand-ins,
 * prints the screen's visible texts and writes target/start.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends StubbedTest {
    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        ViewPager banners = activity.findViewById(R.id.viewpager);
        // Waits until the first banner page has its image, so the picture shows it.
        waitFor(() -> banners.getAdapter() != null && banners.getChildCount() > 0
                && ((android.widget.ImageView) banners.getChildAt(0).findViewById(R.id.imgSlider)).getDrawable() != null);
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // The bitmap takes the window's size after setup laid it out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream throws.
        File png = new File("target/start.png");
        // The stream is closed even if compress fails.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("banners: " + banners.getAdapter().getCount() + ", screen: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // A hidden view ends the walk for its whole subtree, so visible children of hidden parents
        // are not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}

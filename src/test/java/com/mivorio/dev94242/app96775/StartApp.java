/*
 * Starts one activity of the app under Robolectric, lets pending work run, then prints its visible
 * text and saves a picture of its screen. The page comes from the page system property and is
 * looked up as a class in this package. After setup, Host.run is called every 50 ms for three
 * seconds so work started at launch can finish before the view tree is read. The tree is printed,
 * then measured, laid out and drawn at a fixed 480 by 800 pixels into a PNG, which relies on the
 * native graphics mode set on the class.
 */
package com.mivorio.dev94242.app96775;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: launches Audio11345, or the page named by -Dpage, as Android would,
 * prints what the screen shows and saves a PNG of it under target/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        String page = System.getProperty("page", "Audio11345");
        Host.install();
        // A name that is not a class in this package throws ClassNotFoundException, and a class
        // that is not an Activity throws ClassCastException from asSubclass.
        Class<? extends Activity> screen = Class.forName(getClass().getPackage().getName() + "." + page).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end)
        {
            Host.run();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + page + ": " + activity.getTitle());
        print(root, "");
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws and no picture is
        // written.
        String file = "target/" + page + ".png";
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file);
    }

    private static void print(View view, String indent)
    {
        // An invisible or gone view is skipped together with its whole subtree; each level deeper
        // adds two spaces of indent.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); ++i)
                print(group.getChildAt(i), indent + "  ");
        }
    }
}

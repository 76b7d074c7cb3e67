/*
 * Launches the app, prints the text of every visible TextView in its window and saves a drawing of
 * that window as a PNG. printTexts walks the decor view tree depth first, and then the same
 * laid-out tree is drawn into a bitmap. NATIVE graphics mode is needed for the drawing to hold
 * real pixels, and the fixed qualifiers keep the picture the same size on every run.
 */
package com.zalravan.ut_app.uttimer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: opens the app from its manifest's launcher intent as Android would, prints the texts
 * on the screen and writes a picture of the window to target/start.png.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity activity = Launcher.launch().get();
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The decor view has a size here only because launch laid the window out; 360×640 dp at
        // xhdpi (2x) gives 720×1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the window: target/start.png");
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so texts under a hidden parent are
        // never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

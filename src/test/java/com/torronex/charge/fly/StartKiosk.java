package com.torronex.charge.fly;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torronex.charge.fly.view.act.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the platform stand-in with its data file, then the app in Robolectric as its
 * host, set up as the kiosk's owner would, until Initializer has shown the main screen. Prints the
 * texts on the screen and writes target/kiosk-screen.png. It makes no order paid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
public class StartKiosk {

    @Test
    public void start() throws Exception {
        final MainActivity activity = KioskTestSupport.startKiosk();
        final ViewPager pictures = activity.findViewById(R.id.flAdPic).findViewById(R.id.vp);
        KioskTestSupport.waitFor(() -> pictures.getChildCount() > 0
                && ((ImageView) pictures.getChildAt(0)).getDrawable() != null);

        View screen = activity.getWindow().getDecorView();
        System.out.println("== texts on the screen ==");
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/kiosk-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to " + png.getAbsolutePath() + " ==");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

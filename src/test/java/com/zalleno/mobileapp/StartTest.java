/*
 * Follows the launch path under Robolectric. MainActivity's first started intent must name
 * LoginActivity, which is then built from that same intent. The test checks its version label,
 * then draws its window's decor view into a bitmap and saves it as PNG.
 */
package com.zalleno.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.zalleno.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

/**
 * The start command (README): the launcher as a user opens it, with the replacement servers running;
 * not signed in, it opens sign-in, whose screen is written to target/start.png (drawn when Robolectric's
 * graphics mode is NATIVE: -Dgraphics.mode=NATIVE).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void launcherOpensSignInWithVersion() throws Exception {
        StubServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // visible() attaches the window so the decor view is laid out at the qualifier's size: 360
        // x 640 dp at xhdpi's factor of 2, so 720 x 1280 pixels. Without a layout, width and
        // height would be 0 and createBitmap would throw.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().visible().get();
        assertEquals("v3.09", ((TextView) login.findViewById(R.id.txtVersion)).getText().toString());

        View screen = login.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target must exist or FileOutputStream
        // throws FileNotFoundException. Try-with-resources closes the stream even if compress
        // fails.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

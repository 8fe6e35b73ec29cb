/*
 * Starts the app's launcher activity under Robolectric on a simulated 360x640dp xhdpi screen, lets
 * the main looper settle, then records the resulting window twice: as an indented text tree built
 * by the recursive dump, and as a PNG drawn from the decor view. Views with ids are labelled
 * through safeName.
 */
package cz.bribetor.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app the way the host does (the MAIN/LAUNCHER intent of the manifest),
 * then writes screen.png and hierarchy.txt to target/start (-Dstart.out=DIR). Not a test: run it
 * with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Returns null when no activity declares MAIN/LAUNCHER, and the assertion turns that into
        // a readable failure.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, and visible attaches its
        // window so the decor view is measured and laid out.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().visible().get();
        // Runs tasks posted during startup so the tree is final before it is dumped.
        shadowOf(Looper.getMainLooper()).idle();

        File out = new File(System.getProperty("start.out", "target/start"));
        out.mkdirs();
        View root = activity.getWindow().getDecorView();
        try (PrintWriter w = new PrintWriter(new File(out, "hierarchy.txt"), "UTF-8")) {
            dump(root, "", w);
        }
        // A zero width or height would make createBitmap throw, so the assertion reports the empty
        // layout first.
        assertTrue(root.getWidth() > 0 && root.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(out, "screen.png");
        try (FileOutputStream fos = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect; compress returns false if
            // writing fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        System.out.println("started " + cls.getName() + " -> " + png.getAbsolutePath());
    }

    private static void dump(View v, String indent, PrintWriter w) {
        // NO_ID and any other negative id print no label.
        String id = v.getId() == View.NO_ID || v.getId() < 0 ? "" : " #" + safeName(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Left and top are relative to the parent; "hidden" marks both INVISIBLE and GONE.
        w.println(indent + v.getClass().getName() + id + text + " [" + v.getLeft() + "," + v.getTop()
                + " " + v.getWidth() + "x" + v.getHeight() + (v.getVisibility() == View.VISIBLE ? "" : " hidden") + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level of depth indents its children two more spaces.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", w);
        }
    }

    private static String safeName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            // An id with no resource entry, such as one assigned in code, makes the lookup throw,
            // so the raw id is printed in hex instead.
            return Integer.toHexString(v.getId());
        }
    }
}

/*
 * Follows the app from its launcher activity through each screen it starts, under Robolectric with
 * native graphics so views draw real pixels. The local API server is started on port 8089 first,
 * and the launcher is resolved through the package manager. Each built activity is idled until it
 * starts another or finishes, and the intent it started becomes the next screen. For each screen,
 * visible text is gathered depth-first and printed, and the decor view is drawn to a PNG.
 */
package com.lorrilix.nexgtv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stub.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the API stand-in, then does the host's part under Robolectric: starts the launcher
 * activity that the manifest declares and every screen it opens, prints each screen's name and the
 * text it shows, and saves a PNG of each under target/screens/. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer.start(8089);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // found.get(0) throws when no launcher activity is declared; setClassName changes launcher
        // itself and returns it.
        Intent next = launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        // Stops when a screen starts nothing or after ten screens, so screens that keep starting
        // each other cannot loop forever.
        for (int screen = 1; next != null && screen <= 10; screen++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            next = null;
            // Up to 100 rounds of idle(100), about ten seconds, ending early once an activity is
            // started or this one finishes.
            for (int i = 0; i < 100 && next == null && !activity.isFinishing(); i++) {
                TestSupport.idle(100);
                next = shadowOf(activity).getNextStartedActivity();
            }
            // If the activity was already finishing after setup, the loop body never runs, so an
            // activity started during setup is picked up here.
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            View root = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectText(root, texts);
            System.out.println("== Screen " + screen + ": " + type.getSimpleName());
            System.out.println(String.join("\n", texts));
            File png = new File(dir, screen + "-" + type.getSimpleName() + ".png");
            save(root, png);
            System.out.println("(screenshot " + png.getPath() + ")");
        }
    }

    /**
     * A hidden view prunes its whole subtree; text is collected in child order, and empty text is
     * skipped.
     */
    private static void collectText(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static void save(View root, File file) throws Exception {
        // Each dimension falls back on its own when the view has none, so width 1080 with height 0
        // gives a 1080 by 800 bitmap.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

/*
 * Drives the launcher flow in one JUnit run under Robolectric. start resolves the launcher
 * activity, builds it fully, then repeatedly advances the main looper and launches any activity
 * the current screen started, until none is started. The final screen's view tree is printed,
 * drawn into a bitmap, overlaid with any dialog still showing, and saved as a PNG. launch and
 * print are the helpers for building one activity and dumping one view tree.
 */
package ai.norsatix.assistant;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way the launcher would, under Robolectric, with the stand-in server up (the
 * surefire listener StandInServerListener starts it): the launcher activity, the main
 * looper past the splash, then each activity it starts; prints the screen it lands on and saves
 * a picture of it to target/screen.png. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Prints "null" when the property is not set, in which case ApiEndpoints falls back to its
        // default host.
        System.out.println("Stand-in server: " + System.getProperty("assistant.server"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity returns null when no launcher activity matches, and the next line then
        // throws NullPointerException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        Activity screen = launch(launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name));
        // Each round follows exactly one hop, so a chain splash to login to main takes three
        // rounds plus a final empty one.
        while (true) {
            // Runs every task due within 1600ms of looper time; a screen that waits longer before
            // starting the next one ends the loop early.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
            // getNextStartedActivity removes the intent it returns, so the same start is never
            // followed twice.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                break;
            }
            screen = launch(next);
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        print(root, "  ");
        // The decor view must already be laid out; a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        root.draw(canvas);
        // A dialog the screen shows (the privacy consent on a first start) is its own window, drawn
        // over the screen in the middle.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog of the whole run may belong to an earlier screen; isShowing skips one
        // already dismissed.
        if (dialog != null && dialog.isShowing()) {
            View dialogRoot = dialog.getWindow().getDecorView();
            System.out.println("Dialog over it:");
            print(dialogRoot, "  ");
            // Dims the whole screen picture before the dialog is drawn over it.
            canvas.drawColor(0x99000000);
            // Centres the dialog: a 1080x1920 screen with a 900x600 dialog gives an offset of (90,
            // 660).
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
        }
        // Relative to the working directory, which must already contain a target folder or
        // FileOutputStream throws.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the started component is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and makes the window visible, so the
        // views are laid out before they are drawn.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        assertNotNull(activity);
        return activity;
    }

    /** Prints each shown view with its id and, for text views, its text. */
    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                // Ids created in code have no resource entry and throw NotFoundException, which is
                // caught and printed as the number.
                line += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                line += " #" + view.getId();
            }
        }
        // Empty text views print only their class and id.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}

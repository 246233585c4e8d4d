package ru.evsatix.kiosk;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program in Robolectric, its host here, as a user would: the launcher activity (mvn -q test -Dtest=Launch),
 * or, with -Dview=FILE, as another app hands a file over (ACTION_VIEW of its file:// URI and MIME type), then
 * follows the services and activities it starts, prints the texts on screen and saves the screen as target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class Launch {

    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String view = System.getProperty("view");
        // An empty property counts as absent.
        if (view != null && !view.isEmpty()) { // -Dview=FILE: another app hands the file over
            File file = new File(view).getAbsoluteFile();
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mimeType(file.getName()));
        }
        Activity activity = start(intent);
        // Follows the chain: each activity started is started in turn until one starts nothing.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            activity = start(next);
        }
        printTexts(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            printTexts(dialog.getWindow().getDecorView());
        }
        save(activity.getWindow().getDecorView(), new File("target/launch.png"));
    }

    /** The MIME type another app gives a file of this name. */
    public static String mimeType(String name) {
        // Without a dot lastIndexOf gives -1 and the whole name is the extension; "A.CBZ" gives
        // "cbz".
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        // Pairs of extension and type, hence the step of 2 below.
        String[] types = {"pdf", "application/pdf", "djvu", "image/vnd.djvu", "cbz", "application/vnd.comicbook+zip",
                "cbr", "application/vnd.comicbook-rar", "cbt", "application/x-cbt", "cb7", "application/x-cb7"};
        for (int i = 0; i < types.length; i += 2) {
            if (types[i].equals(ext)) {
                return types[i + 1];
            }
        }
        // Unknown extensions get this type, which the manifest routes to EntryPointForEboox.
        return "application/octet-stream";
    }

    /** Starts the activity that resolves the intent, the way the host does, and runs what it starts. */
    public static Activity start(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // No manifest entry matches the intent.
        if (info == null) {
            throw new IllegalStateException("No activity for " + intent);
        }
        System.out.println("== " + info.activityInfo.name);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so its first screen is
        // shown.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets the main looper and background tasks run, and runs the services started meanwhile. */
    public static void settle() throws Exception {
        // 30 rounds of 100 ms looper time plus 100 ms real sleep, about 3 s each, give background
        // threads real time to post results. At most one started service is run per round.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName())
                        .asSubclass(Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
            Thread.sleep(100);
        }
        // Runs what was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Background tasks started from now on wait in the list until the test runs them. */
    public static List<Runnable> holdTasks() {
        final List<Runnable> held = new ArrayList<>();
        // From here on, background tasks only run when runHeld is called.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                held.add(task);
            }
        });
        return held;
    }

    public static void runHeld(List<Runnable> held) {
        // First in, first out; tasks queued while running are run too, since the list is checked
        // again.
        while (!held.isEmpty()) {
            held.remove(0).run();
        }
    }

    public static void printTexts(View view) {
        // An invisible view is skipped together with all its children.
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

    public static void save(View view, File png) throws Exception {
        // The view must already be laid out: createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen saved as " + png.getAbsolutePath());
    }
}

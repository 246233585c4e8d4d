/*
 * Drives FileChooser.selectFiles from start to finish under Robolectric. It fills the public
 * Downloads folder with three empty files and captures the activity-for-result that the chooser
 * starts from a bare host activity. It then launches that intent as a real picker and reads the
 * rows the picker lays out. Finally it ticks one row, confirms, and passes the picker's result
 * intent back through getFilesListFromActivityResult with the same request code, so listing,
 * selection, result code and path decoding are all checked in one pass.
 */
package ru.evsatix.kiosk.filemanager;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.evsatix.kiosk.Launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FileChooser.selectFiles opens the picker on Downloads, it lists the book files, the picked one comes back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class FileChooserTest {

    @Test
    public void picksABookFromDownloads() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // Only the names matter here. The upper-case CBZ checks that extension matching ignores
        // case, and notes.txt is the file the picker must leave out.
        for (String name : new String[] {"book.pdf", "comic.CBZ", "notes.txt"}) {
            new File(downloads, name).createNewFile();
        }
        // Permission is granted before the chooser runs, and the test then expects a started
        // activity-for-result at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FileChooser chooser = new FileChooser();
        // The request code 31 is checked twice below: once as the captured requestCode and once as
        // the code handed back to getFilesListFromActivityResult.
        chooser.selectFiles(host, null, 31, true);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(31, started.requestCode);
        Activity picker = Launch.start(started.intent);

        // Only the list's laid-out children are read, so the expected names rely on every row
        // fitting the configured w400dp-h720dp screen.
        RecyclerView list = (RecyclerView) picker.findViewById(android.R.id.list);
        List<String> shown = new ArrayList<>();
        TextView book = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(android.R.id.text1);
            shown.add(text.getText().toString());
            if ("book.pdf".equals(text.getText().toString())) {
                book = text;
            }
        }
        // Sorting removes the picker's own ordering from the check. The ".." entry sorts first
        // because '.' (46) comes before 'b' (98) and 'c' (99).
        Collections.sort(shown);
        assertEquals(Arrays.asList("..", "book.pdf", "comic.CBZ"), shown);
        ((android.view.View) book.getParent()).findViewById(com.nononsenseapps.filepicker.R.id.checkbox).performClick();
        // The checkbox click's effects are posted to the main looper, and idling it applies the
        // checked state before the screenshot and the OK tap.
        shadowOf(Looper.getMainLooper()).idle();
        // Writes the rendered window to target/picker.png, and no assertion reads it.
        Launch.save(picker.getWindow().getDecorView(), new File("target/picker.png"));
        picker.findViewById(com.nononsenseapps.filepicker.R.id.nnf_button_ok).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The canonical path is compared, so the returned list must hold resolved paths rather
        // than the File's raw path.
        assertEquals(Collections.singletonList(new File(downloads, "book.pdf").getCanonicalPath()),
                chooser.getFilesListFromActivityResult(31, Activity.RESULT_OK, shadowOf(picker).getResultIntent()));
    }
}

/*
 * Checks that the app's launcher entry shows the collection. A document and a folder stored with
 * parent -1 appear as cards, first in a list and then, after the toolbar switch is tapped, in a
 * grid. cardTitles lays the list out by hand and reads each card's title.
 */
package ru.evsatix.kiosk.apv;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.evsatix.kiosk.Launch;
import ru.evsatix.kiosk.R;
import ru.evsatix.kiosk.apv.models.Document;
import ru.evsatix.kiosk.apv.models.Folder;
import ru.evsatix.kiosk.utils.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheCollectionAsListAndAsGrid() throws Exception {
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Start book.pdf");
        // The card title drops the .pdf extension: contains compares whole strings, so the card
        // must read exactly Start book.
        db.addDocument(new Document(file, Uri.fromFile(file), file.getName(), -1L));
        db.addFolder(new Folder("Start shelf", -1L));

        Activity activity = Launch.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(cardTitles(list).contains("Start book"));
        assertTrue(cardTitles(list).contains("Start shelf"));
        // The switch's label is read from action_grid before and after the tap, and it must change
        // from one text to the other.
        assertEquals("Сетка", toolbarButton(activity).getText().toString());

        toolbarButton(activity).performClick();
        // Idling the main looper lets the switch take effect before the label and layout manager
        // are read.
        ShadowLooper.idleMainLooper();
        assertEquals("Список", toolbarButton(activity).getText().toString());
        // The list is looked up again after the switch instead of reusing the earlier reference.
        list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(cardTitles(list).contains("Start book"));
        assertEquals("Моя коллекция", ((MainActivity) activity).getSupportActionBar().getTitle());
    }

    /** The list/grid switch as the toolbar shows it. */
    private static TextView toolbarButton(Activity activity) {
        return (TextView) activity.findViewById(R.id.action_grid);
    }

    private static List<String> cardTitles(RecyclerView list) {
        // Measuring with 0 (unspecified) specs and then laying out at 400x2000 makes the
        // RecyclerView create its children. Only the children that fit in those 2000 pixels are
        // read.
        list.measure(0, 0);
        list.layout(0, 0, 400, 2000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.info_text)).getText().toString());
        }
        return titles;
    }
}

/*
 * Shows one stored PDF document's bookmarks, text notes, page text notes and ink annotation layers
 * together in a single scrolling list. onCreate loads the Document and its annotation records
 * through the shared DBHelper and opens the file with MuPDFCore. It then passes the core, a
 * reference page size and the mixed list to BookmarksAndNotesOfFileAdapter. If opening the file
 * throws, no adapter is attached and a toast reports that the document cannot be opened. onResume
 * reports a screen view to the analytics tracker each time the screen comes to the foreground.
 */
package ru.evsatix.kiosk.activities;

import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import ru.evsatix.kiosk.KioskApp;
import ru.evsatix.kiosk.R;
import ru.evsatix.kiosk.adapters.BookmarksAndNotesOfFileAdapter;
import ru.evsatix.kiosk.apv.Bookmark;
import ru.evsatix.kiosk.apv.MuPDFCore;
import ru.evsatix.kiosk.apv.models.Document;
import ru.evsatix.kiosk.apv.models.Note;
import ru.evsatix.kiosk.utils.DBHelper;

public class BookmarksAndNotesOfDocument extends AppCompatActivity {
    private static final String TAG = "BookmarksAndNotesOfDocu";
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private DBHelper mDBHelper;

    /**
     * Obtained from the application in onCreate and used only in onResume, which the lifecycle
     * always runs after onCreate, so it is set by then.
     */
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks_and_notes_of_document);
        KioskApp application = (KioskApp) getApplication();
        mTracker = application.getDefaultTracker();

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // The launching intent must carry the document id as a long "DocumentID" extra; without
        // it, id 0 is looked up.
        long docID = getIntent().getLongExtra("DocumentID", 0);
        mDBHelper = DBHelper.getInstance(getApplicationContext());
        Document document = mDBHelper.getDocumentById(docID);


        // Android L (API 21)
        if ("zed".equals("mtn") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.status_bar));
        }
        getSupportActionBar().setTitle(document.getName());
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mDBHelper.getBookmarks(document.getId());

        // Typed as Object because it holds different record types side by side, so the adapter has
        // to tell them apart by type. Items are appended in a fixed order: bookmarks, then text
        // notes, then page text notes, then ink layers.
        ArrayList<Object> notes = new ArrayList<>();
        notes.addAll(mDBHelper.getBookmarks(document.getId()));
        notes.addAll(mDBHelper.getTextNoteForFile(document.getId()));
        notes.addAll(mDBHelper.getPageTextNoteForFile(document.getId()));
        // The DB helper returns ink layers as a map; only its values are listed, and its keys are
        // dropped.
        notes.addAll(mDBHelper.getInkAnnotLayersForDoc(document.getId()).values());

        for (Object note : notes) {
            if (note instanceof Bookmark) {
                Log.d("NOTENOTE", "BOOKMARK");
            } else if (note instanceof Note) {
                Log.d("NOTENOTE", "NOTE");
            }
        }
        try {
            MuPDFCore core = new MuPDFCore(getApplicationContext(), document.getUri());
            core.countPages();

            System.out.println("Trying to open " + document.getFilepath());

            // The last page's size is the single reference size for every item, and the adapter
            // uses it to scale its previews.
            PointF pageSize = core.getPageSize(core.countSinglePages() - 1);

            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            mRecyclerView.setHasFixedSize(true);

            // use a linear layout manager
            mLayoutManager = new LinearLayoutManager(getApplicationContext());
            mRecyclerView.setLayoutManager(mLayoutManager);

            // specify an adapter
            mAdapter = new BookmarksAndNotesOfFileAdapter(this, core, pageSize, notes, document);
            // The adapter is attached only after the core has opened the file and the page size
            // has been read, so a failure leaves the list empty.
            mRecyclerView.setAdapter(mAdapter);

        } catch (FileNotFoundException fnfe) {
            // A missing file is logged with its own message. It gets the same toast as any other
            // failure below.
            Log.e(TAG, "OPAPA: FileNotFoundException. " + fnfe.getLocalizedMessage());
            Toast.makeText(this, R.string.cannot_open_document, Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.cannot_open_document, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves exactly like Back: it leaves this screen rather than opening a parent
                // activity, and returning true marks the item as handled.
                super.onBackPressed();
                return true;
        }

        // Any other menu item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Устанавливаем имя экрана для статистики
        mTracker.setScreenName("Закладки и заметки файла");

        // Для Google Analytics
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}

/*
 * Opens one document for reading. onCreate resolves the URI and database id, importing the file
 * first when no id came with it, and openCore then builds a MuPDFCore, asking for a password until
 * one works or the user cancels. showDocument puts the pages in a vertical reader view, restores
 * the page and wires the bar. pageShown keeps the page number, the bookmark button and the stored
 * last page in step while scrolling. Search runs as a task over the core, and ink is saved per
 * page as PNG layers.
 */
package ru.evsatix.kiosk.apv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.shockwave.pdfium.PdfPasswordException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.evsatix.kiosk.R;
import ru.evsatix.kiosk.adapters.BookmarkAdapter2;
import ru.evsatix.kiosk.adapters.NotesAdapter2;
import ru.evsatix.kiosk.apv.models.Document;
import ru.evsatix.kiosk.apv.models.InkAnnotLayer;
import ru.evsatix.kiosk.apv.models.Note;
import ru.evsatix.kiosk.events.DocumentAddedEvent;
import ru.evsatix.kiosk.events.InkAnnotLayerRemovedEvent;
import ru.evsatix.kiosk.utils.DBHelper;
import ru.evsatix.kiosk.utils.FileHelper;
import ru.evsatix.kiosk.utils.Log;

/**
 * The PDF, DjVu and CBZ reader. Started with ACTION_VIEW and the file as data, plus "DocumentID" and "go_to_page"
 * (-1: the last page read), or without "DocumentID": then the file is first imported, into the folder of
 * "ParentFolderID" (a URI picked in My Collection) or else the top one.
 * Pages scroll in a VerticalMuPDFReaderView; a bar has the page number, search, bookmark, marker and the
 * bookmarks and notes panel.
 */
public class MuPDFActivity extends AppCompatActivity {
    private static final String TAG = "MuPDFActivity";
    private static final int THUMBNAIL_WIDTH = 300;
    private DBHelper mDbHelper;
    private Uri mUri;
    /**
     * -1 means the file has no database record; the last page and the recently-read entry are then
     * skipped.
     */
    private long mDocId = -1;
    private Document mDocument;
    private MuPDFCore mCore;
    private VerticalMuPDFReaderView mDocView;
    private MuPDFPageAdapter mAdapter;
    /**
     * This same map object is handed to the page adapter in showDocument, then updated in place by
     * saveInk and onEvent.
     */
    private HashMap<Integer, InkAnnotLayer> mInkLayers = new HashMap<>();
    /**
     * -1 until a page is shown, so pageShown never skips the first real page.
     */
    private int mPage = -1;
    private TextView mPageNumber;
    private EditText mSearchText;
    private TextView mBookmarkButton;
    private TextView mMarkerButton;
    private View mDetails;
    private AsyncTask<Void, Void, SearchTaskResult> mSearchTask;
    private AsyncTask<Void, Void, Void> mThumbnailTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mupdf);
        mDbHelper = DBHelper.getInstance(this);
        mPageNumber = (TextView) findViewById(R.id.page_number);
        mSearchText = (EditText) findViewById(R.id.search_text);
        mBookmarkButton = (TextView) findViewById(R.id.btn_bookmark);
        mMarkerButton = (TextView) findViewById(R.id.btn_marker);
        mDetails = findViewById(R.id.details_panel);
        // SearchTaskResult is held statically, so a hit left from an earlier document is cleared.
        // Otherwise the first search could start one page late.
        SearchTaskResult.set(null);

        Intent intent = getIntent();
        mUri = intent.getData();
        mDocId = intent.getLongExtra("DocumentID", -1);
        if (mDocId == -1 && mUri != null) {
            // no id: import it, into the folder shown in My Collection when picked there, else the top one
            boolean copy = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getBoolean("save_local_copy_of_file", true);
            Document added = FileHelper.addUriToCollection(mUri, getContentResolver(), mDbHelper, copy,
                    intent.getLongExtra("ParentFolderID", -1L));
            // On success the reader switches to the stored document's id and URI. If the import
            // fails, the intent's URI is still opened, just without a record.
            if (added != null) {
                mDocId = added.getId();
                mUri = added.getUri();
                EventBus.getDefault().post(new DocumentAddedEvent(added));
            }
        }
        mDocument = mDocId == -1 ? null : mDbHelper.getDocumentById(mDocId);
        // Only a missing URI ends the activity here.
        if (mUri == null) {
            finish();
            return;
        }
        openCore("");
    }

    /**
     * The first try uses the empty string. Each PdfPasswordException brings the dialog back,
     * titled as wrong once a non-empty password has failed. Any other failure shows a toast and
     * closes the reader.
     */
    private void openCore(String password) {
        try {
            mCore = new MuPDFCore(this, mUri, password);
        } catch (PdfPasswordException e) {
            askPassword(!password.isEmpty());
            return;
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + mUri, e);
            Toast.makeText(this, R.string.cannot_open_document, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        showDocument();
    }

    private void askPassword(boolean wrong) {
        // Reuses the one-field dialog layout, with its field switched to hidden password input.
        View v = LayoutInflater.from(this).inflate(R.layout.alert_dialog_edittext, null);
        final EditText password = (EditText) v.findViewById(R.id.et_rename_doc);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Not cancelable, so the only ways out are OK, which calls openCore again with the typed
        // text, and Cancel, which closes the reader.
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(wrong ? R.string.wrong_password : R.string.enter_password)
                .setView(v)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openCore(password.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    private void showDocument() {
        mCore.setDisplayPages(1);
        if (mDocId != -1) {
            mInkLayers = mDbHelper.getInkAnnotLayersForDoc(mDocId);
        }
        // The anonymous subclass hooks page changes, so each move to another child reaches
        // pageShown.
        mDocView = new VerticalMuPDFReaderView(this) {
            @Override
            protected void onMoveToChild(int i) {
                super.onMoveToChild(i);
                pageShown(i);
            }
        };
        mAdapter = new MuPDFPageAdapter(this, mCore, mInkLayers);
        mDocView.setAdapter(mAdapter);
        mDocView.setLinksEnabled(true);
        ((FrameLayout) findViewById(R.id.reader_container)).addView(mDocView);

        // A go_to_page below 0 falls back to the stored last page when there is a record, and the
        // result is clamped to the page range. For example, -1 with no record gives 0, and 50 in a
        // 20-page file gives 19.
        int page = getIntent().getIntExtra("go_to_page", -1);
        if (page < 0 && mDocument != null) {
            page = mDocument.getLastSessionPage();
        }
        page = Math.max(0, Math.min(page, mCore.countPages() - 1));
        mDocView.setDisplayedViewIndex(page);
        // Called directly as well, so the bar is filled in from the start. If the view already
        // reported this page, pageShown ignores the repeat.
        pageShown(page);

        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // Toggles the bookmark of the page shown, then reloads its state from the database for the
        // button.
        mBookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBookmarked(mPage)) {
                    mDbHelper.deleteBookmark(mDocId, mPage);
                } else {
                    mDbHelper.addBookmark(new Bookmark(0, mDocId, mPage));
                }
                updateBookmarkButton();
            }
        });
        // Leaving drawing mode saves the ink first, while the page views still hold their strokes.
        // The button's selection and label then follow the new mode.
        mMarkerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDocView.getMode() == ReaderView.Mode.Drawing) {
                    saveInk();
                    mDocView.setMode(ReaderView.Mode.Viewing);
                } else {
                    mDocView.setMode(ReaderView.Mode.Drawing);
                }
                mMarkerButton.setSelected(mDocView.getMode() == ReaderView.Mode.Drawing);
                mMarkerButton.setText(mMarkerButton.isSelected() ? R.string.marker_done : R.string.marker);
            }
        });
        findViewById(R.id.btn_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetails();
            }
        });
        findViewById(R.id.btn_close_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDetails(mPage, false);
            }
        });
        // Registration happens only once a document is shown, which is why onDestroy checks before
        // unregistering.
        EventBus.getDefault().register(this);
        rememberAsRecentlyRead();
    }

    /** The page shown changed: its number, its bookmark state, and it is kept as the document's last page. */
    private void pageShown(int page) {
        // Repeats of the current page and negative indexes change nothing, so the database is
        // written once per page change.
        if (page == mPage || page < 0) {
            return;
        }
        mPage = page;
        // Shown 1-based: index 0 of a 12-page file is passed as 1 with the count 12.
        mPageNumber.setText(getString(R.string.page_of, page + 1, mCore.countPages()));
        updateBookmarkButton();
        if (mDocId != -1) {
            mDbHelper.setLastSessionPageForDocument(mDocId, page);
        }
    }

    private boolean isBookmarked(int page) {
        // Scans all of the document's bookmarks on each call, which happens on every page change
        // and toggle.
        for (Bookmark b : mDbHelper.getBookmarks(mDocId)) {
            if (b.getPage() == page) {
                return true;
            }
        }
        return false;
    }

    private void updateBookmarkButton() {
        boolean marked = isBookmarked(mPage);
        mBookmarkButton.setSelected(marked);
        mBookmarkButton.setText(marked ? R.string.bookmark_remove : R.string.bookmark_add);
    }

    /** My Collection's "recently read" card reads the id and the first page's picture. */
    private void rememberAsRecentlyRead() {
        if (mDocId == -1) {
            return;
        }
        getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putLong("recently_read_doc_id", mDocId).apply();
        final File thumb = new File(getFilesDir(), "KioskThumbnails" + File.separator + mDocId);
        if (thumb.exists()) {
            return;
        }
        // The task keeps its own reference to the core, because it may still use it after the
        // activity is gone.
        final MuPDFCore core = mCore;
        mThumbnailTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                PointF size = core.getPageSize(0);
                // The height keeps the first page's aspect ratio at 300 pixels wide. A 612 x 792
                // page gives (int)(300 * 792 / 612) = 388. A height of zero or less skips drawing
                // and writes nothing.
                int h = (int) (THUMBNAIL_WIDTH * size.y / size.x);
                Bitmap bitmap = h <= 0 ? null : core.drawPage(0, THUMBNAIL_WIDTH, h, 0, 0, THUMBNAIL_WIDTH, h);
                if (bitmap == null) {
                    return null;
                }
                try {
                    thumb.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(thumb);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "thumbnail", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onDestroy leaves the core to a thumbnail still being drawn: freed here once done
                mThumbnailTask = null;
                if (isDestroyed()) {
                    core.onDestroy();
                }
            }
        }.execute();
    }

    /** Looks for the text page by page from the page shown (after it when it holds the last hit), and shows the hit. */
    private void search() {
        final String text = mSearchText.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        SearchTaskResult last = SearchTaskResult.get();
        // Search starts after the page shown only when that page still holds the last hit for the
        // same text; otherwise the page shown is searched first. With 10 pages, page 9 shown and
        // the last hit for the same text on page 9, start is 10. The loop then checks 10 % 10 = 0,
        // then 1 to 9, wrapping round.
        final int start = last != null && last.txt.equals(text) && last.pageNumber == mPage ? mPage + 1 : mPage;
        final int count = mCore.countPages();
        // A running search is cancelled before the new one starts, and its loop checks isCancelled
        // between pages.
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
        }
        mSearchTask = new AsyncTask<Void, Void, SearchTaskResult>() {
            @Override
            protected SearchTaskResult doInBackground(Void... params) {
                // Each page is checked at most once, in order from start. The first page with any
                // box wins, and all its boxes are kept.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    int page = (start + i) % count;
                    RectF[] boxes = mCore.searchPage(page, text);
                    if (boxes != null && boxes.length > 0) {
                        return new SearchTaskResult(text, page, boxes);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(SearchTaskResult result) {
                // null here means no page checked held the text.
                if (result == null) {
                    Toast.makeText(MuPDFActivity.this, R.string.text_not_found, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stored before the jump, so the next search for the same text, while this page is
                // shown, continues past it.
                SearchTaskResult.set(result);
                mDocView.setDisplayedViewIndex(result.pageNumber);
                mDocView.resetupChildren();
            }
        }.execute();
    }

    /** Keeps each page's ink drawn since the last save as its InkAnnotLayer (PNG). */
    private void saveInk() {
        // Walks the reader's current child page views. Each one with changed ink has its ink
        // bitmap encoded as PNG and stored for its page.
        for (int i = 0; i < mDocView.getChildCount(); i++) {
            MuPDFPageView page = (MuPDFPageView) mDocView.getChildAt(i);
            if (!page.isInkChanged()) {
                continue;
            }
            Bitmap ink = page.getInkBitmap();
            if (ink == null) {
                continue;
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ink.compress(Bitmap.CompressFormat.PNG, 100, png);
            mDbHelper.addInkAnnotLayer(new InkAnnotLayer(0, page.getPage(), mDocId, png.toByteArray()));
            // Read back from the database so the map holds the stored layer, replacing any earlier
            // one for that page.
            mInkLayers.put(page.getPage(), mDbHelper.getInkAnnotLayer(mDocId, page.getPage()));
        }
    }

    @Subscribe
    public void onEvent(InkAnnotLayerRemovedEvent event) {
        // Only this document's layers matter. Its page is dropped from the shared map, and the
        // adapter is told to redraw.
        if (event.removedLayer.getDocId() == mDocId) {
            mInkLayers.remove(event.removedLayer.getPage());
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showDetails() {
        // Both panels' adapters get the first page's size.
        PointF size = mCore.getPageSize(0);
        RecyclerView bookmarks = (RecyclerView) findViewById(R.id.bookmarks_list);
        bookmarks.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bookmarks.setAdapter(new BookmarkAdapter2(this, mCore, size, mDbHelper.getBookmarks(mDocId)));
        List<Note> notes = new ArrayList<>();
        // The notes list joins page text notes, text notes and ink layers, in that order, all read
        // fresh each time the panel opens.
        notes.addAll(mDbHelper.getPageTextNoteForFile(mDocId));
        notes.addAll(mDbHelper.getTextNoteForFile(mDocId));
        notes.addAll(mDbHelper.getInkAnnotLayersForDoc(mDocId).values());
        RecyclerView notesList = (RecyclerView) findViewById(R.id.notes_list);
        notesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        notesList.setAdapter(new NotesAdapter2(this, mCore, size, notes,
                mDocument != null ? mDocument.getName() : mUri.getLastPathSegment()));
        mDetails.setVisibility(View.VISIBLE);
    }

    /** Closes the bookmarks and notes panel; with go, shows the page (0-based). */
    public void hideDetails(int page, boolean go) {
        mDetails.setVisibility(View.GONE);
        if (go) {
            mDocView.setDisplayedViewIndex(page);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel and stays on the page.
        if (mDetails.getVisibility() == View.VISIBLE) {
            hideDetails(mPage, false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ink drawn so far is saved when the activity pauses in drawing mode. mDocView is null if
        // no document was shown.
        if (mDocView != null && mDocView.getMode() == ReaderView.Mode.Drawing) {
            saveInk();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling lets a running search stop at its next page check.
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // While a thumbnail is still being drawn, the core stays open. That task's onPostExecute
        // frees it once it sees the activity destroyed.
        if (mCore != null && mThumbnailTask == null) {
            mCore.onDestroy();
        }
        super.onDestroy();
    }
}

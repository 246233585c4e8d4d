/*
 * Hosts the comic reader screen. It picks the document to show from the launching intent, places a
 * ReaderFragment in the content frame, and forwards page and annotation queries to that fragment.
 * A view intent for a document not yet known by id is also registered in the library. A background
 * task looks it up by content hash, adds it if new, announces it on the event bus and hands the
 * stored record to the fragment already created. Volume keys can turn pages, and the fragment is
 * saved and restored across recreation rather than rebuilt.
 */
package ru.evsatix.kiosk.comics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import ru.evsatix.kiosk.R;
import ru.evsatix.kiosk.apv.AsyncTask;
import ru.evsatix.kiosk.apv.Bookmark;
import ru.evsatix.kiosk.apv.models.Document;
import ru.evsatix.kiosk.apv.models.InkAnnotLayer;
import ru.evsatix.kiosk.apv.models.PageTextNote;
import ru.evsatix.kiosk.events.DocumentAddedEvent;
import ru.evsatix.kiosk.parsers.Parser;
import ru.evsatix.kiosk.utils.DBHelper;
import ru.evsatix.kiosk.utils.FileHelper;
import ru.evsatix.kiosk.utils.MD5;

public
@SuppressWarnings("SameParameterValue")
class ReaderActivity extends AppCompatActivity {
    public Parser mParser;
    private DBHelper mDbHelper;

    private ReaderFragment fragment;
    /**
     * Library record for the open file; set from the id extra in onCreate or later by
     * ProcessUriTask, and pushed to the fragment by setDocument.
     */
    private Document doc;
    private void setUI() {

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Storing the fragment under "fragment" lets onCreate fetch the same instance back instead
        // of making a new one, so the reader keeps its state across recreation.
        getSupportFragmentManager().putFragment(outState, "fragment", fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_reader);
        setUI();
        if ("zed".equals("mtn") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar));
        }
        mDbHelper = DBHelper.getInstance(this);
        setUI();
        if (savedInstanceState == null) {
            // -1 means no id was passed, and getLong returns it when the extra is missing; any
            // larger value is looked up, and an id with no stored record leaves doc null.
            long docid = -1;
            if (getIntent() != null && getIntent().getExtras() != null) {
                docid = getIntent().getExtras().getLong("DocumentId", -1);
            }
            doc = null;
            if (docid > -1) {
                doc = mDbHelper.getDocumentById(docid);
            }
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                Uri uri = getIntent().getData();
                // Only a view intent without a library id is registered; the task runs in the
                // background, so the fragment is created at once with doc possibly null and
                // receives the record later through setDocument.
                if (docid == -1) addToCollection(uri);
                fragment = ReaderFragment.create(uri, new File(getIntent().getData().getPath()),doc);
                setFragment(fragment);
            }
            else {
                // Otherwise the extras choose the source: library mode passes an int handle under
                // PARAM_HANDLER, and any other mode passes a File under the same key, wrapped in a
                // file URI with no document record.
                Bundle extras = getIntent().getExtras();
                fragment = null;
                ReaderFragment.Mode mode = (ReaderFragment.Mode) extras.getSerializable("PARAM_MODE");
                if (mode==ReaderFragment.Mode.MODE_LIBRARY){
                    fragment = ReaderFragment.create(extras.getInt("PARAM_HANDLER"));
                }
                else {
                    File f = (File) extras.getSerializable("PARAM_HANDLER");
                    fragment = ReaderFragment.create(Uri.fromFile(f),f,null);
                }
                setFragment(fragment);
            }
        } else {
            // On recreation the saved fragment is reused and no new transaction is made, since the
            // fragment manager restores it into the frame itself.
            fragment = (ReaderFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragment");
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void addToCollection(Uri uri) {
        // path is the whole URI string, so for a file URI the File's last segment is the file
        // name, still percent-encoded.
        String path = uri.toString();
        File file = new File(path);
        String fileName = "";
        // For content URIs the provider's DISPLAY_NAME column is read; a scheme other than content
        // or file leaves the name empty.
        if (path.startsWith("content://")) {
            Cursor returnCursor =
                    null;
            try {
                returnCursor = getContentResolver().query(uri, null, null, null, null);
                if (returnCursor != null && returnCursor.moveToFirst()) {
                    int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    fileName = returnCursor.getString(nameIndex);
                }
            } finally {
                // Closing in finally releases the cursor even when the query or read throws.
                if (returnCursor != null) {
                    returnCursor.close();
                }
            }
        } else if (path.startsWith("file://")) {
            fileName = file.getName();
        }
        try {
            // Example: my%20comic.cbz becomes "my comic.cbz"; a malformed escape throws
            // IllegalArgumentException and the undecoded name is kept.
            fileName = URLDecoder.decode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
        }
        new ProcessUriTask(this, uri, fileName).execute();
    }
    public void setFragment(Fragment fragment) {
        // replace removes any fragment already in content_frame_reader, so only one reader is
        // shown.
        getSupportFragmentManager().beginTransaction().
                replace(R.id.content_frame_reader, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Starting at true means a volume key release is consumed without reaching super, so only
        // the press turns a page; with the setting off, presses go to super while releases are
        // still consumed.
        boolean res=true;
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
            if (action == KeyEvent.ACTION_DOWN) {
                Log.d("KEYCODE_VOLUME", "UP");
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

                // vol_btn_scroll defaults to true, so volume keys turn pages unless switched off;
                // volume up goes forward and volume down goes back.
                if (sp.getBoolean("vol_btn_scroll", true)) {
                    moveToNext();
                } else {
                    res = super.dispatchKeyEvent(event);
                }
            }
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (action == KeyEvent.ACTION_DOWN) {
                Log.d("KEYCODE_VOLUME", "DOWN");
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

                if (sp.getBoolean("vol_btn_scroll", true)) {
                    moveToPrevious();
                } else {
                    res = super.dispatchKeyEvent(event);
                }
            }
            break;
        default:
            res=super.dispatchKeyEvent(event);
            break;
        }
        return res;

    }

    private void moveToNext() {
        // Example: on page 4 this asks the fragment for page 5, and moveToPrevious asks for page
        // 3.
        fragment.setCurrentPage(fragment.getCurrentPage() + 1, true);
    }
    private void moveToPrevious() {
        fragment.setCurrentPage(fragment.getCurrentPage() - 1,true);
    }


    public Parser getParser() {
        return mParser;
    }
    /**
     * These accessors forward to the current fragment, so they rely on onCreate having set it
     * first.
     */
    public PointF getPageSize() {
        return fragment.getPageSize();
    }
    public int getCurPage() {
        return fragment.getCurPage();
    }

    public int[] getBookmarks() {
        return fragment.getBookmarks();
    }
    public int[] getPageTextNotes() {
        return fragment.getPageTextNotes();
    }
    public void hideDetails(int page) {
        fragment.hideDetails(page,true);
    }
    public ArrayList<Bookmark> getDocBookmarks() {
        return fragment.getDocBookmarks();
    }
    public HashMap<Integer, InkAnnotLayer> getDocInkNotes() {
        return fragment.getDocInkNotes();
    }

    public List<PageTextNote> getDocPageTextNotes() {
        return fragment.getDocPageTextNotes();
    }
    public String getFilename() {
       return fragment.getFilename();
    }

    /**
     * Resolves the opened URI to a library Document off the main thread and delivers it in
     * onPostExecute.
     */
    private class ProcessUriTask extends AsyncTask<Uri, Integer, Document> {
        Context mContext;
        Uri mUri;
        String mFilename;

        public ProcessUriTask(Context context, Uri uri, String filename) {
            this.mContext = context;
            this.mUri = uri;
            this.mFilename = filename;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Document doInBackground(Uri... params) {
            Document doc = null;
            Uri uri = this.mUri;
            boolean isFound = false;
            // Each stored document is compared by the MD5 of its content; if several match, the
            // last one in the list is kept.
            List<Document> docs = mDbHelper.getAllDocuments();
            for (Document d : docs) {
                if (MD5.compareUrisMD5(uri, d.getUri(), getContentResolver())) {
                    isFound = true;
                    doc = d;
                }
            }
            // A new entry is made only when there is no match and the hash can be computed, so a
            // URI whose hash comes back null yields null and nothing is added.
            if (!isFound && MD5.calculateMD5(uri, getContentResolver()) != null) {
                boolean saveLocalCopy = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(
                        "save_local_copy_of_file", true);

                // content:// documents are always copied locally
                if (this.mUri.toString().startsWith("content://")) {
                    saveLocalCopy = true;
                }

                // The copy setting defaults to true. The stored record is then renamed to the
                // decoded display name from addToCollection and written back.
                doc = FileHelper.addUriToCollection(uri, getContentResolver(), mDbHelper, saveLocalCopy);
                if (doc != null) {
                    doc.setName(mFilename);
                    mDbHelper.updateDocument(doc);
                }
            }
            return doc;
        }

        @Override
        protected void onPostExecute(Document doc) {
            // A null result skips the event and leaves the fragment with whatever doc it was
            // created with.
            if (doc !=null) {
                EventBus.getDefault().post(new DocumentAddedEvent(doc));
                ReaderActivity.this.doc=doc;
                setDocument();
            }
        }
    }

    public void setDocument() {
        // Passes the current doc, which may be null, to the fragment; ProcessUriTask calls it once
        // the record is ready.
        fragment.setDocument(doc);
    }
}

/*
 * Handles a view intent by turning its file or media-content uri into a File and passing that file
 * to a background task, which adds it to the collection through FileHelper. The task first makes
 * sure the collection directory exists and reads the "save_local_copy_of_file" preference, which
 * decides how the file is added. On success it opens the new document and posts a
 * DocumentAddedEvent. The activity finishes straight away when no file could be resolved, and
 * otherwise after the task has finished.
 */
package ru.evsatix.kiosk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import ru.evsatix.kiosk.apv.AsyncTask;
import ru.evsatix.kiosk.apv.models.Document;
import ru.evsatix.kiosk.events.DocumentAddedEvent;
import ru.evsatix.kiosk.utils.Consts;
import ru.evsatix.kiosk.utils.DBHelper;
import ru.evsatix.kiosk.utils.FileHelper;

public class EntryPointActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_point);

        // obtain intent and it's data
        Intent intent = getIntent();
        String action = intent.getAction();
        // Only view intents are handled; with any other action nothing is started and the activity
        // stays open showing its layout.
        if (TextUtils.equals(action, Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();
            File file = null;
            String uriScheme = uri.getScheme();
            // A "file" uri maps straight to its path and a "content" uri goes through the content
            // resolver; any other scheme leaves file null, so the activity finishes.
            if (TextUtils.equals(uriScheme, "file")) {
                file = handleFileUri(uri);
            } else if (TextUtils.equals(uriScheme, "content")) {
                file = handleContentUri(uri);
            }
            if (file == null) {
                finish();
            } else {
                new ProcessCbrDocTask(this).execute(file);
            }
        }
    }

    private File handleFileUri(Uri uri) {
        // Takes the uri's path as it is, without checking that the file exists, so a missing file
        // still reaches the task.
        return new File(uri.getPath());
    }

    /**
     * Resolves only uris whose authority is "media", by reading the DATA column of the first
     * result row; any other authority, a null cursor or an empty result gives null.
     */
    private File handleContentUri(Uri uri) {
        File file = null;

        // resolve the file path of a media content uri
        if (TextUtils.equals(uri.getAuthority(), "media")) {
            String[] projection = { MediaStore.Images.Media.DATA };

            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int column_index =
                            cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String filePath = cursor.getString(column_index);

                    file = new File(filePath);
                }
                // The cursor is closed whenever the query returned one, whether or not it had a
                // row.
                cursor.close();
            }
        }

        return file;
    }

    private class ProcessCbrDocTask extends AsyncTask<File, Void, Document> {

        Context mContext;
        ProgressDialog mProgress;

        /**
         * The progress dialog is made indeterminate here and cancelled in onPostExecute.
         */
        public ProcessCbrDocTask(Context context) {
            mContext = context;
            mProgress = new ProgressDialog(context);
            mProgress.setIndeterminate(true);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Document doInBackground(File... files) {
            // With no input file the result is null, so onPostExecute only finishes the activity.
            if (files.length == 0) {
                return null;
            }
            File sourceFile = files[0];

            Document newDocument = null;
            File collectionDir = new File(Consts.COLLECTION_PATH);
            boolean collectionDirExists = true;
            if (!collectionDir.exists()) {
                // mkdir creates only the last directory of the path; if it fails, nothing is added
                // and the result stays null.
                collectionDirExists = collectionDir.mkdir();
            }
            if (collectionDirExists) {
                // get settings
                Context context = getApplicationContext();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The preference defaults to true when it has never been set.
                boolean saveLocalCopy = sharedPreferences.getBoolean("save_local_copy_of_file", true);

                // copy/move file to collection directory and add it to db
                DBHelper dbHelper = DBHelper.getInstance(EntryPointActivity.this);
                // The returned Document, or null, becomes the task result that is handed to
                // onPostExecute.
                newDocument = FileHelper.addFileToCollection(sourceFile, dbHelper, saveLocalCopy);
            }

            return newDocument;
        }

        @Override
        protected void onPostExecute(Document result) {
            if (mProgress != null) {
                mProgress.cancel();
            }
            if (result != null) {
                FileHelper.openFile(mContext, result.getId(), result.getFile(), -1);

                // The event is posted after the document has been opened, so subscribers learn
                // about the new collection entry.
                EventBus.getDefault().post(new DocumentAddedEvent(result));
            }
            // Finishes whether or not a document was added.
            EntryPointActivity.this.finish();
        }
    }
}

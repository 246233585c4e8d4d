/*
 * Imports a document opened through an ACTION_VIEW intent into the local collection and then opens
 * it in the reader. onCreate logs the intent and, after a one-second delay, starts a background
 * task. The task makes sure the collection directory exists, reads the save-local-copy preference,
 * and adds the URI through FileHelper and DBHelper. When a document comes back, its id and URI go
 * to ReaderActivity and a DocumentAddedEvent is posted. The activity finishes once the task
 * completes, whether or not a document was added.
 */
package ru.evsatix.kiosk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import ru.evsatix.kiosk.apv.AsyncTask;
import ru.evsatix.kiosk.apv.models.Document;
import ru.evsatix.kiosk.comics.ReaderActivity;
import ru.evsatix.kiosk.events.DocumentAddedEvent;
import ru.evsatix.kiosk.utils.Consts;
import ru.evsatix.kiosk.utils.DBHelper;
import ru.evsatix.kiosk.utils.FileHelper;

public class ComicsEntryPointActivity extends AppCompatActivity {

    private static final String TAG = "ComicsEntryPoint";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_point);

        // obtain intent and it's data
        Intent intent = getIntent();
        String action = intent.getAction();
        // Only ACTION_VIEW intents are processed; any other action leaves this activity showing
        // its layout without starting the task or finishing.
        if (TextUtils.equals(action, Intent.ACTION_VIEW)) {
            final Uri uri = intent.getData();
            Crashlytics.log("ComicsEntryPoint | onCreate | " + "action: " + action + ", uri: " + (uri == null ? "null" : uri.toString()));

            // process the document after a short delay
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The uri may be null here; it is passed to the task unchanged.
                    new ProcessCbrDocTask().execute(uri);
                }
            }, 1000);
        }
    }

    private class ProcessCbrDocTask extends AsyncTask<Uri, Void, Document> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Document doInBackground(Uri... uris) {
            // An empty argument array yields null, so onPostExecute only finishes the activity.
            if (uris.length == 0) {
                return null;
            }
            Uri sourceUri = uris[0];

            Document newDocument = null;
            File collectionDir = new File(Consts.COLLECTION_PATH);
            boolean collectionDirExists = true;
            // mkdir creates only the last path element, so a missing parent leaves
            // collectionDirExists false and the task returns null.
            if (!collectionDir.exists()) {
                collectionDirExists = collectionDir.mkdir();
            }
            if (collectionDirExists) {
                // get settings
                Context context = getApplicationContext();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The preference defaults to true when it has never been set, and it decides the
                // saveLocalCopy flag passed to FileHelper.
                boolean saveLocalCopy = sharedPreferences.getBoolean("save_local_copy_of_file", true);

                // copy/move file to collection directory and add it to db
                DBHelper dbHelper = DBHelper.getInstance(ComicsEntryPointActivity.this);
                newDocument = FileHelper.addUriToCollection(sourceUri, getContentResolver(), dbHelper, saveLocalCopy);
            }

            return newDocument;
        }

        @Override
        protected void onPostExecute(Document result) {
            if (result != null) {
                Intent readerIntent = new Intent(ComicsEntryPointActivity.this, ReaderActivity.class);
                // The reader gets the document's database id under "DocumentId", with its URI as
                // the intent data.
                readerIntent.putExtra("DocumentId", result.getId());
                readerIntent.setData(result.getUri());
                readerIntent.setAction(Intent.ACTION_VIEW);
                ComicsEntryPointActivity.this.startActivity(readerIntent);

                EventBus.getDefault().post(new DocumentAddedEvent(result));
            }
            // Finishing on both success and failure takes this entry screen off the back stack.
            ComicsEntryPointActivity.this.finish();
        }
    }
}

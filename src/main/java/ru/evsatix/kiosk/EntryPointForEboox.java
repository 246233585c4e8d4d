/*
 * Opens a document for reading, either one already in the collection (found by the
 * "ru.evsatix.kiosk.id" extra) or a file handed in as the intent's data URI. For a URI it derives
 * a display name and an extension, then either starts ProcessUriTask after a one-second delay or
 * first asks the user to choose cbz, cbr or pdf. ProcessUriTask hashes the content with MD5 and
 * reuses a collection document with the same hash, or adds the URI as a new one. It then opens the
 * result in ReaderActivity for comics or through FileHelper otherwise. ReaderActivity is started
 * with request code 444, and onActivityResult passes its reading progress back to this activity's
 * caller.
 */
package ru.evsatix.kiosk;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;

import ru.evsatix.kiosk.apv.AsyncTask;
import ru.evsatix.kiosk.apv.models.Document;
import ru.evsatix.kiosk.comics.ReaderActivity;
import ru.evsatix.kiosk.events.DocumentAddedEvent;
import ru.evsatix.kiosk.events.FileRemoveEvent;
import ru.evsatix.kiosk.utils.ComicsUtils;
import ru.evsatix.kiosk.utils.DBHelper;
import ru.evsatix.kiosk.utils.FileHelper;
import ru.evsatix.kiosk.utils.Log;
import ru.evsatix.kiosk.utils.MD5;

/**
 * Acts as the one entry point for collection items and external files. It finishes itself when
 * there is no intent or URI, when the import yields no document, and once the comic reader
 * returns.
 */
public class EntryPointForEboox extends AppCompatActivity {

    private static final String TAG = "EntryPointForEboox";
    /**
     * Singleton obtained in onCreate and used by openDocument and its dialog callbacks.
     * ProcessUriTask fetches its own instance through getInstance.
     */
    private DBHelper mDBHelper;

    /**
     * Set in onStop and never reset. A ProcessUriTask that completes afterwards then skips opening
     * the document and posting the added event.
     */
    private boolean mStopped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_point);

        mDBHelper = DBHelper.getInstance(this);

        Intent intent = getIntent();
        if (intent != null) {
            // The id extra defaults to -1 when absent. A non-null lookup result is opened
            // directly; otherwise the data URI is treated as a file to import.
            final int documentId = intent.getIntExtra("ru.evsatix.kiosk.id", -1);
            Document d = mDBHelper.getDocumentById(documentId);
            if (d != null) {
                openDocument(d);
            } else {
                final Uri uri = intent.getData();
                // Logs the incoming URI to Crashlytics before any processing, writing "null" when
                // the intent has no data.
                Crashlytics.log("EntryPointForEboox | onCreate | uri: " + (uri == null ? "null" : uri.toString()));
                if (uri == null) {
                    finish();
                    return;
                }

                String name = "";
                String path = uri.toString();
                File file = new File(path);
                if (path.startsWith("content://")) {
                    Cursor cursor = null;
                    try {
                        cursor = getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // Reads the provider's DISPLAY_NAME column from the first row only. If
                            // the cursor is null or empty, the name stays "".
                            name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        // Closed in finally so the cursor is released even when getColumnIndex or
                        // getString throws.
                        if (cursor != null) cursor.close();
                    }
                } else if (path.startsWith("file://")) {
                    name = file.getName();
                }

                try {
                    // Decodes percent escapes, so "My%20Book.cbz" becomes "My Book.cbz", and
                    // URLDecoder also turns '+' into a space. A malformed escape raises
                    // IllegalArgumentException, which is swallowed so the undecoded name is kept.
                    name = URLDecoder.decode(name, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {}

                String ext;
                // Content URIs take their extension from the provider's MIME type; for example,
                // "application/pdf" maps to "pdf". A type that MimeTypeMap does not know gives
                // null.
                if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                    ContentResolver cR = getContentResolver();
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    ext = mime.getExtensionFromMimeType(cR.getType(uri));
                } else {
                    ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
                }

                // Used only when the MIME or path lookup gave nothing. Guava's getFileExtension
                // returns the text after the last dot, so "My Book.cbz" gives "cbz", while a name
                // without a dot gives "".
                if ((ext == null || ext.trim().isEmpty()) && (name != null &&!name.trim().isEmpty())) {
                    ext = Files.getFileExtension(name);
                }

                // Add filename extension for detection of correct reader activity
                String fName = "abc." + ext;

                // Formats these checks accept are imported straight away. Anything they reject
                // goes to the dialog, where the user picks the format.
                if (ComicsUtils.isComic(fName) || ComicsUtils.isPdf(fName) || ComicsUtils.isDjvu(fName)) {

                    // Copied into final locals because the anonymous Runnable can only capture
                    // final variables.
                    final String finalName = name;
                    final String finalExt = ext;
                    // The Handler is bound to the looper of the thread running onCreate. The task
                    // is posted there with a 1000 ms delay, so onCreate returns before the import
                    // begins.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new ProcessUriTask(uri, finalName, finalExt).execute();
                        }
                    }, 1000);
                } else { // Ask user what extension imported file may have

                    // Gray marks the unchecked state and the theme's primary color the checked
                    // one. Both are reused for the button tint and for the label text.
                    final int colorGray = Color.parseColor("#9B9B9B");
                    final int colorGreen = ResourcesCompat.getColor(getResources(), R.color.primary, null);

                    LayoutInflater inflater = LayoutInflater.from(this);
                    View dialogView = inflater.inflate(R.layout.identify_file_ext_dialog, null);

                    // Set dialog title formatting
                    TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
                    String templateText = getResources().getString(R.string.collection_identify_extension_dialog_title);
                    templateText = String.format(templateText, name);
                    Spannable spannableText = new SpannableString(templateText);
                    // Bolds the last name.length() characters, so the formatted title must end
                    // with the name. For a template "Identify %s" and the name "x.bin", the title
                    // "Identify x.bin" has length 14, and indices 9 to 14 are bolded.
                    spannableText.setSpan(new StyleSpan(Typeface.BOLD),spannableText.length() - name.length(), spannableText.length(), 0);
                    tvTitle.setText(spannableText);

                    // RadioGroup
                    final RadioGroup rgExtensions = (RadioGroup) dialogView.findViewById(R.id.rg_extensions);

                    // Radiobuttons
                    final AppCompatRadioButton rbExtensionCbzZip = (AppCompatRadioButton) dialogView.findViewById(R.id.rb_extension_cbz_zip);
                    final AppCompatRadioButton rbExtensionCbrRar = (AppCompatRadioButton) dialogView.findViewById(R.id.rb_extension_cbr_rar);
                    final AppCompatRadioButton rbExtensionPdf = (AppCompatRadioButton) dialogView.findViewById(R.id.rb_extension_pdf);

                    // RadioButton colors
                    int[][] states = new int[][] {
                            new int[] {-android.R.attr.state_checked}, // unchecked
                            new int[] { android.R.attr.state_checked}, // checked
                    };

                    // Pairs index by index with states: entry 0 (unchecked) is gray and entry 1
                    // (checked) is green.
                    int[] colors = new int[] {
                            colorGray,
                            colorGreen
                    };

                    ColorStateList rbColors = new ColorStateList(states, colors);

                    // Uses the support tint API so the same ColorStateList applies to all three
                    // AppCompat buttons.
                    rbExtensionCbzZip.setSupportButtonTintList(rbColors);
                    rbExtensionCbrRar.setSupportButtonTintList(rbColors);
                    rbExtensionPdf.setSupportButtonTintList(rbColors);

                    // Listen to the radiobutton state changes
                    rbExtensionCbzZip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                            // The tint list colors only the button mark, so each listener keeps
                            // the label color in step with the checked state.
                            rbExtensionCbzZip.setTextColor(checked ? colorGreen : colorGray);
                        }
                    });
                    rbExtensionCbrRar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                            rbExtensionCbrRar.setTextColor(checked ? colorGreen : colorGray);
                        }
                    });
                    rbExtensionPdf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                            rbExtensionPdf.setTextColor(checked ? colorGreen : colorGray);
                        }
                    });

                    // Final
                    final String finalFileName = name;
                    // The negative button has a null listener, so it only dismisses the dialog:
                    // nothing is imported and the activity stays open.
                    new AlertDialog.Builder(this)
                            .setView(dialogView)
                            .setPositiveButton(R.string.collection_identify_extension_dialog_pos_btn,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Stays "" when no button is checked, and the task then
                                    // receives an empty extension.
                                    String finalFileExtension = "";

                                    // getCheckedRadioButtonId returns -1 when nothing is checked,
                                    // which matches none of the three ids.
                                    if (rgExtensions.getCheckedRadioButtonId() == rbExtensionCbzZip.getId())
                                        finalFileExtension = "" + "cbz";
                                    else if (rgExtensions.getCheckedRadioButtonId() == rbExtensionCbrRar.getId())
                                        finalFileExtension = "" + "cbr";
                                    else if (rgExtensions.getCheckedRadioButtonId() == rbExtensionPdf.getId())
                                        finalFileExtension = "" + "pdf";

                                    final String finalFileExt = finalFileExtension;

                                    // Same one-second delayed start as the direct path, but with
                                    // the user's choice as the extension.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            new ProcessUriTask(uri, finalFileName, finalFileExt).execute();
                                        }
                                    }, 1000);
                                }
                            })
                            .setNegativeButton(R.string.collection_identify_extension_dialog_neg_btn, null).show();
                }
            }
        } else {
            finish();
        }

    }

    /**
     * Runs the import off the main thread. It finds or creates the collection document in
     * doInBackground, then opens it in onPostExecute on the main thread.
     */
    private class ProcessUriTask extends AsyncTask<Uri, Integer, Document> {

        Uri mUri;
        String mFilename;
        /**
         * The extension chosen in onCreate, which may be null or empty. In that case the extension
         * stored by addUriToCollection is left as it is.
         */
        String mExt;

        public ProcessUriTask(Uri uri, String filename, String ext) {
            mUri = uri;
            mFilename = filename;
            mExt = ext;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Document doInBackground(Uri... uris) {
            Document result = null;

            // The URI comes from the constructor field; the arguments passed to execute() are not
            // read.
            Uri uri = mUri;

            final DBHelper dbHelper = DBHelper.getInstance(EntryPointForEboox.this);

            // Look for already existing document in collection and retrieve its md5
            String md5 = null;
            Document existingDocument = null;
            boolean matchFound = false;

            // Hash of the incoming content. If it is null, the loop below still runs but nothing
            // is reused or added. The result then stays null, and onPostExecute finishes the
            // activity.
            md5 = MD5.calculateMD5(uri, getContentResolver());

            // Scans every collection document without breaking. If several share the hash, the
            // last one in the list is used.
            for (Document doc : dbHelper.getAllCollectionDocuments()) {
                String md5_temp = doc.getMd5();
                // Documents stored without a hash get one computed and saved here, so this scan
                // also fills in missing hashes in the database.
                if (md5_temp == null || md5_temp.trim().isEmpty()) {
                    // If there is no md5 stored about document in the database we calculate one and save it
                    md5_temp = MD5.calculateMD5(doc.getUri(), getContentResolver());
                    doc.setMd5(md5_temp);
                    dbHelper.updateDocument(doc);
                }

                // A stored or computed hash that is null never counts as a match.
                if (md5_temp != null && md5_temp.equals(md5)) {
                    matchFound = true;
                    existingDocument = doc;
                }
            }

            if (md5 != null) {
                if (matchFound) {
                    // Return, use already existing doc
                    result = existingDocument;
                } else {
                    // The "save_local_copy_of_file" preference defaults to true when it was never
                    // set.
                    boolean copyFile = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("save_local_copy_of_file", true);

                    // If this is a content provider file import - force a copy
                    if (uri.toString().startsWith("content://"))
                        copyFile = true;

                    // May return null. In that case no fields are updated, and onPostExecute
                    // finishes the activity.
                    result = FileHelper.addUriToCollection(uri, getContentResolver(), dbHelper, copyFile, -1);

                    if (result != null) {
                        // The decoded display name and the computed hash replace what
                        // addUriToCollection stored, and so does the extension when one was
                        // chosen. A single updateDocument call then persists all of them.
                        result.setName(mFilename);
                        result.setMd5(md5);
                        if (mExt != null && !mExt.trim().isEmpty())
                            result.setExtension(mExt);

                        dbHelper.updateDocument(result);
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Document document) {

            // A null document finishes the activity whether or not it was stopped. A found
            // document is opened only while mStopped is false; otherwise nothing more happens.
            if (!mStopped && document != null) {
                // Comics go to ReaderActivity with request code 444 so onActivityResult can
                // forward the reading progress. All other formats go through FileHelper.openFile.
                if (ComicsUtils.isComic("." + mExt)) {
                    Intent intent = new Intent(EntryPointForEboox.this, ReaderActivity.class);
                    intent.putExtra("DocumentId",  document.getId());
                    intent.setData(document.getUri());
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivityForResult(intent, 444);
                } else {
                    FileHelper.openFile(EntryPointForEboox.this, document.getId(), document.getUri(), -1);
                }
                // Posted for reused documents as well as newly added ones, right after the open
                // call.
                EventBus.getDefault().post(new DocumentAddedEvent(document));
            } else if (document == null) {
                finish();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles only request 444 from the comic reader. It reads the document id, current page
        // and page count with defaults -1, 0 and 0, copies them into this activity's result, and
        // then finishes.
        if (requestCode == 444) {

            long documentIDLong = data.getLongExtra("document_id", -1);
            int currentPage = data.getIntExtra("current_page_number", 0);
            int maxPages = data.getIntExtra("max_page_number", 0);

            Log.d(TAG, "onActivityResult: documentIDLong: " + documentIDLong);

            // Pass info on currently opened document and its read progress back to the caller
            Intent result = new Intent();
            result.putExtra("document_id", documentIDLong);
            result.putExtra("current_page_number", currentPage);
            result.putExtra("max_page_number", maxPages);

            setResult(RESULT_OK, result);

            finish();
        }

    }

    /**
     * Opens a collection document. It fills in a missing name, probes that the content can still
     * be opened, and works out the extension. Then it opens the file, asks for the format, or
     * offers removal when the probe fails.
     */
    private void openDocument(final Document d) {
        final long documentId = d.getId();

        final Uri uri = d.getUri();
        String name = d.getName();

        String path = uri.toString();
        File file = new File(path);
        // Looks the name up only when the stored one is blank, using the same content/file rules
        // as onCreate but without percent decoding.
        if (name.trim().isEmpty()) {
            if (path.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            } else if (path.startsWith("file://")) {
                name = file.getName();
            }
        }

        try {
            // Opening and closing a stream only probes readability. An IOException, such as
            // FileNotFoundException for a deleted file, jumps to the "file not found" dialog.
            getContentResolver().openInputStream(uri).close();

            // The stored extension takes priority. The MIME type or URI path is consulted only
            // when it is blank, and the name's own extension after that.
            String ext = d.getExtension();
            if (ext == null || ext.trim().isEmpty()) {
                if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                    ContentResolver cR = this.getContentResolver();
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    ext = mime.getExtensionFromMimeType(cR.getType(uri));
                } else {
                    ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
                }
            }

            if ((ext == null || ext.trim().isEmpty()) && (name != null &&!name.trim().isEmpty())) {
                ext = Files.getFileExtension(name);
            }

            // Add filename extension for detection of correct reader activity
            final String fName = "abc." + ext;

            // Comics open through openComicFile and the reader; PDF and DjVu files go through
            // FileHelper.openFile.
            if (ComicsUtils.isComic(fName) || ComicsUtils.isPdf(fName) || ComicsUtils.isDjvu(fName)) {
                if (ComicsUtils.isComic(fName)) {
                    openComicFile(d);
                } else {
                    FileHelper.openFile(this, documentId, uri, -1);
                }
            } else { // Ask user what extension imported file may have

                final int colorGray = Color.parseColor("#9B9B9B");
                final int colorGreen = ResourcesCompat.getColor(getResources(), R.color.primary, null);

                LayoutInflater inflater = LayoutInflater.from(this);
                View dialogView = inflater.inflate(R.layout.identify_file_ext_dialog, null);

                // Set dialog title formatting
                TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
                String templateText = getResources().getString(R.string.collection_identify_extension_dialog_title);
                // The title text and its bold range both come from the stored name, d.getName().
                templateText = String.format(templateText, d.getName());
                Spannable spannableText = new SpannableString(templateText);
                spannableText.setSpan(new StyleSpan(Typeface.BOLD),spannableText.length() - d.getName().length(), spannableText.length(), 0);
                tvTitle.setText(spannableText);

                // RadioGroup
                final RadioGroup rgExtensions = (RadioGroup) dialogView.findViewById(R.id.rg_extensions);

                // Radiobuttons
                final AppCompatRadioButton rbExtensionCbzZip = (AppCompatRadioButton) dialogView.findViewById(R.id.rb_extension_cbz_zip);
                final AppCompatRadioButton rbExtensionCbrRar = (AppCompatRadioButton) dialogView.findViewById(R.id.rb_extension_cbr_rar);
                final AppCompatRadioButton rbExtensionPdf = (AppCompatRadioButton) dialogView.findViewById(R.id.rb_extension_pdf);

                // RadioButton colors
                int[][] states = new int[][] {
                        new int[] {-android.R.attr.state_checked}, // unchecked
                        new int[] { android.R.attr.state_checked}, // checked
                };

                int[] colors = new int[] {
                        colorGray,
                        colorGreen
                };

                ColorStateList rbColors = new ColorStateList(states, colors);

                rbExtensionCbzZip.setSupportButtonTintList(rbColors);
                rbExtensionCbrRar.setSupportButtonTintList(rbColors);
                rbExtensionPdf.setSupportButtonTintList(rbColors);

                // Listen to the radiobutton state changes
                rbExtensionCbzZip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        rbExtensionCbzZip.setTextColor(checked ? colorGreen : colorGray);
                    }
                });
                rbExtensionCbrRar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        rbExtensionCbrRar.setTextColor(checked ? colorGreen : colorGray);
                    }
                });
                rbExtensionPdf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        rbExtensionPdf.setTextColor(checked ? colorGreen : colorGray);
                    }
                });

                // Final
                new AlertDialog.Builder(this)
                        .setView(dialogView)
                        .setPositiveButton(R.string.collection_identify_extension_dialog_pos_btn,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Saves the chosen extension to the database, so later
                                        // opens of this document read it from the stored
                                        // extension.
                                        if (rgExtensions.getCheckedRadioButtonId() == rbExtensionCbzZip.getId()) {
                                            d.setExtension("cbz");
                                            mDBHelper.updateDocument(d);
                                        } else if (rgExtensions.getCheckedRadioButtonId() == rbExtensionCbrRar.getId()) {
                                            d.setExtension("cbr");
                                            mDBHelper.updateDocument(d);
                                        } else if (rgExtensions.getCheckedRadioButtonId() == rbExtensionPdf.getId()) {
                                            d.setExtension("pdf");
                                            mDBHelper.updateDocument(d);
                                        }
                                        // With nothing selected, the extension is unchanged and
                                        // the document still opens. It goes to the comic reader or
                                        // to FileHelper, depending on its stored extension.
                                        if (ComicsUtils.isComic("abc." + d.getExtension())) {
                                            openComicFile(d);
                                        } else {
                                            FileHelper.openFile(EntryPointForEboox.this, documentId, uri, -1);
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.collection_identify_extension_dialog_neg_btn, null).show();
            }

        } catch (IOException e) {
            // Shown when the probe fails. The positive button removes the document from the
            // collection; the negative button only closes the dialog and leaves the activity open.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.file_not_found_dialog_title)
                    .setMessage(R.string.file_not_found_dialog_message)
                    .setPositiveButton(R.string.file_not_found_dialog_btn_positive, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Remove document from collection
                            removeNotFoundDocFromCollection(d);
                        }
                    })
                    .setNegativeButton(R.string.file_not_found_dialog_btn_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {};
                    }).show();
        }
    }

    /**
     * Opens comic file in new activity
     * @param document Document to be shown
     */
    public void openComicFile(Document document) {

        // Request code 444 routes the reader's result to onActivityResult, which forwards it and
        // finishes this activity.
        Intent intent = new Intent(this, ReaderActivity.class);
        intent.putExtra("DocumentId",  document.getId());
        intent.setData(document.getUri());
        intent.setAction(Intent.ACTION_VIEW);
        startActivityForResult(intent, 444);

    }

    /**
     * Deletes the database row by id and posts FileRemoveEvent on the default EventBus so
     * subscribers can react to the removal.
     */
    private void removeNotFoundDocFromCollection(Document d) {
        mDBHelper.deleteDocument(d.getId());
        EventBus.getDefault().post(new FileRemoveEvent(d));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set after super.onStop; the only reader of this flag is ProcessUriTask.onPostExecute.
        mStopped = true;
    }

}

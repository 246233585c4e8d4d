/*
 * Started service that scans the top level of the public Downloads directory for pdf, cbz and cbr
 * files and adds them to the collection. A scan thread builds a Document for each file whose MD5
 * can be computed and sums the file sizes. Under 100 MiB it copies at once; otherwise it posts
 * "waiting_for_response" and waits for an ActivityToServiceEvent answer or cancel. A second thread
 * copies the files, posts "finished" and one DocumentAddedEvent per added document, then stops the
 * service. Each stage is both posted as a ServiceToActivityEvent and stored under
 * "full_scan_status", and the isRunning flag gates both threads.
 */
package ru.evsatix.kiosk;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.evsatix.kiosk.apv.models.Document;
import ru.evsatix.kiosk.events.ActivityToServiceEvent;
import ru.evsatix.kiosk.events.DocumentAddedEvent;
import ru.evsatix.kiosk.events.ServiceToActivityEvent;
import ru.evsatix.kiosk.utils.Consts;
import ru.evsatix.kiosk.utils.DBHelper;
import ru.evsatix.kiosk.utils.FileHelper;
import ru.evsatix.kiosk.utils.MD5;

public class ScanDownloadsDirService extends Service {

    private static final String TAG = "FULLSCAN SERVICE";

    private SharedPreferences sharedPreferences;
    private DBHelper mDbHelper;
    /**
     * True from onCreate until onDestroy or cancelScan; the worker threads check it to decide
     * whether to keep results, start copying and continue the copy loop.
     */
    private boolean isRunning = false;
    /**
     * Hand-off from the scan thread to the copy thread, which may be started later by an answer
     * event.
     */
    private ArrayList<Document> mFoundDocs = new ArrayList<>();
    /**
     * False here, so every sleep block below is skipped.
     */
    private boolean fakeLatencyEnabled = false;

    public ScanDownloadsDirService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "Service onBind");
        // Returning null means the service cannot be bound, only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Service onStartCommand");

        // Each start command launches a fresh scan thread; START_NOT_STICKY means the system does
        // not restart the service after killing it.
        doFullScan();

        return START_NOT_STICKY;
    }

    private void doFullScan() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "fullScanThread started");
                sharedPreferences.edit().putString("full_scan_status", "dir_scanning").apply();
                EventBus.getDefault().post(new ServiceToActivityEvent("dir_scanning"));
                Log.d(TAG, "dir_scanning event sent");
                mDbHelper.getAllCollectionDocuments();

                ArrayList<File> fullScanResult = new ArrayList<>();
                final ArrayList<Document> foundDocs = new ArrayList<>();
                // scan dir
                File fullScanRootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (fullScanRootDir.exists()) {
                    File[] filesArray = fullScanRootDir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            // Matching is case-sensitive, so only all-lowercase or all-uppercase
                            // extensions are accepted, for example "a.pdf" and "a.PDF" but not
                            // "a.Pdf".
                            return file.getName().endsWith(".pdf") || file.getName().endsWith(".PDF")
                                    || file.getName().endsWith(".cbz") || file.getName().endsWith(".CBZ")
                                    || file.getName().endsWith(".cbr") || file.getName().endsWith(".CBR");
                        }
                    });
                    // listFiles returns null if the directory cannot be read, which leaves the
                    // scan result empty.
                    if (filesArray != null) {
                        for (int i = 0; i < filesArray.length; i++) {
                            fullScanResult.add(filesArray[i]);
                        }
                    }
                }

                if (fakeLatencyEnabled) {
                    // fake latency for testing
                    try {
                        Log.d(TAG, "Sleep for 5 sec...");
                        Thread.sleep(5000);
                        Log.d(TAG, "Continue...");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }


                // make new Document object for each source file whose md5 can be calculated
                for (File sourceFile : fullScanResult) {
                    // Files whose MD5 cannot be computed (null) are skipped.
                    String fileMd5 = MD5.calculateMD5(sourceFile);
                    if (fileMd5 != null) {
                        File collectionDir = new File(Consts.COLLECTION_PATH);
                        if (!collectionDir.exists()) {
                            collectionDir.mkdir();
                        }
                        // create new document
                        Document newDocument = new Document(sourceFile);
                        // add it to final list
                        foundDocs.add(newDocument);
                    }
                }

                if (fakeLatencyEnabled) {
                    // fake latency for testing
                    try {
                        Log.d(TAG, "Sleep for 5 sec...");
                        Thread.sleep(5000);
                        Log.d(TAG, "Continue...");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // compute the total size of the source files
                long copyFilesSize = 0;
                for (Document document : foundDocs) {
                    File file = document.getFile();
                    copyFilesSize += file.length();
                }
                // 104857600 bytes. For example, three 40 MiB files total 120 MiB, so the activity
                // is asked first.
                long oneHundredMb = 100 * 1024 * 1024;
                // After a cancel, the found documents are not stored and nothing is copied.
                if (isRunning) {
                    mFoundDocs = foundDocs;
                }
                if (isRunning) {
                    // Below the limit, local copies are always saved, without asking.
                    if (copyFilesSize < oneHundredMb) {
                        // no need to ask, just copy
                        fullScanCopyFiles(true);
                    } else {
                        // ask the activity whether local copies should be saved, then wait for the answer
                        EventBus.getDefault().post(new ServiceToActivityEvent("waiting_for_response"));
                        Log.d(TAG, "waiting_for_response event sent");
                        sharedPreferences.edit().putString("full_scan_status", "waiting_for_response").apply();
                    }
                }
            }
        }).start();
    }

    private void fullScanCopyFiles(final boolean saveLocalCopy) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "files copying started");
                // commit writes the status synchronously before the event is posted, unlike the
                // apply calls elsewhere.
                sharedPreferences.edit().putString("full_scan_status", "copying_files").commit();
                EventBus.getDefault().post(new ServiceToActivityEvent("copying_files"));
                Log.d(TAG, "copying_files event sent");
                // copy/move files to collection dir and create new Document object for each copied file
                ArrayList<Document> docsToAdd = new ArrayList<>();
                for (Document document : mFoundDocs) {
                    // A cancel stops the loop before the next file; documents already added are
                    // still announced below.
                    if (!isRunning) break;
                    File file = document.getFile();
                    // The loop variable is replaced by the collection entry, and null results are
                    // dropped.
                    document = FileHelper.addFileToCollection(file, mDbHelper, saveLocalCopy);
                    if (document != null) {
                        docsToAdd.add(document);
                    }
                }
                if (fakeLatencyEnabled) {
                    // fake latency for testing
                    try {
                        Log.d(TAG, "Sleep for 10 sec...");
                        Thread.sleep(10000);
                        Log.d(TAG, "Continue...");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // "finished" is posted even when the loop was stopped by a cancel, and before the
                // per-document events.
                EventBus.getDefault().post(new ServiceToActivityEvent("finished"));
                Log.d(TAG, "finished event sent");

                for (Document addedDoc : docsToAdd) {
                    EventBus.getDefault().post(new DocumentAddedEvent(addedDoc));
                }

                // Skipped after a cancel, so the stored "canceled" status is not overwritten.
                if (isRunning) sharedPreferences.edit().putString("full_scan_status", "finished").commit();

                stopSelf();
            }
        }).start();
    }

    private void cancelScan() {
        // Sets the status and clears isRunning; a running scan thread then keeps nothing, and a
        // copy thread stops before its next file.
        sharedPreferences.edit().putString("full_scan_status", "canceled").apply();
        isRunning = false;
        stopSelf();
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "Service onCreate");

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        mDbHelper = DBHelper.getInstance(getApplicationContext());
        isRunning = true;
        // Registration lets onActivityToServiceEvent receive answers; it is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        Log.i(TAG, "Service onDestroy");
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered by EventBus's default mode on the posting thread; each answer clears
     * "full_scan_waiting" and starts a copy thread with the chosen flag, and unknown event strings
     * are ignored.
     */
    @Subscribe
    public void onActivityToServiceEvent(ActivityToServiceEvent activityEvent) {
        String event = activityEvent.event;
        if (event.equals("answer_true")) {
            Log.d(TAG, "answer_true event received");
            sharedPreferences.edit().putBoolean("full_scan_waiting", false).apply();
            fullScanCopyFiles(true);
        } else if (event.equals("answer_false")) {
            Log.d(TAG, "answer_false event received");
            sharedPreferences.edit().putBoolean("full_scan_waiting", false).apply();
            fullScanCopyFiles(false);
        } else if (event.equals("cancel")) {
            Log.d(TAG, "cancel event received");
            cancelScan();
        }
    }
}

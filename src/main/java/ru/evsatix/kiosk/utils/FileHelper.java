/*
 * Imports documents into a collection folder and opens them in the MuPDF viewer, turning RAR comic
 * archives into stored ZIP files on a background task first. An import either copies the source (a
 * stream or a file) under a timestamp-prefixed name in Consts.COLLECTION_PATH or keeps its
 * original location, and then records a Document through DBHelper. Opening a CBR document reuses a
 * cached conversion keyed by the document id. Otherwise it trims the cache and runs cbrToCbz,
 * which extracts the entries to a temporary folder and zips them flat. The static shouldContinue
 * flag is shared by the extraction loop, the zip loop and the task's cancel handler.
 */
package ru.evsatix.kiosk.utils;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.impl.FileVolumeManager;
import com.github.junrar.rarfile.FileHeader;
import com.google.common.io.Files;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.evsatix.kiosk.R;
import ru.evsatix.kiosk.apv.AsyncTask;
import ru.evsatix.kiosk.apv.MuPDFActivity;
import ru.evsatix.kiosk.apv.models.Document;

public class FileHelper {
    private static final String TAG = "FileHelper";

    /**
     * Shared by every conversion. The RAR loop and the zip loop stop as soon as it is false, and
     * then no cbz is returned and the partial zip is deleted. onCancelled sets it back to true.
     */
    private static boolean shouldContinue = true;

    /**
     * Expects getDocumentById to return a document for the id. CBR documents go through
     * OpenNotLocalCbrTask, which uses the document's own file rather than the file argument. All
     * other documents open directly in MuPDFActivity with the file URI, the id and the page extra.
     */
    public static void openFile(Context context, long documentId, File file, int page) {
        Crashlytics.log("FileHelper | openFile | docId: " + documentId
                + ", file: " + (file == null ? "null" : file.getPath())
                + ", goToPage: " + page);
        DBHelper db = DBHelper.getInstance(context);
        Document document = db.getDocumentById(documentId);
        if(document.isCbr()) {
            OpenNotLocalCbrTask task = new OpenNotLocalCbrTask(context, document, page);
            task.execute();
        } else {
            Intent intent = new Intent(context, MuPDFActivity.class);
            intent.putExtra("DocumentID", documentId);
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            intent.putExtra("go_to_page", page);
            intent.setAction(Intent.ACTION_VIEW);
            context.startActivity(intent);
        }
    }

    /**
     * The looked-up document is discarded, so there is no CBR routing here. The URI is handed to
     * the viewer unchanged, typed as application/pdf.
     */
    public static void openFile(Context context, long documentId, Uri pdfUri, int page) {
        Crashlytics.log("FileHelper | openFile | docId: " + documentId
                + ", uri: " + (pdfUri == null ? "null" : pdfUri.toString())
                + ", goToPage: "+ page);
        DBHelper db = DBHelper.getInstance(context);
        db.getDocumentById(documentId);
        Intent intent = new Intent(context, MuPDFActivity.class);
        intent.putExtra("DocumentID", documentId);
        intent.setDataAndType(pdfUri, "application/pdf");
        intent.putExtra("go_to_page", page);
        intent.setAction(Intent.ACTION_VIEW);
        context.startActivity(intent);
    }

    /**
     * Copies with a 1 KB buffer until read returns 0 or -1, then closes both streams, including
     * the caller's input stream.
     */
    public static void copy(InputStream in, File dst) throws IOException {
        // Runs before the output stream is opened, because FileOutputStream fails when the parent
        // folder is missing.
        dst.getParentFile().mkdirs();
        Crashlytics.log("FileHelper | copy | dstFile: " + (dst == null ? "null" : dst.getPath()));
        OutputStream out = new FileOutputStream(dst);
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Reads the stream to its end, so the stream cannot be read again afterwards. It is not closed
     * here, and bringContentToCollection closes it and reopens the URI. The sum is an int, so
     * counts above 2,147,483,647 bytes wrap around.
     */
    public static int sizeInBytes(InputStream in) throws IOException {
        byte[] buf = new byte[1024];
        int sum = 0;
        int len;
        while ((len = in.read(buf)) > 0) {
            sum += len;
        }
        return sum;
    }

    /**
     * Works like the stream copy, but opens the source before creating dst's parent folders.
     */
    public static void copy(File src, File dst) throws IOException {
        Crashlytics.log("FileHelper | copy | srcFile: " + (src == null ? "null": src.getPath())
                + ", dstFile: " + (dst == null ? "null" : dst.getPath()));
        InputStream in = new FileInputStream(src);
        dst.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(dst);
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Passes -1L as the folder id.
     */
    public static Document addUriToCollection(Uri pdfUri, ContentResolver
            contentResolver, DBHelper db, boolean removeAfterImport) {
        return addUriToCollection(pdfUri, contentResolver, db, removeAfterImport, -1L);
    }

    /**
     * Moves a document's content from its current URI into the collection folder and points the
     * document at the copy, saving it through db.updateDocument. The URI is opened twice: once to
     * measure the size and once to copy. It returns the updated document, or null when the folder
     * cannot be made, space is short (a toast is shown), or an IOException occurs.
     */
    public static Document bringContentToCollection(Document document, Context mContext,
                                                    DBHelper db) {
        Crashlytics.log("FileHelper | bringContentToCollection | document: " + (document == null
                ? "null" : document.toString()));
            try {
                String timestamp = String.valueOf(new Date().getTime());
                // Example: timestamp 1234567890123 and filename "/x/book.pdf" give COLLECTION_PATH
                // + "1234567890123_book.pdf". The millisecond prefix keeps repeated imports of the
                // same name apart.
                String newFilepath = Consts.COLLECTION_PATH + timestamp + "_"
                        + new File(document.getFilename()).getName();
                File dstFile = new File(newFilepath);
                File dstPath = new File(Consts.COLLECTION_PATH);
                boolean result = true;
                if (!dstPath.exists()) {
                    // mkdir creates only the last folder level, so the parent of COLLECTION_PATH
                    // must already exist, or result is false and null is returned.
                    result = dstPath.mkdir();
                }
                if (result) {
                    Uri newPdf = Uri.fromFile(dstFile);

                    InputStream in = mContext.getContentResolver().openInputStream(document.getUri());
                    int bytesToWrite = FileHelper.sizeInBytes(in);
                    in.close();
                    in = mContext.getContentResolver().openInputStream(document.getUri());
                    boolean canBeWritten;
                    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        // Free bytes are block size times available blocks. For example, 4096 ×
                        // 1000 = 4,096,000, so a 5,000,000-byte document is refused. Before API 18
                        // there is no check and the copy always proceeds.
                        long bytesAvailable = stat.getBlockSizeLong() *
                                stat.getAvailableBlocksLong();
                        canBeWritten = bytesToWrite < bytesAvailable;
                    } else {
                        canBeWritten = true;
                    }
                    if (canBeWritten) {
                        copy(in, dstFile);

                        if (newPdf != null) {
                            document.setUri(newPdf);
                            db.updateDocument(document);
                            return document;
                        }
                    } else {
                        in.close();
                        Toast.makeText(mContext, R.string.insufficient_storage_available,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        return null;
    }

    public static Document addUriToCollection(Uri pdfUri, ContentResolver
            contentResolver, DBHelper db, boolean removeAfterImport, long folderId) {
        Crashlytics.log("FileHelper | addUriToCollection | uri: " + (pdfUri == null ? "null" :
                pdfUri.toString()) + ", parentFolderId: " + folderId);
        String uri = pdfUri.toString();
        File myFile = new File(uri);
        String originalFilename = "";
        if (uri.startsWith("content://")) {
            // Overrides the caller's flag, so content URIs are copied whatever was passed.
            removeAfterImport = true;
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(pdfUri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Reads only the first row. An empty cursor or a null cursor leaves the name
                    // empty.
                    originalFilename = cursor.getString(cursor.getColumnIndex
                            (MediaStore.MediaColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (uri.startsWith("file://")) {
            originalFilename = myFile.getName();
        }
        try {
            // Decoding also turns "+" into a space. A malformed "%" sequence throws
            // IllegalArgumentException, which is caught so the undecoded name is kept.
            originalFilename = URLDecoder.decode(originalFilename, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        } catch (IllegalArgumentException e) {

        }
        File file = null;
        Uri newPdf = null;
        if (removeAfterImport) {
            try {
                String timestamp = String.valueOf(new Date().getTime());
                String newFilepath = Consts.COLLECTION_PATH + timestamp + "_"
                        + new File(originalFilename).getName();
                file = new File(newFilepath);
                File dstPath = new File(Consts.COLLECTION_PATH);
                boolean result = true;
                if (!dstPath.exists()) {
                    result = dstPath.mkdir();
                }
                // If the collection folder cannot be created, newPdf stays null and the method
                // returns null without copying.
                if (result) {
                    newPdf = Uri.fromFile(file);
                    InputStream in = contentResolver.openInputStream(pdfUri);
                    copy(in, file);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        } else {
            newPdf = pdfUri;
        }

        if (newPdf != null) {
            Document d;
            // A RuntimeException from the Document constructor or from addDocument is printed and
            // turns into a null result.
            try {
                d = new Document(file, newPdf, originalFilename, folderId);
                d.setId(db.addDocument(d));
                return d;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Document addFileToCollection(File pdfFile, DBHelper db, boolean removeAfterImport) {
        return addFileToCollection(pdfFile, db, removeAfterImport, -1L);
    }

    /**
     * When copying, the file goes into the collection under a timestamp-prefixed name, and copy
     * creates the folder. Otherwise the original file is referenced. In both cases the source path
     * is recorded and the folder id is set before addDocument assigns the id.
     */
    public static Document addFileToCollection(File pdfFile, DBHelper db, boolean removeAfterImport, long folderId) {
        File file = null;
        if (removeAfterImport) {
            try {
                String timestamp = String.valueOf(new Date().getTime());
                String newFilepath = Consts.COLLECTION_PATH + timestamp + "_" + pdfFile.getName();
                file = new File(newFilepath);
                copy(pdfFile, file);
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        } else {
            file = pdfFile;
        }

        if (file != null) {
            try {

                Document d = new Document(file);
                d.setSourceFilePath(pdfFile.getPath());
                d.setParentFolderId(folderId);
                d.setId(db.addDocument(d));
                return d;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Writes destinationFilePath with ".cbr" or ".CBR" replaced by ".cbz" and returns that file.
     * RAR entries are extracted one by one into COLLECTION_PATH/tempRar/, which is emptied before
     * extraction and deleted after zipping. The extracted files are then zipped flat. It returns
     * null on FileNotFoundException, IOException or RarException, and when shouldContinue stops
     * the work.
     */
    public static File cbrToCbz(File cbrFile, String destinationFilePath) {
        File cbzFile = null;
        try {
            final Archive cbr = new Archive(new FileVolumeManager(cbrFile));
            if (cbr != null) {
                cbr.getMainHeader().print();
                FileHeader fh = cbr.nextFileHeader();
                String tempFolder = Consts.COLLECTION_PATH + "tempRar/";
                File tempFile = new File(tempFolder);
                deleteRecursive(tempFile);
                tempFile.mkdir();
                while (fh != null) {
                    Log.d("BBBBBB_UNRAR", "shouldContinue: "+ shouldContinue);
                    if(!shouldContinue)
                        break;
                    // "/" as RAR's "\": a page in a subfolder stays a file of the flat folder zipped below
                    File out = new File(tempFolder + fh.getFileNameString().trim().replace('/', '\\'));
                    // Compares canonical paths, so an entry named ".." resolves to COLLECTION_PATH
                    // itself and is skipped, because it does not start with the tempRar/ prefix.
                    if (!isInsideFolder(tempFile, out)) {
                        Log.w(TAG, "Skipping RAR entry outside of extraction folder: "
                                + fh.getFileNameString());
                        // The header must advance before continue, or the loop would meet the same
                        // entry again and never end.
                        fh = cbr.nextFileHeader();
                        continue;
                    }
                    Log.d("UNRAR", out.getAbsolutePath());
                    FileOutputStream os = new FileOutputStream(out);
                    cbr.extractFile(fh, os);
                    os.close();
                    fh = cbr.nextFileHeader();
                }
                if (shouldContinue) {
                    // Replaces every occurrence, folder names included. For example, "/c/42.cbr"
                    // becomes "/c/42.cbz".
                    final String zipFilePath = destinationFilePath.replace(".cbr", ".cbz")
                            .replace(".CBR", ".cbz");

                    // Lists the temporary folder again on each access, so it relies on the folder
                    // not changing during the loop.
                    final String[] filesToZip = new String[tempFile.listFiles().length];
                    for (int i = 0; i < tempFile.listFiles().length; i++) {
                        filesToZip[i] = tempFile.listFiles()[i].getAbsolutePath();
                    }
                    zipFilesFlat(filesToZip, zipFilePath);
                    deleteRecursive(tempFile);
                    cbzFile = new File(zipFilePath);
                }
            }

        } catch(NullPointerException e) {
            // The archive could not be read as RAR; use a plain copy under the .cbz name instead
            String zipFilePath = destinationFilePath.replace(".cbr", ".cbz")
                    .replace(".CBR", ".cbz");
            // Reached when opening or walking the archive throws NullPointerException, so the
            // output is the original bytes under the .cbz name.
            final File toFile = new File(zipFilePath);
            try {
                copy(cbrFile, toFile);
                cbzFile = toFile;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (RarException e) {
            e.printStackTrace();
        }
        return cbzFile;
    }

    /**
     * Each input becomes a STORED entry named by its bare file name, so two inputs with the same
     * name in different folders clash. ZipOutputStream then throws, and the exception is printed,
     * not rethrown. Each file is read fully into memory so that its size and CRC are known before
     * putNextEntry. Every entry gets the same timestamp. If stopped, the partial zip is closed and
     * deleted.
     */
    public static void zipFilesFlat(String[] inputFiles, String zipFileName) {
        Log.d("CBRCBR",zipFileName);
        try {
            final long systime = new Date().getTime();
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFileName));
            for (int i = 0; i < inputFiles.length; i++) {
                Log.d("BBBBBB_ZIP", "shouldContinue: "+ shouldContinue);
                if(!shouldContinue)
                    break;
                final File file = new File(inputFiles[i]);
                final String filename = file.getName();
                final byte[] bytes = fileToBytes(file);
                ZipEntry entry = new ZipEntry(filename);
                // STORED entries need their size and CRC set before putNextEntry, or
                // ZipOutputStream throws a ZipException.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(bytes.length);
                entry.setTime(systime);
                final CRC32 crc32 = new CRC32();
                crc32.update(bytes);
                entry.setCrc(crc32.getValue());
                out.putNextEntry(entry);
                out.write(bytes);
                out.closeEntry();
            }
            out.close();
            if(!shouldContinue && new File(zipFileName).exists())
                new File(zipFileName).delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The trailing separator is added so that "/x/tempRar" does not accept "/x/tempRarOld/p.jpg",
     * whose path only shares the prefix text.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator)) {
            folderPath = folderPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Loads the whole file into a growing byte array, so memory use equals the file size.
     */
    private static byte[] fileToBytes(File file) throws IOException{
        InputStream is = new FileInputStream(file);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];

        while (true) {
            int bytesRead = is.read(b);
            if (bytesRead == -1) {
                break;
            }

            bos.write(b, 0, bytesRead);
        }
        return bos.toByteArray();
    }

    /**
     * Streams each file in 128-byte chunks while counting its size and CRC. Unlike zipFilesFlat,
     * it names each entry by its full input path.
     */
    private void zipFiles(String[] inputFiles, String zipFileName) {
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(zipFileName);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[128];

            for (int i = 0; i < inputFiles.length; i++) {
                Log.v("ZIPPING", "Adding: " + inputFiles[i]);
                FileInputStream fi = new FileInputStream(inputFiles[i]);
                origin = new BufferedInputStream(fi, 128);

                ZipEntry entry = new ZipEntry(inputFiles[i]);
                out.putNextEntry(entry);
                entry.setMethod(ZipEntry.STORED);
                final CRC32 crc32 = new CRC32();
                long size = 0;
                int count;
                while((count = origin.read(data, 0, 128)) != -1) {
                    out.write(data, 0, count);
                    crc32.update(data, 0, count);
                    size += count;
                }
                entry.setSize(size);
                entry.setCrc(crc32.getValue());
                origin.close();
                out.closeEntry();
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes children first, because File.delete fails on a non-empty directory. A path that does
     * not exist is not a directory, and deleting it just returns false.
     */
    private static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }

        fileOrDirectory.delete();
    }

    /**
     * The comparison ignores case, so "A.CBR" matches.
     */
    private static boolean fileIsCbr(File file) {
        return file.getName().toLowerCase().endsWith(".cbr");
    }

    private static boolean fileIsCbz(File file) {
        return file.getName().toLowerCase().endsWith(".cbz");
    }

    /**
     * Adds the incoming document's file length to the size of every file directly in the cache. If
     * the total passes 100 MB (104,857,600 bytes), every cached file is deleted, not just the
     * oldest. For example, a 30 MB document plus 80 MB of cache gives 110 MB, so the cache is
     * cleared.
     */
    private static void cleanCacheIfNeeded(Document document) {
        int maxCbrCacheSize = 1024 * 1024 * 100;
                        File cacheFolder = new File(Consts.CBR_CACHE_PATH);
                        if (cacheFolder.exists()) {
                            long cacheSize = document.getFile().length();
                            for(File cacheFile: cacheFolder.listFiles()) {
                                cacheSize += cacheFile.length();
                            }
                            Log.d("CBRCBR", "Cachesize: " + String.valueOf(cacheSize / 1024 / 1024));

                            if (cacheSize  > maxCbrCacheSize) {
                                for (File fileToRemove : cacheFolder.listFiles()) {
                                    fileToRemove.delete();
                                }
                            }
                        }

    }

    /**
     * The cache path is the id, a dot and the extension, with ".cbr" turned into ".cbz" or ".CBR"
     * into ".CBZ". For example, id 42 with "Comic.cbr" gives CBR_CACHE_PATH + "42.cbz". A missing
     * cache folder is created, and the result is then false.
     */
    private static boolean cbrInCache(Document document) {
        boolean exists = false;
        File cacheFolder = new File(Consts.CBR_CACHE_PATH);
        if (cacheFolder.exists()) {
            Log.d("CBRCBR", "exists");
            String cbzCachePath = Consts.CBR_CACHE_PATH +
                    String.valueOf(document.getId()) + "."
                    + Files.getFileExtension(document.getFile().getName());
            cbzCachePath = cbzCachePath.replace(".cbr", ".cbz").replace(".CBR", ".CBZ");
            Log.d("CBRCBR", cbzCachePath + " exists?: " + new File(cbzCachePath).exists());
            exists = new File(cbzCachePath).exists();
        } else {
            Log.d("CBRCBR", "exists");
            cacheFolder.mkdirs();
        }
        return exists;
    }

            /**
             * Converts or reuses a cached CBZ off the main thread while an indeterminate progress
             * dialog is shown, then opens the result in MuPDFActivity. Because
             * setCancelable(false) is used, the back key does not dismiss the dialog. The cancel
             * listener cancels the task whenever the dialog is cancelled in code.
             */
            private static class OpenNotLocalCbrTask extends AsyncTask<Document, Integer, File> {
                Context mContext;
                Document mDocument;
                int mGoToPage;
                ProgressDialog mProgressDialog;

                public OpenNotLocalCbrTask(Context context, Document document, int goToPage) {
                    mContext = context;
                    mDocument = document;
                    mGoToPage = goToPage;
                    mProgressDialog = new ProgressDialog(context, R.style.AppCompatAlertDialogStyle);
                    mProgressDialog.setMessage(context.getString(R.string.opening_please_wait));
                    mProgressDialog.setIndeterminate(true);

                    mProgressDialog.setCancelable(false);

                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancel(true);
                        }
                    });
                }

                @Override
                protected void onPreExecute() {
                    mProgressDialog.show();


                }

                /**
                 * Ignores the varargs and uses mDocument. A cache hit rebuilds the same cbz path
                 * that cbrInCache checked. A miss trims the cache first and then converts into the
                 * cache folder under the document id.
                 */
                protected File doInBackground(Document... document) {
                    File cbzFile;
                    if (cbrInCache(mDocument)) {
                        String cbzCachePath = Consts.CBR_CACHE_PATH + mDocument.getId() + "." +
                                Files.getFileExtension(mDocument.getFile().getName());
                        cbzCachePath = cbzCachePath.replace(".cbr", ".cbz").replace(".CBR", ".CBZ");
                        cbzFile = new File(cbzCachePath);
                    } else {
                        cleanCacheIfNeeded(mDocument);
                        cbzFile = cbrToCbz(mDocument.getFile(), Consts.CBR_CACHE_PATH +
                                mDocument.getId() + "." + Files.getFileExtension(mDocument.getFile().getName()));
                    }
                    return cbzFile;
                }

                /**
                 * Closes the dialog, then opens the cbz as application/pdf. The page extra is only
                 * added when mGoToPage is 0 or more. A null file opens nothing.
                 */
                protected void onPostExecute(File cbzFile) {
                    if(mProgressDialog != null) {
                        mProgressDialog.cancel();
                    }
                    if (mContext != null && cbzFile != null) {
                        Intent intent = new Intent(mContext, MuPDFActivity.class);
                        intent.putExtra("DocumentID", mDocument.getId());
                        intent.setDataAndType(Uri.fromFile(cbzFile), "application/pdf");
                        if (mGoToPage > -1) {
                            intent.putExtra("go_to_page", mGoToPage);
                        }
                        intent.setAction(Intent.ACTION_VIEW);

                        mContext.startActivity(intent);
                    }
                }

                /**
                 * Resets shouldContinue to true so that later conversions and zips run in full.
                 */
                @Override
                protected void onCancelled(File file) {
                    super.onCancelled();
                    if(mProgressDialog != null)
                        mProgressDialog.dismiss();
                    Log.d("BBBBBB_ON_CANCELED", "shouldContinue: " + shouldContinue);
                    shouldContinue = true;
                    Log.d("BBBBBB_ON_CANCELED", "shouldContinue: " + shouldContinue);
                }
            }

}

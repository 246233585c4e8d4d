/*
 * Subclasses pick out image entries by file extension and sort them by name to fix the page order.
 * parse(Uri) copies the content into a cache file whose suffix is getType(), then calls the
 * subclass's parse(File) on that copy. Any IOException along the way deletes the copy before it is
 * rethrown.
 */
package ru.evsatix.kiosk.parsers;

import android.content.Context;
import android.net.Uri;

import org.apache.commons.compress.utils.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * What the comic archive parsers share: which entries are pages, and reading a content URI
 * through a copy in the cache folder that destroy() deletes.
 */
abstract class ArchiveParser implements Parser {

    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};

    private File mCacheFile;

    static boolean isImage(String name) {
        // Locale.US keeps lowercasing the same in every locale (the Turkish dotted I, for one), so
        // "PAGE.JPG" matches ".jpg".
        String lower = name.toLowerCase(Locale.US);
        for (String ext : IMAGE_EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void parse(Uri uri, Context context) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            mCacheFile = File.createTempFile("comic", "." + getType(), context.getCacheDir());
            OutputStream out = new FileOutputStream(mCacheFile);
            try {
                IOUtils.copy(in, out);
            } finally {
                out.close();
            }
            parse(mCacheFile);
        } catch (IOException e) {
            // Only an IOException cleans up here; otherwise the copy lives as long as the parser
            // and is removed by destroy.
            destroy();
            throw e;
        } finally {
            in.close();
        }
    }

    @Override
    public void destroy() throws IOException {
        if (mCacheFile != null) {
            mCacheFile.delete();
            // Cleared so that a second destroy does nothing.
            mCacheFile = null;
        }
    }
}

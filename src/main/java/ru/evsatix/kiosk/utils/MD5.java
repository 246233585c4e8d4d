/*
 * Computes a hash from a File or a content Uri through one private streaming routine, and turns
 * read and provider failures into a logged null. Both public entry points open a fresh stream and
 * hand it to that routine, which always closes it. compareUrisMD5 builds on the Uri variant.
 */
package ru.evsatix.kiosk.utils;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 of a file's content as 32 hex digits; null when it cannot be read. */
public class MD5 {

    private static final String TAG = "MD5";

    public static String calculateMD5(File file) {
        try {
            // A missing file raises FileNotFoundException, an IOException, so it is logged and
            // gives null like any other read failure.
            return calculateMD5(new FileInputStream(file));
        } catch (IOException e) {
            Log.e(TAG, "Cannot read " + file, e);
            return null;
        }
    }

    public static String calculateMD5(Uri uri, ContentResolver contentResolver) {
        if (uri == null) {
            return null;
        }
        try {
            InputStream is = contentResolver.openInputStream(uri);
            // A null stream from the resolver is treated as unreadable content.
            return is != null ? calculateMD5(is) : null;
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Cannot read " + uri, e);
            return null;
        }
    }

    public static boolean compareUrisMD5(Uri first, Uri second, ContentResolver contentResolver) {
        String md5 = calculateMD5(first, contentResolver);
        // If the first Uri cannot be read, the result is false and the second Uri is never hashed,
        // so two unreadable Uris never count as equal.
        return md5 != null && md5.equals(calculateMD5(second, contentResolver));
    }

    private static String calculateMD5(InputStream is) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // Stops at the first read that returns 0 or less; -1 marks the end of the stream.
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            // Signum 1 makes the digest positive, and %032x restores the leading zeros BigInteger
            // drops: a digest starting with byte 0x0f prints as "0f…", not "f…".
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        } finally {
            is.close();
        }
    }
}

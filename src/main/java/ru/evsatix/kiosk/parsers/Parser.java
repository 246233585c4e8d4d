/*
 * Contract for a paged document loaded from a file or content Uri, read page by page as streams
 * and released by destroy.
 */
package ru.evsatix.kiosk.parsers;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface Parser {
    void parse(File file) throws IOException;

    void parse(Uri uri, Context context) throws IOException;

    int numPages();

    InputStream getPage(int index) throws IOException;

    String getType();

    void destroy() throws IOException;
}

/*
 * Reads ZIP comic archives through java.util.zip. parse lists the non-directory image entries and
 * sorts them by name. getPage decompresses one entry fully into a byte array and closes the entry
 * stream before returning. The ZipFile stays open until destroy.
 */
package ru.evsatix.kiosk.parsers;

import org.apache.commons.compress.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipParser extends ArchiveParser {

    private ZipFile mZipFile;
    private final List<ZipEntry> mEntries = new ArrayList<>();

    @Override
    public void parse(File file) throws IOException {
        mZipFile = new ZipFile(file);
        Enumeration<? extends ZipEntry> entries = mZipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            if (!entry.isDirectory() && isImage(entry.getName())) {
                mEntries.add(entry);
            }
        }
        Collections.sort(mEntries, new Comparator<ZipEntry>() {
            @Override
            public int compare(ZipEntry a, ZipEntry b) {
                return a.getName().compareTo(b.getName());
            }
        });
    }

    @Override
    public int numPages() {
        return mEntries.size();
    }

    @Override
    public synchronized InputStream getPage(int index) throws IOException {
        InputStream in = mZipFile.getInputStream(mEntries.get(index));
        try {
            // Buffered fully so the returned stream does not depend on the entry stream closed in
            // finally.
            return new ByteArrayInputStream(IOUtils.toByteArray(in));
        } finally {
            in.close();
        }
    }

    @Override
    public String getType() {
        return "zip";
    }

    @Override
    public void destroy() throws IOException {
        if (mZipFile != null) {
            // Still null if parse never ran or the ZipFile constructor threw.
            mZipFile.close();
        }
        super.destroy();
    }
}

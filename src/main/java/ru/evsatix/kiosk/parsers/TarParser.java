/*
 * Reads tar comic archives. parse scans the archive once, noting for each regular image file its
 * name, where its data starts and its size, then sorts these by name. getPage seeks a
 * RandomAccessFile to that offset and reads exactly that many bytes. This direct seeking works
 * only because tar data is stored uncompressed.
 */
package ru.evsatix.kiosk.parsers;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TarParser extends ArchiveParser {

    /** A page: its name, where its bytes start in the (uncompressed) tar file and how many there are. */
    private static class Page {
        final String name;
        final long offset;
        final int size;

        Page(String name, long offset, int size) {
            this.name = name;
            this.offset = offset;
            this.size = size;
        }
    }

    private RandomAccessFile mFile;
    private final List<Page> mPages = new ArrayList<>();

    @Override
    public void parse(File file) throws IOException {
        TarArchiveInputStream tar = new TarArchiveInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            TarArchiveEntry entry = tar.getNextTarEntry();
            // A first read with no entry is reported as an error instead of giving an archive with
            // zero pages.
            if (entry == null) {
                throw new IOException("Not a tar archive: " + file);
            }
            for (; entry != null; entry = tar.getNextTarEntry()) {
                if (entry.isFile() && isImage(entry.getName())) {
                    // Right after getNextTarEntry, getBytesRead counts everything consumed through
                    // this entry's headers, which is where its data begins.
                    mPages.add(new Page(entry.getName(), tar.getBytesRead(), (int) entry.getSize()));
                }
            }
        } finally {
            tar.close();
        }
        Collections.sort(mPages, new Comparator<Page>() {
            @Override
            public int compare(Page a, Page b) {
                return a.name.compareTo(b.name);
            }
        });
        // Opened only after the scan succeeds, and it stays open until destroy.
        mFile = new RandomAccessFile(file, "r");
    }

    @Override
    public int numPages() {
        return mPages.size();
    }

    @Override
    public synchronized InputStream getPage(int index) throws IOException {
        Page page = mPages.get(index);
        byte[] bytes = new byte[page.size];
        mFile.seek(page.offset);
        // readFully throws EOFException if the file ends before the page's bytes do.
        mFile.readFully(bytes);
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public String getType() {
        return "tar";
    }

    @Override
    public void destroy() throws IOException {
        if (mFile != null) {
            mFile.close();
        }
        super.destroy();
    }
}

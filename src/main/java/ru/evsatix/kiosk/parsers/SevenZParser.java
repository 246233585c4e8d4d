/*
 * Reads 7z comic archives, whose entries are read forward one by one. parse records each image
 * entry's position among all entries, then sorts those positions by entry name to get the page
 * order. getPage steps forward with getNextEntry to the wanted position, reopening the file to
 * start over when the target is at or behind the current entry. It then reads that entry fully
 * into memory. Pages asked for in order are therefore cheapest.
 */
package ru.evsatix.kiosk.parsers;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SevenZParser extends ArchiveParser {

    private File mFile;
    private SevenZFile mSevenZFile;
    /** Position of the entry last read by getNextEntry, -1 before the first. */
    private int mCurrent = -1;
    /** For each page, the position of its entry in the archive; 7z entries are read in order. */
    private final List<Integer> mPositions = new ArrayList<>();

    @Override
    public void parse(File file) throws IOException {
        mFile = file;
        mSevenZFile = new SevenZFile(file);
        final List<String> names = new ArrayList<>();
        for (SevenZArchiveEntry entry : mSevenZFile.getEntries()) {
            if (!entry.isDirectory() && isImage(entry.getName())) {
                // names.size() before the add is this entry's index counted over every entry,
                // directories included, so it matches the number of getNextEntry steps.
                mPositions.add(names.size());
            }
            names.add(entry.getName());
        }
        Collections.sort(mPositions, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return names.get(a).compareTo(names.get(b));
            }
        });
    }

    @Override
    public int numPages() {
        return mPositions.size();
    }

    @Override
    public synchronized InputStream getPage(int index) throws IOException {
        int position = mPositions.get(index);
        // Equal positions also restart, since the current entry's data may already have been read.
        // Example: at 5 and wanting 3, the file is reopened and getNextEntry runs four times (-1
        // to 3).
        if (position <= mCurrent) {
            // going back: start reading the archive again
            mSevenZFile.close();
            mSevenZFile = new SevenZFile(mFile);
            mCurrent = -1;
        }
        SevenZArchiveEntry entry = null;
        while (mCurrent < position) {
            entry = mSevenZFile.getNextEntry();
            mCurrent++;
        }
        // Allocated at the entry's full size; the loop repeats read because one call may return
        // fewer bytes, and a negative count means the entry ended early.
        byte[] bytes = new byte[(int) entry.getSize()];
        for (int done = 0, n; done < bytes.length; done += n) {
            n = mSevenZFile.read(bytes, done, bytes.length - done);
            if (n < 0) {
                throw new EOFException("Truncated entry " + entry.getName());
            }
        }
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public String getType() {
        return "7z";
    }

    @Override
    public void destroy() throws IOException {
        // Still null if parse never ran or the SevenZFile constructor threw.
        if (mSevenZFile != null) {
            mSevenZFile.close();
        }
        super.destroy();
    }
}

/*
 * Reads RAR comic archives with junrar. parse opens the cached file, rejects it when no main
 * header was read, and keeps the non-directory image entries sorted by name. Each getPage call
 * extracts one entry fully into memory. Entry names use the Unicode form when the header says it
 * has one.
 */
package ru.evsatix.kiosk.parsers;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.impl.FileVolumeManager;
import com.github.junrar.rarfile.FileHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RarParser extends ArchiveParser {

    private Archive mArchive;
    private final List<FileHeader> mHeaders = new ArrayList<>();

    private static String nameOf(FileHeader header) {
        return header.isUnicode() ? header.getFileNameW() : header.getFileNameString();
    }

    @Override
    public void parse(File file) throws IOException {
        try {
            // The RarException is wrapped so callers deal only with IOException.
            mArchive = new Archive(new FileVolumeManager(file));
        } catch (RarException e) {
            throw new IOException(e);
        }
        // junrar swallows header errors: an archive without a main header is not a RAR file
        if (mArchive.getMainHeader() == null) {
            // Closed before throwing so the archive does not stay open on rejection.
            mArchive.close();
            throw new IOException("Not a RAR archive: " + file);
        }
        for (FileHeader header : mArchive.getFileHeaders()) {
            if (!header.isDirectory() && isImage(nameOf(header))) {
                mHeaders.add(header);
            }
        }
        // Plain String order is case-sensitive and not numeric, so "p10.jpg" sorts before
        // "p2.jpg".
        Collections.sort(mHeaders, new Comparator<FileHeader>() {
            @Override
            public int compare(FileHeader a, FileHeader b) {
                return nameOf(a).compareTo(nameOf(b));
            }
        });
    }

    @Override
    public int numPages() {
        return mHeaders.size();
    }

    @Override
    public synchronized InputStream getPage(int index) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            mArchive.extractFile(mHeaders.get(index), out);
        } catch (RarException e) {
            throw new IOException(e);
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public String getType() {
        return "rar";
    }

    @Override
    public void destroy() throws IOException {
        // Still null if parse never ran or the Archive constructor threw.
        if (mArchive != null) {
            mArchive.close();
        }
        super.destroy();
    }
}

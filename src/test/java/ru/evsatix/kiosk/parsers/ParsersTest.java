/*
 * Tests the comic archive parsers on archives built during the test in four formats. archive()
 * writes named entries as zip, rar (through RarMaker), tar or 7z, chosen by the file's extension.
 * sample() uses it to make one book whose entries are out of name order and mixed with a folder
 * and a text file. The tests open these books through ParserFactory or a parser's own parse().
 * They compare each page's bytes as a string through page(). Every file made here is marked for
 * deletion when the JVM exits.
 */
package ru.evsatix.kiosk.parsers;

import android.net.Uri;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.evsatix.kiosk.RarMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /** Writes an archive of the kind its name ends with (zip/cbz, rar/cbr, tar/cbt, 7z/cb7); a name ending in "/" is a folder. */
    public static File archive(File file, String[] names, byte[][] contents) throws IOException {
        // The type is the text after the last dot, e.g. "comic123.cbt" gives "cbt". A name with no
        // dot gives lastIndexOf -1, so the whole name is used, and unless that name matches a rar,
        // 7z or tar type it falls to the zip branch.
        String type = file.getName().substring(file.getName().lastIndexOf('.') + 1);
        if (type.equals("cbr") || type.equals("rar")) {
            FileOutputStream out = new FileOutputStream(file);
            out.write(RarMaker.make(names, contents));
            out.close();
        } else if (type.equals("cb7") || type.equals("7z")) {
            SevenZOutputFile out = new SevenZOutputFile(file);
            for (int i = 0; i < names.length; i++) {
                SevenZArchiveEntry entry = new SevenZArchiveEntry();
                // 7z entry names lose their trailing slash, and the directory flag is set
                // separately, so "p/" is stored as "p" marked as a directory.
                entry.setName(names[i].replaceAll("/$", ""));
                entry.setDirectory(names[i].endsWith("/"));
                out.putArchiveEntry(entry);
                // Folders get no data in every branch, so their contents slot may be null.
                if (!entry.isDirectory()) {
                    out.write(contents[i]);
                }
                out.closeArchiveEntry();
            }
            out.close();
        } else if (type.equals("cbt") || type.equals("tar")) {
            TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(file));
            for (int i = 0; i < names.length; i++) {
                TarArchiveEntry entry = new TarArchiveEntry(names[i]);
                // The tar header size is fixed before any data is written, so it must equal the
                // bytes written next; folders declare 0.
                entry.setSize(names[i].endsWith("/") ? 0 : contents[i].length);
                out.putArchiveEntry(entry);
                if (!names[i].endsWith("/")) {
                    out.write(contents[i]);
                }
                out.closeArchiveEntry();
            }
            out.close();
        } else {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
            for (int i = 0; i < names.length; i++) {
                // A zip entry name ending in "/" is what marks a folder in the zip format.
                out.putNextEntry(new ZipEntry(names[i]));
                if (!names[i].endsWith("/")) {
                    out.write(contents[i]);
                }
                out.closeEntry();
            }
            out.close();
        }
        return file;
    }

    private static File sample(String ext) throws IOException {
        File file = File.createTempFile("comic", "." + ext);
        file.deleteOnExit();
        // Expected pages are p/01.JPG, p/02.png, p/03.gif, giving "one", "two", "three". Passing
        // requires sorting by name, accepting the upper-case extension, and skipping both the
        // folder and info.txt.
        return archive(file, new String[]{"p/", "p/02.png", "info.txt", "p/01.JPG", "p/03.gif"},
                new byte[][]{null, "two".getBytes(), "text".getBytes(), "one".getBytes(), "three".getBytes()});
    }

    /**
     * Reads the whole page stream; the sample contents are plain ASCII, so the default charset
     * gives them back unchanged.
     */
    private static String page(Parser parser, int i) throws IOException {
        return new String(IOUtils.toByteArray(parser.getPage(i)));
    }

    /** Pages are the image entries in name order (folders and other files left out), read in any order. */
    @Test
    public void pagesOfEachKind() throws Exception {
        // Each pair is the extension given to the sample file and the type its parser must report.
        String[][] kinds = {{"cbz", "zip"}, {"cbr", "rar"}, {"cbt", "tar"}, {"cb7", "7z"}};
        for (String[] kind : kinds) {
            Parser parser = ParserFactory.create(sample(kind[0]), RuntimeEnvironment.getApplication(), null);
            assertEquals(kind[1], parser.getType());
            assertEquals(kind[0], 3, parser.numPages());
            // Pages are read 2, 0, 1 so a parser that only reads forward in order would fail.
            assertEquals("three", page(parser, 2));
            assertEquals(kind[0], "one", page(parser, 0));
            assertEquals("two", page(parser, 1));
            parser.destroy();
        }
    }

    /** Each parser refuses another format with an IOException; the factory then goes by the contents. */
    @Test
    public void wrongFormatAndFallback() throws Exception {
        File zip = sample("cbz");
        File rar = sample("cbr");
        Parser[] parsers = {new ZipParser(), new RarParser(), new TarParser(), new SevenZParser()};
        // Each parser gets a file of another format: the zip parser gets the rar, the others get
        // the zip.
        File[] wrong = {rar, zip, zip, zip};
        for (int i = 0; i < parsers.length; i++) {
            try {
                parsers[i].parse(wrong[i]);
                fail(parsers[i].getType() + " read a file of another kind");
            } catch (IOException expected) {
                // the factory's fallback rests on it
            }
        }
        // The rar gets a ".cbz" name, so the factory must recognise rar from the contents rather
        // than the extension.
        File mislabelled = new File(rar.getPath() + ".cbz");
        rar.renameTo(mislabelled);
        mislabelled.deleteOnExit();
        Parser parser = ParserFactory.create(mislabelled, RuntimeEnvironment.getApplication(), null);
        assertEquals("rar", parser.getType());
        assertEquals("one", page(parser, 0));
        // A file with no extension; a tar is written beside it and renamed onto it, so only the
        // hint passed to the factory says what it is.
        File plain = File.createTempFile("comic", "");
        plain.deleteOnExit();
        archive(new File(plain.getPath() + ".tar"), new String[]{"a.png"}, new byte[][]{"a".getBytes()})
                .renameTo(plain);
        assertEquals("tar", ParserFactory.create(plain, RuntimeEnvironment.getApplication(), "cbt").getType());
        // With the hint "pdf", the same tar file gives no parser at all.
        assertNull(ParserFactory.create(plain, RuntimeEnvironment.getApplication(), "pdf"));
    }

    /** A content URI is read through a copy that destroy() removes. */
    @Test
    public void contentUri() throws Exception {
        Uri uri = Uri.fromFile(sample("cb7"));
        Parser parser = ParserFactory.create(uri, RuntimeEnvironment.getApplication(), "cb7");
        assertEquals(3, parser.numPages());
        assertEquals("two", page(parser, 1));
        // Listed after the parser exists, so the count includes its copy; destroy() must leave
        // exactly one file fewer.
        File[] copies = RuntimeEnvironment.getApplication().getCacheDir().listFiles();
        parser.destroy();
        assertEquals(copies.length - 1, RuntimeEnvironment.getApplication().getCacheDir().listFiles().length);
    }
}

/*
 * Builds a Parser for a comic archive, given as a file or a content Uri, by picking Zip, Rar, Tar
 * or SevenZ from the file name or a given type string and parsing it straight away. For files, an
 * IOException from that first parse makes the code detect the type from the file contents with
 * getType, then parse again with the parser that type selects. Callers get back a parsed Parser,
 * or null when no archive kind matches.
 */
package ru.evsatix.kiosk.parsers;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import ru.evsatix.kiosk.utils.ComicsUtils;

public class ParserFactory {

    private static final String TAG = "ParserFactory";

    @SuppressWarnings("ucd")
    public static Parser create(String file, Context context, String type) throws IOException {
        return ParserFactory.create(new File(file), context, type);
    }

    public static Parser create(File file, Context context, String type) throws IOException {
        return ParserFactory.create(null, file, context, type);
    }

    public static Parser create(String filename, File file, Context context, String type) throws IOException {
        Parser parser = null;
        // The path is lowercased so that the ComicsUtils extension checks ignore case.
        String filenameLowerCase = file.getAbsolutePath().toLowerCase();

        // A non-empty type is appended as an extra extension only when the path is neither comic
        // nor PDF, so "/x/book" with type "cbz" becomes "/x/book.cbz".
        if (!ComicsUtils.isComic(filenameLowerCase) && !ComicsUtils.isPdf(filenameLowerCase)) {
            if (type != null && !type.trim().isEmpty()) {
                filenameLowerCase = filenameLowerCase + "." + type;
            }
        }

        if (ComicsUtils.isZip(filenameLowerCase)) parser = new ZipParser();
        else if (ComicsUtils.isRar(filenameLowerCase)) parser = new RarParser();
        else if (ComicsUtils.isTarball(filenameLowerCase)) parser = new TarParser();
        else if (ComicsUtils.isSevenZ(filenameLowerCase)) parser = new SevenZParser();
        // When no kind matched, tryParse returns null without throwing, so the fallback below is
        // skipped and null is returned.
        Parser resultParser = null;
        try {
            resultParser = ParserFactory.tryParse(parser, file);
        } catch (IOException e) {
            // Fall back to detecting the archive type from the file contents
            type = getType(file, context);
            // The leading dot lets the path-based extension checks work on a bare type; if getType
            // returned null this becomes ".null".
            type = "." + type;

            if (ComicsUtils.isZip(type)) resultParser = new ZipParser();
            else if (ComicsUtils.isRar(type)) resultParser = new RarParser();
            else if (ComicsUtils.isTarball(type)) resultParser = new TarParser();
            else if (ComicsUtils.isSevenZ(type)) resultParser = new SevenZParser();
            // An IOException from this second parse reaches the caller.
            resultParser = ParserFactory.tryParse(resultParser, file);
        }

        return resultParser;
    }

    public static Parser create(Uri uri, Context context, String type) throws IOException {
        Parser parser = null;
        // The dot prefix turns the type into an extension, as in the file fallback.
        type = "." + type;

        if (ComicsUtils.isZip(type)) parser = new ZipParser();
        else if (ComicsUtils.isRar(type)) parser = new RarParser();
        else if (ComicsUtils.isTarball(type)) parser = new TarParser();
        else if (ComicsUtils.isSevenZ(type)) parser = new SevenZParser();

        return ParserFactory.tryParse(parser, uri, context);
    }

    /**
     * Tries a ZIP parse, then a RAR parse, and returns the first parser's reported type, or null
     * if both throw; exceptions are printed, not rethrown.
     */
    public static String getType(File file, Context context) {
        String type = null;

        final Parser zipParser = new ZipParser();
        try {
            zipParser.parse(file);
            type = zipParser.getType();
            zipParser.destroy();
        } catch (IOException e) {
            e.printStackTrace();

            try {
                final Parser rarParser = new RarParser();
                rarParser.parse(file);
                type = rarParser.getType();
                rarParser.destroy();
            } catch (IOException e1) {
                e1.printStackTrace();
            }


        }

        return type;
    }

    private static Parser tryParse(Parser parser, File file) throws IOException {
        if (parser == null)
            return null;

        parser.parse(file);
        return parser;
    }

    private static Parser tryParse(Parser parser, Uri uri, Context context) throws IOException {
        if (parser == null)
            return null;

        parser.parse(uri, context);
        return parser;
    }
}

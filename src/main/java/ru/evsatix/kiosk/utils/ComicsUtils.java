/*
 * Classifies a file name by its lower-cased ending. Each archive test accepts a plain extension
 * and its comic-book variant, and isComic accepts any of the four archive kinds.
 */
package ru.evsatix.kiosk.utils;

import java.util.Locale;

/**
 * Tells a file's kind by its name or by a ".ext" alone, case-insensitive.
 */
public class ComicsUtils {

    private static boolean endsWith(String name, String... extensions) {
        String lower = name.toLowerCase(Locale.US);
        for (String ext : extensions) {
            if (lower.endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isZip(String name) {
        return endsWith(name, "zip", "cbz");
    }

    public static boolean isRar(String name) {
        return endsWith(name, "rar", "cbr");
    }

    public static boolean isTarball(String name) {
        return endsWith(name, "tar", "cbt");
    }

    public static boolean isSevenZ(String name) {
        return endsWith(name, "7z", "cb7");
    }

    public static boolean isComic(String name) {
        return isZip(name) || isRar(name) || isTarball(name) || isSevenZ(name);
    }

    public static boolean isPdf(String name) {
        return endsWith(name, "pdf");
    }

    public static boolean isDjvu(String name) {
        return endsWith(name, "djvu", "djv");
    }
}

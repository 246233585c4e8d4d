package ru.evsatix.kiosk.utils;

import android.os.Environment;

public class Consts {

    /** Copies of the collection's files (made with mkdir: its parent, the external storage, exists). */
    public static final String COLLECTION_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/KioskCollection/";

    /** CBZ copies of CBR files, made for the PDF reader. */
    public static final String CBR_CACHE_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/KioskCollection/cbrCache/";
}

package ru.evsatix.kiosk.comics;

import android.graphics.PointF;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.evsatix.kiosk.apv.Bookmark;
import ru.evsatix.kiosk.apv.models.Document;
import ru.evsatix.kiosk.apv.models.InkAnnotLayer;
import ru.evsatix.kiosk.apv.models.PageTextNote;

/** The comics reader's page screen: the smallest form its callers need until the comics reader lands. */
public class ReaderFragment extends Fragment {

    public enum Mode {
        MODE_LIBRARY
    }

    public static ReaderFragment create(Uri uri, File file, Document document) {
        return new ReaderFragment();
    }

    public static ReaderFragment create(int handler) {
        return new ReaderFragment();
    }

    public int getCurrentPage() {
        return 0;
    }

    public void setCurrentPage(int page, boolean animated) {
    }

    public PointF getP() {
        return new PointF();
    }

    public int getCurPage() {
        return 0;
    }

    public int[] getBookmarks() {
        return new int[0];
    }

    public int[] getPageTextNotes() {
        return new int[0];
    }

    public void hideDetails(int page, boolean go) {
    }

    public ArrayList<Bookmark> getDocBookmarks() {
        return new ArrayList<>();
    }

    public HashMap<Integer, InkAnnotLayer> getDocInkNotes() {
        return new HashMap<>();
    }

    public List<PageTextNote> getDocPageTextNotes() {
        return new ArrayList<>();
    }

    public String getFilename() {
        return "";
    }

    public void setDocument(Document document) {
    }
}

/*
 * File picker activity that builds its own fragment and routes the back key through it.
 * getFragment uses the external storage root when no start path is given, and it keeps the
 * fragment it creates. onBackPressed closes the activity only when that fragment reports it is at
 * its top folder. Otherwise it moves the listing one folder up.
 */
package ru.evsatix.kiosk.filemanager;

import android.os.Environment;

import com.nononsenseapps.filepicker.AbstractFilePickerFragment;
import com.nononsenseapps.filepicker.FilePickerActivity;

import java.io.File;

public class BookFilePickerActivity extends FilePickerActivity {

    /**
     * Assigned in getFragment. onBackPressed dereferences it without a null check, so the fragment
     * must exist before back is pressed.
     */
    BookFilePickerFragment currentFragment;

    @Override
    protected AbstractFilePickerFragment<File> getFragment(final String startPath, int mode, boolean allowMultiple, boolean allowCreateDir, boolean allowExistingFile, boolean singleClick) {
        String pathStart;

        if(startPath == null) {
            pathStart = Environment.getExternalStorageDirectory().getPath();
        } else {
            pathStart = startPath;
        }

        currentFragment = new BookFilePickerFragment();
        currentFragment.setArgs(pathStart, mode, allowMultiple, allowCreateDir, allowExistingFile, singleClick);
        return currentFragment;
    }

    @Override
    public void onBackPressed() {

        if (currentFragment.isBackTop()) {
            super.onBackPressed();
        } else {
            currentFragment.goUp();
        }
    }
}

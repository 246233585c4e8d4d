/*
 * Picker fragment that filters the listing to book files and keeps upward navigation within
 * limits. In file modes, a file is visible only if the text after the last dot of its path is one
 * of the known extensions. isBackTop compares the current folder with the start path from the
 * arguments and with the root. The activity uses this to decide whether back goes up or closes the
 * picker. With nothing checked, OK cancels instead of returning a result.
 */
package ru.evsatix.kiosk.filemanager;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nononsenseapps.filepicker.FilePickerFragment;

import java.io.File;
import java.util.ArrayList;

public class BookFilePickerFragment extends FilePickerFragment {
    public final static String TAG = "BookFilePickerFragment";
    public static final String EXTRA_STRING_ARRAY_FILE_EXTENSIONS =
        "extra_only_file_with_extensions";

    /**
     * Matching uses equalsIgnoreCase, so a mixed-case ending such as ".Pdf" is also accepted.
     */
    public final static String[] EXTENSION_ARR = {".djvu", ".DJVU", ".djv", ".DJV",
                                                  ".pdf",  ".PDF",
                                                  ".cbz",  ".CBZ", ".cbr", ".CBR",
                                                  ".cb7",  ".CB7", ".cbt", ".CBT"};

    /**
     * Filled in onCreateView from the arguments, and left null when there are no arguments or no
     * such key.
     */
    private ArrayList<String> fileExtensions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if(getArguments() != null) {
            fileExtensions = getArguments().getStringArrayList(EXTRA_STRING_ARRAY_FILE_EXTENSIONS);
        }

        return view;
    }

    @Nullable
    private String getExtension(@NonNull final File file) {
        String path = file.getPath();
        int pos = path.lastIndexOf(".");
        return pos < 0 ? null : path.substring(pos);
    }

    @Override
    protected boolean isItemVisible(final File file)
    {
        boolean ret = super.isItemVisible(file);

        // In file modes only files with a known book extension are shown
        if(ret && !isDir(file)) {
            // Directories, and any mode other than these two, keep the base class result
            // unchanged.
            if(mode == MODE_FILE || mode == MODE_FILE_AND_DIR) {
                ret = false;
                String extension = getExtension(file);
                if(extension != null) {

                    for(String ext : EXTENSION_ARR) {
                        if(ext.equalsIgnoreCase(extension)) {
                            ret = true;
                            break;
                        }
                    }

                }
            }
        }

        return ret;
    }


    /**
     * Resolves the start path stored in the arguments and falls back to "/" when the key is
     * absent. The arguments themselves must not be null.
     */
    public File getBackTop() {
        final Bundle b = getArguments();
        final String startPath = b.getString(KEY_START_PATH, "/");
        return getPath(startPath);
    }

    public boolean isBackTop() {
        // True at either the start folder or the file system root, which are the two points where
        // the activity stops going up.
        return (compareFiles(mCurrentPath, getBackTop()) == 0) || (compareFiles(mCurrentPath, new File("/")) == 0);
    }

    @Override
    public void goUp() {
        // Checked items are cleared because they belong to the folder being left. refresh then
        // loads the parent's listing.
        mCurrentPath = getParent(mCurrentPath);
        mCheckedItems.clear();
        mCheckedVisibleViewHolders.clear();
        refresh(mCurrentPath);
    }

    @Override
    public void onClickOk(@NonNull View view) {
        // The base handling runs only when at least one item is checked and the first checked item
        // is non-null. Otherwise the listener is told the pick was cancelled.
        if (mCheckedItems.isEmpty() || getFirstCheckedItem() == null) {
            if (mListener != null) {
                mListener.onCancelled();
            }
        }
        else super.onClickOk(view);
    }
}

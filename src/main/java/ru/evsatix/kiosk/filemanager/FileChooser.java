/*
 * Starts a multi-select file-and-directory picker and turns its activity result into a list of
 * file paths. The requestCode field records the one outstanding request. selectFiles sets it and
 * ignores further calls while it is set, and getFilesListFromActivityResult clears it once a
 * result with the matching code arrives. clear resets it when no result will come, so that
 * selectFiles works again.
 */
package ru.evsatix.kiosk.filemanager;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nononsenseapps.filepicker.FilePickerActivity;
import com.nononsenseapps.filepicker.FilePickerFragment;
import com.nononsenseapps.filepicker.Utils;

import java.util.ArrayList;

import ru.evsatix.kiosk.utils.Log;

public class FileChooser {
    private static final String TAG = "FileChooser";

    private Integer requestCode;

    public FileChooser() {
    }

    /**
     * When fragment is non-null and useParentActivity is false, the result goes to the fragment's
     * onActivityResult, otherwise to the activity's. The picker opens in the public Downloads
     * directory with directory creation disabled.
     */
    public void selectFiles(@NonNull final Activity activity, @Nullable Fragment fragment, int code, boolean useParentActivity) {
        if (requestCode == null) {
            final Intent intent = new Intent(activity, BookFilePickerActivity.class);
            intent.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, true);
            intent.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
            intent.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerFragment.MODE_FILE_AND_DIR);
            intent.putExtra(BookFilePickerFragment.EXTRA_STRING_ARRAY_FILE_EXTENSIONS, BookFilePickerFragment.EXTENSION_ARR);

            final String startPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
            intent.putExtra(FilePickerActivity.EXTRA_START_PATH, startPath);
            // Set before launching, so a second call made before the result arrives takes the
            // warning branch.
            requestCode = code;
            if(fragment != null && !useParentActivity) {
                fragment.startActivityForResult(intent, code);
            }
            else {
                activity.startActivityForResult(intent, code);
            }
        } else {
            Log.w(TAG, "Object already have request without result. Additional requests are ignored");
        }
    }

    /**
     * Returns null when no request is pending, when the code does not match, or when the result is
     * not RESULT_OK or has no data; otherwise it returns a possibly empty list. For example, with
     * code 5 pending, a result for 7 gives null and 5 stays pending, while a result for 5 clears
     * it whatever the result code.
     */
    @Nullable
    public ArrayList<String> getFilesListFromActivityResult(final int requestCode,
                                                            final int resultCode,
                                                            @Nullable final Intent data
    ) {
        ArrayList<String> filesList = null;
        if (this.requestCode != null && this.requestCode == requestCode) {
            this.requestCode = null;

            if (resultCode == Activity.RESULT_OK && data != null) {
                filesList = new ArrayList<String>();

                // On API 16 and later the paths come from the ClipData URIs; below that they come
                // from the EXTRA_PATHS string list.
                if (data.getBooleanExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        final ClipData clip = data.getClipData();

                        if (clip != null) {
                            for (int i = 0; i < clip.getItemCount(); i++) {
                                filesList.add(Utils.getFileForUri(clip.getItemAt(i).getUri()).getPath());
                            }
                        }
                    } else {
                        final ArrayList<String> paths = data.getStringArrayListExtra(FilePickerActivity.EXTRA_PATHS);
                        if (paths != null) {
                            for (final String path : paths) {
                                filesList.add(Uri.parse(path).getPath());
                            }
                        }
                    }
                } else {
                    // Single selection adds the string form of the data URI, not a converted file
                    // path.
                    filesList.add(data.getData().toString());
                }
            }
        }

        return filesList;
    }

    public void clear() {
        this.requestCode = null;
    }
}

/*
 * Helper that adds a fragment to a container view in a single transaction.
 */
package ru.evsatix.kiosk.utils;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.gson.internal.$Gson$Preconditions;

public class ActivityUtils {

    public static void addFragmentToActivity (@NonNull FragmentManager fragmentManager,
                                              @NonNull Fragment fragment, int frameId) {
        // Gson's checkNotNull throws NullPointerException on null, so a bad argument fails before
        // any transaction begins.
        $Gson$Preconditions.checkNotNull(fragmentManager);
        $Gson$Preconditions.checkNotNull(fragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        // commit runs the transaction asynchronously, so the fragment is not yet attached when
        // this method returns. Calling this after the activity state has been saved throws
        // IllegalStateException.
        transaction.commit();
    }
}

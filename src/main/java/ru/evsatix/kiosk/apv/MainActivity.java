/*
 * Hosts one MyCollectionFragment in the content frame and drives it from the toolbar. The home
 * arrow and Back return it to the root folder, and the grid item flips it between list and grid.
 * cd sets the title and the home arrow for a folder, or for the root when given null. The
 * save-local-copy item mirrors a shared preference that setSwitchChecked writes.
 */
package ru.evsatix.kiosk.apv;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import ru.evsatix.kiosk.R;
import ru.evsatix.kiosk.apv.models.Folder;
import ru.evsatix.kiosk.fragments.MyCollectionFragment;

/** The launcher: My Collection under a toolbar with the list/grid and "save a local copy" switches. */
public class MainActivity extends AppCompatActivity {

    /**
     * MuPDFActivity reads the same key, with the same default of true, and passes it on as the
     * copy flag when it imports a file.
     */
    private static final String PREF_SAVE_LOCAL_COPY = "save_local_copy_of_file";

    public int color;

    private MyCollectionFragment mCollectionFragment;
    private SharedPreferences mSharedPrefs;
    private MenuItem mSaveLocalCopyItem;
    /**
     * Not saved, so a recreated activity starts as false again.
     */
    private boolean mIsGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        color = ContextCompat.getColor(this, R.color.primary);
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(getString(R.string.my_collection));

        // On a fresh start the fragment is added. After recreation the FragmentManager has already
        // restored it, so it is looked up rather than added a second time.
        if (savedInstanceState == null) {
            mCollectionFragment = new MyCollectionFragment();
            getFragmentManager().beginTransaction().replace(R.id.content_frame, mCollectionFragment).commit();
        } else {
            mCollectionFragment = (MyCollectionFragment) getFragmentManager().findFragmentById(R.id.content_frame);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        mSaveLocalCopyItem = menu.findItem(R.id.action_save_local_copy);
        mSaveLocalCopyItem.setChecked(mSharedPrefs.getBoolean(PREF_SAVE_LOCAL_COPY, true));
        // The title names the layout the item switches to, not the one shown: list while in grid
        // mode.
        menu.findItem(R.id.action_grid).setTitle(mIsGrid ? R.string.menu_list : R.string.menu_grid);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mCollectionFragment.goToRootFolder();
                return true;
            case R.id.action_grid:
                mIsGrid = !mIsGrid;
                mCollectionFragment.setIsGrid(mIsGrid);
                item.setTitle(mIsGrid ? R.string.menu_list : R.string.menu_grid);
                return true;
            case R.id.action_save_local_copy:
                setSwitchChecked(!item.isChecked());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // -1 is taken as the root folder. From any other folder, Back returns to the root rather
        // than leaving the activity.
        if (mCollectionFragment.getCurrentFolderId() != -1L) {
            mCollectionFragment.goToRootFolder();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The preference is written even before the menu exists. The item is null until
     * onCreateOptionsMenu runs, so it is only updated once it is there.
     */
    public void setSwitchChecked(boolean checked) {
        mSharedPrefs.edit().putBoolean(PREF_SAVE_LOCAL_COPY, checked).apply();
        if (mSaveLocalCopyItem != null) {
            mSaveLocalCopyItem.setChecked(checked);
        }
    }

    /** At the root folder. */
    public void onClosed() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /** Inside a folder. */
    public void onOpened() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * null stands for the root: no home arrow and the My Collection title. A folder gets the arrow
     * and its own name.
     */
    public void cd(Folder folder) {
        if (folder == null) {
            onClosed();
            setToolbarTitle(getString(R.string.my_collection));
        } else {
            onOpened();
            setToolbarTitle(folder.getName());
        }
    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
}

/*
 * Manages the collection screen: a RecyclerView of documents and folders read from DBHelper, with
 * search, a saved sort order, a "recently read" header, folder navigation, multi-select action
 * mode and import of picked files. onCreateView wires views and listeners and runs a one-time
 * database migration. Each onResume reloads allDocuments (every collection document) and documents
 * (the current folder's items), sorts both, and rebuilds the adapter in updateRecycler, so
 * mAdapter stays null until the first resume. A Downloads scan runs in ScanDownloadsDirService,
 * which talks to the fragment through EventBus events and a "full_scan_status" preference.
 */
package ru.evsatix.kiosk.fragments;

import android.app.ActivityManager;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.common.io.Files;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.evsatix.kiosk.R;
import ru.evsatix.kiosk.ScanDownloadsDirService;
import ru.evsatix.kiosk.adapters.DialogMoveToFoldersAdapter;
import ru.evsatix.kiosk.adapters.FileListAdapter;
import ru.evsatix.kiosk.apv.AsyncTask;
import ru.evsatix.kiosk.apv.MainActivity;
import ru.evsatix.kiosk.apv.MuPDFActivity;
import ru.evsatix.kiosk.apv.models.Document;
import ru.evsatix.kiosk.apv.models.Folder;
import ru.evsatix.kiosk.apv.models.PageTextNote;
import ru.evsatix.kiosk.apv.models.TextNote;
import ru.evsatix.kiosk.comics.ReaderActivity;
import ru.evsatix.kiosk.events.ActivityToServiceEvent;
import ru.evsatix.kiosk.events.DocumentAddedEvent;
import ru.evsatix.kiosk.events.DocumentChangedEvent;
import ru.evsatix.kiosk.events.FileRemoveEvent;
import ru.evsatix.kiosk.events.FolderAddedEvent;
import ru.evsatix.kiosk.events.FolderDeletedEvent;
import ru.evsatix.kiosk.events.ServiceToActivityEvent;
import ru.evsatix.kiosk.utils.CollectionItem;
import ru.evsatix.kiosk.utils.ComicsUtils;
import ru.evsatix.kiosk.utils.Consts;
import ru.evsatix.kiosk.utils.DBHelper;
import ru.evsatix.kiosk.utils.FileHelper;
import ru.evsatix.kiosk.utils.MD5;
import ru.evsatix.kiosk.views.GridAutofitLayoutManager;
import ru.evsatix.kiosk.views.PopupMenuWithIcon;
import ru.evsatix.kiosk.views.TopCropImageView;

/**
 * Two lists back the screen. allDocuments is searched from the root folder, and documents is the
 * list handed to FileListAdapter. Event handlers and dialogs edit these lists in place, so the
 * adapter sees their changes through the shared reference until updateRecycler builds a new
 * adapter.
 */
public class MyCollectionFragment extends Fragment {

    // Общие поля
    public final static int REQUEST_PICK_PDF_FILE = 1;

    /**
     * The plus button is hidden and disabled while action mode runs and restored in
     * onDestroyActionMode.
     */
    private FloatingActionButton mFloatingPlusButton;
    private RecyclerView mRecyclerView;
    private TextView mEmptyView;
    private TextView mEmptySearchResultView;
    /**
     * A new adapter is created on every updateRecycler call. It is null between onCreateView and
     * the first onResume, which is why the search timer checks it before filtering.
     */
    private FileListAdapter mAdapter;
    /**
     * A new linear manager and a new grid manager are both created on every updateRecycler call.
     * Whichever matches mIsGrid is installed, and cd saves and restores their scroll state around
     * folder changes.
     */
    private RecyclerView.LayoutManager mLayoutManager;
    private GridAutofitLayoutManager mGridLayoutManager;
    private SearchView mSearchView;
    private LinearLayout mChooseSorting;
    /**
     * The sort icon shows the direction: ascending sorts set ic_dropdown and descending sorts set
     * ic_sort_up.
     */
    private ImageButton mSortIcon;
    private TextView mSortLabel;
    private TextView mSearchLabel;
    private AppBarLayout mAppBarLayout;
    private RelativeLayout mRecentlyReadContainer;
    /**
     * Both preference fields hold the application's default SharedPreferences. This one is read
     * only for "save_local_copy_of_file" in doFullScanOld. mSharedPrefs holds the sort type, the
     * migration flag, the scan status and the same copy setting elsewhere.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences mSharedPrefs;
    /**
     * Looked up by the id stored under "recently_read_doc_id". Null means no header is shown, and
     * hideRecentlyReadContainer sets it back to null when that document is removed.
     */
    private Document recentlyReadDocument;
    /**
     * Copied from MainActivity.color each time the header loads, then applied to the action bar,
     * the status bar, the header background and the continue-button text.
     */
    private int color;
    private DBHelper mDbHelper;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    /**
     * Every collection document from getAllCollectionDocuments, whatever its folder, plus folders
     * added by FolderAddedEvent. At the root it is filtered by search, so a query can find
     * documents inside any folder.
     */
    private List<CollectionItem> allDocuments;
    /**
     * Items of the folder given by mCurrentFolderId: its documents followed by its subfolders,
     * then reordered by the saved sort type.
     */
    private List<CollectionItem> documents;
    private ArrayList<Document> mFoundDocs;
    /**
     * Debounce timer for typed queries. Each text change cancels the previous timer before
     * starting a new one, so only the last query within a second is filtered.
     */
    private CountDownTimer autoSearchTimer;
    private MenuItem mMenuItemSortAlphAsc;
    private MenuItem mMenuItemSortAlphDesc;
    private MenuItem mMenuItemSortDateAsc;
    private MenuItem mMenuItemSortDateDesc;
    /**
     * Task used only by doFullScanOld. Its cancel action sets mFullScanCanceled, which the
     * background loop checks before each file.
     */
    private AsyncTask<Void, Void, ArrayList<Document>> mFullScan;
    private boolean mFullScanCanceled = false;

    /**
     * Created when the fragment is constructed, so it belongs to the main thread. Subscribers
     * without a thread mode run on the posting thread, so they queue their dialogs and snackbars
     * through this handler.
     */
    private Handler mHandler = new Handler();


    private static final String TAG = "FULLSCAN FRAGM";
    /**
     * Key for the "scan finished or cancelled" flag. When it is false and the service status is
     * "not_started", onResume starts a new scan.
     */
    private static final String SH_PREF_FULL_SCAN_DONE = "full_scan_done";
    /**
     * The sort type is stored as the SortType ordinal, written by the sort popup and read back
     * with SortType.fromInteger in onResume, cd and showMoveToDialog.
     */
    private static final String SH_PREF_COLLECTION_SORT_TYPE = "collection_sort_type";
    /**
     * Used when no sort type has been stored yet, so a first run lists items by date descending.
     */
    private static final CollectionItem.SortType DEFAULT_SORT_TYPE = CollectionItem.SortType.BY_DATE_DESC;




    /**
     * Local mirror of the service's progress stages. The show methods compare against it so that a
     * stage reported both by onResume and by an event does not open the same dialog or snackbar
     * twice.
     */
    enum FullScanStatus {
        NOT_STARTED,
        DIR_SCANNING,
        WAITING_FOR_RESPONSE,
        COPYING_FILES,
        FINISHED,
        CANCELED
    }

    /**
     * Every new fragment instance starts at NOT_STARTED, so after the fragment is recreated
     * onResume can show the UI for the stage currently stored in preferences again.
     */
    private FullScanStatus mScanStatus = FullScanStatus.NOT_STARTED;
    private Thread mFullScanThread;
    /**
     * Interrupted by cancelFullScanCopyFilesThread when it is set and still alive.
     */
    private Thread mFullScanCopyFilesThread;
    private CoordinatorLayout mCoordinatorLayout;
    /**
     * The one snackbar used for scan progress. Each show method replaces the reference with a
     * newly made snackbar, and dismiss calls act on the latest one.
     */
    private Snackbar mSnackBar;


    /**
     * Kept as fields while the move-to dialog is open, so onFolderAddedEvent can insert a folder
     * created from inside that dialog into its list.
     */
    private DialogMoveToFoldersAdapter mDialogMoveToFoldersAdapter;
    private RecyclerView mDialogMoveToFoldersRecyclerView;


    /**
     * Fragments need a public no-argument constructor, because the framework recreates them by
     * reflection.
     */
    public MyCollectionFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        final View root = inflater.inflate(R.layout.fragment_my_collection, container, false);

        mFoundDocs = new ArrayList<>();
        mDbHelper = DBHelper.getInstance(getActivity().getApplicationContext());
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());


        // If the package lookup throws, verCode stays -1, which is below the 12000 threshold, so
        // the migration below is skipped for that run.
        boolean needApplyPatch;
        int verCode = -1;
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String versionName = pInfo.versionName;
            verCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Однократная миграция: проставить uri документам и docId их заметкам
        boolean patchAlreadyApplied_v12000 = mSharedPrefs.getBoolean("patchAlreadyApplied_v12000", false);
        // The migration runs only when the installed versionCode is at least 12000 and the flag is
        // unset. For example, versionCode 12005 with no flag runs it once and sets the flag, so
        // later runs skip it.
        needApplyPatch = verCode >= 12000 && !patchAlreadyApplied_v12000;

        if (needApplyPatch) {
            // Each document gets a file URI built from its filepath when that is non-blank, and
            // from its source file path otherwise.
            List<Document> documents = mDbHelper.getAllCollectionDocuments();
            for (Document d : documents) {
                Uri uri;
                if (d.getFilepath() != null && !d.getFilepath().trim().isEmpty())
                    uri = Uri.fromFile(new File(d.getFilepath()));
                else
                    uri = Uri.fromFile(new File(d.getSourceFilePath()));
                d.setUri(uri);
                mDbHelper.updateDocument(d);

                // Text notes and page notes are looked up by the document's file path and stamped
                // with its database id. Documents with a blank filepath get no note updates.
                List<TextNote> textNotes = new ArrayList<>();
                if (d.getFilepath() != null && !d.getFilepath().trim().isEmpty())
                    textNotes = mDbHelper.getTextNoteForFile(d.getFilepath());
                for (TextNote tn : textNotes) {
                    tn.setDocId(d.getId());
                    mDbHelper.updateTextNote(tn.getId(), tn);
                }

                List<PageTextNote> pageTextNotes = new ArrayList<>();
                if (d.getFilepath() != null && !d.getFilepath().trim().isEmpty())
                    pageTextNotes = mDbHelper.getPageTextNoteForFile(d.getFilepath());
                for (PageTextNote ptn : pageTextNotes) {
                    ptn.setDocId(d.getId());
                    mDbHelper.updatePageTextNote(ptn.getId(), ptn);
                }
            }

            // The flag is written only after the loop finishes. If the loop throws, the migration
            // runs again on the next start and writes the same values a second time.
            mSharedPrefs.edit().putBoolean("patchAlreadyApplied_v12000", true).apply();
        }

        // Последний прочитанный документ
        recentlyReadDocument = getRecentlyReadDocument();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // Разметка для "Недавно читали"
        mRecentlyReadContainer = (RelativeLayout) root.findViewById(
                R.id.recently_read_container
        );

        // Контейнер для search и choose sorting
        mAppBarLayout = (AppBarLayout) root.findViewById(R.id.appBar);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) root.findViewById(R.id.collapsing_toolbar);

        mSearchView = (SearchView) root.findViewById(R.id.search_container);
        mChooseSorting = (LinearLayout) root.findViewById(R.id.choose_sorting_container);
        mSearchLabel = (TextView) root.findViewById(R.id.search_container_label);
        mSortLabel = (TextView) root.findViewById(R.id.sort_label);
        mSortIcon = (ImageButton) root.findViewById(R.id.sort_icon);

        // Подключим слушатель
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Log.d(TAG, "onOffsetChanged: " + String.valueOf(verticalOffset));

                if (verticalOffset == -mRecentlyReadContainer.getHeight()) {
                    if (mActionModeActive)
                        mRecentlyReadContainer.setVisibility(View.GONE);
                }

            }
        });

        // Coordinator layout (for floating button)
        mCoordinatorLayout = (CoordinatorLayout) root.findViewById(R.id.coordinator);
        mFloatingPlusButton = (FloatingActionButton) root.findViewById(R.id.floating_plus);
        mFloatingPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                String[] extraMimeTypes = {"application/pdf", "application/x-cbz", "application/x-cbr"};

                MyCollectionFragment.this.startActivityForResult(intent, REQUEST_PICK_PDF_FILE);
            }
        });

        // Search bar
        RelativeLayout searchBar = (RelativeLayout) root.findViewById(R.id.search_bar);
        // A tap anywhere on the bar, not only on the icon, expands the SearchView into edit mode.
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.setIconified(false);
            }
        });

        mSearchView.setQueryHint(getString(R.string.search));

        // These look up the SearchView's internal children by their appcompat ids to swap in
        // custom icons and text colours.
        ImageView searchIcon = (ImageView) mSearchView.findViewById(R.id.search_button);
        searchIcon.setImageResource(R.drawable.ic_search_grey);
        ImageView searchClose = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        searchClose.setImageResource(R.drawable.ic_delete_text);

        AutoCompleteTextView searchText = (AutoCompleteTextView) mSearchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(getResources().getColor(R.color.text_grey));
        searchText.setHintTextColor(getResources().getColor(R.color.text_search_bar));

        // Opening search hides the sort controls and label and collapses the app bar, which moves
        // the recently-read header out of view.
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChooseSorting.setVisibility(View.GONE);
                mSearchLabel.setVisibility(View.GONE);
                if (mAppBarLayout != null)
                    mAppBarLayout.setExpanded(false);
            }
        });

        // Closing search restores the sort controls and shows the whole current folder again.
        // Returning false lets SearchView carry out its default close behaviour.
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                mChooseSorting.setVisibility(View.VISIBLE);
                mSearchLabel.setVisibility(View.VISIBLE);

                mAdapter.animateTo(documents);
                mRecyclerView.scrollToPosition(0);

                return false;
            }
        });

        // Submitting cancels any pending debounce timer, so the submitted query is filtered at
        // once and is not overwritten later by a stale timer.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (autoSearchTimer != null)
                    autoSearchTimer.cancel();

                // At the root (id -1) the search covers allDocuments, so it also finds documents
                // inside folders. Inside a folder it covers only that folder's items.
                final List<CollectionItem> filteredModelList = filter(
                        mCurrentFolderId == -1 ? allDocuments : documents, query);
                mAdapter.animateTo(filteredModelList);
                mRecyclerView.scrollToPosition(0);

                // The "no results" label appears only when the "empty collection" label is hidden,
                // so an empty folder never shows both messages at once.
                if (filteredModelList.size() > 0) {
                    mEmptySearchResultView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    if (mEmptyView.getVisibility() == View.GONE)
                        mEmptySearchResultView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {

                if (autoSearchTimer != null)
                    autoSearchTimer.cancel();

                // A 1000 ms timer with 100 ms ticks that does nothing on each tick, so it works
                // purely as a one-second debounce. Typing "a", "ab", "abc" quickly cancels the
                // first two timers, and only "abc" is filtered, one second after the last key.
                autoSearchTimer = new CountDownTimer(1000, 100) {
                    public void onTick(long millisUntilFinished) {
                        // do nothing
                    }

                    public void onFinish() {
                        // The timer can finish before onResume has built the adapter, so filtering
                        // is skipped while either the adapter or the RecyclerView is null.
                        if (mAdapter != null && mRecyclerView != null) {
                            final List<CollectionItem> filteredModelList = filter(
                                    mCurrentFolderId == -1 ? allDocuments : documents, newText);
                            mAdapter.animateTo(filteredModelList);
                            mRecyclerView.scrollToPosition(0);

                            if (filteredModelList.size() > 0) {
                                mEmptySearchResultView.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            } else {
                                if (mEmptyView.getVisibility() == View.GONE)
                                    mEmptySearchResultView.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            }
                        }
                    }
                }.start();

                return true;
            }
        });

        // Popup Menu for sorting
        final PopupMenuWithIcon popupMenu = new PopupMenuWithIcon(getActivity(), mChooseSorting, Gravity.RIGHT);
        popupMenu.inflate(R.menu.collection_sort_popup);
        // References to the four sort items are kept so that each sort method can hide the option
        // that is already active.
        mMenuItemSortAlphAsc = popupMenu.getMenu().findItem(R.id.sort_alph_asc);
        mMenuItemSortAlphDesc = popupMenu.getMenu().findItem(R.id.sort_alph_desc);
        mMenuItemSortDateAsc = popupMenu.getMenu().findItem(R.id.sort_date_asc);
        mMenuItemSortDateDesc = popupMenu.getMenu().findItem(R.id.sort_date_desc);


        mChooseSorting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the sort control installs a fresh listener. Each choice sorts both
                // lists, so folder browsing and root search use the same order, and stores the
                // SortType ordinal so the next resume or folder change restores it.
                popupMenu.setOnMenuItemClickListener(new PopupMenuWithIcon.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        SharedPreferences.Editor edit = mSharedPrefs.edit();

                        switch (item.getItemId()) {
                            case R.id.sort_alph_asc:
                                documents = sortAlphAsc(documents);
                                allDocuments = sortAlphAsc(allDocuments);
                                edit.putInt(SH_PREF_COLLECTION_SORT_TYPE, CollectionItem.SortType.BY_NAME_ASC.ordinal());
                                mAdapter.animateTo(documents);
                                break;
                            case R.id.sort_alph_desc:
                                documents = sortAlphDesc(documents);
                                allDocuments = sortAlphDesc(allDocuments);
                                edit.putInt(SH_PREF_COLLECTION_SORT_TYPE, CollectionItem.SortType.BY_NAME_DESC.ordinal());
                                mAdapter.animateTo(documents);
                                break;
                            case R.id.sort_date_asc:
                                documents = sortByDateAsc(documents);
                                allDocuments = sortByDateAsc(allDocuments);
                                edit.putInt(SH_PREF_COLLECTION_SORT_TYPE, CollectionItem.SortType.BY_DATE_ASC.ordinal());
                                mAdapter.animateTo(documents);
                                break;
                            case R.id.sort_date_desc:
                                documents = sortByDateDesc(documents);
                                allDocuments = sortByDateDesc(allDocuments);
                                edit.putInt(SH_PREF_COLLECTION_SORT_TYPE, CollectionItem.SortType.BY_DATE_DESC.ordinal());
                                mAdapter.animateTo(documents);
                                break;
                            // An unknown item returns false before anything is written. The scroll
                            // reset and the preference save below run only for the four sort
                            // options.
                            default:
                                return false;
                        }

                        // Scrolling to the top keeps the first item of the newly sorted list in
                        // view. apply() saves the chosen ordinal asynchronously.
                        mRecyclerView.scrollToPosition(0);
                        edit.apply();
                        return true;
                    }
                });

                popupMenu.show();
            }
        });

        mRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        mEmptyView = (TextView) root.findViewById(R.id.empty_view);
        mEmptySearchResultView = (TextView) root.findViewById(R.id.empty_search_result);

        // Every newly created view starts at the root folder, and onResume then loads the root's
        // items.
        mCurrentFolderId = -1;

        return root;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After 100 ms the adapter and both layout managers are rebuilt for the new configuration.
        // The grid manager is recreated with its 150 dp column width, so the column count follows
        // the new screen width.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateRecycler();
            }
        }, 100);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only the picker's request code is handled here, and a null result (picker cancelled) is
        // ignored.
        switch(requestCode) {
            case REQUEST_PICK_PDF_FILE:
                if (result == null)
                    break;
                Uri uri = result.getData();
                Crashlytics.log("FULLSCAN FRAGM" + " | " + "onActivityResult (PICK_FILE)" + " | " + "uri: " + (uri == null ? "null" : uri.toString()));

                // The display name is taken from DISPLAY_NAME for content URIs and from the last
                // path part for file URIs. For any other scheme it stays an empty string.
                String filename = "", extension = "";

                String uriString = uri.toString();
                File myFile = new File(uriString);

                if (uriString.startsWith("content://")) {
                    Cursor cursor = null;
                    try {
                        cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            filename = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        }
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                } else if (uriString.startsWith("file://")) {
                    filename = myFile.getName();
                }

                // Percent-encoded names are decoded, for example "My%20Comic.cbz" becomes "My
                // Comic.cbz". Malformed escapes make decode throw, and the name is then kept
                // unchanged.
                try {
                    filename = URLDecoder.decode(filename, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    // Do nothing
                }

                // A content URI's extension comes from its MIME type through the ContentResolver.
                // Other URIs take it from the path. If that yields nothing, the display name's
                // extension is used.
                if (uri.getScheme().equals("content")) {
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    extension = mime.getExtensionFromMimeType(getActivity().getContentResolver().getType(uri));
                } else {
                    extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
                }

                if ((extension == null || extension.trim().isEmpty())
                    && (filename != null && !filename.trim().isEmpty())) {
                    extension = Files.getFileExtension(filename);
                }

                // The ComicsUtils checks take a file name, so the extension is tested on a dummy
                // name: "cbz" becomes "abc.cbz". A null extension gives "abc.null", which matches
                // none of the three kinds.
                String testFilename = "abc" + "." + extension;
                if (ComicsUtils.isComic(testFilename) || ComicsUtils.isPdf(testFilename) || ComicsUtils.isDjvu(testFilename)) {
                    // Comics are first imported by ProcessUriTask and then opened in
                    // ReaderActivity. PDF and DjVu files go straight to MuPDFActivity together
                    // with the current folder id.
                    if (ComicsUtils.isComic(testFilename)) {
                        new ProcessUriTask(getActivity(), uri, filename, "").execute();
                    } else {
                        Intent intent = new Intent(getActivity(), MuPDFActivity.class);
                        intent.putExtra("ParentFolderID", mCurrentFolderId);
                        intent.setDataAndType(uri, "application/pdf");
                        intent.setAction(Intent.ACTION_VIEW);
                        getActivity().startActivity(intent);
                    }
                } else {
                    // When the extension is unknown, a dialog with three radio buttons (CBZ/ZIP,
                    // CBR/RAR, PDF) asks the user which format the file has.
                    int colorUnselected = Color.parseColor("#9B9B9B");
                    int colorSelected = ResourcesCompat.getColor(getActivity().getResources(), R.color.primary, null);

                    LayoutInflater li = LayoutInflater.from(getActivity());
                    View v = li.inflate(R.layout.identify_file_ext_dialog, null);

                    TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
                    String title = String.format(getActivity().getResources().getString(R.string.collection_identify_extension_dialog_title), filename);
                    SpannableString spannable = new SpannableString(title);
                    // The bold span covers the last filename.length() characters of the formatted
                    // title. This lines up with the name when the format string ends with its
                    // placeholder.
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), spannable.length() - filename.length(), spannable.length(), 0);
                    tvTitle.setText(spannable);

                    final RadioGroup rgExtensions = (RadioGroup) v.findViewById(R.id.rg_extensions);
                    final AppCompatRadioButton rbExtensionCbzZip = (AppCompatRadioButton) v.findViewById(R.id.rb_extension_cbz_zip);
                    final AppCompatRadioButton rbExtensionCbrRar = (AppCompatRadioButton) v.findViewById(R.id.rb_extension_cbr_rar);
                    final AppCompatRadioButton rbExtensionPdf = (AppCompatRadioButton) v.findViewById(R.id.rb_extension_pdf);


                    // Radio button tint: the first state set, a negated attribute, matches
                    // unchecked buttons and gets grey; the second matches checked buttons and gets
                    // the primary colour.
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][] {
                                    new int[] { -android.R.attr.state_checked },
                                    new int[] {  android.R.attr.state_checked }
                            },
                            new int[] {
                                    colorUnselected,
                                    colorSelected
                            }
                    );

                    rbExtensionCbzZip.setSupportButtonTintList(colorStateList);
                    rbExtensionCbrRar.setSupportButtonTintList(colorStateList);
                    rbExtensionPdf.setSupportButtonTintList(colorStateList);

                    // The label text colour follows the checked state, matching the tint of each
                    // button.
                    rbExtensionCbzZip.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked)
                                rbExtensionCbzZip.setTextColor(colorSelected);
                            else
                                rbExtensionCbzZip.setTextColor(colorUnselected);
                        }
                    });
                    rbExtensionCbrRar.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked)
                                rbExtensionCbrRar.setTextColor(colorSelected);
                            else
                                rbExtensionCbrRar.setTextColor(colorUnselected);
                        }
                    });
                    rbExtensionPdf.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked)
                                rbExtensionPdf.setTextColor(colorSelected);
                            else
                                rbExtensionPdf.setTextColor(colorUnselected);
                        }
                    });


                    // filename is reassigned above, so it is copied into a final variable that the
                    // dialog's anonymous listener can capture.
                    final String finalFilename = filename;
                    new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setView(v)
                        .setPositiveButton(R.string.collection_identify_extension_dialog_pos_btn,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        int selectedViewId = rgExtensions.getCheckedRadioButtonId();
                                        int cbzZipId = rbExtensionCbzZip.getId();
                                        int cbrRarId = rbExtensionCbrRar.getId();
                                        int pdfId = rbExtensionPdf.getId();

                                        // With no button checked, chosenExtension stays "" and
                                        // "abc." is not a comic, so the file is opened as a PDF in
                                        // MuPDFActivity.
                                        String chosenExtension = "";
                                        if (selectedViewId == cbzZipId)
                                            chosenExtension += "cbz";
                                        else if (selectedViewId == cbrRarId)
                                            chosenExtension += "cbr";
                                        else if (selectedViewId == pdfId)
                                            chosenExtension += "pdf";

                                        if (ComicsUtils.isComic("abc" + "." + chosenExtension)) {
                                            // The chosen extension is passed on so that
                                            // ProcessUriTask stores it on the imported document,
                                            // because the URI itself does not reveal the type.
                                            new ProcessUriTask(getActivity(), uri, finalFilename, chosenExtension).execute();
                                        } else {
                                            Intent intent = new Intent(getActivity(), MuPDFActivity.class);
                                            intent.putExtra("ParentFolderID", mCurrentFolderId);
                                            intent.setDataAndType(uri, "application/pdf");
                                            intent.setAction(Intent.ACTION_VIEW);
                                            getActivity().startActivity(intent);
                                        }

                                    }
                                })
                        .setNegativeButton(R.string.collection_identify_extension_dialog_neg_btn, null)
                        .show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Only starts the service. Progress comes back as ServiceToActivityEvent and through the
     * "full_scan_status" preference read in onResume.
     */
    private void doFullScan() {
        Log.d(TAG, "doFullScan -> startService");
        getActivity().startService(new Intent(getActivity(), ScanDownloadsDirService.class));
    }

    /**
     * If the service is still alive, it receives the user's answer about keeping local copies. If
     * it has stopped, a new scan is started instead of sending an answer nobody would read.
     */
    private void fullScanCopyFiles(boolean saveLocalCopy) {

        boolean isFullScanServiceRunning = isServiceRunning(ScanDownloadsDirService.class);
        if (isFullScanServiceRunning) {
            EventBus.getDefault().post(new ActivityToServiceEvent(saveLocalCopy ? "answer_true" : "answer_false"));
            Log.d(TAG, (saveLocalCopy ? "answer_true" : "answer_false") + " event sent");
        }
        else {
            doFullScan();
        }
    }

    private void cancelFullScanThread(boolean permanent) {
        // The cancel request goes to the service over EventBus. The UI is cleared only when the
        // service answers with "canceled", handled in onFullScanCanceled.
        EventBus.getDefault().post(new ActivityToServiceEvent("cancel"));
        Log.d(TAG, "cancel event sent");
    }

    private void onFullScanCanceled() {
        // The status guard makes a repeated "canceled" event dismiss the snackbar and change the
        // status only once.
        if (mScanStatus != FullScanStatus.CANCELED) {
            mSnackBar.dismiss();
            mScanStatus = FullScanStatus.CANCELED;
        }
    }

    private void cancelFullScanCopyFilesThread(boolean permanent) {
        if (mFullScanCopyFilesThread != null && mFullScanCopyFilesThread.isAlive())
            mFullScanCopyFilesThread.interrupt();

        // A permanent cancel marks the scan as done in mSharedPrefs and removes the progress
        // snackbar.
        if (permanent) {
            Log.d("FILE COPY RESULT", "CANCELED");
            mSharedPrefs.edit().putBoolean(SH_PREF_FULL_SCAN_DONE, true).apply();
            if (mSnackBar != null)
                mSnackBar.dismiss();
        }
    }

    /**
     * Older two-stage scan that runs inside the fragment. mFullScan lists the PDF and comic files
     * in Downloads, then, after a size check, copyFiles adds each one to the collection in the
     * background.
     */
    private void doFullScanOld() {

        final AsyncTask<Document, Void, ArrayList<Document>> copyFiles = new AsyncTask<Document, Void, ArrayList<Document>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (mSnackBar != null) {
                    mSnackBar.setText(R.string.search_all_pdfs_copying);
                    mSnackBar.setAction(null, null);
                    if (!mSnackBar.isShown())
                        mSnackBar.show();
                }

            }

            @Override
            protected ArrayList<Document> doInBackground(Document... params) {

                // Each found file is added through FileHelper.addFileToCollection, which copies it
                // only when "save_local_copy_of_file" is true (the default). Null results are left
                // out of the returned list.
                ArrayList<Document> foundDocs = new ArrayList<>(Arrays.asList(params));
                ArrayList<Document> docsToAdd = new ArrayList<>();

                for (Document d : foundDocs) {

                    File sourceFile = d.getFile();
                    boolean saveLocalCopyOfFile = sharedPreferences.getBoolean("save_local_copy_of_file", true);
                    d = FileHelper.addFileToCollection(
                            sourceFile, mDbHelper, saveLocalCopyOfFile);
                    if (d != null)
                        docsToAdd.add(d);
                }

                return docsToAdd;
            }

            @Override
            protected void onPostExecute(ArrayList<Document> result) {
                super.onPostExecute(result);

                // The empty label is hidden only when something was added. Each document is then
                // announced through DocumentAddedEvent, which inserts it at the top of the lists.
                if (result.size() > 0) {
                    mEmptyView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }

                for (Document d : result) {
                    EventBus.getDefault().post(new DocumentAddedEvent(d));
                }

                Log.d("FILE COPY RESULT", "FINISHED");

                // The scan is marked done whether it finished or was cancelled, so onResume does
                // not start it again automatically.
                mSharedPrefs.edit().putBoolean("full_scan_done", true).apply();
                mSnackBar = Snackbar.make(mCoordinatorLayout, R.string.search_all_pdfs_done, Snackbar.LENGTH_LONG)
                        .setActionTextColor(getResources().getColor(R.color.primary));
                mSnackBar.show();
            }

            @Override
            protected void onCancelled(ArrayList<Document> result) {
                super.onCancelled();

                Log.d("FILE COPY RESULT", "CANCELED");

                mSharedPrefs.edit().putBoolean("full_scan_done", true).apply();
                mSnackBar.dismiss();

            }

        };

        mFullScan = new AsyncTask<Void, Void, ArrayList<Document>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Indefinite snackbar whose action cancels the task and sets mFullScanCanceled, so
                // the background loop stops before the next file.
                mSnackBar = Snackbar.make(mCoordinatorLayout, R.string.search_all_pdfs_, Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(getResources().getColor(R.color.primary))
                        .setAction(R.string.cancel_search_all_pdfs, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mFullScan != null) {
                                    mFullScan.cancel(true);
                                    mFullScanCanceled = true;
                                    mSharedPrefs.edit().putBoolean("full_scan_done", true).apply();
                                }
                            }
                        });

                mSnackBar.show();

            }

            @Override
            protected ArrayList<Document> doInBackground(Void... params) {

                ArrayList<File> fullScanResult = new ArrayList<>();
                ArrayList<Document> foundDocs = new ArrayList<>();

                File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (downloadsDir.exists()) {

                    File[] files = downloadsDir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            // The name check is case-sensitive and accepts only all-lower or
                            // all-upper suffixes: "a.pdf" and "a.PDF" match, "a.Pdf" does not.
                            return pathname.getName().endsWith(".pdf")
                                    || pathname.getName().endsWith(".PDF")
                                    || pathname.getName().endsWith(".cbz")
                                    || pathname.getName().endsWith(".CBZ")
                                    || pathname.getName().endsWith(".cbr")
                                    || pathname.getName().endsWith(".CBR");
                        }
                    });

                    if (files != null)
                        for (int i=0; i<files.length; i++)
                            fullScanResult.add(files[i]);
                }

                for (File f : fullScanResult) {
                    if (mFullScanCanceled)
                        break;

                    // Files whose MD5 comes back null are skipped. ProcessFileTask treats a null
                    // MD5 as an existing duplicate.
                    if (MD5.calculateMD5(f) != null) {

                        File sourceFile = f;
                        File destDir = new File(Consts.COLLECTION_PATH);
                        if (!destDir.exists())
                            destDir.mkdir();

                        Document d = new Document(sourceFile);
                        foundDocs.add(d);
                    }
                }

                return foundDocs;
            }

            @Override
            protected void onPostExecute(ArrayList<Document> result) {
                super.onPostExecute(result);

                long sumSize = 0;

                // 1024 * 1024 * 100 = 104,857,600 bytes. A total below that is copied at once. A
                // larger total asks first, and either answer still copies the files.
                long bytesIn100Mb = 1024 * 1024 * 100;

                for (Document d : result)
                    sumSize += d.getFile().length();

                Log.d("FULL SCAN RESULT", "FINISHED, sum size: " + String.valueOf(sumSize));

                if (sumSize < bytesIn100Mb) {
                    copyFiles.execute(result.toArray(new Document[result.size()]));
                }
                else {
                    final String title = getString(R.string.auto_scan_big_size_dialog_title);
                    final String message = getString(R.string.auto_scan_big_size_dialog_msg);
                    final String posBtn = getString(R.string.auto_scan_big_size_dialog_yes);
                    final String negBtn = getString(R.string.auto_scan_big_size_dialog_no);

                    new android.support.v7.app.AlertDialog.Builder(getActivity())
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(posBtn, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    copyFiles.execute(result.toArray(new Document[result.size()]));
                                }
                            })
                            .setNegativeButton(negBtn, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The negative answer turns off local copying, both in
                                    // preferences and on MainActivity's switch, before copying.
                                    // addFileToCollection therefore receives false for every file.
                                    SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                                    sharedPreferences.edit().putBoolean("save_local_copy_of_file", false).apply();
                                    ((MainActivity) getActivity()).setSwitchChecked(false);
                                    copyFiles.execute(result.toArray(new Document[result.size()]));
                                }
                            })
                            .show();

                }

            }

            @Override
            protected void onCancelled(ArrayList<Document> result) {
                super.onCancelled();
                mSnackBar.dismiss();
                Log.d("FULL SCAN RESULT", "CANCELED");
            }

        }.execute();

    }

    /**
     * Every sort method returns a sorted copy and leaves the argument untouched, then updates the
     * sort label, the direction icon and the visible menu items. Callers must assign the result
     * back.
     */
    private List<CollectionItem> sortAlphAsc(List<CollectionItem> docs) {
        final List<CollectionItem> sortedModelList = new ArrayList<>(docs);
        Collections.sort(sortedModelList, new CollectionItem.AlphAscComparator());

        mSortLabel.setText(R.string.alphabetically);
        mSortIcon.setImageResource(R.drawable.ic_dropdown);

        hideChosenSortMenuItem(CollectionItem.SortType.BY_NAME_ASC);

        return sortedModelList;
    }

    private List<CollectionItem> sortAlphDesc(List<CollectionItem> docs) {
        final List<CollectionItem> sortedModelList = new ArrayList<>(docs);
        Collections.sort(sortedModelList, new CollectionItem.AlphDescComparator());

        mSortLabel.setText(R.string.alphabetically);
        mSortIcon.setImageResource(R.drawable.ic_sort_up);

        hideChosenSortMenuItem(CollectionItem.SortType.BY_NAME_DESC);

        return sortedModelList;
    }

    private List<CollectionItem> sortByDateAsc(List<CollectionItem> docs) {
        final List<CollectionItem> sortedModelList = new ArrayList<>(docs);
        Collections.sort(sortedModelList, new CollectionItem.ByDateAscComparator());

        mSortLabel.setText(R.string.by_date);
        mSortIcon.setImageResource(R.drawable.ic_dropdown);

        hideChosenSortMenuItem(CollectionItem.SortType.BY_DATE_ASC);

        return sortedModelList;
    }

    private List<CollectionItem> sortByDateDesc(List<CollectionItem> docs) {
        final List<CollectionItem> sortedModelList = new ArrayList<>(docs);
        Collections.sort(sortedModelList, new CollectionItem.ByDateDescComparator());

        mSortLabel.setText(R.string.by_date);
        mSortIcon.setImageResource(R.drawable.ic_sort_up);

        hideChosenSortMenuItem(CollectionItem.SortType.BY_DATE_DESC);

        return sortedModelList;
    }

    /**
     * An empty or null query returns the current folder's list itself, whatever models was passed.
     * Otherwise names are matched case-insensitively by substring: "dune" matches "Dune
     * Messiah.pdf".
     */
    private List<CollectionItem> filter(List<CollectionItem> models, String query) {
        List<CollectionItem> filteredModelList;
        if (query == null || query.length() == 0)
            filteredModelList = documents;
        else {
            query = query.toLowerCase();
            filteredModelList = new ArrayList<>();
            for (CollectionItem model : models) {
                final String text = model.getName().toLowerCase();
                if (text.contains(query)) {
                    filteredModelList.add(model);
                }
            }
        }
        return filteredModelList;
    }

    /**
     * The id is stored in the named preference file, not the default preferences. -1 means no
     * document has been recorded, and an id missing from the database returns whatever
     * getDocumentById gives.
     */
    private Document getRecentlyReadDocument() {
        long id = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getLong("recently_read_doc_id", -1);
        Log.d("GETRECENTLY", id + "");
        return id == -1 ? null : mDbHelper.getDocumentById(id);
    }

    private void pdfView(long docId, File f, Context context) {
        FileHelper.openFile(context, docId, f, -1);
    }

    /**
     * Opens the recently read document. The file name comes from the stored name, or, when that is
     * blank, from the content provider or the file URI, in the same way as onActivityResult.
     */
    private void pdfView(Document d, Uri documentUri, Context context) {

        Crashlytics.log("FULLSCAN FRAGM" + " | " + "recentlyReadClicked" + ". Document: " + (d == null ? "null" : d.toString()));

        long docId = d.getId();

        Uri uri = d.getUri();
        String filename = d.getName();

        String uriString = uri.toString();
        File myFile = new File(uriString);

        if (filename.trim().isEmpty()) {
            if (uriString.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        filename = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            } else if (uriString.startsWith("file://")) {
                filename = myFile.getName();
            }
        }

        // Opening and closing a stream checks whether the URI is still readable. A missing file
        // throws an IOException, and the dialog then offers to remove the stale entry from the
        // collection.
        try {
            context.getContentResolver().openInputStream(uri).close();
        } catch (IOException e) {
            new android.support.v7.app.AlertDialog.Builder(context)
                    .setTitle(R.string.file_not_found_dialog_title)
                    .setMessage(R.string.file_not_found_dialog_message)
                    .setPositiveButton(R.string.file_not_found_dialog_btn_positive, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            removeNotFoundDocFromCollection(d);
                        }
                    })
                    .setNegativeButton(R.string.file_not_found_dialog_btn_negative, new DialogInterface.OnClickListener() {
                        public  void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .show();

            return;
        }


        // The stored extension is tried first, then the MIME type or the path, then the file name.
        // A document fixed once through the dialog below therefore skips it the next time.
        String extension = d.getExtension();

        if (extension == null || extension.trim().isEmpty()) {
            if (uri.getScheme().equals("content")) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
            } else {
                extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
            }
        }

        if ((extension == null || extension.trim().isEmpty())
            && (filename != null && !filename.trim().isEmpty())) {
            extension = Files.getFileExtension(filename);
        }

        // Same dummy-name classification as onActivityResult. Comics go through openComicFile,
        // while PDF and DjVu are opened by FileHelper.openFile with the document id and -1.
        String testFilename = "abc" + "." + extension;
        if (ComicsUtils.isComic(testFilename) || ComicsUtils.isPdf(testFilename) || ComicsUtils.isDjvu(testFilename)) {
            if (ComicsUtils.isComic(testFilename)) {
                openComicFile(d);
            } else {
                FileHelper.openFile(context, docId, uri, -1);
            }
        } else {
            int colorUnselected = Color.parseColor("#9B9B9B");
            int colorSelected = ResourcesCompat.getColor(getResources(), R.color.primary, null);

            LayoutInflater li = LayoutInflater.from(context);
            View v = li.inflate(R.layout.identify_file_ext_dialog, null);

            TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
            // Here the title uses the stored document name, not the resolved filename, so the bold
            // range is measured from d.getName().
            String title = String.format(getResources().getString(R.string.collection_identify_extension_dialog_title), d.getName());
            SpannableString spannable = new SpannableString(title);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), spannable.length() - d.getName().length(), spannable.length(), 0);
            tvTitle.setText(spannable);

            final RadioGroup rgExtensions = (RadioGroup) v.findViewById(R.id.rg_extensions);
            final AppCompatRadioButton rbExtensionCbzZip = (AppCompatRadioButton) v.findViewById(R.id.rb_extension_cbz_zip);
            final AppCompatRadioButton rbExtensionCbrRar = (AppCompatRadioButton) v.findViewById(R.id.rb_extension_cbr_rar);
            final AppCompatRadioButton rbExtensionPdf = (AppCompatRadioButton) v.findViewById(R.id.rb_extension_pdf);


            ColorStateList colorStateList = new ColorStateList(
                    new int[][] {
                            new int[] { -android.R.attr.state_checked },
                            new int[] {  android.R.attr.state_checked }
                    },
                    new int[] {
                            colorUnselected,
                            colorSelected
                    }
            );

            rbExtensionCbzZip.setSupportButtonTintList(colorStateList);
            rbExtensionCbrRar.setSupportButtonTintList(colorStateList);
            rbExtensionPdf.setSupportButtonTintList(colorStateList);

            rbExtensionCbzZip.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        rbExtensionCbzZip.setTextColor(colorSelected);
                    else
                        rbExtensionCbzZip.setTextColor(colorUnselected);
                }
            });
            rbExtensionCbrRar.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        rbExtensionCbrRar.setTextColor(colorSelected);
                    else
                        rbExtensionCbrRar.setTextColor(colorUnselected);
                }
            });
            rbExtensionPdf.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        rbExtensionPdf.setTextColor(colorSelected);
                    else
                        rbExtensionPdf.setTextColor(colorUnselected);
                }
            });


            new android.support.v7.app.AlertDialog.Builder(context)
                    .setView(v)
                    .setPositiveButton(R.string.collection_identify_extension_dialog_pos_btn,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    int selectedViewId = rgExtensions.getCheckedRadioButtonId();
                                    int cbzZipId = rbExtensionCbzZip.getId();
                                    int cbrRarId = rbExtensionCbrRar.getId();
                                    int pdfId = rbExtensionPdf.getId();

                                    // The chosen extension is saved to the database before
                                    // opening. If nothing is checked, the extension stays as it
                                    // was and the file is opened through FileHelper.openFile.
                                    if (selectedViewId == cbzZipId) {
                                        d.setExtension("cbz");
                                        mDbHelper.updateDocument(d);
                                    } else if (selectedViewId == cbrRarId) {
                                        d.setExtension("cbr");
                                        mDbHelper.updateDocument(d);
                                    } else if (selectedViewId == pdfId) {
                                        d.setExtension("pdf");
                                        mDbHelper.updateDocument(d);
                                    }

                                    if (ComicsUtils.isComic("abc" + "." + d.getExtension())) {
                                        openComicFile(d);
                                    } else {
                                        FileHelper.openFile(context, docId, uri, -1);
                                    }

                                }
                            })
                    .setNegativeButton(R.string.collection_identify_extension_dialog_neg_btn, null)
                    .show();
        }

    }

    /**
     * Comics behind a content URI are first brought into the collection by BringToCollectionTask,
     * and the reader opens the stored copy. Other URIs open directly in ReaderActivity with their
     * DocumentId.
     */
    public void openComicFile(Document d) {

        Crashlytics.log("FULLSCAN FRAGM" + " | " + "openComicsFile" + " | " + "Document: " + (d == null ? "null" : d.toString()));

        if (d.getUri().getScheme().equals("content")) {
            new BringToCollectionTask(getActivity()).execute(d);
        }
        else {
            Intent intent = new Intent(getActivity(), ReaderActivity.class);
            intent.putExtra("DocumentId", d.getId());
            intent.setData(d.getUri());
            intent.setAction(Intent.ACTION_VIEW);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Shows a modal, non-cancelable progress dialog while bringContentToCollection runs off the
     * main thread. On a non-null result it opens the reader and posts DocumentAddedEvent. A null
     * result only closes the dialog.
     */
    private class BringToCollectionTask extends AsyncTask<Document, Integer, Document> {

        ProgressDialog atProgressDialog;
        Context atContext;

        public BringToCollectionTask(Context context) {
            atContext = context;

            atProgressDialog = new ProgressDialog(context, R.style.AppCompatAlertDialogStyle);
            atProgressDialog.setMessage(getString(R.string.importing_wait_please));
            atProgressDialog.setCancelable(false);
            atProgressDialog.setIndeterminate(true);
        }

        @Override
        protected void onPreExecute() {
            atProgressDialog.show();
        }

        @Override
        protected Document doInBackground(Document... docs) {
            Document document = docs[0];
            // Only the first document of the varargs is processed.
            return FileHelper.bringContentToCollection(document, atContext, DBHelper.getInstance(atContext));
        }

        @Override
        protected void onPostExecute(Document result) {
            if (atProgressDialog != null)
                atProgressDialog.cancel();

            if (result != null) {
                Intent intent = new Intent(getActivity(), ReaderActivity.class);
                intent.putExtra("DocumentId", result.getId());
                intent.setData(result.getUri());
                intent.setAction(Intent.ACTION_VIEW);
                getActivity().startActivity(intent);

                EventBus.getDefault().post(new DocumentAddedEvent(result));
            }
        }
    }

    private void removeNotFoundDocFromCollection(Document d) {
        // Removal is delegated to the adapter. The lists here are updated when a FileRemoveEvent
        // reaches onFileRemoveEvent.
        mAdapter.removeNotFoundDocFromCollection(d);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The done flag is read from the activity's own preferences, and the stage string from the
        // default preferences. A new scan starts only when the scan is not done and the status is
        // "not_started". Other statuses redisplay the UI for the stage in progress.
        boolean fullScanDone = getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean(SH_PREF_FULL_SCAN_DONE, false);
        String scanStatus = mSharedPrefs.getString("full_scan_status", "not_started");
        Log.d("FULLSCAN", "onResume current status: " + scanStatus);

        boolean isFullScanServiceRunning = isServiceRunning(ScanDownloadsDirService.class);
        if (!fullScanDone && "not_started".equals(scanStatus))
            doFullScan();
        else if ("dir_scanning".equals(scanStatus)) {
            showStartSnackbar();
        }
        else if ("waiting_for_response".equals(scanStatus)) {
            askForCopyLargeFiles();
        }
        else if ("copying_files".equals(scanStatus)) {
            replaceInitialSnackbarByCopyingFile();
        }

        // Both lists are rebuilt from the database on every resume, so changes made in other
        // screens show up here. The current folder's list holds its documents first, then its
        // subfolders.
        allDocuments = new ArrayList<>();
        allDocuments.addAll(mDbHelper.getAllCollectionDocuments());

        documents = new ArrayList<>();
        documents.addAll(mDbHelper.getCollectionDocumentsByParentFolderId(mCurrentFolderId));
        documents.addAll(mDbHelper.getFoldersByParentFolderId(mCurrentFolderId));

        // MainActivity is told whether the user is at the root (onClosed) or inside a folder
        // (onOpened).
        if (mCurrentFolderId == -1L)
            ((MainActivity) getActivity()).onClosed();
        else
            ((MainActivity) getActivity()).onOpened();

        mRecyclerView.setHasFixedSize(true);

        if (documents.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }

        // get bookmarks and notes from db
        for (Document d : getDocuments()) {
            d.bookmarks.clear();
            d.notes.clear();
            d.bookmarks.addAll(mDbHelper.getBookmarks(d.getId()));
            d.notes.addAll(mDbHelper.getTextNoteForFile(d.getId()));
            d.notes.addAll(mDbHelper.getPageTextNoteForFile(d.getId()));
            d.notes.addAll(mDbHelper.getInkAnnotLayersForDoc(d.getId()).values());
        }

        // The saved sort is applied to both lists before updateRecycler, because the new adapter
        // takes whatever list documents refers to at that moment.
        int restoredSortType = mSharedPrefs.getInt(SH_PREF_COLLECTION_SORT_TYPE, DEFAULT_SORT_TYPE.ordinal());
        final CollectionItem.SortType sortType = CollectionItem.SortType.fromInteger(restoredSortType);
        switch (sortType) {
            case BY_NAME_ASC:
                documents = sortAlphAsc(documents);
                allDocuments = sortAlphAsc(allDocuments);
                break;
            case BY_NAME_DESC:
                documents = sortAlphDesc(documents);
                allDocuments = sortAlphDesc(allDocuments);
                break;
            case BY_DATE_ASC:
                documents = sortByDateAsc(documents);
                allDocuments = sortByDateAsc(allDocuments);
                break;
            case BY_DATE_DESC:
                documents = sortByDateDesc(documents);
                allDocuments = sortByDateDesc(allDocuments);
                break;
            default:
                break;
        }

        updateRecycler();

        // Registering the list makes long presses on it reach onCreateContextMenu.
        registerForContextMenu(mRecyclerView);


        // Последний прочитанный документ
        recentlyReadDocument = getRecentlyReadDocument();

        loadRecentlyReadContainer();

    }

    /**
     * Posted to the main thread because this may be called from an EventBus subscriber running on
     * the service's thread. mScanStatus is set inside the runnable, after the dialog is shown.
     */
    private void askForCopyLargeFiles() {
        Log.d(TAG, "askForCopyLargeFiles dialog");

        if (mScanStatus != FullScanStatus.WAITING_FOR_RESPONSE) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    final String title = getString(R.string.auto_scan_big_size_dialog_title);
                    final String message = getString(R.string.auto_scan_big_size_dialog_msg);
                    final String posBtn = getString(R.string.auto_scan_big_size_dialog_yes);
                    final String negBtn = getString(R.string.auto_scan_big_size_dialog_no);

                    new android.support.v7.app.AlertDialog.Builder(getActivity())
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(posBtn, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d(TAG, "askForCopyLargeFiles positive button pressed");
                                    // The positive answer keeps the current copy setting and tells
                                    // the service to copy.
                                    fullScanCopyFiles(true);
                                }
                            })
                            .setNegativeButton(negBtn, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The negative answer switches local copying off, in
                                    // preferences and on the activity's switch, and then still
                                    // tells the service to proceed, with answer_false.
                                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                                    sharedPreferences.edit().putBoolean("save_local_copy_of_file", false).apply();
                                    ((MainActivity) getActivity()).setSwitchChecked(false);
                                    Log.d(TAG, "askForCopyLargeFiles negative button pressed");
                                    fullScanCopyFiles(false);
                                }
                            })
                            .show();

                    mScanStatus = FullScanStatus.WAITING_FOR_RESPONSE;
                }
            });
        }

    }

    private void showStartSnackbar() {
        // Indefinite snackbar whose action asks the service to cancel. It is guarded against the
        // DIR_SCANNING state.
        if (mScanStatus != FullScanStatus.DIR_SCANNING) {
            Log.d(TAG, "initial snackbar shown");
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mSnackBar = Snackbar.make(mCoordinatorLayout, R.string.search_all_pdfs_, Snackbar.LENGTH_INDEFINITE)
                            .setActionTextColor(getResources().getColor(R.color.primary))
                            .setAction(R.string.cancel_search_all_pdfs, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelFullScanThread(true);
                                }
                            });

                    mSnackBar.show();

                }

            });
        }
    }

    /**
     * Replaces whatever snackbar is showing with a copying notice that has no action. mScanStatus
     * is set right away, before the posted runnable runs.
     */
    private void replaceInitialSnackbarByCopyingFile() {
        Log.d(TAG, "initial snackbar replaced by 'copying files'");
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mSnackBar = Snackbar.make(mCoordinatorLayout, R.string.search_all_pdfs_copying, Snackbar.LENGTH_INDEFINITE);
                mSnackBar.setAction(null, null);
                mSnackBar.show();

            }

        });

        mScanStatus = FullScanStatus.COPYING_FILES;
    }

    private void showFinishScanSnackbar() {
        // The finish snackbar is shown once per fragment instance. After that the status stays
        // FINISHED.
        if (mScanStatus != FullScanStatus.FINISHED) {
            Log.d(TAG, "final snackbar shown");
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mSnackBar = Snackbar.make(mCoordinatorLayout, R.string.search_all_pdfs_done, Snackbar.LENGTH_LONG)
                            .setActionTextColor(getResources().getColor(R.color.primary));
                    mSnackBar.show();

                }

            });

            mScanStatus = FullScanStatus.FINISHED;
        }
    }

    /**
     * Compares class names against the list of running services from ActivityManager.
     * Integer.MAX_VALUE asks for as many entries as the system will return.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The collection menu is inflated only for the RecyclerView registered in onResume.
        if (v.getId() == R.id.recycler_view) {
            getActivity().getMenuInflater().inflate(R.menu.my_collection_context_menu, menu);
        }
    }

    /**
     * All four items are made visible, then the active one is hidden. With BY_DATE_DESC, for
     * example, the popup shows only the other three options.
     */
    private void hideChosenSortMenuItem(CollectionItem.SortType sortType) {
        mMenuItemSortAlphAsc.setVisible(true);
        mMenuItemSortAlphDesc.setVisible(true);
        mMenuItemSortDateAsc.setVisible(true);
        mMenuItemSortDateDesc.setVisible(true);

        switch (sortType) {
            case BY_NAME_ASC:
                mMenuItemSortAlphAsc.setVisible(false);
                break;
            case BY_NAME_DESC:
                mMenuItemSortAlphDesc.setVisible(false);
                break;
            case BY_DATE_ASC:
                mMenuItemSortDateAsc.setVisible(false);
                break;
            case BY_DATE_DESC:
                mMenuItemSortDateDesc.setVisible(false);
                break;
        }
    }

    /**
     * With a recently read document, the header, action bar and (on API 21 and later) status bar
     * take MainActivity's colour. The continue button and thumbnail both open the document through
     * pdfView.
     */
    private void loadRecentlyReadContainer() {
        if (recentlyReadDocument != null) {
            color = ((MainActivity)getActivity()).color;
            ((AppCompatActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set, and the translucent-status flag
            // cleared, for setStatusBarColor to take effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if ("zed".equals("mtn"))
                    window.setStatusBarColor(getResources().getColor(R.color.status_bar));
                else
                    window.setStatusBarColor(color);
            }


            mRecentlyReadContainer.setVisibility(View.VISIBLE);
            mRecentlyReadContainer.setBackgroundColor(color);
            TextView recentlyReadName = (TextView)mRecentlyReadContainer.findViewById(R.id.recently_read_name);
            TextView buttonText = (TextView)mRecentlyReadContainer.findViewById(R.id.recently_read_continue_btn_txt);
            TopCropImageView halfThumb = (TopCropImageView)mRecentlyReadContainer.findViewById(R.id.recently_read_half_thumb);
            ImageButton buttonContainer = (ImageButton)mRecentlyReadContainer.findViewById(R.id.recently_read_continue_btn);

            if ("zed".equals("mtn"))
                buttonText.setTextColor(getResources().getColor(R.color.last_read_continue));
            else
                buttonText.setTextColor(color);

            buttonContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pdfView(recentlyReadDocument, recentlyReadDocument.getUri(), v.getContext());
                }
            });
            halfThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pdfView(recentlyReadDocument, recentlyReadDocument.getUri(), v.getContext());
                }
            });
            recentlyReadName.setText(recentlyReadDocument.getName());

            // Thumbnails are stored as files named after the document id under
            // filesDir/KioskThumbnails. When that file is missing, Picasso loads the bundled cover
            // preview drawable.
            String thumbPath = getActivity().getFilesDir().getAbsolutePath() + File.separator + "KioskThumbnails" + File.separator + recentlyReadDocument.getId();
            File thumbFile = new File(thumbPath);
            if (thumbFile.exists()) {
                Picasso.with(getActivity().getApplicationContext()).load(thumbFile).into(halfThumb);
            }
            else {
                Picasso.with(getActivity().getApplicationContext()).load(R.drawable.cover_preview_android).into(halfThumb);
            }
        }
        else {
            // Without a recently read document, the header is hidden and the app bar is expanded.
            hideRecentlyReadContainer();
            if ("zed".equals("mtn")) {
                color = ((MainActivity)getActivity()).color;
                ((AppCompatActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getActivity().getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    if ("zed".equals("mtn"))
                        window.setStatusBarColor(getResources().getColor(R.color.status_bar));
                    else
                        window.setStatusBarColor(color);
                }
            }

        }
    }

    private void hideRecentlyReadContainer() {
        // Expanding without animation before hiding the header keeps the toolbar from being left
        // partly collapsed over a header that is gone.
        if (mAppBarLayout != null)
            mAppBarLayout.setExpanded(true, false);

        recentlyReadDocument = null;
        mRecentlyReadContainer.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        // Events are received only while the fragment is started. Stages reported while it is
        // stopped are picked up from preferences in onResume.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * No thread mode is set, so this runs on the posting thread. Each handler it calls queues its
     * UI work through mHandler or guards itself with mScanStatus.
     */
    @Subscribe
    public void onServiceToActivityEvent(ServiceToActivityEvent serviceEvent) {
        String event = serviceEvent.event;

        if (event.equals("dir_scanning")) {
            Log.d(TAG, "dir_scanning event received");

            showStartSnackbar();
        }
        else if (event.equals("waiting_for_response")) {
            Log.d(TAG, "waiting_for_response event received");

            askForCopyLargeFiles();
        }
        else if (event.equals("copying_files")) {
            Log.d(TAG, "copying_files event received");

            replaceInitialSnackbarByCopyingFile();
        }
        else if (event.equals("finished")) {
            Log.d(TAG, "finished event received");

            showFinishScanSnackbar();
        }
        else if (event.equals("canceled")) {
            Log.d(TAG, "canceled event received");

            onFullScanCanceled();
        }
    }

    @Subscribe
    public void onFileRemoveEvent(FileRemoveEvent event) {
        // Removal is done on the UI thread. remove relies on CollectionItem equality, and the
        // adapter is not touched here.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                documents.remove(event.removedDocument);
                allDocuments.remove(event.removedDocument);

                // If the removed document is the one shown in the header, the header is hidden and
                // recentlyReadDocument is cleared.
                if (recentlyReadDocument != null) {
                    if (event.removedDocument.getId() == recentlyReadDocument.getId()) {
                        hideRecentlyReadContainer();
                    }
                }
                if (documents.isEmpty())
                    mEmptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Subscribe
    public void onDocumentChangedEvent(DocumentChangedEvent event) {
        // A rename updates the header label and the matching entry in allDocuments, compared by
        // database id.
        if (recentlyReadDocument != null && event.changedDocument.getId() == recentlyReadDocument.getId()) {
            TextView recentlyReadName = (TextView)mRecentlyReadContainer.findViewById(R.id.recently_read_name);
            recentlyReadName.setText(event.changedDocument.getName());
        }
        for (CollectionItem ci : allDocuments)
            if (ci instanceof Document && ((Document) ci).getId() == event.changedDocument.getId())
                ci.setName(event.changedDocument.getName());
    }

    /**
     * Delivered on the main thread. contains checks equality, so an existing document is not
     * inserted twice. The adapter gets the new row only when it was newly added to documents.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDocumentAddedEvent(DocumentAddedEvent event) {

        if (!allDocuments.contains(event.addedDocument))
            allDocuments.add(0, event.addedDocument);

        if (!documents.contains(event.addedDocument)) {
            documents.add(0, event.addedDocument);
            mAdapter.insertDocument(0, event.addedDocument);
        }
        // Hides the empty label and scrolls to the top so the row just inserted at position 0 is
        // visible.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEmptyView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mRecyclerView.scrollToPosition(0);
            }
        });

    }

    @Subscribe
    public void onFolderDeletedEvent(FolderDeletedEvent event) {
        // Only the two lists are updated here, and remove relies on Folder equality.
        documents.remove(event.deletedFolder);
        allDocuments.remove(event.deletedFolder);
    }

    @Subscribe
    public void onFolderAddedEvent(FolderAddedEvent folderAddedEvent) {
        Folder folder = folderAddedEvent.folder;

        if (!allDocuments.contains(folder))
            allDocuments.add(0, folder);

        // The folder is inserted into the visible list only when its parent is the current folder.
        // Every new folder goes into allDocuments.
        if (mCurrentFolderId == folder.getParentFolderId()) {
            if (!documents.contains(folder)) {
                documents.add(0, folder);
                mAdapter.addItem(0, folder);
                mRecyclerView.smoothScrollToPosition(0);
            }
        }

        // A move-to dialog that is open gets the new folder at the top of its list, so a folder
        // just created there can be chosen at once.
        if (mDialogMoveToFoldersAdapter != null && mDialogMoveToFoldersRecyclerView != null) {
            mDialogMoveToFoldersAdapter.addItem(0, folder);
            mDialogMoveToFoldersRecyclerView.smoothScrollToPosition(0);
        }

    }

// Actionmode
    private ActionMode mActionMode;
    /**
     * Read by the app-bar offset listener to decide whether to hide the header.
     */
    private boolean mActionModeActive = false;

    /**
     * -1 stands for the root of the collection. This value is passed to the DB queries, to
     * MuPDFActivity and to imports.
     */
    private long mCurrentFolderId = -1L;

    /**
     * Scroll position saved by cd when entering a folder and restored when returning to the root.
     * Only the one matching the current layout is non-null.
     */
    private Parcelable mGridState, mLinearState;

    /**
     * Rebuilds the list at once only when attached to an activity. Otherwise the flag is stored
     * and used by the next updateRecycler.
     */
    public void setIsGrid(boolean isGrid) {
        mIsGrid = isGrid;
        if (getActivity() != null)
            updateRecycler();
    }
    private boolean mIsGrid;

    /**
     * Builds fresh layout managers and a fresh adapter over the current documents list, then wires
     * folder clicks to cd and selection events to action mode. Callers must finish editing
     * documents before calling it.
     */
    private void updateRecycler() {
        mLayoutManager = new LinearLayoutManager(getActivity());

        // 150 dp becomes pixels for the grid column width. At density 2.0 that is 300 px, and
        // GridAutofitLayoutManager gets 300 for its columns.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
        mGridLayoutManager = new GridAutofitLayoutManager(getActivity(), (int) px);
        mRecyclerView.setLayoutManager(mIsGrid ? mGridLayoutManager : mLayoutManager);

        mAdapter = new FileListAdapter(documents, getActivity(), FileListAdapter.AdapterMode.COLLECTION, mIsGrid);
        mAdapter.setOnFolderClickListener(new FileListAdapter.OnFolderClickListener() {
            @Override
            public void onClick(Folder folder) {
                cd(folder);
            }
        });
        mAdapter.setOnActionModeEventListener(new FileListAdapter.OnActionModeEventListener() {
            @Override
            public void onStart() {
                startActionMode();
            }
            @Override
            public void onItemSelected() {
                if (mActionMode != null) {
                    // The action-mode title shows the count of selected items in grey and is
                    // updated on every selection change.
                    final Spannable wordtoSpan = new SpannableString(String.valueOf(mAdapter.countSelectedItems()));
                    int textColor = getResources().getColor(R.color.text_grey);
                    wordtoSpan.setSpan(new ForegroundColorSpan(textColor), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mActionMode.setTitle(wordtoSpan);
                }
            }
            @Override
            public void onItemUnselected() {
                if (mActionMode != null) {
                    final Spannable wordtoSpan = new SpannableString(String.valueOf(mAdapter.countSelectedItems()));
                    int textColor = getResources().getColor(R.color.text_grey);
                    wordtoSpan.setSpan(new ForegroundColorSpan(textColor), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mActionMode.setTitle(wordtoSpan);
                }
            }
            @Override
            public void onFinish() {
                // Finishing the mode triggers onDestroyActionMode, which clears the adapter's
                // selection.
                if (mActionMode != null) {
                    mActionMode.finish();
                    mActionModeActive = false;
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged(); // recyclerview 25.3.1 keeps the old adapter's count until the next layout
    }

    /**
     * A null folder means the root (-1). Entering a folder saves the scroll state, reloads and
     * sorts that folder's items and rebuilds the adapter. allDocuments is not reloaded here.
     */
    private void cd(Folder folder) {
        long folderId = folder == null ? -1 : folder.getId();
        mCurrentFolderId = folderId;

        // The state is saved only when going into a folder, so returning to the root restores
        // where the user was before entering it.
        if (mCurrentFolderId != -1L) {
            if (mIsGrid) {
                mGridState = mGridLayoutManager.onSaveInstanceState();
                mLinearState = null;
            } else {
                mGridState = null;
                mLinearState = mLayoutManager.onSaveInstanceState();
            }
        }

        documents = new ArrayList<>();
        documents.addAll(mDbHelper.getCollectionDocumentsByParentFolderId(mCurrentFolderId));
        documents.addAll(mDbHelper.getFoldersByParentFolderId(mCurrentFolderId));

        mRecyclerView.setHasFixedSize(true);

        if (documents.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }

        // get bookmarks and notes from db
        for (Document d : getDocuments()) {
            d.bookmarks.clear();
            d.notes.clear();
            d.bookmarks.addAll(mDbHelper.getBookmarks(d.getId()));
            d.notes.addAll(mDbHelper.getTextNoteForFile(d.getId()));
            d.notes.addAll(mDbHelper.getPageTextNoteForFile(d.getId()));
            d.notes.addAll(mDbHelper.getInkAnnotLayersForDoc(d.getId()).values());
        }

        int restoredSortType = mSharedPrefs.getInt(SH_PREF_COLLECTION_SORT_TYPE, DEFAULT_SORT_TYPE.ordinal());
        final CollectionItem.SortType sortType = CollectionItem.SortType.fromInteger(restoredSortType);
        switch (sortType) {
            case BY_NAME_ASC:
                documents = sortAlphAsc(documents);
                break;
            case BY_NAME_DESC:
                documents = sortAlphDesc(documents);
                break;
            case BY_DATE_ASC:
                documents = sortByDateAsc(documents);
                break;
            case BY_DATE_DESC:
                documents = sortByDateDesc(documents);
                break;
            default:
                break;
        }

        updateRecycler();

        // The restore runs only when coming back to the root, on the managers just built by
        // updateRecycler.
        if (folderId == -1L) {
            if (mLinearState != null)
                mLayoutManager.onRestoreInstanceState(mLinearState);
            else if (mGridState != null)
                mGridLayoutManager.onRestoreInstanceState(mGridState);
        }

        // The app bar collapses with animation, and MainActivity gets the folder (or null) to
        // update its own toolbar.
        mAppBarLayout.setExpanded(false, true);

        ((MainActivity) getActivity()).cd(folder);
    }

    /**
     * Keeps only the Document entries of the current list and drops the folders.
     */
    private List<Document> getDocuments() {
        List<Document> result = new ArrayList<>();
        for (CollectionItem ci : documents)
            if (ci instanceof Document)
                result.add((Document)ci);
        return result;
    }

    private void startActionMode() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.action_mode, null);

        // The title starts at "1" because action mode begins with the first selected item. The
        // plus button is hidden, the app bar collapses, and nested scrolling is turned off so
        // scrolling the list does not expand the bar.
        mActionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                Log.d("ACTION_MODE", "onCreateActionMode");
                final Spannable wordtoSpan = new SpannableString("1");
                int textColor = getResources().getColor(R.color.text_grey);
                wordtoSpan.setSpan(new ForegroundColorSpan(textColor), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                mode.getMenuInflater().inflate(R.menu.collection_action_mode_menu, menu);
                mode.setTitle(wordtoSpan);
                mFloatingPlusButton.setEnabled(false);
                mFloatingPlusButton.setVisibility(View.INVISIBLE);
                mActionModeActive = true;
                mAppBarLayout.setExpanded(false, true);
                mRecyclerView.setNestedScrollingEnabled(false);

                return true;
            }
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                Log.d("ACTION_MODE", "onPrepareActionMode");
                // Returning false tells the framework that the menu was not changed.
                return false;
            }
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                Log.d("ACTION_MODE", "onActionItemClicked");
                switch (item.getItemId()) {
                case R.id.move_to:
                    showMoveToDialog();
                    break;
                case R.id.create_folder:
                    showCreateFolderDialog();
                    break;
                // Deletion is delegated to the adapter currently attached, which shows its own
                // confirmation dialog.
                case R.id.remove:
                    ((FileListAdapter)mRecyclerView.getAdapter()).showDeleteListOfDocumentsDialog();
                    break;
                default:
                    break;
                }
                return false;
            }
            // Reverses onCreateActionMode: the plus button returns, the adapter's selection is
            // cleared, the header reappears if a recently read document exists, and nested
            // scrolling is turned back on.
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                Log.d("ACTION_MODE", "onDestroyActionMode");

                mFloatingPlusButton.setEnabled(true);
                mFloatingPlusButton.setVisibility(View.VISIBLE);
                mActionModeActive = false;
                ((FileListAdapter) mRecyclerView.getAdapter()).clearSelection();
                ((FileListAdapter) mRecyclerView.getAdapter()).setIsActionMode(false);

                if (recentlyReadDocument != null) {
                    mRecentlyReadContainer.setVisibility(View.VISIBLE);
                    mAppBarLayout.setExpanded(false, false);
                }

                mRecyclerView.setNestedScrollingEnabled(true);
            }
        });
    }

    /**
     * Lists root-level folders sorted by the saved sort type. When the user is inside a folder, an
     * extra "root" Folder with id -1 and the root's documents as children is put first, so items
     * can be moved back to the root.
     */
    private void showMoveToDialog() {
        final String posBtn = getString(R.string.collection_move_to_dialog_btn_positive);
        final String negBtn = getString(R.string.collection_move_to_dialog_btn_negative);

        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_move_to, null);
        ImageView ivCreateNewFolder = (ImageView) v.findViewById(R.id.iv_create_new_folder);
        mDialogMoveToFoldersRecyclerView = (RecyclerView) v.findViewById(R.id.rv_folders);

        ivCreateNewFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateFolderDialog();
            }
        });


        final DBHelper dbHelper = DBHelper.getInstance(getActivity());
        List<Folder> folders = dbHelper.getFoldersByParentFolderId(-1L);

        int restoredSortType = mSharedPrefs.getInt(SH_PREF_COLLECTION_SORT_TYPE, DEFAULT_SORT_TYPE.ordinal());
        CollectionItem.SortType sortType = CollectionItem.SortType.fromInteger(restoredSortType);
        switch (sortType) {
            case BY_NAME_ASC:
                Collections.sort(folders, new CollectionItem.AlphAscComparator());
                break;
            case BY_NAME_DESC:
                Collections.sort(folders, new CollectionItem.AlphDescComparator());
                break;
            case BY_DATE_ASC:
                Collections.sort(folders, new CollectionItem.ByDateAscComparator());
                break;
            case BY_DATE_DESC:
                Collections.sort(folders, new CollectionItem.ByDateDescComparator());
                break;
        }

        if (mCurrentFolderId != -1L) {
            String rootFolderName = getResources().getString(R.string.collection_move_to_dialog_root_folder);
            Folder rootFolder = new Folder(-1L, rootFolderName, -1L, 0L, 0L);
            rootFolder.setChildItems(mDbHelper.getCollectionDocumentsByParentFolderId(-1L));
            folders.add(0, rootFolder);
        }

        mDialogMoveToFoldersAdapter = new DialogMoveToFoldersAdapter(getActivity(), folders);
        mDialogMoveToFoldersRecyclerView.setAdapter(mDialogMoveToFoldersAdapter);

        AlertDialog alert = new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setView(v)
                .setPositiveButton(posBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing happens when no folder is chosen (negative position). Only
                        // Document selections are moved: each gets the new parent id, leaves the
                        // adapter and the current list, and is saved.
                        if (mDialogMoveToFoldersAdapter.getSelectedItemPos() < 0)
                            return;
                        final List<CollectionItem> selectionItems = mAdapter.getSelectionItems();
                        final long newParentId = mDialogMoveToFoldersAdapter.getSelectedItemId();
                        for (CollectionItem ci : selectionItems) {
                            if (ci instanceof Document) {
                                ci.setParentFolderId(newParentId);
                                mAdapter.removeItem(ci);
                                documents.remove(ci);
                                dbHelper.updateDocument((Document) ci);
                            }
                        }
                        // The matching folder in the current list receives the whole selection as
                        // child items, and its row is redrawn through invalidateFolderById.
                        int pos = 0;
                        for (CollectionItem ci : documents) {
                            if (ci instanceof Folder) {
                                if (((Folder) ci).getId() == newParentId) {
                                    ((Folder) documents.get(pos)).addChildItems(selectionItems);
                                }
                            }
                            pos++;
                        }
                        mAdapter.invalidateFolderById(newParentId);
                        // Finishing action mode clears the adapter's selection in
                        // onDestroyActionMode.
                        mActionMode.finish();
                    }
                })
                .setNegativeButton(negBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        // Requests the soft keyboard as the dialog opens.
        if (alert.getWindow() != null)
            alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.show();
    }

    private void showCreateFolderDialog() {
        final String title = getString(R.string.collection_create_folder_dialog_title);
        final String posBtn = getString(R.string.collection_create_folder_dialog_btn_positive);
        final String negBtn = getString(R.string.collection_create_folder_dialog_btn_negative);

        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_create_folder_et, null);
        final EditText et = (EditText) v.findViewById(R.id.et_folder_name);
        AlertDialog alert = new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(v)
                .setPositiveButton(posBtn, new DialogInterface.OnClickListener() {
                    // Blank or whitespace-only names are ignored. A new folder is created with
                    // parent -1 (root), inserted into the database, given the returned id, and
                    // announced with FolderAddedEvent, which onFolderAddedEvent adds to the lists.
                    public void onClick(DialogInterface dialog, int which) {
                        if (!et.getText().toString().trim().isEmpty()) {
                            final String folderName = et.getText().toString().trim();
                            final Folder folder = new Folder(folderName, -1L);
                            final long insertedId = mDbHelper.addFolder(folder);
                            folder.setId(insertedId);
                            EventBus.getDefault().post(new FolderAddedEvent(folder));
                        }
                    }
                })
                .setNegativeButton(negBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        if (alert.getWindow() != null)
            alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.show();
    }

    private void setToolbarTitle(String title) {
        ((MainActivity) getActivity()).setToolbarTitle(title);
    }

    public long getCurrentFolderId() {
        // Lets MainActivity know which folder is shown; -1 means the root.
        return mCurrentFolderId;
    }

    public void goToRootFolder() {
        // Goes back to the root only while attached, because cd needs the activity for the
        // database lists and the toolbar.
        if (getActivity() != null)
            cd(null);
    }

    /**
     * Imports a single File. A null MD5 is treated as a duplicate and reported with a snackbar.
     * The collection directory is created when missing, and a failed mkdir returns null.
     */
    private class ProcessFileTask extends AsyncTask<File, Integer, Document> {

        ProgressDialog mProgressDialog;
        Context mContext;

        public ProcessFileTask(Context context) {
            mContext = context;

            mProgressDialog = new ProgressDialog(context, R.style.AppCompatAlertDialogStyle);
            mProgressDialog.setMessage(getString(R.string.importing_wait_please));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(true);
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
        }

        @Override
        protected Document doInBackground(File... files) {

            Document document = null;

            // An empty argument list or a null first file yields a null document, which
            // onPostExecute ignores.
            if (files.length == 0 || files[0] == null)
                return document;

            File f = files[0];

            if (MD5.calculateMD5(f) == null) {
                final Snackbar snackbarDuplicate = Snackbar.make(mCoordinatorLayout, R.string.file_already_exists, Snackbar.LENGTH_SHORT);
                snackbarDuplicate.show();
                return document;
            }

            File sourceFile = f;
            File destDir = new File(Consts.COLLECTION_PATH);
            boolean success = true;
            if (!destDir.exists())
                success = destDir.mkdir();

            if (!success) {
                return document;
            }

            // Whether the file is copied follows the "save_local_copy_of_file" preference, which
            // defaults to true.
            document = FileHelper.addFileToCollection(
                    sourceFile, mDbHelper, PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean("save_local_copy_of_file", true));

            return document;
        }

        @Override
        protected void onPostExecute(Document result) {
            if (mProgressDialog != null)
                mProgressDialog.cancel();

            if (result != null) {
                EventBus.getDefault().post(new DocumentAddedEvent(result));
            }
        }
    }

    /**
     * Imports a picked URI. The URI, display name and optional extension come from the
     * constructor, so the arguments of execute() are ignored. On success the reader opens and
     * DocumentAddedEvent inserts the document into the lists.
     */
    private class ProcessUriTask extends AsyncTask<Uri, Integer, Document> {

        ProgressDialog mProgressDialog;
        Context mContext;
        Uri mUri;
        String mFilename;
        String mExt;

        public ProcessUriTask(Context context, Uri uri, String filename, String ext) {
            mContext = context;
            mUri = uri;
            mFilename = filename;
            mExt = ext;

            mProgressDialog = new ProgressDialog(context, R.style.AppCompatAlertDialogStyle);
            mProgressDialog.setMessage(getString(R.string.importing_wait_please));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(true);

        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
        }

        @Override
        protected Document doInBackground(Uri... uris) {

            Document document = null;
            Uri sourceUri = mUri;

            // A null MD5 of the content means the import stops and returns null.
            if (MD5.calculateMD5(sourceUri, getActivity().getContentResolver()) == null) {
                return document;
            }

            boolean useLocalStorage = PreferenceManager.getDefaultSharedPreferences(
                    getActivity().getApplicationContext()).getBoolean("save_local_copy_of_file", true);
            // Content URIs are always stored locally, whatever the preference, so the document
            // stays readable once the provider's permission is gone.
            if (mUri.toString().startsWith("content://"))
                useLocalStorage = true;

            // The document is added under the current folder. The display name then replaces its
            // name, and a non-blank chosen extension overrides the stored one before the database
            // update.
            document = FileHelper.addUriToCollection(
                    sourceUri, getActivity().getContentResolver(),
                    mDbHelper, useLocalStorage, mCurrentFolderId);
            if (document != null) {
                document.setName(mFilename);
                if (mExt != null && !mExt.trim().isEmpty())
                    document.setExtension(mExt);
                mDbHelper.updateDocument(document);
            }

            return document;
        }

        @Override
        protected void onPostExecute(Document result) {
            if (mProgressDialog != null)
                mProgressDialog.cancel();

            // A null result only closes the progress dialog. Otherwise the reader opens the
            // imported document and the lists receive it through DocumentAddedEvent.
            if (result != null) {
                Intent intent = new Intent(getActivity(), ReaderActivity.class);
                intent.putExtra("DocumentId", result.getId());
                intent.setData(result.getUri());
                intent.setAction(Intent.ACTION_VIEW);
                getActivity().startActivity(intent);

                EventBus.getDefault().post(new DocumentAddedEvent(result));
            }
        }
    }

}

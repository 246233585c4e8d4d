/*
 * Backs a RecyclerView that lists collection items (an optional banner header, folders and
 * documents) as list or grid cards, and carries out the actions on them. Binding picks a card by
 * item type. Document cards show reading progress, bookmark and note counts, and a cover taken
 * from an online URL, a local thumbnail file or a placeholder. Depending on AdapterMode, a tap
 * opens the document or its bookmarks-and-notes screen; opening a document may first ask for its
 * format. Long presses start an action mode that keeps selected adapter positions, and popup menus
 * set a pressed item that the rename, delete and clear dialogs act on once confirmed. Removals and
 * clears change mDataset, do database and file work in AsyncTask jobs, and post EventBus events.
 */
package ru.evsatix.kiosk.adapters;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.analytics.Tracker;
import com.google.common.io.Files;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import ru.evsatix.kiosk.ChoseCoverDialogFragment;
import ru.evsatix.kiosk.KioskAppCommon;
import ru.evsatix.kiosk.R;
import ru.evsatix.kiosk.activities.BookmarksAndNotesOfDocument;
import ru.evsatix.kiosk.activities.ComicsBookmarksAndNotesOfDocument;
import ru.evsatix.kiosk.apv.AsyncTask;
import ru.evsatix.kiosk.apv.models.Document;
import ru.evsatix.kiosk.apv.models.Folder;
import ru.evsatix.kiosk.comics.ReaderActivity;
import ru.evsatix.kiosk.events.DocumentAddedEvent;
import ru.evsatix.kiosk.events.DocumentChangedEvent;
import ru.evsatix.kiosk.events.FileRemoveEvent;
import ru.evsatix.kiosk.events.FolderChangedEvent;
import ru.evsatix.kiosk.events.FolderDeletedEvent;
import ru.evsatix.kiosk.models.CollectionBanner;
import ru.evsatix.kiosk.utils.CollectionItem;
import ru.evsatix.kiosk.utils.ComicsUtils;
import ru.evsatix.kiosk.utils.Consts;
import ru.evsatix.kiosk.utils.DBHelper;
import ru.evsatix.kiosk.utils.FileHelper;

/**
 * Uses the base RecyclerView.ViewHolder type because it creates two holder classes: ViewHolder for
 * folders and documents, and HeaderVH for the banner. The binding hooks, checkAndOpen, pdfView and
 * several dialogs are protected, so subclasses can change them.
 */
public class FileListAdapterCommon extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "FileListAdapterCommon";
    //holder tags
    protected static final int TAG_KEY_ISSUE_ID = 1;
    protected static final int TAG_KEY_ISSUE_NAME = 2;
    protected static final int TAG_KEY_MAGAZINE_NAME = 3;
    /**
     * Lower bound, in percent, for the weight of the done bar in configureDocument. A document
     * whose truncated progress is below one still gets a done weight of 1 out of 100.
     */
    protected static final int MIN_PERC = 1;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. Any other item yields -1; it gets an item card and is bound as a document.
     */
    public final int FOLDER = 0;
    public final int DOCUMENT = 1;
    public final int HEADER = 2;
    /**
     * Items in display order, banner first when present. Both constructors and setDocuments store
     * a new ArrayList, so later edits here leave the caller's list alone. Values in mSelectedItems
     * and the positions captured by card listeners index into this list.
     */
    protected List<CollectionItem> mDataset;
    /**
     * Shared instance from DBHelper.getInstance, used for the database reads and writes in this
     * adapter. BringToCollectionTask fetches its own instance the same way.
     */
    protected DBHelper mDBHelper;
    protected boolean mIsGrid;
    protected AdapterMode mMode;
    /**
     * Selected adapter positions, not items. addItem shifts entries at or after the insert point
     * up by one so they keep pointing at the same items. Other insert and remove methods leave the
     * set as it is.
     */
    private Set<Integer> mSelectedItems;
    /**
     * Item the last popup-menu action chose. The rename, delete and clear dialogs read it only
     * when confirmed, so it has to be set before any of them is shown.
     */
    private CollectionItem mPressedItem;
    /**
     * Text field of the rename dialog now on screen. showRenameDialog sets it and
     * renamePressedItem reads it.
     */
    private EditText etRenameDoc;
    protected AppCompatActivity mContext;
    private OnFolderClickListener mOnFolderClickListener;
    private OnActionModeEventListener mOnActionModeEventListener;
    /**
     * Receives the cover page chosen from a document's menu. While it is null, a chosen cover is
     * dropped.
     */
    protected OnCoverChosen mOnCoverChosen;
    /**
     * True while multi-select action mode is on. Binding reads it to show the selection overlay,
     * to make the card menu invisible, and to drop the folder click listener. Change it through
     * setIsActionMode so that the selection is reset, every card is rebound and the listener is
     * told.
     */
    protected boolean mIsActionMode;
    /**
     * Analytics tracker taken from the application in both constructors. Because of that cast, the
     * activity's application must be a KioskAppCommon, or construction throws ClassCastException.
     */
    protected Tracker mTracker;

    public void setOnActionModeEventListener(OnActionModeEventListener listener) {
        mOnActionModeEventListener = listener;
    }

    public void setOnFolderClickListener(OnFolderClickListener listener) {
        mOnFolderClickListener = listener;
    }

    public void setOnCoverChosen(OnCoverChosen listener) {
        mOnCoverChosen = listener;
    }

    /**
     * Wraps a plain document list. The adapter starts in list layout with documents only, since
     * this constructor sets mIsGrid to false.
     */
    public FileListAdapterCommon(List<Document> dataset, AppCompatActivity context, AdapterMode mode) {
        // Document is a CollectionItem, so each one is added to a list of the wider type before
        // the adapter takes its own copy.
        List<CollectionItem> items = new ArrayList<>();
        for (Document doc : dataset) {
            items.add(doc);
        }

        mDataset = new ArrayList<>(items);
        mSelectedItems = new HashSet<Integer>();
        mContext = context;
        mDBHelper = DBHelper.getInstance(mContext);
        this.mMode = mode;
        mIsGrid = false;
        mIsActionMode = false;
        KioskAppCommon application = (KioskAppCommon) mContext.getApplication();
        mTracker = application.getDefaultTracker();
    }

    /**
     * Takes a mixed list of banners, folders and documents, together with the list-or-grid choice.
     * No method in this class changes that choice later.
     */
    public FileListAdapterCommon(List<CollectionItem> dataset, AppCompatActivity context, AdapterMode mode,
            boolean isGrid) {
        mDataset = new ArrayList<>(dataset);
        mSelectedItems = new HashSet<Integer>();
        mContext = context;
        mDBHelper = DBHelper.getInstance(mContext);
        this.mMode = mode;
        mIsGrid = isGrid;
        mIsActionMode = false;
        KioskAppCommon application = (KioskAppCommon) mContext.getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public int getItemViewType(int position) {
        // Checks banner first, then folder, then document, and returns -1 when none matches.
        if (mDataset.get(position) instanceof CollectionBanner) {
            return HEADER;
        }
        if (mDataset.get(position) instanceof Folder) {
            return FOLDER;
        }
        if (mDataset.get(position) instanceof Document) {
            return DOCUMENT;
        }
        return -1;
    }

    /**
     * Adds the position, redraws that card so its checked circle shows, then tells the action-mode
     * listener. Selecting a position that is already selected changes nothing in the set but still
     * fires onItemSelected.
     */
    public void setNewSelection(int pos) {
        mSelectedItems.add(pos);
        notifyItemChanged(pos);
        if (mOnActionModeEventListener != null) {
            mOnActionModeEventListener.onItemSelected();
        }
    }

    public boolean isSelected(int pos) {
        return mSelectedItems.contains(pos);
    }

    /**
     * pos is boxed, so this is Set.remove(Object) and removes the value, not an element at an
     * index. Removing a position that is not selected still redraws the card and fires
     * onItemUnselected.
     */
    public void removeSelection(int pos) {
        mSelectedItems.remove(pos);
        notifyItemChanged(pos);
        if (mOnActionModeEventListener != null) {
            mOnActionModeEventListener.onItemUnselected();
        }
    }

    /**
     * Returns a new list in HashSet iteration order, which need not be ascending position order.
     */
    public List<Integer> getSelectionItemsPos() {
        return new ArrayList<Integer>(mSelectedItems);
    }

    /**
     * Maps each selected position to the item now at that position. Every position must still be
     * inside mDataset, or get throws IndexOutOfBoundsException.
     */
    public List<CollectionItem> getSelectionItems() {
        List<CollectionItem> result = new ArrayList<>();
        for (int selectedItem : mSelectedItems) {
            result.add(mDataset.get(selectedItem));
        }
        return result;
    }

    /**
     * Rebinds every card, since any card on screen may be showing a checked circle.
     */
    public void clearSelection() {
        mSelectedItems.clear();
        notifyDataSetChanged();
    }

    public int countSelectedItems() {
        if (mSelectedItems == null) {
            return 0;
        } else {
            return mSelectedItems.size();
        }
    }

    /**
     * Replaces the list with a copy but sends no change notification and keeps mSelectedItems. The
     * caller has to notify the RecyclerView and deal with any old selection.
     */
    public void setDocuments(List<CollectionItem> items) {
        mDataset = new ArrayList<>(items);
    }


    /**
     * Matches by document id, not by object identity, so an equal-id Document from elsewhere
     * removes the list's own instance. Only the first match is removed. item is cast to Document
     * for each comparison, so it has to be a Document. The break right after removing is what
     * keeps the for-each iterator from throwing ConcurrentModificationException.
     */
    public void removeItem(CollectionItem item) {
        int index = 0;
        for (CollectionItem itemD : mDataset) {
            if (itemD instanceof Document) {
                if (((Document) itemD).getId() == ((Document) item).getId()) {
                    mDataset.remove(index);
                    notifyItemRemoved(index);
                    break;
                }
            }
            // Counts every item, banners and folders included, so index always equals the adapter
            // position passed to notifyItemRemoved.
            index++;
        }
    }

    /**
     * Redraws every folder card with this id; the loop does not stop at the first match.
     */
    public void invalidateFolderById(long id) {
        int index = 0;
        for (CollectionItem itemD : mDataset) {
            if (itemD instanceof Folder) {
                if (((Folder) itemD).getId() == id) {
                    notifyItemChanged(index);
                }
            }
            index++;
        }
    }

    /**
     * Drops Picasso's in-memory copy of the thumbnail file before redrawing, so a thumbnail
     * rewritten at the same path is read again and not served from cache. The path has to match
     * the one configureDocument loads: filesDir/KioskThumbnails/ followed by the id.
     */
    public void invalidateDocumentById(long id) {
        int index = 0;
        for (CollectionItem itemD : mDataset) {
            if (itemD instanceof Document) {
                if (((Document) itemD).getId() == id) {
                    String thumbPath = mContext.getFilesDir().getAbsolutePath() + "/KioskThumbnails/" + id;
                    File image = new File(thumbPath);
                    Picasso.with(mContext).invalidate(image);
                    notifyItemChanged(index);
                    break;
                }
            }
            index++;
        }
    }

    /**
     * Removes and animates at one position. mSelectedItems is not adjusted here.
     */
    public CollectionItem removeItemAtPos(int index) {
        CollectionItem item = mDataset.remove(index);
        notifyItemRemoved(index);

        return item;
    }

    /**
     * A request for index 0 is moved to 1 when a banner leads the list, so new items land under
     * the header. Any other index is used as given. Example: with [banner, A], addItem(0, B) gives
     * [banner, B, A] and notifies position 1.
     */
    public void addItem(int index, CollectionItem item) {
        if (index == 0 && !mDataset.isEmpty()) {
            if (mDataset.get(0) instanceof CollectionBanner) {
                index++;
            }
        }
        mDataset.add(index, item);
        // The old positions are copied out first because they are about to be rewritten, and a
        // HashSet cannot be changed while it is being iterated. Example: selected {1, 3} and an
        // insert at 2 gives {1, 4}.
        Set<Integer> prevSelection = new HashSet<Integer>();
        for (int pos : mSelectedItems) {
            prevSelection.add(pos);
        }
        mSelectedItems.clear();
        for (int pos : prevSelection) {
            mSelectedItems.add(pos >= index ? pos + 1 : pos);
        }
        notifyItemInserted(index);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final CollectionItem item = mDataset.remove(fromPosition);
        mDataset.add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Turns the current list into models with animations, in three passes. Removals leave only
     * items that models contains. Additions insert the missing ones at their target index. Moves
     * then fix the order. The passes compare items with equals through contains and indexOf.
     */
    public void animateTo(List<CollectionItem> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<CollectionItem> newModels) {
        // Walks backwards so that removing index i does not shift the indexes still to be visited.
        for (int i = mDataset.size() - 1; i >= 0; i--) {
            final CollectionItem model = mDataset.get(i);
            if (!newModels.contains(model)) {
                removeItemAtPos(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<CollectionItem> newModels) {
        // Inserts each missing model at its index in models. By then every model before i is
        // already in mDataset, so i is never past the end of the list.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final CollectionItem model = newModels.get(i);
            if (!mDataset.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<CollectionItem> newModels) {
        // Goes from the last target position to the first and moves each model into place. indexOf
        // runs again for every model because earlier moves shift positions.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final CollectionItem model = newModels.get(toPosition);
            final int fromPosition = mDataset.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder;
        if (i == HEADER) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.card_beeline_kiosk_header, viewGroup, false);
            viewHolder = new HeaderVH(view);
        } else if (mIsGrid) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.card_pdf_file_grid_item, viewGroup, false);
            viewHolder = new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.card_pdf_file, viewGroup, false);
            viewHolder = new ViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Uses the holder's own view type, which is the one it was created with in
        // onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case FOLDER:
                configureFolder(holder, position);
                break;
            case DOCUMENT:
                configureDocument(holder, position);
                break;
            case HEADER:
                configureHeader(holder, position);
                break;
            default:
                configureDocument(holder, position);
                break;
        }
    }

    /**
     * Sets nothing on the header holder, so the banner shows only what its layout defines.
     * Subclasses can override this to fill it.
     */
    protected void configureHeader(final RecyclerView.ViewHolder holder, final int position) {
        HeaderVH holder1 = (HeaderVH) holder;
    }

    /**
     * Binds a folder card: name, child count, folder icon, and a menu with rename and delete.
     */
    private void configureFolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final Folder folder = (Folder) mDataset.get(position);
        final ViewHolder holder = (ViewHolder) viewHolder;
        // Holders are reused between folders and documents, so views a document binding may have
        // changed are set here: the online layer and the transparent overlay are hidden, and the
        // count container is shown.
        holder.onlineDocLayerContainer.setVisibility(View.GONE);
        holder.filename.setText(folder.getName());
        holder.filesInFolderCountContainer.setVisibility(View.VISIBLE);
        // The number is the size of the folder's child list held in memory, not the result of a
        // fresh database query.
        holder.filesInFolderCountValue.setText(String.valueOf(folder.getChildItems().size()));
        // A new popup anchored at the card's menu button is built on every tap. Both actions
        // record this folder as the pressed item before their dialog opens.
        holder.cardMenuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(mContext, holder.cardMenuButton, Gravity.RIGHT);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.folder_rename:
                                setPressedItem(folder);
                                showRenameDialog();
                                return true;
                            case R.id.folder_delete:
                                setPressedItem(folder);
                                // Folders use the same delete dialog as documents.
                                // removePressedItem then chooses the folder path by the item's
                                // type.
                                showDeleteDocumentDialog();
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popup.inflate(R.menu.collection_folder_popup_menu);
                popup.show();
            }
        });

        holder.thumbnail
                .setImageResource(mIsGrid ? R.drawable.folder_grid_xxxhdpi : R.drawable.folder_list_xxxhdpi);
        // In action mode the click listener is cleared, so tapping a folder does not open it.
        if (mIsActionMode) {
            holder.card.setOnClickListener(null);
        } else {
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnFolderClickListener != null) {
                        mOnFolderClickListener.onClick(folder);
                    }
                }
            });
        }

        holder.actionModeLayer.setVisibility(mIsActionMode ? View.VISIBLE : View.GONE);
        holder.thumbTransparent.setVisibility(View.GONE);
    }

    /**
     * Binds a document card and wires its tap, long-press and menu handlers for the current mode.
     */
    protected void configureDocument(final RecyclerView.ViewHolder viewHolder, final int position) {
        final Document d = (Document) mDataset.get(position);
        final ViewHolder holder = (ViewHolder) viewHolder;
        // Progress is the zero-based last session page plus one, divided by the page count.
        // Example: page 49 of 200 gives 25.0, so percenti is 25. Page 0 of 300 gives 0.33, so
        // percenti is 0 and percent2 is 1. A page count of zero makes the division Infinity, and
        // the int cast turns that into Integer.MAX_VALUE.
        final double percent = (((double) d.getLastSessionPage() + 1) / (double) d.getPages()) * 100d;
        final int percenti = (int) (percent);
        final int percent2 = Math.max(MIN_PERC, percenti);
        // These become the layout weights of the done and remaining bars. They always add up to
        // 100, and the done weight is never below MIN_PERC.
        float percentDone = percent2;
        float percentRemaining = 100f - percent2;

        holder.filename.setText(d.getName());
        // A container is hidden when its list is empty, but both counts are written either way.
        holder.bookmarkCountContainer.setVisibility(d.bookmarks.size() <= 0 ? View.GONE : View.VISIBLE);
        holder.notesCountContainer.setVisibility(d.notes.size() <= 0 ? View.GONE : View.VISIBLE);
        holder.bookmarkCountValue.setText(String.valueOf(d.bookmarks.size()));
        holder.notesCountValue.setText(String.valueOf(d.notes.size()));

        // The progress bar is hidden for a new document still at page 0, for every card in
        // BOOKMARKS_AND_NOTES mode, and whenever the truncated percentage is 0, for example page 0
        // of 300.
        holder.percentageContainer.setVisibility(
                ((d.isNew() && d.getLastSessionPage() == 0) || mMode == AdapterMode.BOOKMARKS_AND_NOTES || percenti == 0)
                        ? View.GONE : View.VISIBLE);

        LinearLayout.LayoutParams percentDoneLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, percentDone);
        holder.percentageDone.setLayoutParams(percentDoneLp);
        LinearLayout.LayoutParams percentRemainingLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, percentRemaining);
        holder.percentageRemaining.setLayoutParams(percentRemainingLp);

        // Both labels get the same text. Because percent2 is never below MIN_PERC, list layout
        // shows the light label and never the dark one, and grid layout hides both.
        holder.percentageValueLight.setText(String.valueOf(percenti) + "%");
        holder.percentageValueLight.setVisibility(
                mIsGrid || percent2 < MIN_PERC ? View.GONE : View.VISIBLE);
        holder.percentageValueDark.setText(String.valueOf(percenti) + "%");
        holder.percentageValueDark
                .setVisibility(mIsGrid || percent2 >= MIN_PERC ? View.GONE : View.VISIBLE);

        // The popup is rebuilt on every tap and closes over this document, so its actions always
        // refer to the document bound to this card.
        holder.cardMenuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(mContext, holder.cardMenuButton, Gravity.RIGHT);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.document_rename:
                                setPressedItem(d);
                                showRenameDialog();
                                return true;
                            case R.id.document_delete:
                                setPressedItem(d);
                                // In COLLECTION mode, delete removes the document from the
                                // collection. In BOOKMARKS_AND_NOTES mode it goes through the
                                // clear dialog and DBHelper.clearDocument instead.
                                switch (mMode) {
                                    case COLLECTION:
                                        showDeleteDocumentDialog();
                                        break;
                                    case BOOKMARKS_AND_NOTES:
                                        showClearFileDialog();
                                        break;
                                }
                                return true;
                            case R.id.document_change_cover:
                                // The chosen page is passed on to mOnCoverChosen. The callback
                                // carries only the page number; the pressed item is not set for
                                // this action.
                                ChoseCoverDialogFragment choseCoverDialogFragment = ChoseCoverDialogFragment
                                        .newInstance();
                                choseCoverDialogFragment.setOnCoverChosenListener(new ChoseCoverDialogFragment.OnCoverChosenListener() {
                                    @Override
                                    public void onCoverChosen(int coverPage) {
                                        if (mOnCoverChosen != null) {
                                            mOnCoverChosen.onCoverChosen(coverPage);
                                        }
                                    }
                                });
                                choseCoverDialogFragment.init(mContext, d);
                                choseCoverDialogFragment.show(mContext.getSupportFragmentManager(), "dialog");
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                // Which menu resource is inflated depends on the mode. The click handler above
                // serves both menus.
                switch (mMode) {
                    case BOOKMARKS_AND_NOTES:
                        popup.inflate(R.menu.bookmarks_and_notes_popup_menu);
                        break;
                    case COLLECTION:
                        popup.inflate(R.menu.collection_popup_menu);
                        break;
                }
                popup.show();
            }
        });

        // An online-catalogue document with a non-blank cover URL loads that URL. Any other
        // document uses the local thumbnail file named by its id if the file exists, and otherwise
        // a placeholder that matches the layout.
        if (d.isFromOnlineCatalogue() && (d.getOnlineCatalogueCoverUrl() != null) && !d
                .getOnlineCatalogueCoverUrl().trim().isEmpty()) {
            Picasso.with(mContext).load(d.getOnlineCatalogueCoverUrl()).into(holder.thumbnail);

        } else {
            String thumbPathString = mContext.getFilesDir().getAbsolutePath()
                    + "/KioskThumbnails/" + d.getId();
            File thumb = new File(thumbPathString);
            if (thumb.exists()) {
                Picasso.with(mContext).load(thumb).into(holder.thumbnail);
            } else {
                holder.thumbnail.setImageResource(
                        mIsGrid ? R.drawable.placeholder_grid : R.drawable.placeholder_list);
            }
        }
        // position is fixed when the card is bound. Until the card is bound again, these handlers
        // act on that position even if inserts or removals have since shifted the list.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mMode) {
                    case COLLECTION:
                        checkAndOpen(d, v.getContext(), position);
                        break;
                    case BOOKMARKS_AND_NOTES:
                        bookmarksAndNotes(d, position);
                        break;
                }
            }
        });
        // In COLLECTION mode, a long press starts action mode if needed and then toggles this
        // card. Starting action mode clears any earlier selection, so the first long press leaves
        // exactly this card selected. In the other mode it returns false, so the event is not
        // consumed.
        holder.card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mMode == AdapterMode.COLLECTION) {
                    if (!mIsActionMode) {
                        setIsActionMode(true);
                    }
                    if (isSelected(position)) {
                        removeSelection(position);
                    } else {
                        setNewSelection(position);
                    }
                    return true;
                }
                return false;
            }
        });
        // The same toggle on the action-mode overlay, so long presses keep working while the
        // overlay is shown.
        holder.actionModeLayer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mMode == AdapterMode.COLLECTION) {
                    if (!mIsActionMode) {
                        setIsActionMode(true);
                    }
                    if (isSelected(position)) {
                        removeSelection(position);
                    } else {
                        setNewSelection(position);
                    }
                    return true;
                }
                return false;
            }
        });

        // The menu is made INVISIBLE rather than GONE, so it keeps its space and the card layout
        // does not shift when action mode starts.
        holder.actionModeLayer.setVisibility(mIsActionMode ? View.VISIBLE : View.GONE);
        holder.cardMenuContainer.setVisibility(mIsActionMode ? View.INVISIBLE : View.VISIBLE);
        // A plain tap on the overlay toggles selection, so while action mode is on, taps select
        // the card instead of opening the document.
        holder.actionModeLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSelected(position)) {
                    removeSelection(position);
                } else {
                    setNewSelection(position);
                }
            }
        });

        // The unchecked circle is always visible and the checked one only for selected positions.
        // The layout decides how the two overlap.
        holder.checkedCircle.setVisibility(isSelected(position) ? View.VISIBLE : View.GONE);
        holder.notCheckedCircle.setVisibility(View.VISIBLE);

        // For local documents the download views are hidden. For online-catalogue documents this
        // method leaves them as they are.
        if (!d.isFromOnlineCatalogue()) {
            holder.onlineDocLayerContainer.setVisibility(View.GONE);
            holder.loadFrame.setVisibility(View.GONE);
            holder.doDownload.setVisibility(View.GONE);
        }

    }

    /**
     * The message takes the number of selected positions as its format argument. Confirming
     * removes the selected documents; selected folders stay.
     */
    public void showDeleteListOfDocumentsDialog() {
        String title = mContext.getString(R.string.collection_item_removing_dialog_title);
        String message = mContext
                .getString(R.string.collection_item_removing_dialog_message, mSelectedItems.size());
        String positiveButton = mContext.getString(R.string.collection_item_removing_dialog_btn_positive);
        String negativeButton = mContext.getString(R.string.collection_item_removing_dialog_btn_negative);

        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeSelectedItems();

                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Acts on mPressedItem, which the popup menus set just before calling this. It serves both
     * documents and folders.
     */
    protected void showDeleteDocumentDialog() {
        String title = mContext.getString(R.string.dlt_doc_dialog_title);
        String message = mContext.getString(R.string.dlt_doc_dialog_msg);
        String positiveButton = mContext.getString(R.string.dlt_doc_dialog_pos_btn);
        String negativeButton = mContext.getString(R.string.dlt_doc_dialog_neg_btn);

        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removePressedItem();

                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Confirming clears every selected document through clearSelectedItems.
     */
    public void showClearListFilesDialog() {
        String title = mContext.getString(R.string.clear_doc_dialog_title);
        String message = mContext.getString(R.string.clear_doc_dialog_msg);
        String positiveButton = mContext.getString(R.string.clear_doc_dialog_pos_btn);
        String negativeButton = mContext.getString(R.string.clear_doc_dialog_btn);

        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearSelectedItems();
                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Confirming clears the pressed document through clearPressedItem. A pressed folder is left
     * unchanged.
     */
    public void showClearFileDialog() {
        String title = mContext.getString(R.string.clear_doc_dialog_title);
        String message = mContext.getString(R.string.clear_doc_dialog_msg);
        String positiveButton = mContext.getString(R.string.clear_doc_dialog_pos_btn);
        String negativeButton = mContext.getString(R.string.clear_doc_dialog_btn);

        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearPressedItem();
                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Asks for a new name for the pressed item. Confirming calls renamePressedItem, which reads
     * etRenameDoc.
     */
    protected void showRenameDialog() {
        String title = mContext.getString(R.string.rename_doc_dialog_title);
        String positiveButton = mContext.getString(R.string.rename_doc_dialog_pos_btn);
        String negativeButton = mContext.getString(R.string.rename_doc_dialog_neg_btn);

        @SuppressLint("InflateParams") View dialogLayout = LayoutInflater.from(mContext)
                .inflate(R.layout.alert_dialog_edittext, null);
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setView(R.layout.alert_dialog_edittext)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        renamePressedItem();
                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        // Asks for the soft keyboard to open together with the dialog, so the name can be typed at
        // once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        // The field is looked up only after show(), once the dialog has built its content views.
        etRenameDoc = (EditText) dialog.findViewById(R.id.et_rename_doc);
        // Fills in the current name and puts the cursor at its end. The pressed item must be set
        // by this point.
        etRenameDoc.setText(getPressedItem().getName());
        etRenameDoc.setSelection(etRenameDoc.getText().length());
    }

    /**
     * Online-catalogue documents are not opened by this method. Only local ones go on to pdfView.
     */
    protected void checkAndOpen(final Document document, final Context context, final int position) {
        if (document.isFromOnlineCatalogue()) {

        } else {
            pdfView(document, context, position);
        }
    }

    /**
     * Works out the document's format and opens it, either as a comic in ReaderActivity or through
     * FileHelper.openFile. When neither the stored extension, the URI nor the display name gives a
     * format ComicsUtils recognises, it first asks the user to choose one.
     */
    protected void pdfView(final Document d, final Context context, final int position) {
        long docId = d.getId();
        Uri docUri = d.getUri();
        String filenameText = d.getName();
        String path = docUri.toString();
        File filePath = new File(path);
        // A blank stored name is replaced by the provider's display name for content URIs, or by
        // the last path segment for file URIs. This name is used below only as the last source for
        // an extension.
        if (filenameText.trim().isEmpty()) {
            if (path.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    cursor = mContext.getContentResolver().query(docUri, null, null, null, null);
                    // Only the first row is read. The finally block closes the cursor even if the
                    // query or the read throws.
                    if (cursor != null && cursor.moveToFirst()) {
                        filenameText = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (path.startsWith("file://")) {
                filenameText = filePath.getName();
            }
        }
        try {
            // The extension stored on the document takes priority over anything derived from the
            // URI.
            final String extDbClone = d.getExtension();

            String extension = MimeTypeMap
                    .getFileExtensionFromUrl(Uri.fromFile(new File(docUri.getPath())).toString());
            extension = MimeTypeMap
                    .getFileExtensionFromUrl(Uri.fromFile(new File(docUri.getPath())).toString());
            // With no stored extension, a content URI asks the resolver for its MIME type and maps
            // that to an extension. Any other URI takes the extension from its path.
            if (TextUtils.isEmpty(extDbClone)) {
                if (docUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                    ContentResolver cr = context.getContentResolver();
                    String type = cr.getType(docUri);
                    extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                } else {
                    extension = MimeTypeMap.getFileExtensionFromUrl(
                            Uri.fromFile(new File(docUri.getPath())).toString());
                }
            }
            // Examples: a stored 'cbz' gives cbz whatever the URI says. Nothing stored and a URI
            // path ending in '.pdf' gives pdf. Nothing stored and nothing derived leaves the
            // extension empty.
            if (!TextUtils.isEmpty(extDbClone) || TextUtils.isEmpty(extension)) {
                extension = extDbClone;
            }
            // The ComicsUtils checks take a file name, so a fixed base name is joined to the
            // extension. With no extension at all, the name's own extension is used. Example: a
            // name 'Issue 12.cbr' gives 'abc.cbr'.
            String tempfName = "abc." + (TextUtils.isEmpty(extension) ? Files.getFileExtension(filenameText)
                    : extension);
            // A name that ComicsUtils does not recognise as comic, PDF or DjVu gets a dialog with
            // three choices: CBZ/ZIP, CBR/RAR or PDF.
            if (!ComicsUtils.isComic(tempfName) && !ComicsUtils.isPdf(tempfName)
                    && !ComicsUtils.isDjvu(tempfName)) {

                final int colorUnselected = Color.parseColor("#9B9B9B");
                final int colorSelected = ResourcesCompat
                        .getColor(mContext.getResources(), R.color.primary, null);

                @SuppressLint("InflateParams") View view = LayoutInflater.from(context)
                        .inflate(R.layout.identify_file_ext_dialog, null);
                TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
                String titleStr = String.format(mContext.getResources()
                        .getString(R.string.collection_identify_extension_dialog_title), d.getName());
                SpannableString titleSs = new SpannableString(titleStr);
                // The bold span covers the last d.getName().length() characters of the title. That
                // is exactly the name only when the formatted title string ends with the name.
                titleSs.setSpan(new StyleSpan(Typeface.BOLD), titleSs.length() - d.getName().length(),
                        titleSs.length(), 0);
                tvTitle.setText(titleSs);
                final RadioGroup rgExtensions = (RadioGroup) view.findViewById(R.id.rg_extensions);
                final AppCompatRadioButton rbExtensionCbzZip = (AppCompatRadioButton) view
                        .findViewById(R.id.rb_extension_cbz_zip);
                final AppCompatRadioButton rbExtensionCbrRar = (AppCompatRadioButton) view
                        .findViewById(R.id.rb_extension_cbr_rar);
                final AppCompatRadioButton rbExtensionPdf = (AppCompatRadioButton) view
                        .findViewById(R.id.rb_extension_pdf);

                // Radio circles are tinted grey when unchecked and in the primary colour when
                // checked. The three listeners below make each label's text colour follow the same
                // rule.
                ColorStateList rbColorStateList = new ColorStateList(
                        new int[][]{new int[]{-android.R.attr.state_checked},
                                new int[]{android.R.attr.state_checked}},
                        new int[]{colorUnselected, colorSelected});
                rbExtensionCbzZip.setSupportButtonTintList(rbColorStateList);
                rbExtensionCbrRar.setSupportButtonTintList(rbColorStateList);
                rbExtensionPdf.setSupportButtonTintList(rbColorStateList);

                rbExtensionCbzZip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        rbExtensionCbzZip.setTextColor(isChecked ? colorSelected : colorUnselected);
                    }
                });
                rbExtensionCbrRar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        rbExtensionCbrRar.setTextColor(isChecked ? colorSelected : colorUnselected);
                    }
                });
                rbExtensionPdf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        rbExtensionPdf.setTextColor(isChecked ? colorSelected : colorUnselected);
                    }
                });

                new AlertDialog.Builder(mContext)
                        .setView(view)
                        .setPositiveButton(R.string.collection_identify_extension_dialog_pos_btn,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The chosen format is saved on the document and in the
                                        // database; with nothing checked, the extension stays as
                                        // it was. The document is then opened at once: as a comic
                                        // when isComic accepts the saved extension, for example
                                        // cbz or cbr, and otherwise through FileHelper.openFile.
                                        int checkId = rgExtensions.getCheckedRadioButtonId();
                                        int idCbzZip = rbExtensionCbzZip.getId();
                                        int idCbrRar = rbExtensionCbrRar.getId();
                                        int idPdf = rbExtensionPdf.getId();
                                        if (checkId == idCbzZip) {
                                            d.setExtension("cbz");
                                            mDBHelper.updateDocument(d);
                                        } else if (checkId == idCbrRar) {
                                            d.setExtension("cbr");
                                            mDBHelper.updateDocument(d);
                                        } else if (checkId == idPdf) {
                                            d.setExtension("pdf");
                                            mDBHelper.updateDocument(d);
                                        }

                                        if (ComicsUtils.isComic("abc." + d.getExtension())) {
                                            openComicFile(d);
                                        } else {
                                            FileHelper.openFile(context, docId, docUri, -1);
                                        }

                                    }
                                })
                        .setNegativeButton(R.string.collection_identify_extension_dialog_neg_btn, null)
                        .show();
            } else {
                // A recognised format opens without asking: comics in the app's reader, PDF and
                // DjVu through FileHelper.openFile.
                if (ComicsUtils.isComic(tempfName)) {
                    openComicFile(d);
                } else {
                    FileHelper.openFile(context, docId, docUri, -1);
                }
            }
        } catch (Exception e) {
            // Any exception while resolving or opening is only logged, so the user sees nothing
            // when opening fails.
            Log.d(TAG, "error Exception: " + e.getMessage());
        }
    }

    /**
     * A comic behind a content URI first goes through BringToCollectionTask, which opens the
     * reader when it is done. Any other URI goes straight to ReaderActivity with the document id
     * and URI.
     */
    public void openComicFile(Document d) {
        if (d.getUri().getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            new BringToCollectionTask(mContext).execute(d);
        } else {
            Intent intent = new Intent(mContext, ReaderActivity.class);
            intent.putExtra("DocumentId", d.getId());
            intent.setData(d.getUri());
            intent.setAction(Intent.ACTION_VIEW);
            mContext.startActivity(intent);
        }
    }

    /**
     * Opens the bookmarks-and-notes screen for a document after checking that its URI can still be
     * read.
     */
    protected void bookmarksAndNotes(final Document d, final int position) {
        long docId = d.getId();
        Uri docUri = d.getUri();
        String filenameText = d.getName();
        String path = docUri.toString();
        File filePath = new File(path);
        if (filenameText.trim().isEmpty()) {
            if (path.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    cursor = mContext.getContentResolver().query(docUri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        filenameText = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (path.startsWith("file://")) {
                filenameText = filePath.getName();
            }
        }
        try {
            // Opening and closing a stream serves as an existence check. A missing or unreadable
            // file raises IOException and leads to the not-found dialog, whose remove button
            // deletes the document from the database and from this list.
            InputStream is = mContext.getContentResolver().openInputStream(docUri);
            is.close();
            // Comics go to the comics screen with the URI as intent data. Other documents are
            // passed by id only. The extra key here is DocumentID, spelled differently from the
            // DocumentId used for ReaderActivity.
            if (ComicsUtils.isComic(d.getFilename())){

                Intent intent = new Intent(mContext, ComicsBookmarksAndNotesOfDocument.class);
                intent.setData(docUri);
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("DocumentID", docId);
                mContext.startActivity(intent);

            } else {

                Intent intent = new Intent(mContext, BookmarksAndNotesOfDocument.class);
                intent.putExtra("DocumentID", docId);
                mContext.startActivity(intent);
            }

        } catch (IOException e) {
            Log.d(TAG, "pdfView: FileNotFoundException. " + e.getLocalizedMessage());
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.file_not_found_dialog_title)
                    .setMessage(R.string.file_not_found_dialog_message)
                    .setPositiveButton(R.string.file_not_found_dialog_btn_positive,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d(TAG, "FileNotFound. onClick: Remove");
                                    removeNotFoundDocFromCollection(d);
                                }
                            })
                    .setNegativeButton(R.string.file_not_found_dialog_btn_negative,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d(TAG, "FileNotFound. onClick: Close");
                                }
                            })
                    .show();
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Follows the same banner rule as addItem but does not shift selected positions.
     */
    public void insertDocument(int index, Document d) {
        if (index == 0 && !mDataset.isEmpty()) {
            if (mDataset.get(0) instanceof CollectionBanner) {
                index++;
            }
        }
        mDataset.add(index, d);
        notifyItemInserted(index);
    }

    /**
     * Replaces the item at a position, so the caller has to pass the document's current adapter
     * position.
     */
    public void updateDocument(int position, Document d) {
        mDataset.set(position, d);
        notifyItemChanged(position);
    }

    public CollectionItem getPressedItem() {
        return mPressedItem;
    }

    /**
     * Logs the item's name, so item must not be null.
     */
    public void setPressedItem(CollectionItem item) {
        mPressedItem = item;
        Log.d("PRESSED", item.getName());
    }

    /**
     * The position is found with lastIndexOf, which compares with equals, before anything changes.
     * The type-specific helper starts its task and takes the item out of mDataset, and only then
     * is the removal notified at the saved position.
     */
    public void removePressedItem() {
        int itemPos = mDataset.lastIndexOf(mPressedItem);
        CollectionItem item = getPressedItem();
        if (item instanceof Document) {
            Document document = (Document) item;
            removePressedDocument(document);
        } else if (item instanceof Folder) {
            Folder folder = (Folder) item;
            removePressedFolder(folder);
        }
        notifyItemRemoved(itemPos);
    }

    /**
     * doRemoveDocument deletes the file and the database row in doInBackground, and its message is
     * shown as a toast afterwards. The list entry is removed at once, before the task finishes.
     */
    private void removePressedDocument(Document deletedDoc) {
        new AsyncTask<Document, Object, String>() {

            @Override
            protected String doInBackground(Document... params) {
                Document deletedDoc = params[0];

                String result = FileListAdapterCommon.this.doRemoveDocument(deletedDoc);
                return result;
            }

            @Override
            protected void onPostExecute(final String result) {
                Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
            }

        }.execute(deletedDoc);
        mDataset.remove(mPressedItem);
    }

    /**
     * position must be doc's index in mDataset. The database row is deleted first, then the list
     * entry, and then a FileRemoveEvent is posted.
     */
    private void removeNotFoundDocFromCollection(Document doc, int position) {
        mDBHelper.deleteDocument(doc.getId());
        mDataset.remove(position);
        notifyItemRemoved(position);
        EventBus.getDefault().post(new FileRemoveEvent(doc));
    }

    /**
     * Matches by id, because the instance in the list may differ from the one passed in, for
     * example the document a dialog closed over.
     */
    public void removeNotFoundDocFromCollection(Document doc) {
        for (int i = 0; i < mDataset.size(); i++) {
            CollectionItem _item = mDataset.get(i);
            if (_item instanceof Document) {
                Document _doc = (Document) _item;
                if (_doc.getId() == doc.getId()) {
                    removeNotFoundDocFromCollection(_doc, i);
                }
            }
        }
    }

    /**
     * The file is deleted only when its path contains Consts.COLLECTION_PATH; other files stay on
     * disk. The database row is always deleted and a FileRemoveEvent posted. It is called from
     * doInBackground, so it returns the toast text instead of showing it.
     */
    private String doRemoveDocument(Document deletedDoc) {
        if (deletedDoc.getFile() != null && deletedDoc.getFile().getPath().contains(Consts.COLLECTION_PATH)) {
            deletedDoc.getFile().delete();
        }
        mDBHelper.deleteDocument(deletedDoc.getId());

        String result = mContext.getString(R.string.file_deleted);
        EventBus.getDefault().post(new FileRemoveEvent(deletedDoc));

        return result;
    }

    /**
     * Deletes every document the database lists under the folder, then the folder row; children
     * that are not documents are skipped. The folder leaves mDataset and a FolderDeletedEvent is
     * posted right away, before the task has run.
     */
    private void removePressedFolder(final Folder deletedFolder) {
        new AsyncTask<Folder, Object, String>() {

            @Override
            protected String doInBackground(Folder... params) {

                // Children come from a database query by parent folder id, not from the folder's
                // list in memory.
                List<CollectionItem> items = mDBHelper
                        .getCollectionDocumentsByParentFolderId(deletedFolder.getId());
                for (CollectionItem item : items) {
                    if (item instanceof Document) {
                        Document document = (Document) item;
                        doRemoveDocument(document);
                    }
                }

                mDBHelper.deleteFolder(deletedFolder);

                String result = mContext.getString(R.string.folder_deleted);
                return result;
            }

            @Override
            protected void onPostExecute(final String result) {
                Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
            }

        }.execute();
        mDataset.remove(mPressedItem);
        EventBus.getDefault().post(new FolderDeletedEvent(deletedFolder));
    }

    /**
     * Takes the selected items out of mSelectedItems before starting, because the set holds
     * positions that later changes would make stale. Database rows are cleared in doInBackground.
     * In onPostExecute the list entries are found again with indexOf, since positions may have
     * moved in the meantime.
     */
    public void clearSelectedItems() {
        final List<CollectionItem> deletedDocs = new ArrayList<>();
        CollectionItem[] cItemsToDelete = new CollectionItem[mSelectedItems.size()];
        int i = 0;
        for (int selectedItem : mSelectedItems) {
            deletedDocs.add(mDataset.get(selectedItem));
            cItemsToDelete[i] = mDataset.get(selectedItem);
            i++;
        }

        new AsyncTask<CollectionItem[], Object, String>() {

            @Override
            protected String doInBackground(CollectionItem[]... params) {
                for (CollectionItem item : deletedDocs) {
                    if (item instanceof Document) {
                        mDBHelper.clearDocument((Document) item);
                    }
                }
                // The result is always empty, so the toast check below never shows anything for a
                // clear.
                String result = "";
                return result;
            }

            @Override
            protected void onPostExecute(final String result) {
                for (CollectionItem item : deletedDocs) {
                    int indexOfItem = mDataset.indexOf(item);
                    if (item instanceof Document && indexOfItem != -1) {
                        mDataset.remove(indexOfItem);
                        notifyItemRemoved(indexOfItem);
                    }
                }
                if (result != null && !result.trim().isEmpty()) {
                    Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                }
                // Called without a null check, so the action-mode listener must be set before this
                // path runs.
                mOnActionModeEventListener.onFinish();
            }

        }.execute(cItemsToDelete);
    }

    /**
     * Handles only documents; a pressed folder is left unchanged. The list entry is removed and
     * notified at once, while DBHelper.clearDocument runs in the task.
     */
    public void clearPressedItem() {
        int itemPos = mDataset.lastIndexOf(mPressedItem);
        CollectionItem item = getPressedItem();
        if (item instanceof Document) {
            final Document deletedDoc = (Document) item;
            new AsyncTask<Document, Object, String>() {

                @Override
                protected String doInBackground(Document... params) {
                    Document deletedDoc = params[0];

                    mDBHelper.clearDocument(deletedDoc);
                    String result = "";
                    return result;
                }

                @Override
                protected void onPostExecute(final String result) {
                }

            }.execute(deletedDoc);
            mDataset.remove(mPressedItem);
            notifyItemRemoved(itemPos);
        }
    }

    /**
     * Reads the dialog text as it is, so an empty or padded name is saved too. The name is set on
     * the shared item object, written to the database by type, and announced with a changed event
     * before the card is redrawn.
     */
    public void renamePressedItem() {
        String newName = etRenameDoc.getText().toString();
        int itemPos = mDataset.lastIndexOf(mPressedItem);
        CollectionItem item = getPressedItem();
        item.setName(newName);
        if (item instanceof Document) {
            mDBHelper.updateDocument((Document) item);
            EventBus.getDefault().post(new DocumentChangedEvent((Document) item));
        } else if (item instanceof Folder) {
            mDBHelper.updateFolder((Folder) item);
            EventBus.getDefault().post(new FolderChangedEvent((Folder) item));
        }

        notifyItemChanged(itemPos);
    }

    /**
     * Unlike the clear path, list entries are removed and FileRemoveEvents posted at once on the
     * calling thread, while database rows and files are deleted in the task. Only documents are
     * removed. Each removal looks the item up again with indexOf, so the notified index stays
     * correct after earlier removals shift the items behind them.
     */
    public void removeSelectedItems() {
        List<CollectionItem> deletedDocs = new ArrayList<>();
        CollectionItem[] cItemsToDelete = new CollectionItem[mSelectedItems.size()];
        int i = 0;
        for (int selectedItem : mSelectedItems) {
            deletedDocs.add(mDataset.get(selectedItem));
            cItemsToDelete[i] = mDataset.get(selectedItem);
            i++;
        }

        for (CollectionItem item : deletedDocs) {
            if (item instanceof Document) {
                int indexOfItem = mDataset.indexOf(item);
                if (indexOfItem != -1) {
                    mDataset.remove(indexOfItem);
                    notifyItemRemoved(indexOfItem);

                    EventBus.getDefault().post(new FileRemoveEvent((Document) item));
                }
            }
        }

        new AsyncTask<CollectionItem[], Object, String>() {

            @Override
            protected String doInBackground(CollectionItem[]... params) {
                List<CollectionItem> cItems = new ArrayList<>();
                for (int i = 0; i < params[0].length; i++) {
                    cItems.add(params[0][i]);
                }
                String infoMsg = null;
                for (CollectionItem item : cItems) {
                    if (item instanceof Document) {
                        Document document = (Document) item;

                        mDBHelper.deleteDocument(document.getId());

                        // The message is set as soon as one document is processed. A selection
                        // with no documents returns null and shows no toast.
                        infoMsg = mContext.getString(R.string.collection_item_removing_success_message);

                        // Applies the same path rule as doRemoveDocument before deleting the file.
                        if (document.getFile() != null && document.getFile().getPath()
                                .contains(Consts.COLLECTION_PATH)) {
                            document.getFile().delete();
                        }
                    }
                }
                return infoMsg;
            }

            @Override
            protected void onPostExecute(final String result) {
                if (result != null && !result.trim().isEmpty()) {
                    Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                }
            }

        }.execute(cItemsToDelete);
        // Runs right after the task starts, not when it finishes, and needs the listener to be
        // set.
        mOnActionModeEventListener.onFinish();
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise it clears the selection, flips the flag
     * and rebinds every card so overlays, menus and listeners match, then fires onStart or
     * onFinish.
     */
    public void setIsActionMode(boolean isActionMode) {
        if (mIsActionMode != isActionMode) {
            clearSelection();
            mIsActionMode = isActionMode;
            notifyDataSetChanged();
            if (mOnActionModeEventListener != null) {
                if (mIsActionMode) {
                    mOnActionModeEventListener.onStart();
                } else {
                    mOnActionModeEventListener.onFinish();
                }
            }
        }
    }

    public boolean getIsActionMode() {
        return mIsActionMode;
    }

    /**
     * COLLECTION opens documents and allows selection and deletion. BOOKMARKS_AND_NOTES opens each
     * document's bookmarks-and-notes screen, hides progress bars, and clears a document instead of
     * deleting it.
     */
    public static enum AdapterMode {
        COLLECTION, BOOKMARKS_AND_NOTES;
    }

    /**
     * Holds the views of both the list and the grid item layout. findViewById returns null for an
     * id the inflated layout lacks, so each layout must contain every view that configureFolder
     * and configureDocument set, or binding throws NullPointerException.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public ImageView thumbnail;
        public TextView filename;
        public LinearLayout filesInFolderCountContainer;
        public LinearLayout bookmarkCountContainer;
        public LinearLayout notesCountContainer;
        public TextView filesInFolderCountValue;
        public TextView bookmarkCountValue;
        public TextView notesCountValue;
        public LinearLayout percentageContainer;
        public LinearLayout percentageDone;
        public LinearLayout percentageRemaining;
        public TextView percentageValueLight;
        public TextView percentageValueDark;
        public ImageButton cardMenuButton;
        public LinearLayout cardMenuContainer;
        public LinearLayout actionModeLayer;
        public LinearLayout checkedCircle;
        public LinearLayout notCheckedCircle;
        public LinearLayout thumbTransparent;
        public LinearLayout onlineDocLayerContainer;
        public RelativeLayout onlineDocLayer;
        public ImageView doDownload;
        public FrameLayout loadFrame;
        public CircularProgressView progressBar;
        public ImageButton loadCancel;

        public ViewHolder(View v) {
            super(v);
            card = (CardView) v.findViewById(R.id.card_view);
            thumbnail = (ImageView) v.findViewById(R.id.pdf_thumb);
            filename = (TextView) v.findViewById(R.id.info_text);
            filesInFolderCountContainer = (LinearLayout) v.findViewById(R.id.files_in_folder_count_container);
            bookmarkCountContainer = (LinearLayout) v.findViewById(R.id.bookmark_count_container);
            notesCountContainer = (LinearLayout) v.findViewById(R.id.notes_count_container);
            filesInFolderCountValue = (TextView) v.findViewById(R.id.files_in_folder_count_value);
            bookmarkCountValue = (TextView) v.findViewById(R.id.bookmark_count_value);
            notesCountValue = (TextView) v.findViewById(R.id.notes_count_value);
            percentageContainer = (LinearLayout) v.findViewById(R.id.percentage_container);
            percentageDone = (LinearLayout) v.findViewById(R.id.percentage_done);
            percentageRemaining = (LinearLayout) v.findViewById(R.id.percentage_remaining);
            percentageValueLight = (TextView) v.findViewById(R.id.percentage_value_light);
            percentageValueDark = (TextView) v.findViewById(R.id.percentage_value_dark);
            cardMenuButton = (ImageButton) v.findViewById(R.id.card_menu_button);
            cardMenuContainer = (LinearLayout) v.findViewById(R.id.card_menu_container);
            actionModeLayer = (LinearLayout) v.findViewById(R.id.ll_action_mode_layer);
            thumbTransparent = (LinearLayout) v.findViewById(R.id.thumb_transparent);
            checkedCircle = (LinearLayout) v.findViewById(R.id.checked_circle);
            notCheckedCircle = (LinearLayout) v.findViewById(R.id.not_ckecked_circle);
            onlineDocLayerContainer = (LinearLayout) v.findViewById(R.id.ll_online_doc_layer_container);
            onlineDocLayer = (RelativeLayout) v.findViewById(R.id.rl_online_doc_layer);
            doDownload = (ImageView) v.findViewById(R.id.iv_do_download);
            loadFrame = (FrameLayout) v.findViewById(R.id.load_frame);
            progressBar = (CircularProgressView) v.findViewById(R.id.progress_bar);
            loadCancel = (ImageButton) v.findViewById(R.id.load_cancel);

        }
    }

    /**
     * Shows a spinner the user cannot dismiss while FileHelper.bringContentToCollection runs on a
     * content-URI document. It then opens the returned document in ReaderActivity and posts
     * DocumentAddedEvent. A null result only closes the spinner.
     */
    private class BringToCollectionTask extends AsyncTask<Document, Integer, Document> {
        Context atContext;
        ProgressDialog atProgressDialog;

        public BringToCollectionTask(Context context) {
            atContext = context;
            // The dialog is built in the constructor, so onPreExecute only has to show it.
            atProgressDialog = new ProgressDialog(atContext, R.style.AppCompatAlertDialogStyle);
            atProgressDialog.setMessage(atContext.getString(R.string.importing_wait_please));
            atProgressDialog.setCancelable(false);
            atProgressDialog.setIndeterminate(true);
        }

        protected void onPreExecute() {
            atProgressDialog.show();
        }

        protected Document doInBackground(Document... docs) {
            return FileHelper.bringContentToCollection(docs[0], atContext, DBHelper.getInstance(atContext));
        }

        protected void onPostExecute(Document doc) {
            if (atProgressDialog != null) {
                atProgressDialog.cancel();
            }
            if (doc == null) {
            } else {
                Intent intent = new Intent(atContext, ReaderActivity.class);
                intent.putExtra("DocumentId", doc.getId());
                intent.setData(doc.getUri());
                intent.setAction(Intent.ACTION_VIEW);
                atContext.startActivity(intent);
                EventBus.getDefault().post(new DocumentAddedEvent(doc));
            }
        }
    }

    /**
     * Views of the banner card, looked up once per holder. configureHeader in this class sets none
     * of them.
     */
    class HeaderVH extends RecyclerView.ViewHolder {
        public CardView card;
        public TextView text1;
        public TextView text2;
        public TextView text3;
        public ImageView close;

        public HeaderVH(View v) {
            super(v);
            this.card = (CardView) v.findViewById(R.id.cv_card);
            this.text1 = (TextView) v.findViewById(R.id.tv_beeline_kiosk_header_text1);
            this.text2 = (TextView) v.findViewById(R.id.tv_beeline_kiosk_header_text2);
            this.text3 = (TextView) v.findViewById(R.id.tv_beeline_kiosk_header_text3);
            this.close = (ImageView) v.findViewById(R.id.iv_beeline_kiosk_header_close);
        }
    }

    /**
     * Told when action mode starts and ends and when a card is selected or unselected. Most calls
     * check for null, but removeSelectedItems and clearSelectedItems call onFinish directly.
     */
    public interface OnActionModeEventListener {
        void onStart();

        void onFinish();

        void onItemSelected();

        void onItemUnselected();
    }

    /**
     * Called with the tapped folder, only while action mode is off.
     */
    public interface OnFolderClickListener {
        void onClick(Folder folder);
    }

    /**
     * Receives the page number picked in ChoseCoverDialogFragment from a document's menu.
     */
    public interface OnCoverChosen {
        void onCoverChosen(int coverPage);
    }
}

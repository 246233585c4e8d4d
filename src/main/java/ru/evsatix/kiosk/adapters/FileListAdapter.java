/*
 * Binds a mixed list of folders and documents to RecyclerView cards, in list or grid layout, and
 * handles what the user does with them. Taps open a document in a reader or its
 * bookmarks-and-notes screen, or hand a folder to a listener. Card popup menus set mPressedItem
 * and open delete, clear or rename dialogs whose callbacks act on that item. Long presses in
 * COLLECTION mode enter an action mode in which mSelectedItems, a set of adapter positions, is
 * kept in step by addItem, removeItemAtPos and moveItem. Deletions update the list at once, run
 * database and file work through AsyncTask, and post EventBus events.
 */
package ru.evsatix.kiosk.adapters;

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
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.io.Files;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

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
import ru.evsatix.kiosk.utils.CollectionItem;
import ru.evsatix.kiosk.utils.ComicsUtils;
import ru.evsatix.kiosk.utils.Consts;
import ru.evsatix.kiosk.utils.DBHelper;
import ru.evsatix.kiosk.utils.FileHelper;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {

  private static final String TAG = "FileListAdapter";
  /**
   * Smallest weight given to the done part of the progress bar, so a document read to below one
   * percent still gets a weight of 1 out of 100.
   */
  private static final int MIN_PERC = 1;

  /**
   * Items shown, folders and documents together; always a private copy of the list the caller
   * passed in.
   */
  private List<CollectionItem> mDataset;
  private Context mContext;
  private AdapterMode mMode;
  /**
   * Text field of the rename dialog, looked up after the dialog is shown and read by
   * renamePressedItem when the positive button is pressed.
   */
  private EditText etRenameDoc;
  /**
   * Item the last card popup menu acted on; the delete, clear and rename dialogs read it only when
   * their button is pressed, so it must be set before any of them is shown.
   */
  private CollectionItem mPressedItem;
  private DBHelper mDBHelper;

  /**
   * True while items can be selected; changing it through setIsActionMode resets the selection and
   * rebinds every card.
   */
  private boolean mIsActionMode;
  /**
   * Picks the grid or list card layout and the matching folder and placeholder images; fixed at
   * construction.
   */
  private boolean mIsGrid;

  private OnActionModeEventListener mOnActionModeEventListener;
  private OnFolderClickListener mOnFolderClickListener;

  /**
   * Adapter positions of the selected items, not the items themselves, so addItem, removeItemAtPos
   * and moveItem rewrite it whenever rows shift.
   */
  private Set<Integer> mSelectedItems;

  /**
   * View-type codes returned by getItemViewType; as final int fields with constant values they can
   * serve as case labels in onBindViewHolder.
   */
  public final int FOLDER = 0;
  public final int DOCUMENT = 1;

  /**
   * COLLECTION opens documents and allows selection; BOOKMARKS_AND_NOTES hides reading progress,
   * opens the bookmarks-and-notes screens and turns delete into clearing.
   */
  public enum AdapterMode {
    COLLECTION,
    BOOKMARKS_AND_NOTES
  }

  /**
   * Told when action mode starts or finishes and after each single selection change, so a host can
   * update its toolbar or counts.
   */
  public interface OnActionModeEventListener {
    void onStart();

    void onItemSelected();

    void onItemUnselected();

    void onFinish();
  }

  public void setOnActionModeEventListener(OnActionModeEventListener mOnActionModeEventListener) {
    this.mOnActionModeEventListener = mOnActionModeEventListener;
  }

  /**
   * Receives the folder whose card was tapped while action mode is off.
   */
  public interface OnFolderClickListener {
    void onClick(Folder targetFolder);
  }

  public void setOnFolderClickListener(OnFolderClickListener aOnFolderClickListener) {
    this.mOnFolderClickListener = aOnFolderClickListener;
  }

  /**
   * Shows a blocking progress dialog while FileHelper.bringContentToCollection turns a
   * content-scheme document into a collection document, then opens that result in ReaderActivity
   * and announces it with DocumentAddedEvent.
   */
  private class BringToCollectionTask extends AsyncTask<Document, Integer, Document> {

    ProgressDialog atProgressDialog;
    Context atContext;

    public BringToCollectionTask(Context context) {
      atContext = context;
      atProgressDialog = new ProgressDialog(atContext, R.style.AppCompatAlertDialogStyle);
      atProgressDialog.setMessage(atContext.getString(R.string.importing_wait_please));
      // The user cannot dismiss the dialog; only onPostExecute closes it.
      atProgressDialog.setCancelable(false);
      atProgressDialog.setIndeterminate(true);
    }

    @Override
    protected void onPreExecute() {
      atProgressDialog.show();
    }

    @Override
    protected Document doInBackground(Document... docs) {
      // Only the first document passed to execute is handled.
      Document document = docs[0];
      return FileHelper.bringContentToCollection(document, atContext, DBHelper.getInstance(atContext));
    }

    @Override
    protected void onPostExecute(Document result) {
      if (atProgressDialog != null) {
        atProgressDialog.cancel();
      }
      // A null result leaves the user on the current screen with the dialog closed and no event
      // posted.
      if (result != null) {
        Intent intent = new Intent(atContext, ReaderActivity.class);
        intent.putExtra("DocumentId", result.getId());
        intent.setData(result.getUri());
        intent.setAction(Intent.ACTION_VIEW);
        atContext.startActivity(intent);
        // Posted after startActivity, carrying the document returned by the import.
        EventBus.getDefault().post(new DocumentAddedEvent(result));
      }
    }
  }

  /**
   * One holder type serves folders and documents; configureFolder and configureDocument decide
   * which of these views are shown.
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
    public LinearLayout thumbTransparent;
    public LinearLayout checkedCircle;
    public LinearLayout notCheckedCircle;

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
    }
  }

  /**
   * Wraps each Document as a CollectionItem; adapters built this way always use the list layout.
   */
  public FileListAdapter(List<Document> myDataset, Context context, AdapterMode mode) {
    List<CollectionItem> items = new ArrayList<>();
    for (Document d : myDataset) {
      items.add(d);
    }
    this.mDataset = new ArrayList<CollectionItem>(items);
    mSelectedItems = new HashSet<>();
    this.mContext = context;
    mDBHelper = DBHelper.getInstance(this.mContext);
    this.mMode = mode;
    mIsGrid = false;
    mIsActionMode = false;
  }

  /**
   * The caller's list is copied, so later changes to it reach the adapter only when passed again
   * through setDocuments or animateTo.
   */
  public FileListAdapter(List<CollectionItem> myDataset, Context context, AdapterMode mode, boolean isGrid) {
    this.mDataset = new ArrayList<CollectionItem>(myDataset);
    mSelectedItems = new HashSet<>();
    this.mContext = context;
    mDBHelper = DBHelper.getInstance(this.mContext);
    this.mMode = mode;
    mIsGrid = isGrid;
    mIsActionMode = false;
  }

  @Override
  public int getItemViewType(int position) {
    // Items that are neither Folder nor Document get -1, which onBindViewHolder handles in its
    // default branch.
    return mDataset.get(position) instanceof Folder ? FOLDER : mDataset.get(position) instanceof Document ? DOCUMENT : -1;
  }

  /**
   * Adds without checking mIsActionMode, so callers that select outside action mode must switch it
   * on themselves, as the long-press handlers do.
   */
  public void setNewSelection(final int position) {
    mSelectedItems.add(position);
    notifyItemChanged(position);
    if (mOnActionModeEventListener != null) {
      mOnActionModeEventListener.onItemSelected();
    }
  }

  public boolean isSelected(final int position) {
    return mSelectedItems.contains(position);
  }

  public void removeSelection(final int position) {
    mSelectedItems.remove(position);
    notifyItemChanged(position);
    // Removing the last selected item leaves action mode, which fires onFinish before the
    // onItemUnselected call below.
    if (mSelectedItems.isEmpty()) {
      setIsActionMode(false);
    }
    if (mOnActionModeEventListener != null) {
      mOnActionModeEventListener.onItemUnselected();
    }
  }

  public List<Integer> getSelectionItemsPos() {
    // Order follows HashSet iteration, not list order.
    return new ArrayList<>(mSelectedItems);
  }

  /**
   * Reads items at the stored positions, so the result is right only while those positions still
   * match mDataset.
   */
  public List<CollectionItem> getSelectionItems() {
    List<CollectionItem> selectionItems = new ArrayList<>();
    for (final int it : mSelectedItems) {
      selectionItems.add(mDataset.get(it));
    }
    return selectionItems;
  }

  public void clearSelection() {
    mSelectedItems.clear();
    // Rebinds every card because any of them may have shown a check mark.
    notifyDataSetChanged();
  }

  public int countSelectedItems() {
    return mSelectedItems.size();
  }

  /**
   * Replaces the items without any notify call and without touching mSelectedItems; the caller
   * must refresh the view.
   */
  public void setDocuments(List<CollectionItem> documents) {
    mDataset = new ArrayList<CollectionItem>(documents);
  }

  /**
   * Matches by document id and removes the first hit; ci must be a Document for the cast to
   * succeed. The break is needed because removing inside a for-each loop would make its next step
   * throw ConcurrentModificationException.
   */
  public void removeItem(CollectionItem ci) {
    int pos = 0;
    for (CollectionItem collectionItem : mDataset) {
      if (collectionItem instanceof Document) {
        if (((Document) collectionItem).getId() == ((Document) ci).getId()) {
          mDataset.remove(pos);
          notifyItemRemoved(pos);
          break;
        }
      }
      pos++;
    }
  }

  /**
   * Only asks for a rebind of every folder with that id; the data itself is not changed here.
   */
  public void invalidateFolderById(long id) {
    int pos = 0;
    for (CollectionItem ci : mDataset) {
      if (ci instanceof Folder) {
        if (((Folder) ci).getId() == id) {
          notifyItemChanged(pos);
        }
      }
      pos++;
    }
  }

  /**
   * Positions after the removed one move down by one and the removed one leaves the selection;
   * removing position 2 with {1, 2, 5} selected leaves {1, 4}.
   */
  public CollectionItem removeItemAtPos(int position) {
    final CollectionItem model = mDataset.remove(position);
    Set<Integer> auxCopy = new HashSet<>(mSelectedItems);
    mSelectedItems.clear();
    for (final int it : auxCopy) {
      if (it != position) {
        mSelectedItems.add(it > position ? it - 1 : it);
      }
    }
    notifyItemRemoved(position);
    return model;
  }

  /**
   * Selected positions at or after the insertion point move up by one; inserting at 2 with {1, 3}
   * selected gives {1, 4}.
   */
  public void addItem(int position, CollectionItem model) {
    mDataset.add(position, model);
    Set<Integer> auxCopy = new HashSet<>();
    for (final int it : mSelectedItems) {
      auxCopy.add(it);
    }
    mSelectedItems.clear();
    for (final int it : auxCopy) {
      mSelectedItems.add(it >= position ? it + 1 : it);
    }
    notifyItemInserted(position);
  }

  /**
   * Each selected position is first shifted as if the item were removed, then as if it were
   * inserted at toPosition, while the moved item itself follows to toPosition. Moving 1 to 3 in a,
   * b, c, d, e with {1, 2, 4} selected gives a, c, d, b, e and {3, 1, 4}, still b, c and e.
   */
  public void moveItem(int fromPosition, int toPosition) {
    final CollectionItem model = mDataset.remove(fromPosition);
    mDataset.add(toPosition, model);
    Set<Integer> auxCopy = new HashSet<>(mSelectedItems);
    mSelectedItems.clear();
    for (final int it : auxCopy) {
      int shifted = it > fromPosition ? it - 1 : it;
      mSelectedItems.add(it == fromPosition ? toPosition : shifted >= toPosition ? shifted + 1 : shifted);
    }
    notifyItemMoved(fromPosition, toPosition);
  }

  /**
   * Brings mDataset to the content and order of models through single removals, insertions and
   * moves, so RecyclerView can animate each; the three steps must run in this order, and items are
   * matched with equals through contains and indexOf.
   */
  public void animateTo(List<CollectionItem> models) {
    applyAndAnimateRemovals(models);
    applyAndAnimateAdditions(models);
    applyAndAnimateMovedItems(models);
  }

  private void applyAndAnimateRemovals(List<CollectionItem> newModels) {
    // Walks backwards so removing index i does not shift the indexes still to be visited.
    for (int i = mDataset.size() - 1; i >= 0; i--) {
      final CollectionItem model = mDataset.get(i);
      if (!newModels.contains(model)) {
        removeItemAtPos(i);
      }
    }
  }

  private void applyAndAnimateAdditions(List<CollectionItem> newModels) {
    // Ascending order means every earlier index already holds its final item once removals are
    // done, so i is the right insertion point.
    for (int i = 0, count = newModels.size(); i < count; i++) {
      final CollectionItem model = newModels.get(i);
      if (!mDataset.contains(model)) {
        addItem(i, model);
      }
    }
  }

  private void applyAndAnimateMovedItems(List<CollectionItem> newModels) {
    // Goes from the end so items already placed at higher positions are not disturbed by later
    // moves.
    for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
      final CollectionItem model = newModels.get(toPosition);
      final int fromPosition = mDataset.indexOf(model);
      if (fromPosition >= 0 && fromPosition != toPosition) {
        moveItem(fromPosition, toPosition);
      }
    }
  }

  /**
   * viewType is not used: folders and documents share one card layout, chosen only by mIsGrid.
   */
  @Override
  public FileListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
    View v;
    if (mIsGrid) {
      v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.card_pdf_file_grid_item, parent, false);
    } else {
      v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.card_pdf_file, parent, false);
    }


    return new ViewHolder(v);
  }

  @Override
  public void onBindViewHolder(FileListAdapter.ViewHolder holder, final int position) {
    // The default branch binds unknown types as documents.
    switch (holder.getItemViewType()) {
      case FOLDER:
        configureFolder(holder, position);
        break;
      case DOCUMENT:
        configureDocument(holder, position);
        break;
      default:
        configureDocument(holder, position);
        break;
    }
  }

  private void configureFolder(final ViewHolder holder, final int position) {
    final Folder f = (Folder) mDataset.get(position);
    holder.filename.setText(f.getName());
    holder.filesInFolderCountContainer.setVisibility(View.VISIBLE);
    // Shows the number of child items the Folder object holds at bind time.
    holder.filesInFolderCountValue.setText(String.valueOf(f.getChildItems().size()));
    holder.cardMenuContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PopupMenu popupMenu = new PopupMenu(mContext, holder.cardMenuButton, Gravity.RIGHT);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            boolean performed = true;
            switch (item.getItemId()) {
              case R.id.folder_delete:
                // mPressedItem is set before the dialog so its callback acts on this folder.
                setPressedItem(f);
                showDeleteDocumentDialog();
                break;
              case R.id.folder_rename:
                setPressedItem(f);
                showRenameDialog();
                break;
              default:
                performed = false;
            }
            return performed;
          }
        });
        popupMenu.inflate(R.menu.collection_folder_popup_menu);
        popupMenu.show();
      }
    });
    holder.thumbnail.setImageResource(mIsGrid ? R.drawable.folder_grid_xxxhdpi : R.drawable.folder_list_xxxhdpi);
    // In action mode the card listener is removed, so a tap does not open the folder while items
    // are being selected.
    if (mIsActionMode) {
      holder.card.setOnClickListener(null);
    } else {
      holder.card.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mOnFolderClickListener != null) {
            mOnFolderClickListener.onClick(f);
          }
        }
      });
    }
    // The overlay follows mIsActionMode; the thumbnail veil thumbTransparent is always hidden on
    // folder cards.
    holder.actionModeLayer.setVisibility(mIsActionMode ? View.VISIBLE : View.GONE);
    holder.thumbTransparent.setVisibility(View.GONE);
  }

  private void configureDocument(final FileListAdapter.ViewHolder holder, final int position) {
    final Document d = (Document) mDataset.get(position);
    // Percent read counts the last session page as done: index 4 of 10 pages gives (4 + 1) / 10 *
    // 100 = 50, while index 0 of 300 pages gives 0.33, cut to 0.
    int per = (int) (((double) d.getLastSessionPage() + 1) / d.getPages() * 100);
    int perToShow = per;
    // perToShow keeps the unclamped value for the labels and for hiding the bar at 0, while per is
    // clamped so the done weight is at least MIN_PERC; the two weights always add up to 100.
    per = Math.max(MIN_PERC, per);
    float doneWeight = per;
    float remainingWeight = 100f - per;
    holder.filename.setText(d.getName());
    holder.bookmarkCountContainer.setVisibility(d.bookmarks.size() > 0 ? View.VISIBLE : View.GONE);
    holder.notesCountContainer.setVisibility(d.notes.size() > 0 ? View.VISIBLE : View.GONE);
    holder.bookmarkCountValue.setText(String.valueOf(d.bookmarks.size()));
    holder.notesCountValue.setText(String.valueOf(d.notes.size()));
    // The bar is hidden for a new document still on page 0, in BOOKMARKS_AND_NOTES mode, and
    // whenever the rounded percentage is 0.
    holder.percentageContainer.setVisibility(((d.isNew() && d.getLastSessionPage() == 0) || mMode == AdapterMode.BOOKMARKS_AND_NOTES || perToShow == 0) ? View.GONE : View.VISIBLE);
    // WRAP_CONTENT width plus a weight lets the LinearLayout split the bar between done and
    // remaining by those weights, 50 and 50 in the example above.
    LinearLayout.LayoutParams paramDone = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.MATCH_PARENT,
        doneWeight
    );
    holder.percentageDone.setLayoutParams(paramDone);
    LinearLayout.LayoutParams paramRemaining = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.MATCH_PARENT,
        remainingWeight
    );
    holder.percentageRemaining.setLayoutParams(paramRemaining);
    holder.percentageValueLight.setText(String.valueOf(perToShow) + "%");
    // Percentage labels appear only in the list layout; which of the two shows depends on per.
    holder.percentageValueLight.setVisibility(!mIsGrid && per >= 1 ? View.VISIBLE : View.GONE);
    holder.percentageValueDark.setText(String.valueOf(perToShow) + "%");
    holder.percentageValueDark.setVisibility(!mIsGrid && per < 1 ? View.VISIBLE : View.GONE);
    holder.cardMenuContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PopupMenu popupMenu = new PopupMenu(mContext, holder.cardMenuButton, Gravity.RIGHT);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            boolean performed = true;
            switch (item.getItemId()) {
              case R.id.document_delete:
                setPressedItem(d);
                // In COLLECTION mode delete removes the document; in BOOKMARKS_AND_NOTES mode it
                // opens showClearFileDialog, whose callback calls DBHelper.clearDocument.
                switch (mMode) {
                  case COLLECTION:
                    showDeleteDocumentDialog();
                    break;
                  case BOOKMARKS_AND_NOTES:
                    showClearFileDialog();
                    break;
                }
                break;
              case R.id.document_rename:
                setPressedItem(d);
                showRenameDialog();
                break;
              default:
                performed = false;
            }
            return performed;
          }
        });
        // The menu resource depends on the mode; an id handled above is reachable only if the
        // inflated menu holds it.
        switch (mMode) {
          case COLLECTION:
            popupMenu.inflate(R.menu.collection_popup_menu);
            break;
          case BOOKMARKS_AND_NOTES:
            popupMenu.inflate(R.menu.bookmarks_and_notes_popup_menu);
            break;
        }
        popupMenu.show();
      }
    });
    // Thumbnails are looked up by document id under the KioskThumbnails folder of the app's
    // internal files dir; without one the layout-specific placeholder is shown.
    String thumbPath = mContext.getFilesDir().getAbsolutePath() + File.separator + "KioskThumbnails"
        + File.separator + d.getId();
    File thumbFile = new File(thumbPath);
    if(thumbFile.exists()) {
      Log.d("SIZESIZE", holder.thumbnail.getMeasuredHeight() + " " + holder.thumbnail.getMeasuredWidth());
      Picasso.with(mContext).load(thumbFile).into(holder.thumbnail);
    } else {
      holder.thumbnail.setImageResource(mIsGrid ? R.drawable.placeholder_grid : R.drawable.placeholder_list);
    }
    // The captured d stays fixed for this binding, while the position is read fresh at tap time.
    holder.card.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final int position = holder.getAdapterPosition(); // items move after a sort, a search or an insert
        switch (mMode) {
          case COLLECTION:
            // The current position is passed so a later not-found removal drops the right row.
            pdfView(d, v.getContext(), position);
            break;
          case BOOKMARKS_AND_NOTES:
            bookmarksAndNotes(d, position);
            break;
        }
      }
    });
    holder.card.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // Entering action mode first clears the selection, so the first long press always selects
        // the pressed item. In BOOKMARKS_AND_NOTES mode the press is not consumed.
        final int position = holder.getAdapterPosition();
        boolean consumed = true;
        switch (mMode) {
          case COLLECTION:
            if (!mIsActionMode) {
              setIsActionMode(true);
            }
            if (isSelected(position)) {
              removeSelection(position);
            } else {
              setNewSelection(position);
            }
            break;
          default:
            consumed = false;
            break;
        }
        return consumed;
      }
    });
    // The overlay covers the card in action mode, so it repeats the card's long-press handling to
    // keep it working there.
    holder.actionModeLayer.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        final int position = holder.getAdapterPosition();
        boolean consumed = true;
        switch (mMode) {
          case COLLECTION:
            if (!mIsActionMode) {
              setIsActionMode(true);
            }
            if (isSelected(position)) {
              removeSelection(position);
            } else {
              setNewSelection(position);
            }
            break;
          default:
            consumed = false;
            break;
        }
        return consumed;
      }
    });
    holder.actionModeLayer.setVisibility(mIsActionMode ? View.VISIBLE : View.GONE);
    // A plain tap on the overlay toggles selection in any mode, without the mode checks the
    // long-press handlers make.
    holder.actionModeLayer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final int position = holder.getAdapterPosition();
        if (isSelected(position)) {
          removeSelection(position);
        } else {
          setNewSelection(position);
        }
      }
    });
    // Uses the bound position, which is current because every selection change calls
    // notifyItemChanged or notifyDataSetChanged and rebinds the card.
    holder.checkedCircle.setVisibility(isSelected(position) ? View.VISIBLE : View.GONE);
    holder.notCheckedCircle.setVisibility(View.VISIBLE);

  }

  /**
   * Confirms removal of the selected items; the message is formatted with the selection size and
   * the positive button calls removeSelectedItems.
   */
  public void showDeleteListOfDocumentsDialog() {
    String title = mContext.getString(R.string.collection_item_removing_dialog_title);
    String message = mContext.getString(R.string.collection_item_removing_dialog_message, mSelectedItems.size());
    String posBtn = mContext.getString(R.string.collection_item_removing_dialog_btn_positive);
    String negBtn = mContext.getString(R.string.collection_item_removing_dialog_btn_negative);
    new AlertDialog.Builder(mContext)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(posBtn, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            removeSelectedItems();
          }
        })
        .setNegativeButton(negBtn, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {

          }
        })
        .show();
  }

  /**
   * Used for documents and folders alike; removePressedItem picks the action by type.
   */
  private void showDeleteDocumentDialog() {
    String title = mContext.getString(R.string.dlt_doc_dialog_title);
    String message = mContext.getString(R.string.dlt_doc_dialog_msg);
    String posBtn = mContext.getString(R.string.dlt_doc_dialog_pos_btn);
    String negBtn = mContext.getString(R.string.dlt_doc_dialog_neg_btn);
    new AlertDialog.Builder(mContext)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(posBtn, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            removePressedItem();
          }
        })
        .setNegativeButton(negBtn, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {

          }
        })
        .show();
  }

  /**
   * The positive answer calls clearPressedItem, which clears the document in the database and
   * drops it from this list.
   */
  private void showClearFileDialog() {
    String title = mContext.getString(R.string.clear_doc_dialog_title);
    String message = mContext.getString(R.string.clear_doc_dialog_msg);
    String posBtn = mContext.getString(R.string.clear_doc_dialog_pos_btn);
    String negBtn = mContext.getString(R.string.clear_doc_dialog_btn);
    new AlertDialog.Builder(mContext)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(posBtn, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            clearPressedItem();
          }
        })
        .setNegativeButton(negBtn, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {

          }
        })
        .show();
  }

  /**
   * The dialog's views exist only after show, so the EditText lookup and its prefill with the
   * pressed item's name must follow it; the cursor goes to the end of the name and the keyboard is
   * asked to appear.
   */
  private void showRenameDialog() {
    String title = mContext.getString(R.string.rename_doc_dialog_title);
    String posBtn = mContext.getString(R.string.rename_doc_dialog_pos_btn);
    String negBtn = mContext.getString(R.string.rename_doc_dialog_neg_btn);
    LayoutInflater.from(mContext).inflate(R.layout.alert_dialog_edittext, null);
    AlertDialog alert = new AlertDialog.Builder(mContext)
        .setTitle(title)
        .setView(R.layout.alert_dialog_edittext)
        .setPositiveButton(posBtn, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            renamePressedItem();
          }
        })
        .setNegativeButton(negBtn, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {

          }
        })
        .create();
    alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    alert.show();
    etRenameDoc = (EditText) alert.findViewById(R.id.et_rename_doc);
    etRenameDoc.setText(getPressedItem().getName());
    etRenameDoc.setSelection(etRenameDoc.getText().length());
  }

  /**
   * Opens a COLLECTION document: resolves a missing name, checks the URI can still be read, works
   * out an extension, then opens comics in the reader, PDF and DjVu through FileHelper.openFile,
   * and asks the user for the type of anything else.
   */
  private void pdfView(final Document d, final Context context, final int position) {
    final long docId = d.getId();
    final Uri uri = d.getUri();
    String filename = d.getName();

    String uriString = uri.toString();
    File myFile = new File(uriString);

    // A blank stored name is replaced by the provider's display name or the last segment of a file
    // URI; the result is used only as a last source for the extension.
    if (filename.trim().isEmpty()) {
      if (uriString.startsWith("content://")) {
        // URI Based scheme
        Cursor cursor = null;
        try {
          cursor = mContext.getContentResolver().query(uri, null, null, null, null);
          if (cursor != null && cursor.moveToFirst()) {
            filename = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
          }
        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }
      } else if (uriString.startsWith("file://")) {
        // File Based scheme
        filename = myFile.getName();
      }
    }

    // An IOException from openInputStream, such as FileNotFoundException, lands in the catch below
    // and offers to drop the document.
    try {
      // Only checks that the document can still be opened
      context.getContentResolver().openInputStream(uri).close();
      String extension = d.getExtension();
      // The stored extension wins; otherwise a content URI's MIME type is mapped to an extension
      // and a file URI's path is parsed.
      if (extension == null || extension.trim().isEmpty()) {
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
          MimeTypeMap mime = MimeTypeMap.getSingleton();
          extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } else {
          //If scheme is a File
          //This will replace white spaces with %20 and also other special characters. This will avoid returning null values on file name with spaces and special characters.
          extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
        }
      }

      // If both fail, Guava takes the extension from the resolved file name, for example pdf from
      // report.pdf.
      if ((extension == null || extension.trim().isEmpty())
          && filename != null && !filename.trim().isEmpty()) {
        extension = Files.getFileExtension(filename);
      }

      // ComicsUtils checks file names, so the extension is put on a dummy name.
      final String testFilename = "abc." + extension;

      if (ComicsUtils.isComic(testFilename) || ComicsUtils.isPdf(testFilename) || ComicsUtils.isDjvu(testFilename)) {
        if (ComicsUtils.isComic(testFilename)) {
          openComicFile(d);
        } else {
          FileHelper.openFile(context, docId, uri, -1);
        }
      } else {
        // Type picker for unrecognised files: each radio button is tinted and its text colored
        // grey or the primary color according to its checked state.
        final int colorUnselected = Color.parseColor("#9B9B9B");
        final int colorSelected = ResourcesCompat.getColor(mContext.getResources(), R.color.primary, null);
        LayoutInflater li = LayoutInflater.from(context);
        View v = li.inflate(R.layout.identify_file_ext_dialog, null);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        String title = String.format(mContext.getResources().getString(R.string.collection_identify_extension_dialog_title), d.getName());
        SpannableString spannable = new SpannableString(title);
        // Bolds the document name, with the span assuming the name ends the formatted title.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), spannable.length() - d.getName().length(), spannable.length(), 0);
        tvTitle.setText(spannable);
        final RadioGroup rgExtensions = (RadioGroup) v.findViewById(R.id.rg_extensions);
        final AppCompatRadioButton rbExtensionCbzZip = (AppCompatRadioButton) v.findViewById(R.id.rb_extension_cbz_zip);
        final AppCompatRadioButton rbExtensionCbrRar = (AppCompatRadioButton) v.findViewById(R.id.rb_extension_cbr_rar);
        final AppCompatRadioButton rbExtensionPdf = (AppCompatRadioButton) v.findViewById(R.id.rb_extension_pdf);
        ColorStateList colorStateList = new ColorStateList(
            new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
            },
            new int[]{
                colorUnselected,
                colorSelected
            }
        );
        rbExtensionCbzZip.setSupportButtonTintList(colorStateList);
        rbExtensionCbrRar.setSupportButtonTintList(colorStateList);
        rbExtensionPdf.setSupportButtonTintList(colorStateList);
        rbExtensionCbzZip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            rbExtensionCbzZip.setTextColor(isChecked ? colorSelected : colorUnselected);
          }
        });
        rbExtensionCbrRar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            rbExtensionCbrRar.setTextColor(isChecked ? colorSelected : colorUnselected);
          }
        });
        rbExtensionPdf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            rbExtensionPdf.setTextColor(isChecked ? colorSelected : colorUnselected);
          }
        });
        new AlertDialog.Builder(mContext)
            .setView(v)
            .setPositiveButton(R.string.collection_identify_extension_dialog_pos_btn, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                int selectedViewId = rgExtensions.getCheckedRadioButtonId();
                int cbzZipId = rbExtensionCbzZip.getId();
                int cbrRarId = rbExtensionCbrRar.getId();
                int pdfId = rbExtensionPdf.getId();
                // The choice is saved on the document and in the database; with no button checked
                // the extension stays as it was and the file is still opened by the check below.
                if (selectedViewId == cbzZipId) {
                  d.setExtension("cbz");
                  mDBHelper.updateDocument(d);
                } else if (selectedViewId == cbrRarId) {
                  d.setExtension("cbr");
                  mDBHelper.updateDocument(d);
                } else if (selectedViewId == pdfId) {
                  d.setExtension("pdf");
                  mDBHelper.updateDocument(d);
                }
                // Comic extensions go to the reader, everything else to FileHelper.openFile.
                if (ComicsUtils.isComic("abc." + d.getExtension())) {
                  openComicFile(d);
                } else  {
                  FileHelper.openFile(context, docId, uri, -1);
                }
              }
            })
            .setNegativeButton(R.string.collection_identify_extension_dialog_neg_btn, null)
            .show();
      }
    } catch (IOException e) {
      // The positive answer deletes the database row and the list entry at the position captured
      // when the card was tapped.
      new AlertDialog.Builder(mContext)
          .setTitle(R.string.file_not_found_dialog_title)
          .setMessage(R.string.file_not_found_dialog_message)
          .setPositiveButton(R.string.file_not_found_dialog_btn_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              removeNotFoundDocFromCollection(d, position);
            }
          })
          .setNegativeButton(R.string.file_not_found_dialog_btn_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
          })
          .show();
    }
  }

  /**
   * Content-scheme URIs first go through BringToCollectionTask, which opens the reader itself with
   * the returned document; other URIs open ReaderActivity directly with the document id under the
   * DocumentId extra.
   */
  public void openComicFile(Document d) {
    if (d.getUri().getScheme().equals("content")) {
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
   * Opens the bookmarks-and-notes screen after the same readability check as pdfView; the extra
   * key here is DocumentID, unlike DocumentId for the reader.
   */
  private void bookmarksAndNotes(final Document d, final int position) {
    long docId = d.getId();
    Uri uri = d.getUri();
    String filename = d.getName();

    String uriString = uri.toString();
    File myFile = new File(uriString);

    if (filename.trim().isEmpty()) {
      if (uriString.startsWith("content://")) {
        // URI Based scheme
        Cursor cursor = null;
        try {
          cursor = mContext.getContentResolver().query(uri, null, null, null, null);
          if (cursor != null && cursor.moveToFirst()) {
            filename = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
          }
        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }
      } else if (uriString.startsWith("file://")) {
        // File Based scheme
        filename = myFile.getName();
      }
    }

    try {
      // Only checks that the document can still be opened
      mContext.getContentResolver().openInputStream(uri).close();
      // Comics are detected from the stored file name and also get the URI as intent data; other
      // documents are passed by id alone.
      if (ComicsUtils.isComic(d.getFilename())) {
        Intent intent = new Intent(mContext, ComicsBookmarksAndNotesOfDocument.class);
        intent.setData(uri);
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
          .setPositiveButton(R.string.file_not_found_dialog_btn_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              Log.d(TAG, "FileNotFound. onClick: Remove");
              removeNotFoundDocFromCollection(d, position);
            }
          })
          .setNegativeButton(R.string.file_not_found_dialog_btn_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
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
   * Unlike addItem and removeItemAtPos, this and updateDocument leave mSelectedItems as it is.
   */
  public void insertDocument(int location, Document d) {
    mDataset.add(location, d);
    notifyItemInserted(location);
  }

  public void updateDocument(int location, Document d) {
    mDataset.set(location, d);
    notifyItemChanged(location);
  }

  public CollectionItem getPressedItem() {
    return mPressedItem;
  }

  public void setPressedItem(CollectionItem pressedItem) {
    this.mPressedItem = pressedItem;
    Log.d("PRESSED", pressedItem.getName());
  }

  /**
   * The position is looked up before the type-specific helper drops the item from mDataset, since
   * afterwards it could not be found; the helpers start their background work and return at once.
   */
  public void removePressedItem() {
    final int pos = mDataset.lastIndexOf(mPressedItem);
    CollectionItem item = getPressedItem();
    if (item instanceof Document) {
      removePressedDocument((Document) item);
    } else if (item instanceof Folder) {
      removePressedFolder((Folder) item);
    }
    notifyItemRemoved(pos);
  }

  /**
   * The item leaves the list right away while file and database deletion run in doRemoveDocument;
   * the toast shows the text it returns.
   */
  private void removePressedDocument(Document docToDelete) {
    new AsyncTask<Document, Object, String>() {
      @Override
      protected String doInBackground(Document... params) {
        Document docToDelete = params[0];
        return doRemoveDocument(docToDelete);
      }

      @Override
      protected void onPostExecute(String result) {
        Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
      }
    }.execute(docToDelete);
    mDataset.remove(mPressedItem);
  }

  /**
   * Deletes the database row, drops the row at position and posts FileRemoveEvent, all at once and
   * without touching the file.
   */
  private void removeNotFoundDocFromCollection(Document document, int position) {
    mDBHelper.deleteDocument(document.getId());
    mDataset.remove(position);
    notifyItemRemoved(position);
    EventBus.getDefault().post(new FileRemoveEvent(document));
  }

  /**
   * Finds rows by document id rather than object identity, for callers that hold another copy of
   * the document.
   */
  public void removeNotFoundDocFromCollection(Document document) {
    for (int i = 0; i < mDataset.size(); i++) {
      CollectionItem ci = mDataset.get(i);
      if (ci instanceof Document) {
        Document d = (Document) ci;
        if (d.getId() == document.getId()) {
          removeNotFoundDocFromCollection(d, i);
        }
      }
    }
  }

  /**
   * Only files whose path contains Consts.COLLECTION_PATH are deleted; other files are left in
   * place and count as removed, as does a file already gone. On success the database row is
   * deleted and FileRemoveEvent posted; otherwise the row stays and the error text is returned.
   */
  private String doRemoveDocument(Document docToRemove) {
    String message;
    boolean removed = true;
    if (docToRemove.getFile() != null && docToRemove.getFile().getPath().contains(Consts.COLLECTION_PATH)) {
      removed = docToRemove.getFile().delete() || !docToRemove.getFile().exists();
    }
    if (removed) {
      mDBHelper.deleteDocument(docToRemove.getId());
      message = mContext.getString(R.string.file_deleted);
      EventBus.getDefault().post(new FileRemoveEvent(docToRemove));
    } else {
      message = "Error during file removing";
    }
    return message;
  }

  /**
   * Removes each Document child through doRemoveDocument, then the folder row; the list entry and
   * FolderDeletedEvent go out at once, before the background work finishes.
   */
  private void removePressedFolder(Folder folder) {
    final Folder f = folder;
    new AsyncTask<Folder, Object, String>() {
      @Override
      protected String doInBackground(Folder... params) {
        boolean removed = true;
        String message;
        List<CollectionItem> docs = mDBHelper.getCollectionDocumentsByParentFolderId(f.getId());
        for (CollectionItem ci : docs) {
          if (ci instanceof Document) {
            doRemoveDocument((Document) ci);
          }
        }
        mDBHelper.deleteFolder(f);
        if (removed) {
          message = mContext.getString(R.string.folder_deleted);
        } else {
          message = "Error during file removing";
        }
        return message;
      }

      @Override
      protected void onPostExecute(String result) {
        Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
      }
    }.execute();
    mDataset.remove(mPressedItem);
    EventBus.getDefault().post(new FolderDeletedEvent(folder));
  }

  /**
   * Only Documents are handled; for a Folder nothing happens. The cleared document leaves this
   * list at once while DBHelper.clearDocument runs.
   */
  public void clearPressedItem() {
    final int pos = mDataset.lastIndexOf(mPressedItem);
    CollectionItem item = getPressedItem();
    if (item instanceof Document) {
      final Document docToClear = (Document) item;
      new AsyncTask<Document, Object, String>() {
        @Override
        protected String doInBackground(Document... params) {
          Document docToClear = params[0];
          mDBHelper.clearDocument(docToClear);
          return "";
        }

        @Override
        protected void onPostExecute(String result) {
        }
      }.execute(docToClear);

      mDataset.remove(mPressedItem);
      notifyItemRemoved(pos);
    }
  }

  /**
   * Needs showRenameDialog to have run, since it reads etRenameDoc; the name is stored in the
   * database by type and a change event posted before the card is rebound.
   */
  public void renamePressedItem() {
    String newName = etRenameDoc.getText().toString();
    int pos = mDataset.lastIndexOf(mPressedItem);
    CollectionItem item = getPressedItem();
    item.setName(newName);
    if (item instanceof Document) {
      mDBHelper.updateDocument((Document) item);
      EventBus.getDefault().post(new DocumentChangedEvent((Document) item));
    } else if (item instanceof Folder) {
      mDBHelper.updateFolder((Folder) item);
      EventBus.getDefault().post(new FolderChangedEvent((Folder) item));
    }
    notifyItemChanged(pos);
  }

  /**
   * Collects the selected items first, because each removal shifts positions and would make later
   * stored positions point at the wrong rows.
   */
  public void removeSelectedItems() {
    List<CollectionItem> itemsToRemove = new ArrayList<CollectionItem>();
    final CollectionItem[] vItemsToRemove = new CollectionItem[mSelectedItems.size()];
    int index = 0;
    for (final int it : mSelectedItems) {
      itemsToRemove.add(mDataset.get(it));
      vItemsToRemove[index++] = mDataset.get(it);
    }
    // Rows are found again by indexOf so each removal uses the current position; only Documents
    // leave the list, folders stay.
    for (CollectionItem ci : itemsToRemove) {
      if (ci instanceof Document) {
        int foundPos = mDataset.indexOf(ci);
        if (foundPos != -1) {
          mDataset.remove(foundPos);
          notifyItemRemoved(foundPos);
          // Listeners hear of each removal before the background deletion below has run.
          EventBus.getDefault().post(new FileRemoveEvent((Document) ci));
        }
      }
    }

    new AsyncTask<CollectionItem[], Object, String>() {
      @Override
      protected String doInBackground(CollectionItem[]... params) {
        // message stays null when no Document was selected, and onPostExecute then shows no toast.
        String message = null;
        List<CollectionItem> itemsToDelete = new ArrayList<>();
        for (int i = 0; i < params[0].length; i++) {
          itemsToDelete.add(params[0][i]);
        }
        boolean removed = true;
        for (CollectionItem ci : itemsToDelete) {
          if (ci instanceof Document) {
            Document docToDelete = (Document) ci;
            mDBHelper.deleteDocument(docToDelete.getId());
            message = mContext.getString(R.string.collection_item_removing_success_message);
            // The database row goes first; the file is deleted only inside the collection path.
            if (docToDelete.getFile() != null && docToDelete.getFile().getPath().contains(Consts.COLLECTION_PATH)) {
              removed = docToDelete.getFile().delete();
            }
            if (!removed) {
              message = "Error during files removing";
            }
          }
        }
        return message;
      }

      @Override
      protected void onPostExecute(String result) {
        if (result != null && !result.trim().isEmpty()) {
          Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
        }
      }
    }.execute(vItemsToRemove);

    mOnActionModeEventListener.onFinish();
  }

  /**
   * Acts only on a real change: the selection is cleared, every card is rebound so overlays and
   * click listeners match the new mode, then onStart or onFinish is called.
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

}

/*
 * Lists folders in a move-to dialog as single-choice radio rows and keeps the chosen adapter
 * position in mSelectedItem. Clicks update that position, and the dialog reads it back through
 * getSelectedItemPos or getSelectedItemId. A folder with id -1 is drawn with the root icon. When
 * the first entry has id -1, every other row also gets a left tab marking it as a subfolder.
 */
package ru.evsatix.kiosk.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.evsatix.kiosk.R;
import ru.evsatix.kiosk.apv.models.Folder;

public class DialogMoveToFoldersAdapter extends RecyclerView.Adapter<DialogMoveToFoldersAdapter.ViewHolder> {

    private List<Folder> mFolders;
    private Context mContext;
    /**
     * Adapter position of the chosen folder, or -1 when nothing is chosen.
     */
    private int mSelectedItem;

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llBgItemSelected;
        LinearLayout llItemContainer;
        View vLeftTab;
        ImageView ivRootFolder;
        ImageView ivSubFolder;
        TextView tvFolderName;
        TextView tvFolderChildItemsCounter;
        AppCompatRadioButton rbSelectedFolder;

        public ViewHolder(View v) {
            super(v);
            llBgItemSelected = v.findViewById(R.id.ll_bg_item_selected);
            llItemContainer = v.findViewById(R.id.ll_item_container);
            vLeftTab = v.findViewById(R.id.v_left_tab);
            ivRootFolder = v.findViewById(R.id.iv_root_folder);
            ivSubFolder = v.findViewById(R.id.iv_sub_folder);
            tvFolderName = v.findViewById(R.id.tv_folder_name);
            tvFolderChildItemsCounter = v.findViewById(R.id.tv_folder_child_items_counter);
            rbSelectedFolder = v.findViewById(R.id.rb_selected_folder);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the newly chosen row and the previously chosen row are rebound, so only
                    // one radio button stays checked.
                    int oldSelectedItem = mSelectedItem;
                    mSelectedItem = getAdapterPosition();
                    notifyItemChanged(mSelectedItem);
                    notifyItemChanged(oldSelectedItem);
                }
            };

            llItemContainer.setOnClickListener(onClickListener);
            rbSelectedFolder.setOnClickListener(onClickListener);
        }
    }

    public DialogMoveToFoldersAdapter(final Context context, List<Folder> folders) {
        this(context, folders, -1);
    }

    public DialogMoveToFoldersAdapter(final Context context, List<Folder> folders, int selectedItem) {
        mSelectedItem = selectedItem;
        mContext = context;
        mFolders = folders;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.move_to_dialog_folders_list_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        Folder folder = mFolders.get(position);
        String folderName = folder.getName();
        int childItemsCount = folder.getChildItems().size();

        vh.rbSelectedFolder.setChecked(position == mSelectedItem);
        vh.llBgItemSelected.setVisibility(position == mSelectedItem ? View.VISIBLE : View.INVISIBLE);
        // Example: for [root(-1), A, B], rows A and B show the tab and root does not; if position
        // 0 is not the root, no row shows it.
        vh.vLeftTab.setVisibility((mFolders.get(0).getId() == -1 && folder.getId() != -1)
                ? View.VISIBLE : View.GONE);
        vh.ivRootFolder.setVisibility(folder.getId() == -1 ? View.VISIBLE : View.GONE);
        vh.ivSubFolder.setVisibility(folder.getId() != -1 ? View.VISIBLE : View.GONE);
        vh.tvFolderName.setText(folderName);
        vh.tvFolderChildItemsCounter.setText(String.valueOf(childItemsCount));
    }

    @Override
    public int getItemCount() {
        return mFolders.size();
    }

    public void addItem(int position, Folder folder) {
        mFolders.add(position, folder);
        // Keeps the selection on the same folder: with selection 2, inserting at 1 moves it to 3,
        // while inserting at 3 leaves it at 2. A selection of -1 never changes here, because
        // insert positions are not negative.
        if (mSelectedItem >= position) {
            ++mSelectedItem;
        }
        notifyItemInserted(position);
    }

    public int getSelectedItemPos() {
        return mSelectedItem;
    }

    public long getSelectedItemId() {
        // Needs a selection; with mSelectedItem at -1, get(-1) throws IndexOutOfBoundsException.
        return mFolders.get(mSelectedItem).getId();
    }
}

package ru.evsatix.kiosk.adapters;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.evsatix.kiosk.R;

/**
 * Список подписок пользователя.
 * */

public class AdapterUserSubs extends RecyclerView.Adapter<AdapterUserSubs.ViewHolder> {

    private static final String TAG = "AdapterUserSubs";
    /**
     * Список отображаемых строк
     * */

    private List<String> mDataset;
    private Typeface mFont;

    /**
     * The font may be null. Rows are plain strings with no click handling.
     */
    public AdapterUserSubs(Typeface pFontR) {
        this.mFont = pFontR;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AdapterUserSubs.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user_sub, parent, false);

        ViewHolder vh = new ViewHolder(v);
        setFont(vh.title);
        return vh;
    }

    private void setFont(TextView headLine) {
        if (mFont != null && "zed".equals("beeline")) {
            headLine.setTypeface(mFont, Typeface.BOLD);
            headLine.setTypeface(mFont);
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.title.setText(mDataset.get(position));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // mDataset stays null until checkDatas first runs, which shows zero rows.
        return mDataset != null ? mDataset.size() : 0;
    }

    // Provide a reference to the views for each data item
    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public ViewHolder(View v) {
            super(v);
            title = (TextView)v.findViewById(R.id.title);
        }
    }

    /**
     *  Проверить на добавление недостающих элементов
     * @param profilesIndex новый массив для сравнения с текущим
     * */

    private void checkForAdd(@NonNull List<String> profilesIndex, @NonNull List<String> currentIndex) {
        // Strings are matched with equals, so equal strings count as one row. A repeated string in
        // profilesIndex is added only once. Missing strings are appended at the end, not at their
        // position in profilesIndex.
        if (!profilesIndex.isEmpty()){
            for (String profile : profilesIndex) {
                if (!currentIndex.contains(profile)) {
                    addItem(currentIndex, profile);
                }
            }
        }
    }

    /**
     *  Проверить на удаление несуществующих элементов
     * @param profilesIndex новый массив для сравнения с текущим
     * */

    private void checkForDelete(@NonNull List<String> profilesIndex, @NonNull List<String> currentIndex) {
        if (!currentIndex.isEmpty()){
            // Removal is done in a second pass. Removing while looping by index would skip the
            // element after each removed one.
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < currentIndex.size(); i++) {
                if (!profilesIndex.contains(currentIndex.get(i)))
                    ids.add(currentIndex.get(i));
            }
            for (String idsDelete : ids) {
                // indexOf is taken at removal time because each earlier removal shifts later
                // indexes.
                removeItem(currentIndex, currentIndex.indexOf(idsDelete));
            }
        }
    }

    /**
     *  Добавить элемент в конец списка с обновлением адаптера
     *  */
    private void addItem(List<String> dataset, String data) {
        dataset.add(data);
        // The notification is sent after the add so the index is that of the new last row.
        notifyItemInserted(dataset.size()-1);
    }

    /**
     *  Удалить элемент по позиции с обновлением адаптера
     *  */
    private void removeItem(List<String> dataset, int position) {
        // Empty lists and positions past the end are skipped silently.
        if (dataset == null || dataset.isEmpty() || position >= dataset.size())
            return;
        dataset.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Delete first, then add, so every notified position matches the list at that moment. A null
     * list throws.
     */
    public void checkDatas(List<String> profilesIndex) {
        checkForDelete(profilesIndex, getDataset());
        checkForAdd(profilesIndex, getDataset());
    }

    //Lazy init
    private List<String> getDataset() {
        if (mDataset == null){
            mDataset = new ArrayList<>();
        }
        return mDataset;
    }
}

package ru.evsatix.kiosk.adapters;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.evsatix.kiosk.R;
import ru.evsatix.kiosk.models.SubscriptionItem;

/**
 * Список доступных подписок.
 * */

public class AdapterAvailableSubs extends RecyclerView.Adapter<AdapterAvailableSubs.ViewHolder> {
    private static final String TAG = "AdapterAvailableSubs";

    private View.OnClickListener listener;
    private Typeface mFont;

    /**
     * Список отображаемых подписок
     * */

    private List<SubscriptionItem> mDataset;

    /**
     * The listener is shared by every row. Rows are told apart by the subscription code stored as
     * the container's tag. The font may be null.
     */
    public AdapterAvailableSubs(Typeface pFontR, View.OnClickListener listener) {
        this.listener = listener;
        this.mFont = pFontR;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AdapterAvailableSubs.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user_available_subs, parent, false);

        ViewHolder holder = new ViewHolder(v);
        setFont(holder.title);
        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.setDatas(mDataset.get(position));
        // Reattached on every bind. Clicks land on the row container, whose tag holds this item's
        // code.
        holder.setOnClickListener(listener);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // mDataset is created only on the first checkDatas call, so until then the list shows no
        // rows.
        return mDataset != null ? mDataset.size() : 0;
    }

    /**
     * Holds the row views and the item last bound to them. Holders are recycled, so every bind
     * must reset all the state it touches.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView price;
        private CardView llDoSub;
        private LinearLayout llDoSubEdge;
        private RelativeLayout rlContainerSubs;

        private SubscriptionItem item;

        public ViewHolder(View v) {
            super(v);
            title = (TextView)v.findViewById(R.id.title);
            price = (TextView)v.findViewById(R.id.tv_price);
            rlContainerSubs = (RelativeLayout) v.findViewById(R.id.rl_container_subs);
            llDoSub = (CardView) v.findViewById(R.id.ll_do_subscribes);
            llDoSubEdge = (LinearLayout) v.findViewById(R.id.ll_do_subscribes_edge);
        }

        public void setOnClickListener(View.OnClickListener l){
            rlContainerSubs.setOnClickListener(l);
        }

        public void setDatas(SubscriptionItem pItem) {
            this.item = pItem;
            title.setText(this.item.getTitle());
            price.setText(this.item.getPrice());
            // A single listener serves all rows, so it reads the item's code from the clicked
            // view's tag.
            rlContainerSubs.setTag(this.item.getCode());
            // Both branches set both views. A recycled holder would otherwise keep the visibility
            // left by its previous item.
            if (this.item.isMain()){
                llDoSub.setVisibility(View.VISIBLE);
                llDoSubEdge.setVisibility(View.GONE);
            } else {
                llDoSub.setVisibility(View.GONE);
                llDoSubEdge.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setFont(TextView headLine) {
        if (mFont != null && "zed".equals("beeline")) {
            headLine.setTypeface(mFont, Typeface.BOLD);
            headLine.setTypeface(mFont);
        }
    }

    /**
     * Проверить на добавление недостающих элементов
     * @param pNewDatas новый массив для сравнения с текущим
     * @param pCurrentDatas текущий массив для сравнения с новым
     * */

    private void checkForAdd(@NonNull List<SubscriptionItem> pNewDatas, @NonNull List<SubscriptionItem> pCurrentDatas) {
        // New items are appended at the end, so survivors keep their old positions and the final
        // order can differ from pNewDatas. A duplicate in pNewDatas is added once, because the
        // second copy is found by contains.
        if (!pNewDatas.isEmpty()){
            for (SubscriptionItem newItem : pNewDatas) {
                // Matching relies on SubscriptionItem.equals.
                if (!pCurrentDatas.contains(newItem)) {
                    addItem(pCurrentDatas, newItem);
                }
            }
        }
    }

    /**
     * Проверить на удаление несуществующих элементов
     * @param pNewDatas новый массив для сравнения с текущим
     * @param pCurrentDatas текущий массив для сравнения с новым
     * */

    private void checkForDelete(@NonNull List<SubscriptionItem> pNewDatas, @NonNull List<SubscriptionItem> pCurrentDatas) {
        if (!pCurrentDatas.isEmpty()){
            // Items are collected first and removed afterwards. Removing inside the index loop
            // would skip the element that shifts into the removed slot.
            List<SubscriptionItem> itemsToDelete = new ArrayList<>();
            for (int i = 0; i < pCurrentDatas.size(); i++) {
                if (!pNewDatas.contains(pCurrentDatas.get(i)))
                    itemsToDelete.add(pCurrentDatas.get(i));
            }
            for (SubscriptionItem itemToDelete : itemsToDelete) {
                // The index is looked up again for each item because earlier removals shift later
                // positions. notifyItemRemoved must get the position at the moment of removal.
                removeItem(pCurrentDatas, pCurrentDatas.indexOf(itemToDelete));
            }
        }
    }

    /**
     *  Добавить элемент в конец списка с обновлением адаптера
     *  */
    private void addItem(List<SubscriptionItem> dataset, SubscriptionItem item) {
        dataset.add(item);
        // The notification follows the add, so the adapter's count already includes the new row.
        notifyItemInserted(dataset.size()-1);
    }

    /**
     *  Удалить элемент по позиции с обновлением адаптера
     *  */
    private void removeItem(List<SubscriptionItem> dataset, int position) {
        // An empty list or a position at or past the end is ignored without notifying.
        if (dataset == null || dataset.isEmpty() || position >= dataset.size())
            return;
        dataset.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Deletions run before additions. Positions reported to the RecyclerView then stay valid, and
     * new items land after the survivors. A null list throws.
     */
    public void checkDatas(List<SubscriptionItem> profilesIndex) {
        checkForDelete(profilesIndex, getDataset());
        checkForAdd(profilesIndex, getDataset());
    }

    //Lazy init
    private List<SubscriptionItem> getDataset() {
        // A single list instance is kept so the positions passed to the notify calls always refer
        // to it.
        if (mDataset == null){
            mDataset = new ArrayList<>();
        }
        return mDataset;
    }


}

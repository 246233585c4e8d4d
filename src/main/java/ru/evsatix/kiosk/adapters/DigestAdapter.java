/*
 * A RecyclerView adapter that shows catalog items as cards, each with a title, an issue line and a
 * cover image fetched over HTTP. Covers are loaded through one Picasso instance that every adapter
 * instance shares; it uses an OkHttp client with a disk cache in the app cache directory and an
 * in-memory LRU cache. Tapping a cover opens ArticleContentActivity with the item's id, title,
 * issue line and description as extras. addItems appends to the same list the caller passed in and
 * reports only the inserted range.
 */
package ru.evsatix.kiosk.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

import ru.evsatix.kiosk.ArticleContentActivity;
import ru.evsatix.kiosk.R;
import ru.evsatix.kiosk.events.CatalogItemCoverLoadedEvent;
import ru.evsatix.kiosk.models.CatalogItem;
import ru.evsatix.kiosk.utils.DataManager;
import ru.evsatix.kiosk.utils.OkHttp3Downloader;

public class DigestAdapter extends RecyclerView.Adapter<DigestAdapter.ViewHolder> {

    private ArrayList<CatalogItem> mDataset;
    private Context mContext;
    private DataManager mDataManager;
    private HashMap<String, File> mCovers;
    private OkHttpClient mOkHttpClient;
    /**
     * Static, so only the first constructor call builds it and later adapters reuse it, along with
     * its memory and disk caches.
     */
    private static Picasso picasso;
    private OkHttpClient picassoClient;
    private OkHttpDownloader okHttpDownloader;

    public DigestAdapter(Context context, ArrayList<CatalogItem> dataset) {
        mDataset = dataset;
        mContext = context;
        mDataManager = DataManager.getInstance();
        mCovers = new HashMap<String, File>();

        mOkHttpClient = new OkHttpClient();

        if (picasso == null) {
            picassoClient = new OkHttpClient();
            // Caps the HTTP disk cache at Integer.MAX_VALUE bytes (about 2 GiB) in the app cache
            // directory.
            picassoClient.setCache(new Cache(mContext.getCacheDir(), Integer.MAX_VALUE));

            picasso = new Picasso.Builder(mContext).memoryCache(new LruCache(mContext))
                    .downloader(new OkHttp3Downloader(picassoClient))
                    .listener(new Picasso.Listener() {
                        @Override
                        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                            e.printStackTrace();
                        }
                    }).build();
        }

    }

    @Override
    public DigestAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_catalog_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(DigestAdapter.ViewHolder holder, int position) {
        Log.d("LOADCOVER", "Position: " + position);

        final CatalogItem ci = mDataset.get(position);
        holder.mTvTitle.setText(ci.getTitle());
        // The issue line is the magazine title, " #", the issue number and the display date. For
        // example, magazine "X", issue 5 and date "May" give "X #5 May"; the click intent below
        // rebuilds the same string.
        holder.mTvIssue.setText(ci.getMagazine_title() + " #" + ci.getIssue_number() + " " + ci.getDateForShow());
        holder.mImg.setTag(ci.getId());
        holder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built when the card is tapped, so it reads the item captured at
                // bind time, not whatever the holder shows later.
                Intent intent = new Intent(mContext, ArticleContentActivity.class);
                intent.putExtra("id", ci.getId());
                intent.putExtra("title", ci.getTitle());
                intent.putExtra("issue", ci.getMagazine_title() + " #" + ci.getIssue_number() + " " + ci.getDateForShow());
                intent.putExtra("descr", ci.getDescription());
                mContext.startActivity(intent);
            }
        });

        // The item id goes into the query through encodedQuery, so it is inserted as is, without
        // percent-encoding. For example, id 42 gives a query of "article_id=42".
        HttpUrl httpUrl = HttpUrl.parse("https://api.magazines.example/kiosk/v1/image")
                .newBuilder()
                .encodedQuery("article_id=" + ci.getId())
                .build();

        // fit() makes Picasso wait until the view has a measured size and then resize to it.
        // centerCrop fills the card, trimming the excess. into() on a recycled view replaces its
        // earlier request.
        picasso
                .load(httpUrl.toString())
                .fit()
                .centerCrop()
                .into(holder.mImg);

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * The old size is read before addAll so that the notified range starts at the first new
     * element. For example, 10 existing items plus 5 new ones give notifyItemRangeInserted(10, 5).
     */
    public void addItems(ArrayList<CatalogItem> items) {
        int prevSize = mDataset.size();
        mDataset.addAll(items);
        notifyItemRangeInserted(prevSize, items.size());
    }

    @Subscribe
    public void onCatalogItemCoverLoadedEvent(CatalogItemCoverLoadedEvent event) {
    }


    /**
     * Looks the three card views up once, when the holder is created, so binding only sets their
     * content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImg;
        public TextView mTvTitle;
        public TextView mTvIssue;

        public ViewHolder(View v) {
            super(v);
            mImg = (ImageView) v.findViewById(R.id.catalog_item_img);
            mTvTitle = (TextView) v.findViewById(R.id.catalog_item_title);
            mTvIssue = (TextView) v.findViewById(R.id.catalog_item_issue);
        }
    }
}

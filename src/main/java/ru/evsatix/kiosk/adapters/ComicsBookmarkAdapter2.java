/*
 * Shows bookmarks as cards in a RecyclerView, each with a 1-based page label, a thumbnail of the
 * bookmarked page, and delete and share buttons. Thumbnails are decoded off the main thread.
 * drawPageImageView puts an AsyncDrawable into the ImageView; it holds a white placeholder and a
 * weak link to a BitmapWorkerTask. The task sets the scaled page only if that drawable still
 * points at it, and cancelPotentialWork reads the same link to cancel stale work. Preview and page
 * sizes are fixed once in the constructor and shared by every thumbnail and by sharing, which
 * renders the page 1920 pixels high into a cached PNG and sends it with ACTION_SEND.
 */
package ru.evsatix.kiosk.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ru.evsatix.kiosk.R;
import ru.evsatix.kiosk.apv.AsyncTask;
import ru.evsatix.kiosk.apv.Bookmark;
import ru.evsatix.kiosk.comics.ReaderActivity;
import ru.evsatix.kiosk.parsers.Parser;
import ru.evsatix.kiosk.utils.DBHelper;

public class ComicsBookmarkAdapter2 extends RecyclerView.Adapter<ComicsBookmarkAdapter2.ViewHolder> {
    /**
     * Key under which each delete button stores the adapter position it was bound to, read back
     * when the button is clicked.
     */
    private static final int TAG_KEY_POS = 171264129;
    private Context mContext;
    private DBHelper mDbHelper;
    private Parser mParser;
    private ArrayList<Bookmark> mDataset;

    private Bitmap mLoadingBitmap;
    /**
     * Thumbnail size in pixels, set once from the first page size; mPageSize keeps that page size
     * for sharing.
     */
    private Point mPreviewSize;
    private PointF mPageSize;

    @Override
    public long getItemId(int position) {
        // The page number serves as the stable id, so with setHasStableIds the list should hold at
        // most one bookmark per page.
        return mDataset.get(position).getPage();
    }

    /**
     * Decodes one bookmark's page into a preview-sized bitmap; its position field lets
     * cancelPotentialWork tell whether a view is already loading the item it is being bound to.
     */
    class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        private final WeakReference<ViewHolder> viewHolderReference;
        private int position;
        private final Bookmark bookmark;

        public BitmapWorkerTask(ViewHolder holder, int position) {
            // Use a WeakReference to ensure the ViewHolder can be garbage collected
            viewHolderReference = new WeakReference<>(holder);
            this.position = position;
            // The bookmark is captured now, so the decoded page does not change if the list is
            // edited while the task runs.
            bookmark = mDataset.get(position);
        }

        // Decode and scale the bookmarked page in background.
        @Override
        protected Bitmap doInBackground(Integer... params) {
            Bitmap lq = null;
            try {
                lq = BitmapFactory.decodeStream(mParser.getPage(
                        bookmark.getPage()));
                if (lq != null) {
                    // Scales straight to the preview size, then copies to a mutable RGB_565
                    // bitmap, which uses two bytes per pixel, and recycles the scaled one.
                    lq = Bitmap.createScaledBitmap(lq, mPreviewSize.x, mPreviewSize.y, false);
                    Bitmap btmp = lq.copy(Bitmap.Config.RGB_565, true);
                    if (btmp == null) {
                        throw new RuntimeException("bitmap copy failed");
                    }
                    lq.recycle();
                    lq = btmp;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Null when the page stream cannot be decoded or reading it throws IOException; the
            // view then keeps its placeholder and spinner.
            return lq;
        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }
            if (viewHolderReference != null && bitmap != null) {
                final ViewHolder holder = viewHolderReference.get();
                if (holder != null) {
                    // If the holder was rebound meanwhile, its thumbnail now holds a newer
                    // AsyncDrawable or a finished bitmap, so this result is dropped instead of
                    // showing the wrong page.
                    final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(holder.thumbnail);
                    if (this == bitmapWorkerTask && holder != null) {
                        holder.thumbnail.setImageBitmap(bitmap);
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView pageNumber;
        public TextView delete;
        public TextView share;
        public ImageView thumbnail;
        public ProgressBar progressBar;

        public ViewHolder(View v) {
            super(v);
            pageNumber = v.findViewById(R.id.page_number);
            delete = v.findViewById(R.id.btn_delete_bookmark);
            share = v.findViewById(R.id.btn_share_bookmark);
            thumbnail = v.findViewById(R.id.preview_grid_image);
            progressBar = v.findViewById(R.id.preview_grid_image_progressbar);
        }
    }

    public ComicsBookmarkAdapter2(Context context,
                                  Parser parser,
                                  PointF currentPageSize,
                                  ArrayList<Bookmark> myDataset) {
        this.mContext = context;
        this.mParser = parser;
        this.mDataset = myDataset;
        setPreviewSize(currentPageSize);
        // Must follow setPreviewSize, which fills mPreviewSize; this white bitmap is the
        // placeholder every AsyncDrawable shows until its page loads.
        mLoadingBitmap =  Bitmap.createBitmap(mPreviewSize.x, mPreviewSize.y, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(mLoadingBitmap);
        canvas.drawColor(Color.WHITE);
        // FIXME need to be closed
        mDbHelper = DBHelper.getInstance(context);
        // Relies on getItemId returning the page number.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.card_bookmark, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Bookmark bookmarkEntry = mDataset.get(position);
        // Pages are stored 0-based, so page 0 is shown as 1.
        holder.pageNumber.setText(
                String.valueOf(bookmarkEntry.getPage()+1) + " " + mContext.getString(R.string.page_p));

        // Tapping the thumbnail hands the page to hideDetails, which requires the adapter's
        // context to be a ReaderActivity.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReaderActivity)mContext).hideDetails(bookmarkEntry.getPage());
            }
        });

        holder.delete.setTag(TAG_KEY_POS, position);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is deleted from the database by id and from the list by the tagged
                // position, so both must refer to the same entry.
                mDbHelper.deleteBookmark(bookmarkEntry.getId());
                final int pos = (int)v.getTag(TAG_KEY_POS);
                mDataset.remove(pos);
                notifyItemRemoved(pos);
                // rebind so the position tags of the remaining items are updated
                notifyDataSetChanged();
            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareBookmark(bookmarkEntry.getPage());
            }
        });

        drawPageImageView(holder, position);
    }

    private void shareBookmark(int page){
        // TODO need to add fullhd, 4k settings
        final int maxSizeFullHD = 1920;
        try {
            // Keeps the page's aspect ratio at 1920 pixels high: an 800x1200 page gives scale 1.5,
            // so the shared image is 1280x1920.
            final float scale = mPageSize.y/mPageSize.x;
            int w = (int)(maxSizeFullHD/scale);
            int h = maxSizeFullHD;
            Bitmap bmp = BitmapFactory.decodeStream(mParser.getPage(page));
            if (bmp == null) {
                throw new IOException("Not an image: page " + page);
            }
            bmp = Bitmap.createScaledBitmap(bmp, w, h, false);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The quality argument has no effect for PNG, which is lossless.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);

            File outputDir = mContext.getExternalCacheDir();
            final long currUnixTime = System.currentTimeMillis() / 1000L;
            // The prefix is the current Unix time in seconds; createTempFile adds a unique part,
            // so two shares in the same second get different files.
            File outputFile = File.createTempFile(String.valueOf(currUnixTime), ".png", outputDir );
            FileOutputStream fo  = new FileOutputStream(outputFile);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                // Closing in finally releases the file even when the write fails.
                fo.close();
            }

            Uri bmpUri = Uri.fromFile(outputFile);
            Intent sendIntent = new Intent();
            // NEW_TASK lets startActivity work when mContext is not an Activity.
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            final String extraText = mContext.getString(R.string.share_bookmark_text,
                    "https://kiosk.example/app");
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, extraText);
            sendIntent.setType("image/*");
            mContext.startActivity(sendIntent);
        }
        catch (IOException e) {
            // Any failure to read, decode or write the page is only logged, and nothing is shared.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    private void drawPageImageView(ViewHolder holder, int position){
        // A new task starts only when the view is not already loading this position. The
        // placeholder drawable linking view and task is set before execute, so a later rebind can
        // find and cancel the task.
        if (cancelPotentialWork(holder, position)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(holder, position);
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(mContext.getResources(), mLoadingBitmap, task);
            holder.thumbnail.setImageDrawable(asyncDrawable);
            task.execute();
        }
    }

    /**
     * Returns true when new work should start. A task for a different position is cancelled; a
     * task for the same position is left running and false is returned.
     */
    public static boolean cancelPotentialWork(ViewHolder holder, int position) {
        boolean result = true;

        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(holder.thumbnail);
        if (bitmapWorkerTask != null) {
            final int bitmapPosition = bitmapWorkerTask.position;
            if (bitmapPosition != position)
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            else
                // The same work is already in progress
                result = false;
        }
        return result;
    }

    private void setPreviewSize(PointF p) {
        if (mPreviewSize == null) {
            mPreviewSize = new Point();
            mPageSize = p;
            final int hpreview = mContext.getResources().
                    getDimensionPixelSize(R.dimen.preview_height);
            // Height comes from the preview_height dimension and width follows the page ratio: a
            // 300 px preview of an 800x1200 page gives scale 1.5 and width 200.
            float scale = p.y/p.x;
            mPreviewSize.x = (int)(hpreview/scale);
            mPreviewSize.y = hpreview;
        }
    }

    /**
     * Returns null when the view shows a finished bitmap rather than an AsyncDrawable, or when the
     * task has already been garbage collected.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Placeholder drawable whose weak reference ties an ImageView to its pending task without
     * keeping the task alive.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference =
                    new WeakReference<>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }
}

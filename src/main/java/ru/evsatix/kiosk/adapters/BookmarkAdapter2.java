/*
 * Lists a PDF's bookmarks as cards, each with a 1-based page label, a page thumbnail, a delete
 * button and a share button. Thumbnails are rendered off the UI thread by BitmapWorkerTask through
 * the shared MuPDFCore. Each thumbnail first shows an AsyncDrawable: a white placeholder that
 * weakly references the task rendering for it. When a recycled holder is rebound, the stale task
 * is cancelled, and a finished task paints only if it is still the holder's current one. Deleting
 * removes the database row and the list entry. Sharing renders a larger image to a temporary PNG
 * and offers it through ACTION_SEND.
 */
package ru.evsatix.kiosk.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import ru.evsatix.kiosk.apv.MuPDFActivity;
import ru.evsatix.kiosk.apv.MuPDFCore;
import ru.evsatix.kiosk.utils.DBHelper;

public class BookmarkAdapter2 extends RecyclerView.Adapter<BookmarkAdapter2.ViewHolder> {
    /**
     * Thumbnail clicks cast this to MuPDFActivity, so the adapter works only inside that activity.
     */
    private Context mContext;
    /**
     * The caller's list object itself; deletions remove entries from it directly.
     */
    private ArrayList<Bookmark> mDataset;
    /**
     * A white RGB_565 placeholder at preview size, shared by every AsyncDrawable until its real
     * thumbnail arrives.
     */
    private Bitmap mLoadingBitmap;
    private MuPDFCore mCore;
    /**
     * Computed once, from the first page size given to setPreviewSize.
     */
    private Point mPreviewSize;
    /**
     * Key under which each delete button keeps the adapter position it was last bound to.
     */
    private static final int TAG_KEY_POS = 171264129;
    /**
     * Reference page size, used for the aspect ratio of both previews and shared images.
     */
    private PointF mPageSize;
    private DBHelper mDbHelper;

    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView pageNumber;
        public ImageView thumbnail;
        public ProgressBar progressBar;
        public TextView delete;
        public TextView share;

        public ViewHolder(View v) {
            super(v);
            pageNumber = (TextView)v.findViewById(R.id.page_number);
            delete = (TextView) v.findViewById(R.id.btn_delete_bookmark);
            share = (TextView) v.findViewById(R.id.btn_share_bookmark);
            thumbnail = (ImageView)v.findViewById(R.id.preview_grid_image);
            progressBar = (ProgressBar)v.findViewById(R.id.preview_grid_image_progressbar);
        }
    }

    public BookmarkAdapter2(Context context, MuPDFCore core, PointF p, ArrayList<Bookmark> myDataset) {
        mContext = context;
        mCore = core;
        mDataset = myDataset;

        // Set before this adapter draws anything. The core is the caller's own object, so the
        // setting also applies there.
        mCore.setDisplayPages(1);
        // Must run before the placeholder is created, because the placeholder's size comes from
        // mPreviewSize.
        setPreviewSize(p);
        mLoadingBitmap = Bitmap.createBitmap(mPreviewSize.x, mPreviewSize.y, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(mLoadingBitmap);
        c.drawColor(Color.WHITE);
        mDbHelper = DBHelper.getInstance(context);

        // Item ids are page numbers; see getItemId.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // The id is the bookmark's zero-based page index, not its database id.
        return mDataset.get(position).getPage();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public BookmarkAdapter2.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_bookmark, parent, false);
        return new BookmarkAdapter2.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BookmarkAdapter2.ViewHolder holder, final int position) {
        final Bookmark bookmarkEntry = mDataset.get(position);

        // Pages are stored zero-based and shown one-based: page 0 is labelled "1" followed by the
        // page word.
        holder.pageNumber.setText(String.valueOf(bookmarkEntry.getPage() + 1) + " " +mContext.getString(R.string.page_p));
        // Tapping a thumbnail passes the zero-based page to the hosting MuPDFActivity.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MuPDFActivity) mContext).hideDetails(bookmarkEntry.getPage(), true);
            }
        });
        // The position is stored at bind time, and the click handler reads it back.
        holder.delete.setTag(TAG_KEY_POS, position);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database row is deleted first, by bookmark id, and then the in-memory entry
                // is removed.
                mDbHelper.deleteBookmark(bookmarkEntry.getId());

                int pos = (int) v.getTag(TAG_KEY_POS);
                mDataset.remove(pos);

                notifyItemRemoved(pos);
                // notifyItemRemoved alone would not rebind the cards below the removed one, so
                // their delete buttons would keep positions that are now off by one. The full
                // refresh rebinds every card and renews those stored positions.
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

    /**
     * Renders the whole page at a height of 1920 px, with the width derived from the page aspect.
     * For a 600x800 page, scale = 1.333 and w = (int)(1920/1.333) = 1440, giving a 1440x1920
     * bitmap. The bitmap is written as a PNG into a temp file and offered to other apps. On an
     * IOException the trace is printed and nothing is sent.
     */
    private void shareBookmark(int page) {
        try {
            // FULL HD by height
            int maxSizeFullHD = 1920;
            float scale = mPageSize.y/mPageSize.x;
            int w = (int)(maxSizeFullHD/scale);
            int h = maxSizeFullHD;
            Bitmap bmp = mCore.drawPage(page, w, h, 0, 0, w, h);


            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);

            // getExternalCacheDir can return null. File.createTempFile then falls back to the
            // default temporary directory.
            File outputDir = mContext.getExternalCacheDir();
            long currUnixTime = System.currentTimeMillis()/1000L;
            // The temp file name starts with the current Unix time in seconds. createTempFile
            // appends its own unique part, so two shares in the same second do not collide.
            File outputFile = File.createTempFile(String.valueOf(currUnixTime), ".png", outputDir);
//write the bytes in file
            FileOutputStream fo = new FileOutputStream(outputFile);
            // The stream is closed in finally, so it is released even when the write throws.
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }


            // The image is shared as a file URI, together with a share text formatted from a
            // string resource.
            Uri bmpUri = Uri.fromFile(outputFile);
            Intent sendIntent = new Intent();
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            String extraText = mContext.getString(R.string.share_bookmark_text, "https://kiosk.example/app");
            sendIntent.putExtra(Intent.EXTRA_TEXT, extraText);
            sendIntent.setType("image/*");

            mContext.startActivity(sendIntent);

        } catch (IOException io) {
            io.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Starts a render only when cancelPotentialWork allows it. The AsyncDrawable is set on the
     * thumbnail before the task runs, so a later rebind of this holder can find the task and
     * cancel it.
     */
    private void drawPageImageView(BookmarkAdapter2.ViewHolder vh, int position) {
        if (BookmarkAdapter2.cancelPotentialWork(vh, position)) {
            BookmarkAdapter2.BitmapWorkerTask task = new BookmarkAdapter2.BitmapWorkerTask(vh, position);
            BookmarkAdapter2.AsyncDrawable asyncDrawable = new BookmarkAdapter2.AsyncDrawable(mContext.getResources(), mLoadingBitmap, task);
            vh.thumbnail.setImageDrawable(asyncDrawable);
            task.execute();
        }
    }

    /**
     * Returns false when the holder's current task already renders this position, which avoids a
     * duplicate render. If it renders another position, the task is cancelled and true is
     * returned. It also returns true when no task is attached. For example, a holder rebound from
     * position 3 to 7 has its position-3 task cancelled and gets a new one. Once a thumbnail is
     * finished, its AsyncDrawable has been replaced, so a rebind renders again.
     */
    public static boolean cancelPotentialWork(BookmarkAdapter2.ViewHolder vh, int position) {
        BookmarkAdapter2.BitmapWorkerTask bitmapWorkerTask = BookmarkAdapter2.getBitmapWorkerTask(vh.thumbnail);
        if (bitmapWorkerTask != null) {
            int bitmapPosition = bitmapWorkerTask.position;
            if (bitmapPosition != position) {
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Only the first call has any effect. The preview height comes from a dimension resource, and
     * the width follows the page aspect. For a 600x800 page with a preview height of 200 px, scale
     * = 1.333 and the width is (int)(200/1.333) = 150.
     */
    private void setPreviewSize(PointF p) {
        if (mPreviewSize == null) {
            mPreviewSize = new Point();
            mPageSize = p;
            int h = mContext.getResources().getDimensionPixelSize(R.dimen.preview_height);
            float scale = p.y/p.x;
            mPreviewSize.x = (int)(h/scale);
            mPreviewSize.y = h;
        }
    }

    /**
     * Returns null when the view is null, when it holds a finished bitmap rather than an
     * AsyncDrawable, or when the task has already been garbage-collected.
     */
    private static BookmarkAdapter2.BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();

            if (drawable instanceof BookmarkAdapter2.AsyncDrawable) {
                BookmarkAdapter2.AsyncDrawable asyncDrawable = (BookmarkAdapter2.AsyncDrawable)drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }

        return null;
    }

    /**
     * Holds the task only weakly, so the placeholder drawable does not keep a finished or
     * cancelled task alive.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BookmarkAdapter2.BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BookmarkAdapter2.BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
        }

        public BookmarkAdapter2.BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * An inner class, so it can read the adapter's core, preview size and list.
     */
    class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        private final WeakReference<BookmarkAdapter2.ViewHolder> viewHolderReference;
        private int position;
        /**
         * Captured at construction, so removing list entries later does not change which page this
         * task renders.
         */
        private final Bookmark bookmark;

        public BitmapWorkerTask(BookmarkAdapter2.ViewHolder vh, int p) {
            viewHolderReference = new WeakReference<BookmarkAdapter2.ViewHolder>(vh);
            position = p;
            bookmark = mDataset.get(p);
        }

        @Override
        // Render the page preview in background.
        protected Bitmap doInBackground(Integer... params) {
            // Draws the full page scaled to the preview size; the patch starts at 0,0 and spans
            // the whole preview.
            Bitmap lq = mCore.drawPage(bookmark.getPage(), mPreviewSize.x, mPreviewSize.y, 0, 0, mPreviewSize.x, mPreviewSize.y);
            // replace the rendered page with a mutable RGB_565 copy
            Bitmap btmp = lq.copy(Bitmap.Config.RGB_565, true);
            // The original render is recycled only after a successful copy; a failed copy throws
            // instead of returning a bitmap.
            if (btmp != null) {
                lq.recycle();
                lq = btmp;
            } else {
                throw new RuntimeException("bitmap copy failed");
            }

            return lq;
        }

        @Override
        // Once complete, see if ImageView is already re-used for another task
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task's result is discarded so it cannot overwrite a newer thumbnail.
            if (isCancelled()) {
                bitmap = null;
            }

            if (viewHolderReference != null && bitmap != null) {
                BookmarkAdapter2.ViewHolder vh = viewHolderReference.get();

                if (vh != null) {
                    // Paints only if the holder's drawable still points to this task; otherwise
                    // the holder has been rebound to another position.
                    BookmarkAdapter2.BitmapWorkerTask bitmapWorkerTask = BookmarkAdapter2.getBitmapWorkerTask(vh.thumbnail);
                    if (this == bitmapWorkerTask && vh != null) {
                        vh.thumbnail.setImageBitmap(bitmap);
                        // The spinner is hidden only once a real thumbnail has been shown.
                        vh.progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}

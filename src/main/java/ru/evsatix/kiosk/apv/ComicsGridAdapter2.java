/*
 * Supplies a RecyclerView with one thumbnail card per page the parser reports, using two card
 * layouts that alternate with the position's parity. Each bind sets the page label, shows the
 * bookmark and note flags from the given page-index arrays, highlights the current page, and sends
 * a tap on the image to the reader activity. Page images are decoded off the UI thread by a
 * BitmapWorkerTask, scaled to a preview size computed once from the page aspect ratio, and
 * overlaid with that page's ink layer if one exists. While a task runs, the image view holds an
 * AsyncDrawable that shows a shared white placeholder and points weakly at the task, so a rebind
 * can cancel stale work and a finished task can check it still owns the view.
 */
package ru.evsatix.kiosk.apv;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import ru.evsatix.kiosk.R;
import ru.evsatix.kiosk.apv.models.InkAnnotLayer;
import ru.evsatix.kiosk.comics.ReaderActivity;
import ru.evsatix.kiosk.parsers.Parser;
import ru.evsatix.kiosk.utils.BitmapUtils;

public class ComicsGridAdapter2 extends RecyclerView.Adapter<ComicsGridAdapter2.ViewHolder> {

    /**
     * The tap listeners cast this to ReaderActivity, so a context of any other type throws
     * ClassCastException on the first tap.
     */
    private Context mContext;
    private Parser mParser;
    private Point mPreviewSize;
    private int mCurrentPage;
    /**
     * Zero-based page indices, searched linearly by isBookmark; the array must not be null because
     * its length is read on every bind.
     */
    private int[] mBookmarks;
    private int[] mPageTextNotes;
    /**
     * Keyed by zero-based page position and read from the worker thread in doInBackground.
     */
    private HashMap<Integer, InkAnnotLayer> mInkAnnotLayers;
    /**
     * One white 360x480 placeholder bitmap shared by every AsyncDrawable this adapter creates.
     */
    private Bitmap mLoadingBitmap;

    private static final int LEFT_TYPE = 0;
    private static final int RIGHT_TYPE = 1;

    public ComicsGridAdapter2(Context context, Parser parser, PointF pageSize, int[] bookmarks, int[] pageTextNotes, int currentPage, HashMap<Integer, InkAnnotLayer> inkAnnotLayers) {
        mContext = context;
        mParser = parser;
        mBookmarks = bookmarks;
        mPageTextNotes = pageTextNotes;
        mCurrentPage = currentPage;
        mInkAnnotLayers = inkAnnotLayers;

        // setPreviewSize reads dimensions through mContext, so the context must be assigned before
        // this call.
        setPreviewSize(pageSize);

        mLoadingBitmap = Bitmap.createBitmap(360, 480, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(mLoadingBitmap);
        c.drawColor(Color.WHITE);
    }

    @Override
    public int getItemCount() {
        // One item per page, so the parser must already know its page count when the RecyclerView
        // first asks.
        return mParser.numPages();
    }


    @Override
    public int getItemViewType(int position) {
        // Even positions use the left card and odd ones the right, e.g. position 3 gives
        // RIGHT_TYPE.
        return position%2==0?LEFT_TYPE:RIGHT_TYPE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View itemView = null;
        ViewHolder vh = null;

        // Any view type other than the two returned by getItemViewType would leave vh null.
        switch (viewType) {
            case LEFT_TYPE:
                itemView = inflater.inflate(R.layout.card_preview_left, parent, false);
                vh = new ViewHolder(itemView);
                break;
            case RIGHT_TYPE:
                itemView = inflater.inflate(R.layout.card_preview_right, parent, false);
                vh = new ViewHolder(itemView);
                break;
        }
        return vh;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int pos) {
        final int position = pos ;

        int visibility = View.INVISIBLE;

        // The label is one-based while every other check here uses the zero-based position, e.g.
        // position 0 shows "1".
        holder.pageNumber.setText( String.valueOf(position + 1));

        if (isBookmark(position)) {
            visibility = View.VISIBLE;
        }
        // Both flags are set on every bind, visible or not, because a recycled holder still shows
        // the flags of the page it held before.
        holder.bookmarkFlag.setVisibility(visibility);
        // Reset before the note check so a bookmarked page does not force the note flag visible.
        visibility = View.INVISIBLE;
        if (isPageTextNote(position)) {
            visibility = View.VISIBLE;
        }
        holder.noteFlag.setVisibility(visibility);

        // The spinner is hidden only when a worker task delivers its bitmap in onPostExecute.
        holder.previewPageProgress.setVisibility(View.VISIBLE);

        if (position == mCurrentPage) {
            holder.previewPageImageView.setBackgroundResource(R.color.accent_yellow);
        } else {
            holder.previewPageImageView.setBackgroundResource(R.color.grey_border);
        }

        // A new listener per bind captures this binding's position, so a recycled card reports the
        // page it now shows.
        holder.previewPageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReaderActivity)mContext).hideDetails(position);
            }
        });

        holder.previewGridItemRelativeLayout.setBackgroundColor(Color.TRANSPARENT);

        // Look for a worker task already associated with this image view. If it is
        // loading a different position, cancel it and start a new one; if it is
        // already loading this position, start nothing.
        if (cancelPotentialWork(holder, position)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(holder, position);
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(mContext.getResources(), mLoadingBitmap, task);
            // The placeholder must be installed before execute so the view already points at this
            // task when onPostExecute compares them; once the real bitmap replaces it, the view no
            // longer names any task and the next bind starts a fresh load.
            holder.previewPageImageView.setImageDrawable(asyncDrawable);
            task.execute();

        }
    }


    /**
     * ListView-style binding: inflates preview_grid_item and stores its holder in the view tag
     * when no view is given, otherwise takes the holder back from the tag, then fills it the same
     * way onBindViewHolder does.
     */
    public View getView(int pos, View convertView, ViewGroup parent) {

        final int position = pos + 1;

        // The viewholder pattern is used to improve the performance of list views.
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.preview_grid_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Even positions align the item to the left and odd ones to the right.
        if (pos % 2 == 0) {
            ((RelativeLayout)convertView).setHorizontalGravity(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            ((RelativeLayout)convertView).setHorizontalGravity(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        int visibility = View.INVISIBLE;

        holder.pageNumber.setText( String.valueOf(position + 1));

        if (isBookmark(position)) {
            visibility = View.VISIBLE;
        }
        holder.bookmarkFlag.setVisibility(visibility);
        visibility = View.INVISIBLE;
        if (isPageTextNote(position)) {
            visibility = View.VISIBLE;
        }
        holder.noteFlag.setVisibility(visibility);

        holder.previewPageProgress.setVisibility(View.VISIBLE);

        if (position == mCurrentPage) {
            holder.previewPageImageView.setBackgroundResource(R.color.accent_yellow);
        } else {
            holder.previewPageImageView.setBackgroundResource(R.color.grey_border);
        }

        holder.previewPageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReaderActivity)mContext).hideDetails(position);
            }
        });

        holder.previewGridItemRelativeLayout.setBackgroundColor(Color.TRANSPARENT);

        // Look for a worker task already associated with this image view. If it is
        // loading a different position, cancel it and start a new one; if it is
        // already loading this position, start nothing.
        if (cancelPotentialWork(holder, position)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(holder, position);
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(mContext.getResources(), mLoadingBitmap, task);
            holder.previewPageImageView.setImageDrawable(asyncDrawable);
            task.execute();
        }

        return convertView;
    }

    /**
     * Stops at the first match, so duplicates in the array are harmless; an empty array gives
     * false.
     */
    private boolean isBookmark(int pos) {
        boolean result = false;

        for (int i = 0; (i < mBookmarks.length) && !result ; i++) {
            if (mBookmarks[i] == pos) result = true;
        }

        return result;
    }

    private boolean isPageTextNote(int pos) {
        boolean result = false;

        for (int i = 0; (i < mPageTextNotes.length) && !result ; i++) {
            if (mPageTextNotes[i] == pos) result = true;
        }

        return result;
    }


    /**
     * Caches the card's child views found once by id; both card layouts and preview_grid_item must
     * contain all six ids, or the missing field is null and binding throws.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView previewPageImageView = null;
        ProgressBar previewPageProgress = null;
        RelativeLayout previewGridItemRelativeLayout = null;
        TextView pageNumber = null;
        ImageView bookmarkFlag = null;
        ImageView noteFlag = null;

        ViewHolder(View view) {
            super(view);
            previewPageImageView = (ImageView) view.findViewById(R.id.preview_grid_image);
            previewPageProgress = (ProgressBar) view.findViewById(R.id.preview_grid_image_progressbar);
            previewGridItemRelativeLayout = (RelativeLayout) view.findViewById(R.id.PreviewGridItemRelativeLayout);
            pageNumber = (TextView) view.findViewById(R.id.thumb_page_number);
            bookmarkFlag = (ImageView) view.findViewById(R.id.bookmark_flag);
            noteFlag = (ImageView) view.findViewById(R.id.note_flag);
        }
    }


    /**
     * Starts a load exactly as the bind methods do: only when cancelPotentialWork allows it, with
     * the placeholder installed before execute.
     */
    private void drawPageImageView(ViewHolder holder, int position) {
        if (cancelPotentialWork(holder, position)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(holder, position);
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(mContext.getResources(), mLoadingBitmap, task);
            holder.previewPageImageView.setImageDrawable(asyncDrawable);
            task.execute();
        }
    }

    /**
     * Returns true if the current load has been canceled or if there was no load in
     * progress on this image view.
     * Returns false if the load in progress deals with the same position. The load is not
     * stopped in that case.
     */
    public static boolean cancelPotentialWork(ViewHolder holder, int position) {
        // Get the BitmapWorkerTask associated with this imageview (if any)
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(holder.previewPageImageView);

        if (bitmapWorkerTask != null) {
            final int bitmapPosition = bitmapWorkerTask.position;
            // For example, a holder recycled from page 4 to page 9 cancels the page-4 task, while
            // binding page 4 again while it still loads returns false and lets that task finish.
            if (bitmapPosition != position) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same position is already being loaded.
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was cancelled
        return true;
    }
    /**
     * Calculates page size for preview
     *
     * @param pageSize
     */
    private void setPreviewSize(PointF pageSize) {
        // Computed once; later calls keep the first result. Example: preview_height of 300 px and
        // a 1000x1500 page give ar 1.5 and a 200x300 preview. The page width must be positive for
        // the width to be meaningful.
        if (mPreviewSize == null) {
            mPreviewSize = new Point();
            int h = mContext.getResources().getDimensionPixelSize(R.dimen.preview_height);
            float ar = pageSize.y / pageSize.x;
            mPreviewSize.x = (int) (h / ar);
            mPreviewSize.y = h;
        }
    }
    /**
     * Inner class, so it reads the adapter's parser, preview size and ink layers directly. The
     * holder is held weakly so a pending task does not keep a scrolled-away card alive, and
     * position is read by cancelPotentialWork to decide whether to cancel.
     */
    class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        private final WeakReference<ViewHolder> viewHolderReference;
        private int position = 0;

        public BitmapWorkerTask(ViewHolder holder, int position) {
            viewHolderReference = new WeakReference<ViewHolder>(holder);
            this.position = position;
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(Integer... params) {
            Bitmap bitmap = null;
            try {

                // decodeStream returns null for data it cannot decode; turning that into an
                // IOException makes the task return null, leaving the placeholder and spinner in
                // place.
                bitmap = BitmapFactory.decodeStream(mParser.getPage(position));
                if (bitmap == null) {
                    throw new IOException("Not an image: page " + position);
                }
                // Scaled straight to the preview size without filtering, so the page aspect is not
                // preserved beyond what setPreviewSize derived.
                bitmap = Bitmap.createScaledBitmap(bitmap, mPreviewSize.x, mPreviewSize.y, false);
                // A mutable RGB_565 copy becomes the base for the ink overlay and the final
                // result.
                Bitmap b = bitmap.copy(Bitmap.Config.RGB_565, true);

                InkAnnotLayer ink = mInkAnnotLayers.get(position);
                if(ink!= null) {
                    // The ink layer's bytes are decoded as an image and stretched to exactly the
                    // preview size before overlaying.
                    Bitmap inkBmp = BitmapFactory.decodeByteArray(ink.getBytes(), 0,  ink.getBytes().length);
                    inkBmp = Bitmap.createScaledBitmap(inkBmp,b.getWidth(), b.getHeight(), false);
                    b = BitmapUtils.overlay(b, inkBmp);
                }

                // Unlike the IOException above, this RuntimeException is not caught here and
                // leaves doInBackground.
                if (b == null) throw new RuntimeException( "bitmap copy failed" );
                // The scaled bitmap is recycled only after its copy exists, since the copy is what
                // gets returned.
                bitmap.recycle();
                bitmap = b;

            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task's result is treated as no result, so the view is left untouched.
            if (isCancelled()) {
                bitmap = null;
            }

            if (viewHolderReference != null && bitmap != null) {
                final ViewHolder holder = viewHolderReference.get();
                if (holder != null) {
                    // Change bitmap only if this task is still associated with the view
                    if (this == ComicsGridAdapter2.getBitmapWorkerTask(holder.previewPageImageView) && holder != null) {

                        holder.previewPageImageView.setImageBitmap(bitmap);
                        holder.previewPageProgress.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
    /**
     * Placeholder drawable that also records which task is loading into its image view; the weak
     * reference means a collected task reads as no task at all.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference =
                    new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }
    /**
     * Returns null for a null view, for any drawable that is not an AsyncDrawable (including a
     * loaded page bitmap) and for a task already collected.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
       if (imageView != null) {
           final Drawable drawable = imageView.getDrawable();
           if (drawable instanceof AsyncDrawable) {
               final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
               return asyncDrawable.getBitmapWorkerTask();
           }
       }
        return null;
    }
}

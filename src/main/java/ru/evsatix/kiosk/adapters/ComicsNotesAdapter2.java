/*
 * Shows the reader's notes for the open comic as a list of cards, with one card layout per note
 * kind, and lets each card jump to its page, delete its note or share it. Page-text and marker
 * cards get a page thumbnail that BitmapWorkerTask decodes off the UI thread from the stream the
 * Parser returns. The thumbnail is scaled to a preview size derived from the page aspect ratio,
 * and marker thumbnails have the note's ink layer drawn over the page. AsyncDrawable ties each
 * thumbnail ImageView to its current task, so a recycled holder cancels a load for another
 * position and a late result is not shown on a card that has since been rebound. Sharing either
 * writes a full-height page image into the external cache and sends it, or sends plain text for
 * text notes.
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
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import ru.evsatix.kiosk.R;
import ru.evsatix.kiosk.apv.AsyncTask;
import ru.evsatix.kiosk.apv.models.InkAnnotLayer;
import ru.evsatix.kiosk.apv.models.Note;
import ru.evsatix.kiosk.apv.models.PageTextNote;
import ru.evsatix.kiosk.apv.models.TextNote;
import ru.evsatix.kiosk.comics.ReaderActivity;
import ru.evsatix.kiosk.events.InkAnnotLayerRemovedEvent;
import ru.evsatix.kiosk.parsers.Parser;
import ru.evsatix.kiosk.utils.BitmapUtils;
import ru.evsatix.kiosk.utils.DBHelper;

/**
 * The comics notes adapter
 */

public class ComicsNotesAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The view types
     */
    private final int PAGE_TEXT_NOTE = 0;
    /**
     * Marker notes reuse the page text note card and its holder, so marker and page-text rows
     * share one binding path for the thumbnail.
     */
    private final int TEXT_NOTE = 1;
    private final int MARKER_NOTE = 2;
    /**
     * The context of activity
     */
    private Context mContext;
    /**
     * The notes list
     */
    private List<Note> mDataset;
    /**
     * Placeholder bitmap shown while a page preview is loading
     */
    private Bitmap mLoadingBitmap;
    /**
     * The comics page preview size
     */
    private Point mPreviewSize;
    /**
     * The database helper instance
     */
    private DBHelper mDbHelper;
    /**
     * The currently opened file name
     */
    private String mFilename;
    /**
     * Comics Layout page parser
     */
    private Parser mParser;
    /**
     * Page size whose y/x ratio sets both the preview size and the size of shared images; it is
     * stored once, in setPreviewSize.
     */
    private PointF mPageSize;

    /**
     * Instantiantes a new ComicsNotesAdapter with note list and currently opened file identifier
     * @param myDataset - notes list
     * @param filename - file identifier
     */
    public ComicsNotesAdapter2(Context ctx, Parser parser, PointF point, List<Note> myDataset, String filename) {
        // Order matters here: mContext must be set before setPreviewSize reads resources, and
        // mPreviewSize must exist before the placeholder bitmap is sized from it.
        mContext = ctx;
        mParser = parser;
        mDataset = myDataset;
        setPreviewSize(point);
        mLoadingBitmap = Bitmap.createBitmap(mPreviewSize.x, mPreviewSize.y, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(mLoadingBitmap);
        canvas.drawColor(Color.WHITE);
        mDbHelper = DBHelper.getInstance(ctx);
        mFilename = filename;
        // Stable ids come from each note's getId, so RecyclerView can keep item identity across
        // the notifyDataSetChanged calls in the delete handlers; ids are expected to be unique
        // within the list.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return mDataset.get(position).getId();
    }

    /**
     * Creates and return new view holder
     * @param parent - next view parent
     * @param viewType - next view type
     * @return new Page note view holder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case PAGE_TEXT_NOTE:
                View pageItemView = li.inflate(R.layout.card_page_text_note, parent, false);
                vh = new PageTextNoteVH(pageItemView);
                break;
            case TEXT_NOTE:
                View textItemView = li.inflate(R.layout.card_text_note, parent, false);
                vh = new TextNoteVH(textItemView);
                break;
            case MARKER_NOTE:
                View markerItemView = li.inflate(R.layout.card_page_text_note, parent, false);
                vh = new PageTextNoteVH(markerItemView);
                break;

        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in this order and the first matching class wins; a note of none of these
        // classes maps to -1.
        int res = -1;
        if (mDataset.get(position) instanceof PageTextNote) {
            res = PAGE_TEXT_NOTE;
        } else if (mDataset.get(position) instanceof TextNote) {
            res = TEXT_NOTE;
        } else if (mDataset.get(position) instanceof InkAnnotLayer) {
            res = MARKER_NOTE;
        }
        return res;
    }

    /**
     * Used to replace the contents of a view. invoked by the layout manager
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's view type rather than re-checking the note, so each cast
        // depends on onCreateViewHolder pairing each type with its holder class.
        switch (holder.getItemViewType()) {
            case PAGE_TEXT_NOTE:
                PageTextNoteVH pageTextNoteVH = (PageTextNoteVH)holder;
                configurePageTextNoteVH(pageTextNoteVH, position);
                break;
            case TEXT_NOTE:
                TextNoteVH textNoteVH = (TextNoteVH) holder;
                configureTextNoteVH(textNoteVH, position);
                break;
            case MARKER_NOTE:
                PageTextNoteVH markerNoteVH = (PageTextNoteVH) holder;
                configureMarkerNoteVH(markerNoteVH, position);
                break;
        }
    }

    /**
     * Configures the marker note view holder - sets page number, note text,
     * calls async task to draw async to image view
     * @param vh
     * @param position
     */
    private void configureMarkerNoteVH(PageTextNoteVH vh, final int position) {
        final InkAnnotLayer note = (InkAnnotLayer) mDataset.get(position);
        // Notes store zero-based pages; note page 0 is shown as "1" followed by the page_p string.
        vh.pageNumber.setText(String.valueOf(note.getPage() + 1) + " " +
                mContext.getString(R.string.page_p));
        vh.noteText.setText(R.string.marker_note_text);
        // navigate to page w/ note's layer
        vh.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReaderActivity)mContext).hideDetails(note.getPage());
            }
        });
        // delete note's layer from db, delete note's layer from list, notify dataset changed
        vh.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is deleted from the database first, then the list position is looked up
                // again with indexOf, because the bound position captured in this listener can be
                // stale after earlier removals shift the list.
                mDbHelper.delInkAnnotLayer(note.getId());
                final int pos = mDataset.indexOf(note);
                mDataset.remove(pos);
                notifyItemRemoved(pos);
                notifyDataSetChanged();
                // Only marker deletion posts an event, so EventBus subscribers can drop the
                // removed ink layer from their own state.
                EventBus.getDefault().post(new InkAnnotLayerRemovedEvent(note));
            }
        });
        // share marker with user
        vh.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareNote(note);
            }
        });
        // Starts or reuses the async thumbnail load for this position; the placeholder is shown
        // until it finishes.
        drawPageImageView(vh, position);
    }

    /**
     * Configures the page text note view holder - sets page number, note text,
     * calls async task to draw async to image view
     * @param vh
     * @param position
     */
    private void configurePageTextNoteVH(PageTextNoteVH vh, final int position) {
        final PageTextNote note = (PageTextNote) mDataset.get(position);
        vh.pageNumber.setText(String.valueOf(note.getPage() + 1) + " " +
                mContext.getString(R.string.page_p));
        vh.noteText.setText(note.getText());
        // navigate to page
        vh.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReaderActivity)mContext).hideDetails(note.getPage());
            }
        });
        // delete note from db, delete note from list, notify dataset changed
        vh.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same delete sequence as for markers, but against the page text note table and
                // with no event posted.
                mDbHelper.deletePageTextNote(note.getId());
                final int pos = mDataset.indexOf(note);
                mDataset.remove(pos);
                notifyItemRemoved(pos);
                notifyDataSetChanged();
            }
        });
        // share note with user
        vh.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareNote(note);
            }
        });
        drawPageImageView(vh, position);
    }


    /**
     * Configures the text note view holder - sets page number, note text,
     * selected text, delete and share buttons
     * @param vh
     * @param position
     */
    private void configureTextNoteVH(TextNoteVH vh, final int position) {
        final TextNote note = (TextNote) mDataset.get(position);
        vh.pageNumber.setText(String.valueOf(note.getPage() + 1) + " " +
                mContext.getString(R.string.page_p));
        vh.noteText.setText(note.getText());
        // Text notes have no thumbnail and no tap-to-page listener, since TextNoteVH holds no
        // ImageView.
        vh.selectedText.setText(note.getSelectedText());

        vh.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDbHelper.deleteTextNote(note.getId());
                final int pos = mDataset.indexOf(note);
                mDataset.remove(pos);
                notifyItemRemoved(pos);
                notifyDataSetChanged();
            }
        });
        vh.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareNote(note);
            }
        });
    }

    /**
     * Shares note by intent: page image for page and marker notes, text for text notes
     * @param note - note to share
     */
    private void shareNote(Note note) {
        // Only IOException is caught: if decoding or writing fails, the trace is printed and no
        // share intent is started.
        try {
            Intent sendIntent = new Intent();
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setAction(Intent.ACTION_SEND);
            // Share image (for page notes)
            if (note instanceof PageTextNote || note instanceof InkAnnotLayer) {

                final int maxSizeFullHD = 1920;
                // Worked example: a 1000x1500 page gives ar = 1.5, so w = (int)(1920 / 1.5) = 1280
                // and h = 1920.
                float ar = mPageSize.y / mPageSize.x;
                int w = (int)(maxSizeFullHD / ar), h = maxSizeFullHD;
                // decodeStream returns null for data it cannot decode; turning that into an
                // IOException sends control to the catch, so no intent is started.
                Bitmap bmp = BitmapFactory.decodeStream(mParser.getPage(note.getPage()));
                if (bmp == null) {
                    throw new IOException("Not an image: page " + note.getPage());
                }
                // height expands to maxSizeFullHD, width keeps the aspect ratio
                bmp = Bitmap.createScaledBitmap(bmp, w, h, false);

                // The ink layer is decoded from its stored bytes and stretched to the page bitmap
                // size, so the overlay lines up with the page at share resolution.
                if (note instanceof InkAnnotLayer) {
                    InkAnnotLayer ink = (InkAnnotLayer) note;
                    Bitmap inkBmp = BitmapFactory.decodeByteArray(ink.getBytes(), 0, ink.getBytes().length);
                    inkBmp = Bitmap.createScaledBitmap(inkBmp, bmp.getWidth(), bmp.getHeight(), false);
                    bmp = BitmapUtils.overlay(bmp, inkBmp);
                }

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                File outputDir = mContext.getExternalCacheDir();
                long currUnixTime = System.currentTimeMillis() / 1000L;
                // createTempFile adds its own unique part after the seconds prefix, so two shares
                // in the same second still get distinct files.
                File outputFile = File.createTempFile(String.valueOf(currUnixTime), ".png", outputDir);
                FileOutputStream fileStream = new FileOutputStream(outputFile);
                // The finally block closes the stream even when the write throws; the exception
                // still reaches the outer catch.
                try {
                    fileStream.write(bytes.toByteArray());
                } finally {
                    fileStream.close();
                }
                Uri bmpUri = Uri.fromFile(outputFile);

                sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                // Only page text notes add a subject and message text; a marker note is shared as
                // the bare image.
                if (note instanceof PageTextNote) {
                    String subject = mContext.getString(R.string.share_page_text_note_subject);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    String text = mContext.getString(R.string.share_page_text_note_text,
                            note.getText(), "https://share.example/app");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                }
                sendIntent.setType("image/png");

            } // Share text (for text notes)
            else if (note instanceof TextNote) {
                String subject = mContext.getString(R.string.share_text_note_subject);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                // The text message combines the open file name, the selected passage and the
                // user's note text.
                String text = mContext.getString(R.string.share_text_note_text,
                        mFilename, ((TextNote)note).getSelectedText(), note.getText(),
                        "https://share.example/app");
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
            }

            // FLAG_ACTIVITY_NEW_TASK, set at the top of the method, lets startActivity work even
            // from a non-Activity Context.
            mContext.startActivity(sendIntent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns count of notes
     * @return
     */
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Creates a new note item view holder
     */
    static class PageTextNoteVH extends RecyclerView.ViewHolder {
        public TextView pageNumber;
        public TextView delete;
        public TextView share;
        public TextView noteText;
        public ImageView thumbnail;
        public ProgressBar progressBar;
        public PageTextNoteVH(View v) {
            super(v);
            pageNumber = (TextView) v.findViewById(R.id.page_number);
            delete = (TextView) v.findViewById(R.id.btn_delete_bookmark);
            share = (TextView) v.findViewById(R.id.btn_share_bookmark);
            noteText = (TextView) v.findViewById(R.id.note_text);
            thumbnail = (ImageView) v.findViewById(R.id.preview_grid_image);
            progressBar = (ProgressBar)v.findViewById(R.id.preview_grid_image_progressbar);
        }
    }

    static class TextNoteVH extends RecyclerView.ViewHolder {
        public TextView pageNumber;
        public TextView delete;
        public TextView share;
        public TextView noteText;
        public TextView selectedText;
        public ProgressBar progressBar;
        public TextNoteVH(View v) {
            super(v);
            pageNumber = (TextView) v.findViewById(R.id.page_number);
            delete = (TextView) v.findViewById(R.id.btn_delete_bookmark);
            share = (TextView) v.findViewById(R.id.btn_share_bookmark);
            noteText = (TextView) v.findViewById(R.id.note_text);
            selectedText = (TextView) v.findViewById(R.id.selected_text);
            progressBar = (ProgressBar)v.findViewById(R.id.preview_grid_image_progressbar);
        }
    }

    /**
     * The AsyncDrawable is set on the ImageView before the task runs, so onPostExecute's identity
     * check finds this task as the current owner of the view.
     */
    private void drawPageImageView(PageTextNoteVH holder, int position) {
        if (cancelPotentialWork(holder, position)) {
            BitmapWorkerTask task = new BitmapWorkerTask(holder, position);
            AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), mLoadingBitmap, task);
            holder.thumbnail.setImageDrawable(asyncDrawable);
            task.execute();
        }
    }

    /**
     * Cancel a currently running task for current holder if the task target is another page
     * @param holder
     * @param position
     * @return
     */
    public static boolean cancelPotentialWork(PageTextNoteVH holder, int position) {
        // Returns true when the view has no live task or its task is for another position; that
        // task is cancelled. For example, a holder recycled from position 3 to 7 cancels the
        // position-3 load and starts a new one. Returns false when the same position is already
        // loading, which avoids a duplicate load.
        boolean result = true;
        BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(holder.thumbnail);
        if (bitmapWorkerTask != null) {
            int bitmapPosition = bitmapWorkerTask.position;
            if (bitmapPosition != position) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                result = false;
            }
        }
        return result;
    }

    private void setPreviewSize(PointF point) {
        // Runs its body only on the first call. Worked example: preview_height 300 and a 1000x1500
        // page give ar = 1.5, so the preview size is 200x300.
        if (mPreviewSize == null) {
            mPreviewSize = new Point();
            mPageSize = point;
            int previewHeight = mContext.getResources().getDimensionPixelSize(R.dimen.preview_height);
            float ar = point.y / point.x;
            mPreviewSize.x = (int)(previewHeight / ar);
            mPreviewSize.y = previewHeight;
        }
    }

    /**
     * Returns currently running task assigned to input image view
     * or null it image view has no assigned task
     * @param imageView
     * @return
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        // Returns null for a null view, for a view already showing a finished bitmap (not an
        // AsyncDrawable), or when the weak task reference has been cleared.
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Async loads the page image bitmap
     */
    class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        /**
         * The holder is held weakly so a pending load does not keep a discarded view alive.
         * position is compared by cancelPotentialWork, and the note is read here on the UI thread
         * so doInBackground does not touch mDataset.
         */
        private final WeakReference<PageTextNoteVH> viewHolderReference;
        private int position;
        private final Note note;

        public BitmapWorkerTask(PageTextNoteVH holder, int position) {
            viewHolderReference = new WeakReference<PageTextNoteVH>(holder);
            this.position = position;
            note = mDataset.get(position);
        }

        /**
         * Runs async in background, decodes the page image to a scaled bitmap
         * (with the ink layer drawn over for marker notes) and returns it to postExecute
         * onUI for further processing
         * @return
         */
        @Override
        protected Bitmap doInBackground(Integer... params) {
            // The page is decoded, scaled to the preview size, copied to a mutable RGB_565 bitmap
            // and, for markers, overlaid with the ink layer. If an IOException is caught, the
            // value decoded so far is returned, which is null when the page could not be decoded.
            int page = note.getPage();
            Bitmap lq = null;
            try {
                lq = BitmapFactory.decodeStream(mParser.getPage(page));
                if (lq == null) {
                    throw new IOException("Not an image: page " + page);
                }
                lq = Bitmap.createScaledBitmap(lq, mPreviewSize.x, mPreviewSize.y, false);
                // The copy matches the placeholder's RGB_565 config and is mutable, so it can
                // serve as the base for the ink overlay.
                Bitmap btmp = lq.copy(Bitmap.Config.RGB_565, true);
                if (note instanceof InkAnnotLayer) {
                    InkAnnotLayer ink = (InkAnnotLayer) note;
                    Bitmap inkBmp = BitmapFactory.decodeByteArray(ink.getBytes(), 0, ink.getBytes().length);
                    inkBmp = Bitmap.createScaledBitmap(inkBmp, btmp.getWidth(), btmp.getHeight(), false);
                    btmp = BitmapUtils.overlay(btmp, inkBmp);
                }
                if (btmp == null) {
                    throw new RuntimeException("bitmap copy failed");
                }
                // The scaled source is recycled only after the replacement bitmap is known to be
                // non-null.
                lq.recycle();
                lq = btmp;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return lq;
        }

        /**
         * Sets the page image bitmap to item view
         * @param bitmap - given page bitmap
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task's result is dropped. After that the result is shown only if the
            // holder still exists and its thumbnail still points to this task, since the holder
            // may have been rebound to another note meanwhile.
            if (isCancelled()) {
                bitmap = null;
            }
            if (viewHolderReference != null && bitmap != null) {
                PageTextNoteVH holder = viewHolderReference.get();
                if (holder != null) {
                    final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(holder.thumbnail);
                    if (this == bitmapWorkerTask && holder != null) {
                        holder.thumbnail.setImageBitmap(bitmap);
                        // The progress bar is hidden only when a real page image replaces the
                        // placeholder.
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Shows the placeholder bitmap while weakly holding the task that will replace it, so the
     * ImageView itself records which load currently owns it.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }
}

/*
 * Lists a document's notes as cards in three kinds: page text notes, text notes on a selection,
 * and ink annotation layers (markers). Markers reuse the page-note layout and holder. Page and
 * marker cards get a page thumbnail rendered off the main thread by BitmapWorkerTask through
 * MuPDFCore, with the ink bitmap drawn on top for markers. An AsyncDrawable shows a white
 * placeholder and links each image view to its current task, so a recycled view drops renders
 * meant for its old position. Delete removes the note from DBHelper and from the list. Share sends
 * either a rendered PNG of the page or plain text. The constructor derives the preview and share
 * sizes from the page size it is given, and the click handlers cast the context to MuPDFActivity.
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
import ru.evsatix.kiosk.apv.MuPDFActivity;
import ru.evsatix.kiosk.apv.MuPDFCore;
import ru.evsatix.kiosk.apv.models.InkAnnotLayer;
import ru.evsatix.kiosk.apv.models.Note;
import ru.evsatix.kiosk.apv.models.PageTextNote;
import ru.evsatix.kiosk.apv.models.TextNote;
import ru.evsatix.kiosk.events.InkAnnotLayerRemovedEvent;
import ru.evsatix.kiosk.utils.BitmapUtils;
import ru.evsatix.kiosk.utils.DBHelper;

public class NotesAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes. getItemViewType returns -1 for any other Note subclass, and
     * onCreateViewHolder then returns a null holder.
     */
    private final int PAGE_TEXT_NOTE = 0;
    private final int TEXT_NOTE = 1;
    private final int MARKER_NOTE = 2;


    private Context mContext;
    private MuPDFCore mCore;
    private List<Note> mDataset;
    private Point mPreviewSize;
    private DBHelper mDbHelper;
    private String mFilename;
    private Bitmap mLoadingBitmap;

    private PointF mPageSize;

    public NotesAdapter2(Context context, MuPDFCore core, PointF pointF, List<Note> myDataset, String filename) {
        super();
        mContext = context;
        mCore = core;
        mDataset = myDataset;
        mCore.setDisplayPages(1);
        // Must run before the placeholder is created, because the placeholder's dimensions come
        // from mPreviewSize.
        setPreviewSize(pointF);
        // The shared placeholder is a white RGB_565 bitmap at preview size, shown in every
        // thumbnail while its task renders.
        mLoadingBitmap = Bitmap.createBitmap(mPreviewSize.x, mPreviewSize.y, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(mLoadingBitmap);
        canvas.drawColor(Color.WHITE);
        mDbHelper = DBHelper.getInstance(context);
        mFilename = filename;

        // Stable ids come from getItemId, which returns the note's own id. The RecyclerView can
        // then track items across changes.
        setHasStableIds(true);
    }


    @Override
    public long getItemId(int position) {
        return mDataset.get(position).getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case PAGE_TEXT_NOTE:
                View v1 = inflater.inflate(R.layout.card_page_text_note, parent, false);
                holder = new PageTextNoteVH(v1);
                break;
            case TEXT_NOTE:
                View v2 = inflater.inflate(R.layout.card_text_note, parent, false);
                holder = new TextNoteVH(v2);
                break;
            // Markers inflate the page-note layout into a PageTextNoteVH; onBindViewHolder's cast
            // for MARKER_NOTE depends on this.
            case MARKER_NOTE:
                View v3 = inflater.inflate(R.layout.card_page_text_note, parent, false);
                holder = new PageTextNoteVH(v3);
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order and the first matching class decides the type.
        return mDataset.get(position) instanceof PageTextNote ?
                PAGE_TEXT_NOTE : mDataset.get(position) instanceof TextNote ?
                TEXT_NOTE : mDataset.get(position) instanceof InkAnnotLayer ?
                MARKER_NOTE : -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case PAGE_TEXT_NOTE:
                PageTextNoteVH pageTextNoteVH = (PageTextNoteVH) holder;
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

    private void configureMarkerNoteVH(final PageTextNoteVH vh, final int position) {
        final InkAnnotLayer note = (InkAnnotLayer) mDataset.get(position);

        // Pages are stored zero-based and shown one-based. For example, page 0 displays as "1 "
        // followed by the page_p string.
        vh.pageNumber.setText(String.valueOf(note.getPage() + 1) + " "
                + mContext.getString(R.string.page_p));

        vh.noteText.setText(R.string.marker_note_text);

        // The cast requires the adapter to be created with a MuPDFActivity as its context. Tapping
        // the thumbnail passes the note's page to hideDetails.
        vh.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MuPDFActivity) mContext).hideDetails(note.getPage(), true);
            }
        });
        vh.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database row is removed first, then the list entry at the position captured
                // when the card was bound.
                mDbHelper.delInkAnnotLayer(note.getId());
                mDataset.remove(position);
                notifyItemRemoved(position);
                notifyDataSetChanged();


                // Posts the removed layer on the default EventBus so subscribers elsewhere can
                // react. Page text notes and text notes post nothing on delete.
                EventBus.getDefault().post(new InkAnnotLayerRemovedEvent(note));
            }
        });

        vh.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareNote(note);
            }
        });

        // настраиваем вьюшку с картинкой страницы
        drawPageImageView(vh, position);
    }

    private void configurePageTextNoteVH(final PageTextNoteVH vh, final int position) {
        final PageTextNote note = (PageTextNote) mDataset.get(position);

        vh.pageNumber.setText(String.valueOf(note.getPage() + 1) + " "
                + mContext.getString(R.string.page_p));

        // Same card as a marker, but the body is the note's own text and delete goes through
        // deletePageTextNote.
        vh.noteText.setText(note.getText());

        vh.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MuPDFActivity) mContext).hideDetails(note.getPage(), true);
            }
        });

        vh.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDbHelper.deletePageTextNote(note.getId());
                mDataset.remove(position);
                notifyItemRemoved(position);
                notifyDataSetChanged();
            }
        });

        vh.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareNote(note);
            }
        });

        drawPageImageView(vh, position);
    }

    /**
     * Text notes have no thumbnail, so nothing is rendered. The card shows both the selected
     * passage and the note written on it.
     */
    private void configureTextNoteVH(final TextNoteVH vh, final int position) {
        final TextNote note = (TextNote) mDataset.get(position);

        vh.pageNumber.setText(String.valueOf(note.getPage() + 1) + " "
                + mContext.getString(R.string.page_p));

        vh.noteText.setText(note.getText());
        vh.selectedText.setText(note.getSelectedText());

        vh.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDbHelper.deleteTextNote(note.getId());
                mDataset.remove(position);
                notifyItemRemoved(position);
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
     * Page text notes and markers are shared as a rendered page image. Text notes are shared as
     * plain text. An IOException while writing the image is printed and the share is abandoned.
     */
    private void shareNote(Note note) {
        try {
            Intent sendIntent = new Intent();
            // NEW_TASK lets startActivity launch from mContext even when that context is not an
            // Activity.
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setAction(Intent.ACTION_SEND);
            if (note instanceof PageTextNote || note instanceof InkAnnotLayer) {

                // The page is rendered 1920 px tall with its width taken from the page's aspect
                // ratio. For example, a 500×1000 page gives scale 2.0, so w = 960 and h = 1920.
                // mPageSize is set once in setPreviewSize.
                int maxSizeFullHD = 1920;
                float scale = mPageSize.y / mPageSize.x;
                int w = (int) (maxSizeFullHD / scale);
                int h = maxSizeFullHD;
                Bitmap bmp = mCore.drawPage(note.getPage(), w, h, 0, 0, w, h);

                if (note instanceof InkAnnotLayer) {
                    InkAnnotLayer ink = (InkAnnotLayer) note;
                    // The ink layer is stored as encoded image bytes. It is decoded and stretched
                    // without filtering to exactly the page bitmap's size, so the overlay lines up
                    // pixel for pixel.
                    Bitmap inkBmp = BitmapFactory.decodeByteArray(ink.getBytes(), 0, ink.getBytes().length);
                    inkBmp = Bitmap.createScaledBitmap(inkBmp, bmp.getWidth(), bmp.getHeight(), false);
                    bmp = BitmapUtils.overlay(bmp, inkBmp);
                }

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                File outputDir = mContext.getExternalCacheDir();
                long currUnixTime = System.currentTimeMillis() / 1000L;
                // The current Unix time in seconds is the file-name prefix. createTempFile adds
                // its own unique part, so two shares in the same second still get separate files
                // in the external cache directory.
                File outputFile = File.createTempFile(String.valueOf(currUnixTime), ".png", outputDir);

                FileOutputStream fo;
                fo = new FileOutputStream(outputFile);
                // The finally block closes the stream even when the write throws; the exception
                // still reaches the outer catch.
                try {
                    fo.write(bytes.toByteArray());
                } finally {
                    fo.close();
                }

                Uri bmpUri = Uri.fromFile(outputFile);
                sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);

                // Only page text notes add a subject and body text. Markers are sent with the
                // image alone.
                if (note instanceof PageTextNote) {
                    String s = mContext.getString(R.string.share_page_text_note_subject);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, s);

                    s = mContext.getString(R.string.share_page_text_note_text, note.getText(), "https://share.example/app");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, s);
                }


                sendIntent.setType("image/png");
            } else if (note instanceof TextNote) {
                String s = mContext.getString(R.string.share_text_note_subject);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, s);

                // The body combines the document file name, the selected text, the note text and
                // the app link, in the order the share_text_note_text format expects.
                s = mContext.getString(R.string.share_text_note_text, mFilename, ((TextNote) note).getSelectedText(), note.getText(), "https://share.example/app");
                sendIntent.putExtra(Intent.EXTRA_TEXT, s);

                sendIntent.setType("text/plain");
            }
            mContext.startActivity(sendIntent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Shared by page text notes and markers. The thumbnail and its progress bar are filled by
     * BitmapWorkerTask.
     */
    static class PageTextNoteVH extends RecyclerView.ViewHolder {
        public TextView pageNumber;
        public TextView delete;
        public TextView share;
        public TextView noteText;
        public ProgressBar progressBar;
        public ImageView thumbnail;

        public PageTextNoteVH(View v) {
            super(v);
            pageNumber = (TextView) v.findViewById(R.id.page_number);
            delete = (TextView) v.findViewById(R.id.btn_delete_bookmark);
            share = (TextView) v.findViewById(R.id.btn_share_bookmark);
            noteText = (TextView) v.findViewById(R.id.note_text);
            thumbnail = (ImageView) v.findViewById(R.id.preview_grid_image);
            progressBar = (ProgressBar) v.findViewById(R.id.preview_grid_image_progressbar);
        }
    }

    /**
     * Holder for text notes, with a selected-text view in addition to the common fields.
     */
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
            progressBar = (ProgressBar) v.findViewById(R.id.preview_grid_image_progressbar);
        }
    }

    /**
     * The AsyncDrawable is installed before execute(), so the view already points at the new task
     * by the time onPostExecute checks for it.
     */
    private void drawPageImageView(final PageTextNoteVH holder, final int position) {
        if (cancelPotentialWork(holder, position)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(holder, position);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), mLoadingBitmap, task);
            holder.thumbnail.setImageDrawable(asyncDrawable);
            task.execute();
        }
    }

    /**
     * Returns false when the holder's view already has a task for this same position, so that
     * render is not repeated. When the view has a task for another position, as happens after
     * recycling, that task is cancelled and true is returned. For example, a holder moved from
     * position 3 to 7 cancels the task for 3 and starts one for 7. With no pending task, the
     * result is also true.
     */
    public static boolean cancelPotentialWork(PageTextNoteVH holder, int position) {

        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(holder.thumbnail);
        if (bitmapWorkerTask != null) {

            final int bitmapPosition = bitmapWorkerTask.position;
            if (bitmapPosition != position) {
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    private void setPreviewSize(PointF p) {
        // Computed only on the first call, which also records the page size that shareNote uses.
        // The preview keeps the page's aspect ratio at the preview_height dimension. For example,
        // 300 px and a 500×1000 page give 150×300.
        if (mPreviewSize == null) {
            mPreviewSize = new Point();
            mPageSize = p;
            int previewHeight =
                    mContext.getResources().getDimensionPixelSize(R.dimen.preview_height);
            float scale = p.y / p.x;
            mPreviewSize.x = (int) (previewHeight / scale);
            mPreviewSize.y = previewHeight;
        }
    }

    /**
     * Once a render finishes, the view holds a plain bitmap instead of an AsyncDrawable. This
     * returns null in that case, so a later bind of the view starts a fresh render.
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

    /**
     * Holds the view holder weakly, so a pending render does not keep the holder alive. The note
     * is read from mDataset in the constructor, on the calling thread, rather than in the
     * background.
     */
    class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        private final WeakReference<PageTextNoteVH> viewHolderReference;
        private int position;
        private final Note note;

        public BitmapWorkerTask(PageTextNoteVH holder, int position) {
            viewHolderReference = new WeakReference<>(holder);
            this.position = position;
            note = mDataset.get(position);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            int page = note.getPage();
            // Renders the note's page at the preview size computed in setPreviewSize.
            Bitmap lq = mCore.drawPage(page, mPreviewSize.x, mPreviewSize.y, 0, 0, mPreviewSize.x, mPreviewSize.y);

            //наложение инклейера
            Bitmap btmp = lq.copy(Bitmap.Config.RGB_565, true);

            // Markers get their ink bitmap scaled to the preview and drawn over the page, the same
            // way shareNote does at full size.
            if (note instanceof InkAnnotLayer) {
                InkAnnotLayer ink = (InkAnnotLayer) note;
                Bitmap inkBmp = BitmapFactory.decodeByteArray(ink.getBytes(), 0, ink.getBytes().length);
                inkBmp = Bitmap.createScaledBitmap(inkBmp, btmp.getWidth(), btmp.getHeight(), false);
                btmp = BitmapUtils.overlay(btmp, inkBmp);
            }

            if (btmp == null)
                throw new RuntimeException("bitmap copy failed");

            // lq is recycled because the returned bitmap is the copy or the overlay built from it.
            lq.recycle();
            return btmp;
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task's bitmap is dropped, so it never reaches a view that has moved on
            // to another position.
            if (isCancelled()) {
                bitmap = null;
            }

            if (viewHolderReference != null && bitmap != null) {
                final PageTextNoteVH holder = viewHolderReference.get();
                if (holder != null) {
                    final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(holder.thumbnail);
                    // The image is set only if the view's drawable still points to this task. If
                    // the view was recycled, it holds a newer AsyncDrawable and this result is
                    // ignored. On success the progress bar is hidden.
                    if (this == bitmapWorkerTask && holder != null) {
                        holder.thumbnail.setImageBitmap(bitmap);
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Shows the placeholder bitmap while holding its task only weakly. getBitmapWorkerTask returns
     * null once that task has been collected.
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

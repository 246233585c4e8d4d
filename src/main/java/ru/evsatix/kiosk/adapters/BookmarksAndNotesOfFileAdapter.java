/*
 * Lists a document's bookmarks, page text notes, text-selection notes and ink layers as cards in a
 * RecyclerView, each with a page label, a delete action and a share action, plus in-place editing
 * for the two text note kinds. The constructor derives a thumbnail size from the page dimensions
 * and builds a white placeholder bitmap. Each bind wires listeners that delete rows from DBHelper
 * and from the shared list, save edited text, or build a send intent. Page thumbnails are rendered
 * off the UI thread by BitmapWorkerTask, which is tied to its ImageView through an AsyncDrawable
 * so a recycled view only ever shows the page for its current position.
 */
package ru.evsatix.kiosk.adapters;

import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import ru.evsatix.kiosk.R;
import ru.evsatix.kiosk.apv.AsyncTask;
import ru.evsatix.kiosk.apv.Bookmark;
import ru.evsatix.kiosk.apv.MuPDFCore;
import ru.evsatix.kiosk.apv.models.Document;
import ru.evsatix.kiosk.apv.models.InkAnnotLayer;
import ru.evsatix.kiosk.apv.models.Note;
import ru.evsatix.kiosk.apv.models.PageTextNote;
import ru.evsatix.kiosk.apv.models.TextNote;
import ru.evsatix.kiosk.utils.BitmapUtils;
import ru.evsatix.kiosk.utils.DBHelper;
import ru.evsatix.kiosk.utils.FileHelper;

public class BookmarksAndNotesOfFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Key under which configureBookmarkVH stores the bound adapter position on the bookmark delete
     * button, so the click handler reads the position from the view rather than from the closure.
     */
    private static final int TAG_KEY_POS = 171264129;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; MARKER_NOTE is the code for ink annotation layers.
     */
    private final int PAGE_TEXT_NOTE = 0, TEXT_NOTE = 1, BOOKMARK = 2, MARKER_NOTE = 3;

    private Context mContext;
    /**
     * Mixed list of Bookmark, PageTextNote, TextNote and InkAnnotLayer objects; it is the caller's
     * list, not a copy, so deletions made here also change it for the caller.
     */
    private List<Object> mNotes;
    private MuPDFCore mCore;
    /**
     * Thumbnail size in pixels, set once by setPreviewSize; BitmapWorkerTask renders every
     * thumbnail at exactly this size.
     */
    private Point mPreviewSize;
    /**
     * White placeholder at preview size, shared by every AsyncDrawable and shown until a page
     * render finishes.
     */
    private Bitmap mLoadingBitmap;
    private DBHelper mDbHelper;
    private Document mDocument;
    /**
     * Page dimensions passed to the constructor; only their aspect ratio is used, both for
     * thumbnails and for the 1920-pixel share renders.
     */
    private PointF mPageSize;

    /**
     * mContext must be assigned before setPreviewSize, which reads a dimension resource, and
     * setPreviewSize must run before the placeholder is created, because the placeholder takes its
     * size from mPreviewSize.
     */
    public BookmarksAndNotesOfFileAdapter(Context context, MuPDFCore core, PointF dimensions, List<Object> notes, Document document) {
        mContext = context;
        mCore = core;
        mNotes = notes;
        // The core is switched to single-page display before any thumbnail is drawn from it.
        mCore.setDisplayPages(1);
        setPreviewSize(dimensions);
        mLoadingBitmap = Bitmap.createBitmap(mPreviewSize.x, mPreviewSize.y, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(mLoadingBitmap);
        // RGB_565 has no alpha channel, so the placeholder is filled white to look like a blank
        // page instead of black.
        c.drawColor(Color.WHITE);
        mDbHelper = DBHelper.getInstance(context);
        mDocument = document;
        // Stable ids let RecyclerView match rows across changes; they come from getItemId.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, so it stays stable only as long as the model's hash does,
        // and two items with equal hashes would share an id.
        return mNotes.get(position).hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder vh = null;
        View v;
        // Unknown view types fall through with vh left null.
        switch (viewType) {
            case PAGE_TEXT_NOTE:
                v = layoutInflater.inflate(R.layout.card_page_text_note_blue, parent, false);
                vh = new PageTextNoteVH(v);
                break;
            case TEXT_NOTE:
                v = layoutInflater.inflate(R.layout.card_text_note_blue, parent, false);
                vh = new TextNoteVH(v);
                break;
            case BOOKMARK:
                v = layoutInflater.inflate(R.layout.card_bookmark_blue, parent, false);
                vh = new BookmarkVH(v);
                break;
            case MARKER_NOTE:
                // Ink layers reuse the page text note card and holder; configureMarkerNoteVH hides
                // the editing controls that such a card would otherwise show.
                v = layoutInflater.inflate(R.layout.card_page_text_note_blue, parent, false);
                vh = new PageTextNoteVH(v);
                break;
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order and the first match wins, so PageTextNote is tested before TextNote;
        // any other object gets -1.
        if (mNotes.get(position) instanceof PageTextNote) {
            return PAGE_TEXT_NOTE;
        } else if (mNotes.get(position) instanceof TextNote) {
            return TEXT_NOTE;
        } else if (mNotes.get(position) instanceof Bookmark) {
            return BOOKMARK;
        } else if (mNotes.get(position) instanceof InkAnnotLayer) {
            return MARKER_NOTE;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the type recorded in the holder, which matches the layout it was inflated
        // with, rather than recomputing it from the list.
        switch (holder.getItemViewType()) {
            case PAGE_TEXT_NOTE:
                PageTextNoteVH pageTextNoteVH = (PageTextNoteVH) holder;
                configurePageTextNoteVH(pageTextNoteVH, position);
                break;
            case TEXT_NOTE:
                TextNoteVH textNoteVH = (TextNoteVH) holder;
                configureTextNoteVH(textNoteVH, position);
                break;
            case BOOKMARK:
                BookmarkVH bookmarkVH = (BookmarkVH) holder;
                configureBookmarkVH(bookmarkVH, position);
                break;
            case MARKER_NOTE:
                PageTextNoteVH markerNoteVH = (PageTextNoteVH) holder;
                configureMarkerNoteVH(markerNoteVH, position);
                break;
        }
    }

    /**
     * Binds an ink layer card: a fixed caption in place of note text, a tap on the thumbnail opens
     * the document at the layer's page, delete removes the layer, and share sends the page with
     * the ink composited on top.
     */
    private void configureMarkerNoteVH(PageTextNoteVH vh, final int position) {
        final InkAnnotLayer note = (InkAnnotLayer) mNotes.get(position);

        // Pages are stored zero-based and shown one-based, so page 0 is labelled "1" followed by
        // the page string.
        String pageNumberStr = String.valueOf(note.getPage() + 1) + " " + mContext.getString(R.string.page_p);
        vh.pageNumber.setText(pageNumberStr);
        vh.noteText.setText(mContext.getString(R.string.marker_note_text));
        vh.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfView(note.getPage(), mDocument.getFile(), mDocument.getId(), v.getContext());
            }
        });
        vh.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database row is deleted first, then the list entry at the position captured
                // when this row was bound.
                mDbHelper.delInkAnnotLayer(note.getId());
                mNotes.remove(position);
                notifyItemRemoved(position);
                // The full refresh rebinds every remaining row, so each one captures its new
                // position in its listeners after a removal shifts the rows below it.
                notifyDataSetChanged();
            }
        });
        // An ink layer has no text, so the edit action is hidden and only share and delete stay
        // active.
        vh.edit.setVisibility(View.GONE);
        vh.progressBar.setVisibility(View.GONE);
        vh.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareNote(note);
            }
        });

        // The thumbnail for an ink layer has the ink bitmap overlaid by BitmapWorkerTask.
        drawPageImageView(vh.thumbnail, position);
    }

    /**
     * Binds a page text note card: thumbnail opens the page, delete removes the note, share sends
     * a rendered page image with the text, and edit puts the EditText into an edit mode with
     * cancel and save buttons.
     */
    private void configurePageTextNoteVH(final PageTextNoteVH vh, final int position) {
        final PageTextNote note = (PageTextNote) mNotes.get(position);

        vh.pageNumber.setText(String.valueOf(note.getPage() + 1) + " " + mContext.getString(R.string.page_p));
        vh.noteText.setText(note.getText());
        vh.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfView(note.getPage(), mDocument.getFile(), mDocument.getId(), v.getContext());
            }
        });
        vh.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDbHelper.deletePageTextNote(note.getId());
                mNotes.remove(position);
                notifyItemRemoved(position);
                notifyDataSetChanged();
            }
        });
        // The progress bar is hidden at once; the placeholder bitmap from drawPageImageView stands
        // in while the page renders.
        vh.progressBar.setVisibility(View.GONE);
        vh.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareNote(note);
            }
        });
        vh.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode is entered only if the EditText actually takes focus; then the
                // keyboard is requested, the cursor is moved to the end of the text, and share and
                // edit are swapped for cancel and save.
                if (vh.noteText.requestFocus()) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(vh.noteText, InputMethodManager.SHOW_IMPLICIT);
                    vh.noteText.setSelection(vh.noteText.getText().length());
                    vh.noteText.setCursorVisible(true);
                    vh.cancelEdit.setVisibility(View.VISIBLE);
                    vh.saveEdit.setVisibility(View.VISIBLE);
                    vh.share.setVisibility(View.GONE);
                    vh.edit.setVisibility(View.GONE);
                }
            }
        });
        // Rebinding shows the edit button, since a recycled holder may have been left with it
        // hidden in edit mode.
        vh.edit.setVisibility(View.VISIBLE);
        vh.cancelEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set old text
                vh.noteText.setText(note.getText());
                // hide keyboard
                InputMethodManager inputManager =
                        (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden through the window token of whichever view currently has
                // focus, or null if none does; the cast requires mContext to be an Activity.
                inputManager.hideSoftInputFromWindow(
                        ((Activity) mContext).getCurrentFocus() == null ?
                                null : ((Activity) mContext).getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS
                );
                vh.noteText.setCursorVisible(false);
                vh.cancelEdit.setVisibility(View.GONE);
                vh.saveEdit.setVisibility(View.GONE);
                vh.share.setVisibility(View.VISIBLE);
                vh.edit.setVisibility(View.VISIBLE);
            }
        });
        vh.saveEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only text is refused with an error on the field; otherwise
                // the trimmed text is stored, so "  hi  " is saved as "hi".
                if (vh.noteText.getText().toString().trim().length() > 0) {
                    String newNoteText = vh.noteText.getText().toString().trim();
                    // update note
                    note.setText(newNoteText);
                    // The model object in mNotes is changed in place as well as in the database,
                    // so cancel and later rebinds show the saved text.
                    mDbHelper.updatePageTextNote(note.getId(), note);
                    Toast.makeText(mContext, R.string.text_note_updated, Toast.LENGTH_SHORT).show();
                    // remove focus from edittext
                    InputMethodManager inputManager =
                            (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(
                            ((Activity) mContext).getCurrentFocus() == null ?
                                    null : ((Activity) mContext).getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS
                    );
                    vh.noteText.setCursorVisible(false);
                    vh.cancelEdit.setVisibility(View.GONE);
                    vh.saveEdit.setVisibility(View.GONE);
                    vh.share.setVisibility(View.VISIBLE);
                    vh.edit.setVisibility(View.VISIBLE);
                } else {
                    vh.noteText.setError(mContext.getString(R.string.empty_note_error));
                }
            }
        });
        vh.noteText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Saving also happens from the keyboard: the GO or DONE action, or an Enter key
                // press on its down event.
                if (actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (vh.noteText.getText().toString().trim().length() > 0) {
                        String newNoteText = vh.noteText.getText().toString().trim();
                        // update note
                        note.setText(newNoteText);
                        mDbHelper.updatePageTextNote(note.getId(), note);
                        Toast.makeText(mContext, R.string.text_note_updated, Toast.LENGTH_SHORT).show();
                        // remove focus from edittext
                        InputMethodManager inputManager =
                                (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(
                                ((Activity) mContext).getCurrentFocus() == null ?
                                        null : ((Activity) mContext).getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS
                        );
                        vh.noteText.setCursorVisible(false);
                        vh.cancelEdit.setVisibility(View.GONE);
                        vh.saveEdit.setVisibility(View.GONE);
                        vh.share.setVisibility(View.VISIBLE);
                        vh.edit.setVisibility(View.VISIBLE);
                        handled = true;
                    } else {
                        vh.noteText.setError(mContext.getString(R.string.empty_note_error));
                        // Empty input is still reported as handled, so the keyboard action is
                        // consumed and the error stays on the field.
                        handled = true;
                    }
                }
                // Returning false for other actions lets the EditText apply its default handling.
                return handled;
            }
        });

        drawPageImageView(vh.thumbnail, position);
    }

    /**
     * Binds a text-selection note card; it has no thumbnail, and shows the selected passage
     * read-only beside the editable note text, with the same edit, cancel and save cycle as page
     * text notes.
     */
    private void configureTextNoteVH(final TextNoteVH vh, final int position) {
        final TextNote note = (TextNote) mNotes.get(position);

        vh.pageNumber.setText(String.valueOf(note.getPage() + 1) + " " + mContext.getString(R.string.page_p));
        vh.noteText.setText(note.getText());
        vh.selectedText.setText(note.getSelectedText());
        vh.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDbHelper.deleteTextNote(note.getId());
                mNotes.remove(position);
                notifyItemRemoved(position);
                notifyDataSetChanged();
            }
        });
        vh.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vh.noteText.requestFocus()) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(vh.noteText, InputMethodManager.SHOW_IMPLICIT);
                    vh.noteText.setSelection(vh.noteText.getText().length());
                    vh.noteText.setCursorVisible(true);
                    vh.cancelEdit.setVisibility(View.VISIBLE);
                    vh.saveEdit.setVisibility(View.VISIBLE);
                    vh.share.setVisibility(View.GONE);
                    vh.edit.setVisibility(View.GONE);
                }
            }
        });
        vh.edit.setVisibility(View.VISIBLE);
        vh.cancelEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set old text
                vh.noteText.setText(note.getText());
                // hide keyboard
                InputMethodManager inputManager =
                        (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(
                        ((Activity) mContext).getCurrentFocus() == null ?
                                null : ((Activity) mContext).getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS
                );
                vh.noteText.setCursorVisible(false);
                vh.cancelEdit.setVisibility(View.GONE);
                vh.saveEdit.setVisibility(View.GONE);
                vh.share.setVisibility(View.VISIBLE);
                vh.edit.setVisibility(View.VISIBLE);
            }
        });
        vh.saveEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vh.noteText.getText().toString().trim().length() > 0) {
                    String newNoteText = vh.noteText.getText().toString().trim();
                    // update note
                    note.setText(newNoteText);
                    // Text notes are saved with updateTextNote, unlike the page text note path,
                    // which uses updatePageTextNote.
                    mDbHelper.updateTextNote(note.getId(), note);
                    Toast.makeText(mContext, R.string.text_note_updated, Toast.LENGTH_SHORT).show();
                    // remove focus from edittext
                    InputMethodManager inputManager =
                            (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(
                            ((Activity) mContext).getCurrentFocus() == null ?
                                    null : ((Activity) mContext).getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS
                    );
                    vh.noteText.setCursorVisible(false);
                    vh.cancelEdit.setVisibility(View.GONE);
                    vh.saveEdit.setVisibility(View.GONE);
                    vh.share.setVisibility(View.VISIBLE);
                    vh.edit.setVisibility(View.VISIBLE);
                } else {
                    vh.noteText.setError(mContext.getString(R.string.empty_note_error));
                }
            }
        });
        vh.noteText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // This editor listener accepts the SEARCH action where the page text note listener
                // accepts GO; DONE and Enter behave the same in both.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (vh.noteText.getText().toString().trim().length() > 0) {
                        String newNoteText = vh.noteText.getText().toString().trim();
                        // update note
                        note.setText(newNoteText);
                        mDbHelper.updateTextNote(note.getId(), note);
                        Toast.makeText(mContext, R.string.text_note_updated, Toast.LENGTH_SHORT).show();
                        // remove focus from edittext
                        InputMethodManager inputManager =
                                (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(
                                ((Activity) mContext).getCurrentFocus() == null ?
                                        null : ((Activity) mContext).getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS
                        );
                        vh.noteText.setCursorVisible(false);
                        vh.cancelEdit.setVisibility(View.GONE);
                        vh.saveEdit.setVisibility(View.GONE);
                        vh.share.setVisibility(View.VISIBLE);
                        vh.edit.setVisibility(View.VISIBLE);
                        handled = true;
                    } else {
                        vh.noteText.setError(mContext.getString(R.string.empty_note_error));
                        handled = true;
                    }
                }
                return handled;
            }
        });
        vh.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A text note is shared as plain text, with no page image.
                shareNote(note);
            }
        });
    }

    /**
     * Binds a bookmark card: the page label, a thumbnail that opens the document at that page,
     * delete, and share of a page image.
     */
    private void configureBookmarkVH(BookmarkVH holder, final int position) {
        final Bookmark bookmarkEntry = (Bookmark) mNotes.get(position);

        holder.pageNumber.setText(String.valueOf(bookmarkEntry.getPage() + 1) + " " + mContext.getString(R.string.page_p));
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfView(bookmarkEntry.getPage(), mDocument.getFile(), mDocument.getId(), v.getContext());
            }
        });
        // The position is stored on the delete button and read back in the click handler.
        holder.delete.setTag(TAG_KEY_POS, position);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bookmark row is removed from the database before the list entry and the row
                // on screen.
                mDbHelper.deleteBookmark(bookmarkEntry.getId());
                int pos = (Integer) v.getTag(TAG_KEY_POS);
                mNotes.remove(pos);
                notifyItemRemoved(pos);
                notifyDataSetChanged();
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the page number is passed; shareBookmark renders the page itself.
                shareBookmark(bookmarkEntry.getPage());
            }
        });
        holder.progressBar.setVisibility(View.GONE);

        drawPageImageView(holder.thumbnail, position);
    }

    /**
     * Renders the page at 1920 pixels tall with width from the page aspect ratio, writes it as a
     * PNG to the external cache and sends it with a share text. For a 600 by 800 page, the scale
     * is 800/600 = 1.333, giving w = 1440 and h = 1920.
     */
    private void shareBookmark(int page) {
        try {
            final int maxSizeFullHD = 1920;
            float scale = mPageSize.y / mPageSize.x;
            int w = (int) (maxSizeFullHD / scale), h = maxSizeFullHD;
            Bitmap bmp = mCore.drawPage(page, w, h, 0, 0, w, h);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // For PNG the quality argument has no effect, since the format is lossless.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            File outputDir = mContext.getExternalCacheDir();
            long currUnixTime = System.currentTimeMillis() / 1000L;
            // File.createTempFile uses the current Unix time in seconds as the name prefix and
            // adds its own unique part, so two shares in the same second still get different
            // files.
            File outputFile = File.createTempFile(String.valueOf(currUnixTime), ".png", outputDir);
            FileOutputStream fo = new FileOutputStream(outputFile);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                // The stream is closed even if the write fails; the IOException then reaches the
                // outer catch.
                fo.close();
            }
            // The image is attached as a file URI pointing into the app's external cache
            // directory.
            Uri bmpUri = Uri.fromFile(outputFile);
            Intent sendIntent = new Intent();
            // The new task flag allows the share activity to be started from this context even
            // when it is not an Activity.
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            String extraText = mContext.getString(R.string.share_bookmark_text,
                    "https://reader-app.example/get");
            sendIntent.putExtra(Intent.EXTRA_TEXT, extraText);
            sendIntent.setType("image/png");
            mContext.startActivity(sendIntent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one send intent by note kind: page text notes and ink layers go out as a rendered
     * 1920-pixel-tall PNG, text notes as plain text built from the document name, the selected
     * passage and the note text.
     */
    private void shareNote(Note note) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setAction(Intent.ACTION_SEND);
            // Page text notes and ink layers share the page render; only page text notes add a
            // subject and a text, so an ink layer is sent as an image alone.
            if (note instanceof PageTextNote || note instanceof InkAnnotLayer) {
                final int maxSizeFullHD = 1920;
                float scale = mPageSize.y / mPageSize.x;
                int w = (int) (maxSizeFullHD / scale), h = maxSizeFullHD;
                Bitmap bmp = mCore.drawPage(note.getPage(), w, h, 0, 0, w, h);
                if (note instanceof InkAnnotLayer) {
                    InkAnnotLayer ink = (InkAnnotLayer) note;
                    // The stored ink bytes are decoded as an image and stretched to the rendered
                    // page size without filtering, so the strokes line up with the page whatever
                    // size they were saved at.
                    Bitmap inkBmp = BitmapFactory.decodeByteArray(ink.getBytes(), 0, ink.getBytes().length);
                    inkBmp = Bitmap.createScaledBitmap(inkBmp, bmp.getWidth(), bmp.getHeight(), false);
                    // The ink bitmap is drawn over the page by BitmapUtils.overlay, and the result
                    // replaces the page bitmap before it is compressed.
                    bmp = BitmapUtils.overlay(bmp, inkBmp);
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                File outputDir = mContext.getExternalCacheDir();
                long currUnixTime = System.currentTimeMillis() / 1000L;
                File outputFile = File.createTempFile(String.valueOf(currUnixTime), ".png", outputDir);
                FileOutputStream fo = new FileOutputStream(outputFile);
                try {
                    fo.write(bytes.toByteArray());
                } finally {
                    fo.close();
                }
                Uri bmpUri = Uri.fromFile(outputFile);
                sendIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                if (note instanceof PageTextNote) {
                    String extraSubject = mContext.getString(R.string.share_page_text_note_subject);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, extraSubject);
                    String extraText = mContext.getString(R.string.share_page_text_note_text,
                            note.getText(), "https://reader-app.example/get");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, extraText);
                }
                sendIntent.setType("image/png");
            } else if (note instanceof TextNote) {
                String extraSubject = mContext.getString(R.string.share_text_note_subject);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, extraSubject);
                // The plain text share fills the format string with, in order, the document name,
                // the selected passage, the note text and a fixed address.
                String extraText = mContext.getString(R.string.share_text_note_text, mDocument.getName(),
                        ((TextNote) note).getSelectedText(), note.getText(),
                        "https://reader-app.example/get");
                sendIntent.putExtra(Intent.EXTRA_TEXT, extraText);
                sendIntent.setType("text/plain");
            }
            // The intent is started from every branch once the try block reaches this point,
            // whatever extras were set.
            mContext.startActivity(sendIntent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the document through FileHelper at the given zero-based page; every thumbnail tap in
     * the cards goes through here.
     */
    private void pdfView(int goToPage, File file, long docId, Context context) {
        FileHelper.openFile(context, docId, file, goToPage);
    }

    @Override
    public int getItemCount() {
        return mNotes.size();
    }

    /**
     * Skips the work when the same position is already loading in this view. Otherwise it shows
     * the placeholder right away and links the new task to the view through the AsyncDrawable, so
     * a later bind can find it and cancel it.
     */
    private void drawPageImageView(ImageView imageView, int position) {
        if (cancelPotentialWork(imageView, position)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView, position);
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(mContext.getResources(), mLoadingBitmap, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute();
        }
    }

    /**
     * Returns false only when the view already has a task for this same position, which is left
     * running. A task for another position is cancelled, and true is returned, as it is for a view
     * with no task.
     */
    public static boolean cancelPotentialWork(ImageView imageView, int position) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            int bitmapPosition = bitmapWorkerTask.position;
            if (bitmapPosition != position) {
                bitmapWorkerTask.cancel(true);
            } else { // same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was canceled
        return true;
    }

    /**
     * Runs only on the first call. The height comes from the preview_height dimension, and the
     * width keeps the page aspect ratio: with 200 pixels and a 600 by 800 page, the scale is 1.333
     * and the width is 150.
     */
    private void setPreviewSize(PointF p) {
        if (mPreviewSize == null) {
            mPageSize = p;
            mPreviewSize = new Point();
            final int previewHeight = mContext.getResources().getDimensionPixelSize(R.dimen.preview_height);
            float scale = p.y / p.x;
            mPreviewSize.x = (int) (previewHeight / scale);
            mPreviewSize.y = previewHeight;
        }
    }

    /**
     * Renders one thumbnail in the background. It keeps only a weak reference to its ImageView, so
     * a queued or running task does not keep a discarded view alive.
     */
    class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private int position;
        private final Object obj;

        public BitmapWorkerTask(ImageView imageView, int position) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.position = position;
            // The list item is captured when the task is created, so the page rendered does not
            // change if mNotes is altered while the task waits.
            obj = mNotes.get(position);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // Page 0 is rendered for any item that is neither a Bookmark nor a Note.
            int page = 0;
            if (obj instanceof Bookmark) {
                page = ((Bookmark) obj).getPage();
            } else if (obj instanceof Note) {
                page = ((Note) obj).getPage();
            }
            // Draws the whole page into a bitmap of exactly preview size, from the origin to full
            // width and height.
            Bitmap lq = mCore.drawPage(page, mPreviewSize.x, mPreviewSize.y,
                    0, 0,
                    mPreviewSize.x,
                    mPreviewSize.y);

            // A mutable RGB_565 copy is kept and the original render is recycled once it is no
            // longer needed.
            Bitmap btmp = lq.copy(Bitmap.Config.RGB_565, true);
            if (obj instanceof InkAnnotLayer) {
                InkAnnotLayer ink = (InkAnnotLayer) obj;
                Bitmap inkBmp = BitmapFactory.decodeByteArray(ink.getBytes(), 0, ink.getBytes().length);
                // The ink bytes are stretched to the thumbnail size here, the same way shareNote
                // does it at full size.
                inkBmp = Bitmap.createScaledBitmap(inkBmp, btmp.getWidth(), btmp.getHeight(), false);
                btmp = BitmapUtils.overlay(btmp, inkBmp);
            }
            if (btmp == null) {
                throw new RuntimeException("bitmap copy failed");
            }
            lq.recycle();
            return btmp;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task drops its result so it can never reach a view that has been rebound
            // to another position.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null) {
                if (bitmap != null) {
                    final ImageView imageView = imageViewReference.get();
                    final BitmapWorkerTask bitmapWorkerTask =
                            getBitmapWorkerTask(imageView);
                    // The bitmap is set only if the view still exists and its drawable still
                    // points at this task; a recycled view rebound elsewhere holds a different
                    // AsyncDrawable and is left alone.
                    if (this == bitmapWorkerTask && imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

    /**
     * Placeholder drawable that also carries a weak reference to the task rendering the real
     * image, letting getBitmapWorkerTask find that task from the view.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference =
                    new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * Returns null for a null view, for a view whose drawable is not an AsyncDrawable, or when the
     * task has already been collected.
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
     * Holder for the page text note card, which ink layers also use; delete, share and edit use
     * the view ids that the bookmark card also uses.
     */
    static class PageTextNoteVH extends RecyclerView.ViewHolder {
        public TextView pageNumber;
        public ImageView delete;
        public TextView share;
        public TextView edit;
        public TextView cancelEdit;
        public TextView saveEdit;
        public EditText noteText;
        public ImageView thumbnail;
        public ProgressBar progressBar;

        public PageTextNoteVH(View v) {
            super(v);
            pageNumber = (TextView) v.findViewById(R.id.page_number);
            delete = (ImageView) v.findViewById(R.id.btn_delete_bookmark);
            share = (TextView) v.findViewById(R.id.btn_share_bookmark);
            edit = (TextView) v.findViewById(R.id.btn_edit_bookmark);
            cancelEdit = (TextView) v.findViewById(R.id.btn_cancel_edit);
            saveEdit = (TextView) v.findViewById(R.id.btn_save_edit);
            noteText = (EditText) v.findViewById(R.id.note_text);
            thumbnail = (ImageView) v.findViewById(R.id.preview_grid_image);
            progressBar = (ProgressBar) v.findViewById(R.id.preview_grid_image_progressbar);
        }
    }

    /**
     * Holder for the bookmark card, which has a thumbnail but no edit controls or note text.
     */
    static class BookmarkVH extends RecyclerView.ViewHolder {
        public TextView pageNumber;
        public ImageView delete;
        public TextView share;
        public ImageView thumbnail;
        public ProgressBar progressBar;

        public BookmarkVH(View v) {
            super(v);
            pageNumber = (TextView) v.findViewById(R.id.page_number);
            delete = (ImageView) v.findViewById(R.id.btn_delete_bookmark);
            share = (TextView) v.findViewById(R.id.btn_share_bookmark);
            thumbnail = (ImageView) v.findViewById(R.id.preview_grid_image);
            progressBar = (ProgressBar) v.findViewById(R.id.preview_grid_image_progressbar);
        }
    }

    /**
     * Holder for the text-selection note card; it has the selected passage view and no thumbnail,
     * so no page is rendered for these rows.
     */
    static class TextNoteVH extends RecyclerView.ViewHolder {
        public TextView pageNumber;
        public ImageView delete;
        public TextView share;
        public TextView edit;
        public TextView cancelEdit;
        public TextView saveEdit;
        public EditText noteText;
        public TextView selectedText;
        public ProgressBar progressBar;

        public TextNoteVH(View v) {
            super(v);
            pageNumber = (TextView) v.findViewById(R.id.page_number);
            delete = (ImageView) v.findViewById(R.id.btn_delete_bookmark);
            share = (TextView) v.findViewById(R.id.btn_share_bookmark);
            edit = (TextView) v.findViewById(R.id.btn_edit_bookmark);
            cancelEdit = (TextView) v.findViewById(R.id.btn_cancel_edit);
            saveEdit = (TextView) v.findViewById(R.id.btn_save_edit);
            noteText = (EditText) v.findViewById(R.id.note_text);
            selectedText = (TextView) v.findViewById(R.id.selected_text);
            progressBar = (ProgressBar) v.findViewById(R.id.preview_grid_image_progressbar);
        }
    }

}

/*
 * Shows one document's saved page text notes, text notes with their selected passage, bookmarks
 * and ink marker layers as cards in a RecyclerView. Each item's runtime type picks a view type and
 * card layout. Binding fills a one-based page label and wires delete (database row, then list
 * entry), share (page rendered by the core into a PNG in the external cache and sent with
 * ACTION_SEND) and, for text notes, inline editing. Thumbnails are drawn off the UI thread by
 * BitmapWorkerTask. An AsyncDrawable holds the white placeholder and a weak link to its task, so a
 * recycled view can cancel work it no longer needs.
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

import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import ru.evsatix.kiosk.KioskAppCommon;
import ru.evsatix.kiosk.R;
import ru.evsatix.kiosk.apv.AbstractCore;
import ru.evsatix.kiosk.apv.AsyncTask;
import ru.evsatix.kiosk.apv.Bookmark;
import ru.evsatix.kiosk.apv.models.Document;
import ru.evsatix.kiosk.apv.models.InkAnnotLayer;
import ru.evsatix.kiosk.apv.models.Note;
import ru.evsatix.kiosk.apv.models.PageTextNote;
import ru.evsatix.kiosk.apv.models.TextNote;
import ru.evsatix.kiosk.utils.BitmapUtils;
import ru.evsatix.kiosk.utils.DBHelper;
import ru.evsatix.kiosk.utils.FileHelper;

public class BookmarksAndNotesOfFileAdapterCommon extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Hosting activity, used for strings, system services, the focused window when hiding the
     * keyboard, and starting share intents.
     */
    protected Activity mContext;
    /**
     * Renders page bitmaps for thumbnails and shares, both on background tasks and on the UI
     * thread.
     */
    private AbstractCore mCore;
    /**
     * The caller's list itself is kept, not a copy, so every delete here also removes the entry
     * from the caller's list.
     */
    private List<Object> mNotes;
    /**
     * White RGB_565 placeholder sized to mPreviewSize, wrapped in an AsyncDrawable while a
     * thumbnail renders.
     */
    private Bitmap mLoadingBitmap;

    /**
     * Tag key under which the bookmark delete button stores the position it was last bound to.
     */
    private static final int TAG_KEY_POS = 171264129;
    /**
     * Thumbnail size in pixels, filled once by setPreviewSize and read by each BitmapWorkerTask.
     */
    private Point mPreviewSize;
    /**
     * Page proportions; only the ratio y / x is ever read, both for previews and for 1920-pixel
     * share images.
     */
    private PointF mP;
    private DBHelper mDbHelper;
    private Document mDocument;

    /**
     * View type codes returned by getItemViewType; MARKER_NOTE reuses the page text note card and
     * holder.
     */
    private final int PAGE_TEXT_NOTE = 0;
    private final int TEXT_NOTE = 1;
    private final int BOOKMARK = 2;
    private final int MARKER_NOTE = 3;

    protected Tracker mTracker;

    /**
     * setPreviewSize must run before the placeholder is created, because mPreviewSize is still
     * null until then.
     */
    public BookmarksAndNotesOfFileAdapterCommon(Activity context, AbstractCore core,
                                                PointF p, List<Object> notes, Document document) {
        mContext = context;
        mCore = core;
        mNotes = notes;
        // The core is set to one display page before any thumbnail or share rendering starts.
        core.setDisplayPages(1);
        setPreviewSize(p);
        // The placeholder matches the preview size, so cards keep their final size while loading;
        // a computed width of zero would make createBitmap throw.
        mLoadingBitmap = Bitmap.createBitmap(mPreviewSize.x, mPreviewSize.y, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(mLoadingBitmap);
        c.drawColor(Color.WHITE);

        mDbHelper = DBHelper.getInstance(context);

        mDocument = document;

        mTracker = ((KioskAppCommon) context.getApplication()).getDefaultTracker();

        // Stable ids come from getItemId below.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, so it follows whatever hashing the model classes define
        // for bookmarks and notes.
        return mNotes.get(position).hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the parent's context; an unknown view type falls through and yields null.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case PAGE_TEXT_NOTE:
                view = inflater.inflate(R.layout.card_page_text_note_blue, parent, false);
                return new PageTextNoteVH(view);
            case TEXT_NOTE:
                view = inflater.inflate(R.layout.card_text_note_blue, parent, false);
                return new TextNoteVH(view);
            case BOOKMARK:
                view = inflater.inflate(R.layout.card_bookmark_blue, parent, false);
                return new BookmarkVH(view);
            case MARKER_NOTE:
                // Marker notes use the page text note layout, and configureMarkerNoteVH hides the
                // parts that do not apply to them.
                view = inflater.inflate(R.layout.card_page_text_note_blue, parent, false);
                return new PageTextNoteVH(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in this order and the first match wins; an item of none of these types gets
        // -1.
        if (mNotes.get(position) instanceof PageTextNote) {
            return PAGE_TEXT_NOTE;
        }
        if (mNotes.get(position) instanceof TextNote) {
            return TEXT_NOTE;
        }
        if (mNotes.get(position) instanceof Bookmark) {
            return BOOKMARK;
        }
        if (mNotes.get(position) instanceof InkAnnotLayer) {
            return MARKER_NOTE;
        }

        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // Dispatches on the holder's own view type, which matches the card it was created with.
        switch (vh.getItemViewType()) {
            case PAGE_TEXT_NOTE:
                configurePageTextNoteVH((PageTextNoteVH) vh, position);
                break;
            case TEXT_NOTE:
                configureTextNoteVH((TextNoteVH) vh, position);
                break;
            case BOOKMARK:
                configureBookmarkVH((BookmarkVH) vh, position);
                break;
            case MARKER_NOTE:
                configureMarkerNoteVH((PageTextNoteVH) vh, position);
                break;
        }
    }

    /**
     * Binds an ink marker layer: page label, a fixed caption instead of note text, no edit button,
     * and a thumbnail with the ink drawn over the page.
     */
    private void configureMarkerNoteVH(final PageTextNoteVH vh, final int position) {

        final InkAnnotLayer note = (InkAnnotLayer) mNotes.get(position);

        // Pages are stored zero-based, so page 0 is shown as "1" followed by the page_p string.
        String pageText = String.valueOf(note.getPage() + 1) + " " + mContext.getString(R.string.page_p);

        vh.pageNumber.setText(pageText);

        vh.noteText.setText(mContext.getString(R.string.marker_note_text));

        vh.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the whole document file, not the note's page.
                checkAndOpen(mDocument.getFile(), mDocument, v.getContext(), position);
            }
        });

        vh.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The database row goes first, then the list entry, then the views are told about
                // the change.
                mDbHelper.delInkAnnotLayer(note.getId());
                mNotes.remove(position);
                notifyItemRemoved(position);
                // The full refresh rebinds the remaining cards. Their listeners captured positions
                // at bind time, and those positions shift after a removal.
                notifyDataSetChanged();
            }
        });

        // Marker layers have no editable text; this must be reset on every bind because the holder
        // may be recycled.
        vh.edit.setVisibility(View.GONE);

        vh.progressBar.setVisibility(View.GONE);

        vh.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareNote(note);
            }
        });

        // Starts or keeps the thumbnail render for this position.
        drawPageImageView(vh.thumbnail, position);
    }

    /**
     * Binds a page text note: page label, editable text, thumbnail, delete, share, and the edit,
     * cancel and save buttons.
     */
    private void configurePageTextNoteVH(final PageTextNoteVH vh, final int position) {

        final PageTextNote note = (PageTextNote) mNotes.get(position);

        String pageText = String.valueOf(note.getPage() + 1) + " " + mContext.getString(R.string.page_p);

        vh.pageNumber.setText(pageText);

        vh.noteText.setText(note.getText());

        vh.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndOpen(mDocument.getFile(), mDocument, v.getContext(), position);
            }
        });

        vh.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDbHelper.deletePageTextNote(note.getId());
                mNotes.remove(position);
                notifyItemRemoved(position);
                notifyDataSetChanged();
            }
        });

        vh.progressBar.setVisibility(View.GONE);

        vh.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareNote(note);
            }
        });

        vh.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit mode starts only if the text field actually takes focus. It then shows the
                // keyboard, puts the caret at the end and swaps share/edit for cancel/save.
                if (vh.noteText.requestFocus()) {
                    InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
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

        // The edit button is shown again here because a holder recycled from a marker note would
        // still have it hidden.
        vh.edit.setVisibility(View.VISIBLE);

        vh.cancelEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel discards typed text by restoring the model's stored text, then leaves
                // edit mode.
                vh.noteText.setText(note.getText());
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                // With no focused view a null token is passed, and the keyboard call then has no
                // window to act on.
                imm.hideSoftInputFromWindow(
                        mContext.getCurrentFocus() == null
                                ? null
                                : mContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                vh.noteText.setCursorVisible(false);
                vh.cancelEdit.setVisibility(View.GONE);
                vh.saveEdit.setVisibility(View.GONE);
                vh.share.setVisibility(View.VISIBLE);
                vh.edit.setVisibility(View.VISIBLE);
            }
        });


        vh.saveEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only trimmed, non-empty text is saved: "  hi  " is stored as "hi", while "   "
                // shows the error and stays in edit mode.
                if (vh.noteText.getText().toString().trim().length() > 0) {

                    String note_text = vh.noteText.getText().toString().trim();
                    // The model object in mNotes is changed in place before the database update,
                    // so a later bind shows the new text.
                    note.setText(note_text);

                    mDbHelper.updatePageTextNote(note.getId(), note);

                    Toast.makeText(mContext, R.string.text_note_updated, Toast.LENGTH_SHORT).show();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            mContext.getCurrentFocus() == null
                                    ? null
                                    : mContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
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


        // The keyboard's Go or Done action, or an Enter key press, saves the same way the save
        // button does.
        vh.noteText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


                // && binds tighter than ||, so the null check on event only guards the Enter key
                // test; the action id tests need no event.
                if (actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null &&
                                event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    if (vh.noteText.getText().toString().trim().length() > 0) {

                        String note_text = vh.noteText.getText().toString().trim();
                        note.setText(note_text);

                        mDbHelper.updatePageTextNote(note.getId(), note);

                        Toast.makeText(mContext, R.string.text_note_updated, Toast.LENGTH_SHORT).show();
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                                Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                mContext.getCurrentFocus() == null
                                        ? null
                                        : mContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        vh.noteText.setCursorVisible(false);
                        vh.cancelEdit.setVisibility(View.GONE);
                        vh.saveEdit.setVisibility(View.GONE);
                        vh.share.setVisibility(View.VISIBLE);
                        vh.edit.setVisibility(View.VISIBLE);
                    } else {
                        vh.noteText.setError(mContext.getString(R.string.empty_note_error));
                    }
                    // The action is consumed even when the text was empty and only the error was
                    // shown.
                    return true;
                }
                return false;
            }
        });

        drawPageImageView(vh.thumbnail, position);
    }

    /**
     * Binds a text note tied to selected text. It has no thumbnail and shows the selected passage
     * beside the editable note.
     */
    private void configureTextNoteVH(final TextNoteVH vh, final int position) {
        final TextNote note = (TextNote) mNotes.get(position);

        String pageText = String.valueOf(note.getPage() + 1) + " " + mContext.getString(R.string.page_p);

        vh.pageNumber.setText(pageText);

        vh.noteText.setText(note.getText());

        vh.selectedText.setText(note.getSelectedText());

        vh.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The database row goes first, then the list entry; the full refresh below rebinds
                // the cards whose captured positions shifted.
                mDbHelper.deleteTextNote(note.getId());
                mNotes.remove(position);
                notifyItemRemoved(position);
                notifyDataSetChanged();
            }
        });

        vh.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vh.noteText.requestFocus()) {
                    InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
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

        // Shown again on every bind, because edit mode may have hidden it on this recycled holder.
        vh.edit.setVisibility(View.VISIBLE);

        vh.cancelEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the stored text, dropping any unsaved edit.
                vh.noteText.setText(note.getText());
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        mContext.getCurrentFocus() == null
                                ? null
                                : mContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                vh.noteText.setCursorVisible(false);
                vh.cancelEdit.setVisibility(View.GONE);
                vh.saveEdit.setVisibility(View.GONE);
                vh.share.setVisibility(View.VISIBLE);
                vh.edit.setVisibility(View.VISIBLE);
            }
        });

        vh.saveEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same trimmed, non-empty rule as page text notes, but saved through
                // updateTextNote.
                if (vh.noteText.getText().toString().trim().length() > 0) {

                    String note_text = vh.noteText.getText().toString().trim();
                    note.setText(note_text);

                    mDbHelper.updateTextNote(note.getId(), note);

                    Toast.makeText(mContext, R.string.text_note_updated, Toast.LENGTH_SHORT).show();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            mContext.getCurrentFocus() == null
                                    ? null
                                    : mContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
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


                // Here the keyboard's Search action triggers the save instead of Go.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null &&
                                event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    if (vh.noteText.getText().toString().trim().length() > 0) {

                        String note_text = vh.noteText.getText().toString().trim();
                        note.setText(note_text);

                        mDbHelper.updateTextNote(note.getId(), note);

                        Toast.makeText(mContext, R.string.text_note_updated, Toast.LENGTH_SHORT).show();
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                                Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                mContext.getCurrentFocus() == null
                                        ? null
                                        : mContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        vh.noteText.setCursorVisible(false);
                        vh.cancelEdit.setVisibility(View.GONE);
                        vh.saveEdit.setVisibility(View.GONE);
                        vh.share.setVisibility(View.VISIBLE);
                        vh.edit.setVisibility(View.VISIBLE);
                    } else {
                        vh.noteText.setError(mContext.getString(R.string.empty_note_error));
                    }
                    // Returns true so the keyboard does not act on the key or action any further.
                    return true;
                }
                return false;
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
     * Binds a bookmark: page label, thumbnail that opens the document, delete, and share of the
     * rendered page.
     */
    private void configureBookmarkVH(BookmarkVH vh, final int position) {
        final Bookmark bookmarkEntry = (Bookmark) mNotes.get(position);

        String pageText = String.valueOf(bookmarkEntry.getPage() + 1) + " " + mContext.getString(R.string.page_p);

        vh.pageNumber.setText(pageText);

        vh.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndOpen(mDocument.getFile(), mDocument, v.getContext(), position);
            }
        });

        // The position is stored on the button so the delete listener reads it from the view it
        // was clicked on.
        vh.delete.setTag(TAG_KEY_POS, position);

        vh.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDbHelper.deleteBookmark(bookmarkEntry.getId());
                // This local reads the tagged position and hides the parameter of the same name.
                int position = (Integer) v.getTag(TAG_KEY_POS);
                mNotes.remove(position);
                notifyItemRemoved(position);
                notifyDataSetChanged();
            }
        });

        vh.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares only the page image, since a bookmark carries no text.
                shareBookmark(bookmarkEntry.getPage());
            }
        });

        vh.progressBar.setVisibility(View.GONE);

        drawPageImageView(vh.thumbnail, position);
    }

    /**
     * Renders the page at 1920 pixels on one axis, saves it as a PNG in the external cache and
     * offers it through a send chooser.
     */
    private void shareBookmark(int page) {
        try {
            // The other axis follows the page ratio: for mP 1000 x 1414, the ratio 1.414 gives
            // 1920 / 1.414 = 1357 after truncation.
            int ph = (int) (1920 / ((mP.y / mP.x)));

            Bitmap b = mCore.drawPage(page, ph, 1920, 0, 0, ph, 1920);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, stream);
            File outputDir = mContext.getExternalCacheDir();
            // The prefix is the time in seconds; createTempFile adds a unique part, so two shares
            // in the same second get different files.
            File output = File.createTempFile(String.valueOf(System.currentTimeMillis() / 1000), ".png", outputDir);
            FileOutputStream fos = new FileOutputStream(output);
            try {
                fos.write(stream.toByteArray());
            } finally {
                // The file stream is closed even when the write throws.
                fos.close();
            }

            Uri uri = Uri.fromFile(output);

            Intent intent = new Intent();

            // Sets NEW_TASK so the receiving app starts in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.share_bookmark_text, "https://kiosk.example/app"));
            intent.setType("image/png");

            mContext.startActivity(intent);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one send intent per note type. Page text notes and ink layers send a rendered page
     * PNG; text notes send plain text.
     */
    private void shareNote(Note note) {
        try {

            Intent intent = new Intent();

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND);

            if (note instanceof PageTextNote || note instanceof InkAnnotLayer) {

                // Same 1920-pixel sizing as shareBookmark: the other axis is 1920 divided by the
                // page ratio.
                int ph = (int) (1920 / ((mP.y / mP.x)));

                Bitmap b = mCore.drawPage(note.getPage(), ph, 1920, 0, 0, ph, 1920);

                if (note instanceof InkAnnotLayer) {
                    InkAnnotLayer inkAnnotLayer = (InkAnnotLayer) note;
                    // The stored ink bytes are decoded, stretched to the rendered page size
                    // without filtering, and drawn over the page.
                    Bitmap markerBitmap = BitmapFactory.decodeByteArray(inkAnnotLayer.getBytes(), 0, inkAnnotLayer.getBytes().length);
                    markerBitmap = Bitmap.createScaledBitmap(markerBitmap, b.getWidth(), b.getHeight(), false);
                    b = BitmapUtils.overlay(b, markerBitmap);
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                b.compress(Bitmap.CompressFormat.PNG, 100, stream);
                File outputDir = mContext.getExternalCacheDir();
                File output = File.createTempFile(String.valueOf(System.currentTimeMillis() / 1000), ".png", outputDir);
                FileOutputStream fos = new FileOutputStream(output);
                try {
                    fos.write(stream.toByteArray());
                } finally {
                    fos.close();
                }

                Uri uri = Uri.fromFile(output);

                intent.putExtra(Intent.EXTRA_STREAM, uri);

                // Only page text notes add a subject and text; an ink layer is shared as the image
                // alone.
                if (note instanceof PageTextNote) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.share_page_text_note_subject));
                    intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.share_page_text_note_text, note.getText(), "https://kiosk.example/app"));
                }

                intent.setType("image/png");
            } else if (note instanceof TextNote) {
                intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.share_text_note_subject));
                // The text combines the document name, the selected passage and the note text
                // through one string resource.
                intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.share_text_note_text, mDocument.getName(), ((TextNote) note).getSelectedText(), note.getText(), "https://kiosk.example/app"));
                intent.setType("text/plain");
            }

            mContext.startActivity(intent);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    protected void checkAndOpen(final File pFile, final Document pDocument, final Context pContext, final int position) {
        // A document not from the online catalogue is opened locally, with page -1 passed on to
        // FileHelper.
        if (!pDocument.isFromOnlineCatalogue()) {
            pdfView(-1, pFile, pDocument, pContext);
            return;
        }

    }

    /**
     * Hands the document id, file and page to FileHelper, which does the opening.
     */
    protected void pdfView(final int page, File file, Document pDocument, Context pContext) {
        FileHelper.openFile(pContext, pDocument.getId(), file, page);
    }

    /**
     * All three holders look up the same view ids, including the bookmark button ids, so every
     * card layout must define those ids.
     */
    static class BookmarkVH extends RecyclerView.ViewHolder {
        public TextView pageNumber;
        public TextView delete;
        public TextView share;
        public ImageView thumbnail;
        public ProgressBar progressBar;

        public BookmarkVH(View itemView) {
            super(itemView);

            pageNumber = (TextView) itemView.findViewById(R.id.page_number);
            delete = (TextView) itemView.findViewById(R.id.btn_delete_bookmark);
            share = (TextView) itemView.findViewById(R.id.btn_share_bookmark);
            thumbnail = (ImageView) itemView.findViewById(R.id.preview_grid_image);
            progressBar = (ProgressBar) itemView.findViewById(R.id.preview_grid_image_progressbar);
        }
    }

    /**
     * Shared by page text notes and marker notes; configureMarkerNoteVH hides the edit controls
     * for marker notes.
     */
    static class PageTextNoteVH extends RecyclerView.ViewHolder {
        public TextView pageNumber;
        public TextView delete;
        public TextView share;
        public TextView edit;
        public TextView cancelEdit;
        public TextView saveEdit;
        public EditText noteText;
        public ImageView thumbnail;
        public ProgressBar progressBar;

        public PageTextNoteVH(View itemView) {
            super(itemView);

            pageNumber = (TextView) itemView.findViewById(R.id.page_number);
            delete = (TextView) itemView.findViewById(R.id.btn_delete_bookmark);
            share = (TextView) itemView.findViewById(R.id.btn_share_bookmark);
            edit = (TextView) itemView.findViewById(R.id.btn_edit_bookmark);
            cancelEdit = (TextView) itemView.findViewById(R.id.btn_cancel_edit);
            saveEdit = (TextView) itemView.findViewById(R.id.btn_save_edit);
            noteText = (EditText) itemView.findViewById(R.id.note_text);
            thumbnail = (ImageView) itemView.findViewById(R.id.preview_grid_image);
            progressBar = (ProgressBar) itemView.findViewById(R.id.preview_grid_image_progressbar);
        }
    }

    /**
     * Unlike the other two holders, this one has no thumbnail, so no render task is started for
     * text notes.
     */
    static class TextNoteVH extends RecyclerView.ViewHolder {
        public TextView pageNumber;
        public TextView delete;
        public TextView share;
        public TextView edit;
        public TextView cancelEdit;
        public TextView saveEdit;
        public EditText noteText;
        public TextView selectedText;
        public ProgressBar progressBar;

        public TextNoteVH(View itemView) {
            super(itemView);

            pageNumber = (TextView) itemView.findViewById(R.id.page_number);
            delete = (TextView) itemView.findViewById(R.id.btn_delete_bookmark);
            share = (TextView) itemView.findViewById(R.id.btn_share_bookmark);
            edit = (TextView) itemView.findViewById(R.id.btn_edit_bookmark);
            cancelEdit = (TextView) itemView.findViewById(R.id.btn_cancel_edit);
            saveEdit = (TextView) itemView.findViewById(R.id.btn_save_edit);
            noteText = (EditText) itemView.findViewById(R.id.note_text);
            selectedText = (TextView) itemView.findViewById(R.id.selected_text);
            progressBar = (ProgressBar) itemView.findViewById(R.id.preview_grid_image_progressbar);
        }
    }

    @Override
    public int getItemCount() {
        return mNotes.size();
    }


    /**
     * Renders one thumbnail in the background and posts it only if its ImageView still belongs to
     * this task.
     */
    class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        private final WeakReference<ImageView> viewHolderReference;
        private int position;
        private final Object note;

        public BitmapWorkerTask(ImageView viewHolder, int pos) {
            viewHolderReference = new WeakReference<ImageView>(viewHolder);
            position = pos;
            // The item is read from the list on the calling thread, so the background work uses
            // the item bound at that moment even if the list changes later.
            note = mNotes.get(pos);
        }


        /**
         * The varargs are ignored. The page comes from the captured item, and the page defaults to
         * 0 if the item is neither a Bookmark nor a Note.
         */
        @Override
        protected Bitmap doInBackground(Integer... pos) {

            int pageNumber = 0;
            if (note instanceof Bookmark) {
                pageNumber = ((Bookmark) note).getPage();
            } else {
                if (note instanceof Note) {
                    pageNumber = ((Note) note).getPage();
                }
            }

            // Renders at preview size, the same size as the placeholder it replaces.
            Bitmap bitmap = mCore.drawPage(
                    pageNumber,
                    mPreviewSize.x,
                    mPreviewSize.y,
                    0,
                    0,
                    mPreviewSize.x,
                    mPreviewSize.y);
            // The copy is a mutable RGB_565 bitmap, which leaves the render free to be recycled
            // below.
            Bitmap b = bitmap.copy(Bitmap.Config.RGB_565, true);

            if (note instanceof InkAnnotLayer) {
                InkAnnotLayer ink = (InkAnnotLayer) note;
                // Ink layers get their stored marker bitmap stretched to the thumbnail size and
                // drawn over it.
                Bitmap markerBitmap = BitmapFactory.decodeByteArray(ink.getBytes(), 0, ink.getBytes().length);
                markerBitmap = Bitmap.createScaledBitmap(markerBitmap, b.getWidth(), b.getHeight(), false);
                b = BitmapUtils.overlay(b, markerBitmap);
            }

            if (b == null) {
                throw new RuntimeException("bitmap copy failed");
            }
            // The original render is freed once the copy exists.
            bitmap.recycle();
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task posts nothing.
            if (isCancelled()) {
                bitmap = null;
            }

            if (viewHolderReference != null && bitmap != null) {
                final ImageView imageView = viewHolderReference.get();
                // The bitmap is set only if the view's current AsyncDrawable still points to this
                // task. A view rebound to another position has a newer task and keeps it.
                final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Placeholder drawable that records which task is filling its ImageView. The weak reference
     * keeps the task from being held by the view.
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
     * Starts a render unless this view already has one for the same position. The placeholder is
     * installed before execute, so getBitmapWorkerTask finds the new task from the start.
     */
    private void drawPageImageView(ImageView view, int pos) {
        if (cancelPotentialWork(view, pos)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(view, pos);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), mLoadingBitmap, task);
            view.setImageDrawable(asyncDrawable);
            task.execute();
        }
    }

    /**
     * Returns false only when the view's current task is for the same position; otherwise it
     * cancels the old task and returns true.
     */
    public static boolean cancelPotentialWork(ImageView imageView, int pos) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            if (bitmapWorkerTask.position == pos) {
                // This position is already being loaded.
                return false;
            } else {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * Returns null for a null view, for a drawable that is not an AsyncDrawable (for example after
     * the finished bitmap replaced it), or when the task has been collected.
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
     * Runs only on the first call. Height comes from the preview_height dimension and width from
     * the page ratio: a 300-pixel height with p = 595 x 842 gives ratio 1.415 and width 212.
     */
    private void setPreviewSize(PointF p) {
        if (mPreviewSize == null) {
            mP = p;
            mPreviewSize = new Point();
            Resources res = mContext.getResources();
            int height = res.getDimensionPixelSize(R.dimen.preview_height);
            float ratio = p.y / p.x;
            mPreviewSize.x = (int) (height / ratio);
            mPreviewSize.y = height;

        }
    }
}

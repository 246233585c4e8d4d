/*
 * Opens a comic archive through a Parser on a background task and shows its pages one per
 * ViewPager item, each decoded off the main thread. The screen also holds a seek bar with page
 * previews, bookmarks, page text notes, marker ink layers and a details overlay. onCreate resolves
 * the document, URI and file and loads the notes. onCreateView wires the views and starts
 * OpenTask, whose result feeds showPages and rememberDocument. mCurrentPage, mPageSize and the
 * three note collections are shared by every path. onPageChanged writes the page to the database
 * and to the activity result. Ink is cropped to the fitted page rectangle when saved and stretched
 * back into it when shown.
 */
package ru.evsatix.kiosk.comics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import org.apache.commons.compress.utils.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import ru.evsatix.kiosk.HorizontalScrollbarBackgroundDrawable;
import ru.evsatix.kiosk.R;
import ru.evsatix.kiosk.VerticalScrollbarBackgroundDrawable;
import ru.evsatix.kiosk.adapters.ComicsBookmarkAdapter2;
import ru.evsatix.kiosk.adapters.ComicsNotesAdapter2;
import ru.evsatix.kiosk.apv.AsyncTask;
import ru.evsatix.kiosk.apv.Bookmark;
import ru.evsatix.kiosk.apv.ComicsGridAdapter2;
import ru.evsatix.kiosk.apv.models.Document;
import ru.evsatix.kiosk.apv.models.InkAnnotLayer;
import ru.evsatix.kiosk.apv.models.Note;
import ru.evsatix.kiosk.apv.models.PageTextNote;
import ru.evsatix.kiosk.events.InkAnnotLayerRemovedEvent;
import ru.evsatix.kiosk.parsers.Parser;
import ru.evsatix.kiosk.parsers.ParserFactory;
import ru.evsatix.kiosk.utils.BitmapUtils;
import ru.evsatix.kiosk.utils.DBHelper;
import ru.evsatix.kiosk.utils.InkHelper;
import ru.evsatix.kiosk.utils.Log;
import ru.evsatix.kiosk.views.InkAnnotView;
import ru.evsatix.kiosk.views.VerticalSeekBar;

/**
 * The comics reader's page screen: the archive's pages one at a time, its bars, bookmarks, page notes,
 * marker layers and the details overlay (pages grid, bookmarks and notes tabs).
 */
public class ReaderFragment extends Fragment {

    private static final String TAG = "ReaderFragment";
    private static final String ARG_URI = "uri";
    private static final String ARG_FILE = "file";
    private static final String ARG_DOC_ID = "doc_id";
    /**
     * Bound on decoded page size. decodePage doubles inSampleSize while the longest side divided
     * by twice the sample is still at least this value. For example, a 5000 px side gives 5000/2 =
     * 2500 ≥ 2048, so the sample becomes 2; then 5000/4 = 1250 < 2048, so the page decodes at 2500
     * px. The result stays below twice this bound.
     */
    private static final int MAX_PAGE_SIDE = 2048;
    /**
     * Bound used for the cover file and the seek-bar previews, through the same halving as
     * MAX_PAGE_SIDE.
     */
    private static final int THUMB_SIDE = 320;
    /**
     * Colours that onClickMarkerColor cycles through in this order. Each has the alpha byte 0x60,
     * so ink stays translucent over the page.
     */
    private static final int[] MARKER_COLORS = {0x60FF0000, 0x60FFEB3B, 0x6000C853, 0x602962FF};
    /**
     * Widths for the three thickness buttons, in order thin1, thin2, thin3.
     */
    private static final float[] MARKER_THICKNESS = {10, 25, 40};

    public enum Mode {
        MODE_LIBRARY
    }

    /**
     * Views of the inflated layout, used only after onCreateView. The details_ views make the
     * overlay; the HorScr views form the portrait seek bar and the VerScr views the landscape one.
     */
    RelativeLayout details_mRlDetailsContainer;
    ImageView details_mBackFloatBtn;
    TabLayout details_tabLayout;
    ViewPager details_viewPager;
    RelativeLayout mMainContainer;
    ViewAnimator mTopBarSwitcher;
    ImageView mBackBtn;
    TextView mFilenameView;
    TextView mPageNumberView;
    ImageButton mKebabButton;
    LinearLayout mTextNoteBtnContainer;
    ImageView mTextNoteBtn;
    LinearLayout mMarkerNoteBtnContainer;
    ImageButton mMarkerNoteBtn;
    ImageView mBookmarkBtn;
    LinearLayout mPagesBtnContainer;
    LinearLayout mBookmarkBtnContainer;
    ImageButton mPageShareBtn;
    LinearLayout mShareBtnContainer;
    RelativeLayout mRlHorScrContainer;
    SeekBar mSbHorScrBar;
    View mViewHorScrDarkOverlay;
    LinearLayout mLlHorScrPreviewContainer;
    LinearLayout mLlHorScrPreviewIndicatorsContainer;
    ImageView mIvHorScrPreviewBookmarkIndicator;
    ImageView mIvHorScrPreviewNoteIndicator;
    LinearLayout mLlHorScrPreviewThumbAndPagesContainer;
    ProgressBar mPbHorScrPreviewLoader;
    ImageView mIvHorScrPreviewThumb;
    TextView mTvHorScrPreviewPages;
    RelativeLayout mRlVerScrContainer;
    VerticalSeekBar mSbVerScrBar;
    View mViewVerScrDarkOverlay;
    LinearLayout mLlVerScrPreviewContainer;
    LinearLayout mLlVerScrPreviewIndicatorsContainer;
    ImageView mIvVerScrPreviewBookmarkIndicator;
    ImageView mIvVerScrPreviewNoteIndicator;
    LinearLayout mLlVerScrPreviewThumbAndPagesContainer;
    ProgressBar mPbVerScrPreviewLoader;
    ImageView mIvVerScrPreviewThumb;
    TextView mTvVerScrPreviewPages;
    LinearLayout mBottomButtons;
    LinearLayout mMarkerNoteSubmenu;
    LinearLayout mMarkerThinSubmenu;
    ImageButton mMarkerBackBtn;
    LinearLayout mMarkerBackBtnContainer;
    ImageButton mMarkerThinBtn;
    LinearLayout mMarkerThinBtnContainer;
    ImageButton mMarkerThin1Btn;
    LinearLayout mMarkerThin1BtnContainer;
    ImageButton mMarkerThin2Btn;
    LinearLayout mMarkerThin2BtnContainer;
    ImageButton mMarkerThin3Btn;
    LinearLayout mMarkerThin3BtnContainer;
    ImageButton mMarkerEraseBtn;
    LinearLayout mMarkerEraseBtnContainer;
    ImageButton mMarkerColorBtn;
    LinearLayout mMarkerColorBtnContainer;
    ImageButton mMarkerDeleteBtn;
    LinearLayout mMarkerDeleteBtnContainer;

    private Unbinder mUnbinder;
    private DBHelper mDbHelper;
    /**
     * Taken from the arguments, or, when no URI was passed, from the document's URI and its path.
     */
    private Uri mUri;
    private File mFile;
    private Document mDocument;
    private Parser mParser;
    private ViewPager mPager;
    private InkAnnotView mInkView;
    private EditText mSearchText;
    private EditText mPageTextNoteText;
    /**
     * Zero-based page. Before the parser is loaded it holds the last session page, which showPages
     * clamps to the book.
     */
    private int mCurrentPage;
    /**
     * Page whose note editor is open. onClickPageTextNoteBack saves to this page even if
     * mCurrentPage changes meanwhile.
     */
    private int mNotePage;
    /**
     * Pixel size of the current page. It starts as 1×1 so pageRect never divides by zero before a
     * page has been measured.
     */
    private final PointF mPageSize = new PointF(1, 1);
    private ArrayList<Bookmark> mBookmarks = new ArrayList<>();
    private List<PageTextNote> mPageTextNotes = new ArrayList<>();
    /**
     * Ink layers keyed by page number, reloaded from the database by loadNotes and saveInkLayer.
     */
    private HashMap<Integer, InkAnnotLayer> mInkLayers = new HashMap<>();
    /**
     * True while a seek bar is being dragged. onPageChanged then leaves the bars' progress alone,
     * and progress changes show previews.
     */
    private boolean mTracking;
    private boolean mMarkerMode;
    private boolean mEraseMode;
    /**
     * The one preview decode in flight; showPreview cancels it before starting another.
     */
    private AsyncTask<Void, Void, Bitmap> mThumbTask;

    /**
     * Stores the document id, or -1 without a document. The document is also kept in the field, so
     * onCreate rereads it from the database only when the field was lost.
     */
    public static ReaderFragment create(Uri uri, File file, Document document) {
        ReaderFragment fragment = new ReaderFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_URI, uri);
        args.putSerializable(ARG_FILE, file);
        args.putLong(ARG_DOC_ID, document != null ? document.getId() : -1);
        fragment.setArguments(args);
        fragment.mDocument = document;
        return fragment;
    }

    /** Library mode: the handler is the id of a document of the collection. */
    public static ReaderFragment create(int handler) {
        // No URI or file is passed here; onCreate derives both from the document found by the id.
        ReaderFragment fragment = new ReaderFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_DOC_ID, handler);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDbHelper = DBHelper.getInstance(getActivity());
        Bundle args = getArguments();
        long docId = args.getLong(ARG_DOC_ID, -1);
        // Only a non-negative id leads to a database lookup; -1 leaves the fragment without a
        // document.
        if (mDocument == null && docId > -1) {
            mDocument = mDbHelper.getDocumentById(docId);
        }
        mUri = args.getParcelable(ARG_URI);
        mFile = (File) args.getSerializable(ARG_FILE);
        // Library mode: the file is built from the URI's path, so the document's URI is expected
        // to point at a local path.
        if (mUri == null && mDocument != null) {
            mUri = mDocument.getUri();
            mFile = new File(mUri.getPath());
        }
        // Resume where the last session stopped; showPages clamps the value once the page count is
        // known.
        if (mDocument != null) {
            mCurrentPage = mDocument.getLastSessionPage();
        }
        // Notes load before any view exists. The seek-bar marks are drawn later, by showPages.
        loadNotes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comics_reader, container, false);
        // ButterKnife.bind ties this fragment to the inflated view; the returned unbinder is
        // released in onDestroyView.
        mUnbinder = ButterKnife.bind(this, view);
        mPager = (ViewPager) view.findViewById(R.id.reader_pager);
        mInkView = (InkAnnotView) view.findViewById(R.id.ink_annot_view);
        mSearchText = (EditText) view.findViewById(R.id.search_text);
        mPageTextNoteText = (EditText) view.findViewById(R.id.page_text_note_text);

        // Only one seek bar is visible: the horizontal one in portrait and the vertical one in
        // landscape. Both still get a listener and a maximum.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        mRlHorScrContainer.setVisibility(landscape ? View.GONE : View.VISIBLE);
        mRlVerScrContainer.setVisibility(landscape ? View.VISIBLE : View.GONE);
        mSbHorScrBar.setOnSeekBarChangeListener(new ScrollListener(false));
        mSbVerScrBar.setOnSeekBarChangeListener(new ScrollListener(true));

        mInkView.setPage();
        mInkView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Outside marker mode the listener declines, so the ink view's own touch handling
                // runs.
                if (!mMarkerMode) {
                    return false;
                }
                // Pointer down and up events are also passed on, so a second finger starts and
                // ends its own stroke.
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mInkView.startDraw(e);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mInkView.continueDraw(e);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        mInkView.finishDraw(e);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mInkView.cancelDraw();
                        break;
                }
                // While marking, every event is consumed here.
                return true;
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }
        });
        // Any editor action, whatever its id, searches for the next match.
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                searchNext(v.getText().toString());
                return true;
            }
        });
        mFilenameView.setText(getFilename());
        // The parser outlives the view. When only the view is rebuilt, the archive is not opened
        // again and the pages are shown at once.
        if (mParser == null) {
            new OpenTask().execute();
        } else {
            showPages();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The EventBus subscription lives from onStart to onStop, so layer-removal events are
        // received only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The parser is closed only with the fragment, because page items and previews keep
        // reading from it while views come and go.
        if (mParser != null) {
            try {
                mParser.destroy();
            } catch (IOException e) {
                Log.e(TAG, "Cannot close the comic", e);
            }
        }
    }

    /** Opens the archive off the main thread: a file by its name (then by its contents), a content URI by its type. */
    private class OpenTask extends AsyncTask<Void, Void, Parser> {
        @Override
        protected Parser doInBackground(Void... params) {
            Parser parser = null;
            try {
                // The name comes from the document's filename or, without a document, from the
                // last segment of the URI.
                String name = mDocument != null ? mDocument.getFilename() : mUri.getLastPathSegment();
                // Type is the text after the last dot: "book.cbz" gives "cbz", and a name without
                // a dot gives null.
                String type = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : null;
                // A non-empty extension stored on the document overrides the type guessed from the
                // name.
                if (mDocument != null && mDocument.getExtension() != null && !mDocument.getExtension().isEmpty()) {
                    type = mDocument.getExtension();
                }
                // Content URIs are opened through the URI itself; anything else goes through the
                // name and the file.
                if ("content".equals(mUri.getScheme())) {
                    parser = ParserFactory.create(mUri, getActivity(), type);
                } else {
                    parser = ParserFactory.create(name, mFile, getActivity(), type);
                }
                // Measures the first page here, so mPageSize is right before any page bitmap has
                // been decoded.
                if (parser != null && parser.numPages() > 0) {
                    readPageSize(parser, 0);
                }
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Cannot open " + mUri, e);
                parser = null;
            }
            return parser;
        }

        @Override
        protected void onPostExecute(Parser parser) {
            // The fragment has been detached, so there is no activity to report to.
            if (getActivity() == null) {
                return;
            }
            if (parser == null || parser.numPages() == 0) {
                Toast.makeText(getActivity(), R.string.comics_cannot_open, Toast.LENGTH_LONG).show();
                getActivity().finish();
                return;
            }
            mParser = parser;
            ((ReaderActivity) getActivity()).mParser = parser;
            // The view may not exist yet; onCreateView then calls showPages itself, because
            // mParser is now set.
            if (mPager != null) {
                showPages();
            }
            rememberDocument();
        }
    }

    /**
     * With inJustDecodeBounds only the dimensions are read. An unreadable header leaves mPageSize
     * unchanged.
     */
    private void readPageSize(Parser parser, int page) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(parser.getPage(page), null, o);
        if (o.outWidth > 0 && o.outHeight > 0) {
            mPageSize.set(o.outWidth, o.outHeight);
        }
    }

    private void showPages() {
        int pages = mParser.numPages();
        // Progress is the zero-based page, so a 30-page book gives bars that run from 0 to 29.
        mSbHorScrBar.setMax(pages - 1);
        mSbVerScrBar.setMax(pages - 1);
        // Marks are drawn here because the page count is needed for them and is known only now.
        refreshMarks();
        mPager.setAdapter(new PagesAdapter());
        // Clamps the remembered page: 40 in a 30-page book becomes 29, and a negative value
        // becomes 0.
        int page = Math.max(0, Math.min(mCurrentPage, pages - 1));
        mPager.setCurrentItem(page, false);
        // Called directly because ViewPager does not report a selection when the item is already
        // current, as page 0 is on a fresh adapter.
        onPageChanged(page);
    }

    private void onPageChanged(int page) {
        mCurrentPage = page;
        int pages = mParser.numPages();
        mPageNumberView.setText(getString(R.string.comics_page_of, page + 1, pages));
        // During a drag the bars keep the user's position instead of jumping back to the shown
        // page.
        if (!mTracking) {
            mSbHorScrBar.setProgress(page);
            mSbVerScrBar.setProgress(page);
        }
        mBookmarkBtn.setImageResource(isBookmark(page) ? R.drawable.ic_comics_bookmark_on : R.drawable.ic_comics_bookmark);
        // Finds the page item through the Integer tag set in instantiateItem. If its bitmap is
        // already decoded, the page size is taken from it.
        ImageView shown = (ImageView) mPager.findViewWithTag(page);
        if (shown != null && shown.getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
            mPageSize.set(bitmap.getWidth(), bitmap.getHeight());
        }
        // Comes after the size update, because pageRect depends on mPageSize.
        showInkLayer();
        long docId = -1;
        if (mDocument != null) {
            docId = mDocument.getId();
            mDocument.setLastSessionPage(page);
            // Persists the page so the next session can resume at it.
            mDbHelper.setLastSessionPageForDocument(docId, page);
        }
        // The result carries the document id (-1 without a document), the one-based page and the
        // page count. For example, page index 4 of 30 is sent as 5 and 30.
        Intent result = new Intent();
        result.putExtra("document_id", docId);
        result.putExtra("current_page_number", page + 1);
        result.putExtra("max_page_number", pages);
        getActivity().setResult(Activity.RESULT_OK, result);
    }

    /** Keeps the book's page count, the book as the recently read one and, the first time, its first page as its cover. */
    private void rememberDocument() {
        // Needs both the collection entry and the page count, so this returns early until both are
        // known.
        if (mDocument == null || mParser == null) {
            return;
        }
        // The database is written only when the stored page count differs from the archive's.
        if (mDocument.getPages() != mParser.numPages()) {
            mDocument.setPages(mParser.numPages());
            mDbHelper.updateDocument(mDocument);
        }
        getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit().putLong("recently_read_doc_id", mDocument.getId()).apply();
        // Cover file named by the document id. It is written only when missing, so a failed write
        // is retried on the next open.
        File cover = new File(getActivity().getFilesDir(), "KioskThumbnails" + File.separator + mDocument.getId());
        if (!cover.exists()) {
            try {
                // Thumb sampling example: a 1500×2200 page needs samples 2, then 4, then 8 (2200/8
                // = 275 < 320), giving a 375×550 bitmap.
                Bitmap bmp = decodePage(0, THUMB_SIDE);
                cover.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(cover);
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Cannot write the cover", e);
            }
        }
    }

    private Bitmap decodePage(int page, int maxSide) throws IOException {
        // The whole page is read into memory, so the same bytes can be decoded twice: once for
        // bounds and once for pixels.
        byte[] bytes = IOUtils.toByteArray(mParser.getPage(page));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        // inSampleSize stays a power of two. When bounds cannot be read, outWidth and outHeight
        // are -1 and the loop does not run.
        while (Math.max(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= maxSide) {
            o.inSampleSize *= 2;
        }
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
        // A null result becomes an IOException, so the callers' catch blocks handle it.
        if (bmp == null) {
            throw new IOException("Not an image: page " + page);
        }
        return bmp;
    }

    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The adapter is set only after mParser exists, so the count is always read from a
            // loaded archive.
            return mParser.numPages();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView page = new ImageView(container.getContext());
            page.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The position is stored as the tag, which onPageChanged uses to find the item.
            page.setTag(position);
            container.addView(page);
            // Every instantiated item decodes its page again; there is no cache. A failed decode
            // leaves the item empty.
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    try {
                        return decodePage(position, MAX_PAGE_SIDE);
                    } catch (IOException | RuntimeException e) {
                        Log.e(TAG, "Cannot read page " + position, e);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (bitmap == null) {
                        return;
                    }
                    page.setImageBitmap(bitmap);
                    // The aspect is compared by cross-multiplying, with no division. For example,
                    // 1000×1500 against 2000×3000 gives 3,000,000 on both sides, so nothing
                    // changes. Only the current page can change the size and redraw its ink.
                    if (position == mCurrentPage && mPageSize.x * bitmap.getHeight() != mPageSize.y * bitmap.getWidth()) {
                        mPageSize.set(bitmap.getWidth(), bitmap.getHeight());
                        showInkLayer();
                    }
                }
            }.execute();
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The item view was returned as the key object, so it is the same object removed here.
            container.removeView((View) object);
        }
    }

    /** The seek bars: dragging shows the page's preview, letting go moves to the page. */
    private class ScrollListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Selects which overlay, preview and thumb this listener works with.
         */
        private final boolean mVertical;

        ScrollListener(boolean vertical) {
            mVertical = vertical;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic progress changes from onPageChanged happen while mTracking is false, so
            // they show no preview.
            if (mTracking) {
                showPreview(mVertical, progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Set first, so that onPageChanged and onProgressChanged see the drag in progress.
            mTracking = true;
            (mVertical ? mViewVerScrDarkOverlay : mViewHorScrDarkOverlay).setVisibility(View.VISIBLE);
            (mVertical ? mLlVerScrPreviewContainer : mLlHorScrPreviewContainer).setVisibility(View.VISIBLE);
            showPreview(mVertical, seekBar.getProgress());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mTracking = false;
            (mVertical ? mViewVerScrDarkOverlay : mViewHorScrDarkOverlay).setVisibility(View.GONE);
            (mVertical ? mLlVerScrPreviewContainer : mLlHorScrPreviewContainer).setVisibility(View.GONE);
            // The page changes only when the thumb is released, not on every step of the drag.
            setCurrentPage(seekBar.getProgress(), false);
        }
    }

    private void showPreview(boolean vertical, final int page) {
        // Before the archive is open there is nothing to preview.
        if (mParser == null) {
            return;
        }
        (vertical ? mTvVerScrPreviewPages : mTvHorScrPreviewPages)
                .setText(getString(R.string.comics_page_of, page + 1, mParser.numPages()));
        (vertical ? mIvVerScrPreviewBookmarkIndicator : mIvHorScrPreviewBookmarkIndicator)
                .setVisibility(isBookmark(page) ? View.VISIBLE : View.GONE);
        (vertical ? mIvVerScrPreviewNoteIndicator : mIvHorScrPreviewNoteIndicator)
                .setVisibility(getPageTextNote(page) != null ? View.VISIBLE : View.GONE);
        final ProgressBar loader = vertical ? mPbVerScrPreviewLoader : mPbHorScrPreviewLoader;
        final ImageView thumb = vertical ? mIvVerScrPreviewThumb : mIvHorScrPreviewThumb;
        loader.setVisibility(View.VISIBLE);
        // The old thumb is cleared and the loader shown until the new decode ends.
        thumb.setImageBitmap(null);
        // Only one preview decode runs at a time; a fast drag cancels the earlier ones.
        if (mThumbTask != null) {
            mThumbTask.cancel(true);
        }
        mThumbTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    return decodePage(page, THUMB_SIDE);
                } catch (IOException | RuntimeException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A cancelled task must not overwrite the thumb of a later page. A failed decode
                // yields null, which leaves the thumb empty and hides the loader.
                if (thumb != null && !isCancelled()) {
                    thumb.setImageBitmap(bitmap);
                    loader.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /** The marks of the bookmarked and annotated pages on both seek bars. */
    private void refreshMarks() {
        // Needs the page count and the bound seek bar, so it does nothing before either exists.
        if (mParser == null || mSbHorScrBar == null) {
            return;
        }
        // Mark radius of 3 dp; at density 2 this is 6 px. It also serves as the thumb offset.
        float radius = 3 * getResources().getDisplayMetrics().density;
        HorizontalScrollbarBackgroundDrawable hor = new HorizontalScrollbarBackgroundDrawable();
        VerticalScrollbarBackgroundDrawable ver = new VerticalScrollbarBackgroundDrawable();
        hor.setBackgroundColor(Color.TRANSPARENT);
        ver.setBackgroundColor(Color.TRANSPARENT);
        hor.setAccentColor(getResources().getColor(R.color.accent_yellow));
        ver.setAccentColor(getResources().getColor(R.color.accent_yellow));
        hor.setCirclesRadius(radius);
        ver.setCirclesRadius(radius);
        hor.setLeftPadding(mSbHorScrBar.getPaddingLeft());
        hor.setRightPadding(mSbHorScrBar.getPaddingRight());
        ver.setLeftPadding(mSbVerScrBar.getPaddingLeft());
        ver.setRightPadding(mSbVerScrBar.getPaddingRight());
        hor.setThumbOffset(radius);
        ver.setThumbOffset(radius);
        hor.setNumPages(mParser.numPages());
        ver.setNumPages(mParser.numPages());
        // Bookmarked pages and pages with a text note are added with the same call, so both kinds
        // appear as the same mark.
        for (int page : getBookmarks()) {
            hor.addBookmarkOrNote(page);
            ver.addBookmarkOrNote(page);
        }
        for (int page : getPageTextNotes()) {
            hor.addBookmarkOrNote(page);
            ver.addBookmarkOrNote(page);
        }
        // Fresh drawables are built on each call, so removed bookmarks and notes lose their marks.
        mSbHorScrBar.setBackground(hor);
        mSbVerScrBar.setBackground(ver);
    }

    /**
     * Without a document the collections keep their earlier contents, which are empty at start.
     */
    private void loadNotes() {
        if (mDocument != null) {
            mBookmarks = mDbHelper.getBookmarks(mDocument.getId());
            mPageTextNotes = mDbHelper.getPageTextNoteForFile(mDocument.getId());
            mInkLayers = mDbHelper.getInkAnnotLayersForDoc(mDocument.getId());
        }
    }

    /**
     * Rereads the database, then redraws the marks and the bookmark icon of the current page.
     */
    private void refreshNotes() {
        loadNotes();
        refreshMarks();
        if (mParser != null && mBookmarkBtn != null) {
            mBookmarkBtn.setImageResource(isBookmark(mCurrentPage)
                    ? R.drawable.ic_comics_bookmark_on : R.drawable.ic_comics_bookmark);
        }
    }

    /**
     * Linear scan; a page counts as bookmarked if any bookmark has its number.
     */
    private boolean isBookmark(int page) {
        for (Bookmark b : mBookmarks) {
            if (b.getPage() == page) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first note found for the page, or null.
     */
    private PageTextNote getPageTextNote(int page) {
        for (PageTextNote note : mPageTextNotes) {
            if (note.getPage() == page) {
                return note;
            }
        }
        return null;
    }

    /** Where the page shown lies in the ink view (the page is fitted and centred). */
    private Rect pageRect() {
        // Fit-centre example: a 1080×1920 view and a 1000×1500 page give scale = min(1.08, 1.28) =
        // 1.08. The page becomes 1080×1620, placed at top (1920 − 1620)/2 = 150, giving the rect
        // (0, 150, 1080, 1770).
        int w = mInkView.getWidth();
        int h = mInkView.getHeight();
        float scale = Math.min(w / mPageSize.x, h / mPageSize.y);
        // The sides are kept at least 1 px, so the bitmaps cut or drawn with this rect are never
        // empty.
        int pw = Math.max(1, Math.round(mPageSize.x * scale));
        int ph = Math.max(1, Math.round(mPageSize.y * scale));
        int left = (w - pw) / 2;
        int top = (h - ph) / 2;
        return new Rect(left, top, left + pw, top + ph);
    }

    private void showInkLayer() {
        InkAnnotLayer layer = mInkLayers.get(mCurrentPage);
        Bitmap full = null;
        // Needs a stored layer and a laid-out view; otherwise null is passed on, which clears the
        // view's ink.
        if (layer != null && mInkView.getWidth() > 0 && mInkView.getHeight() > 0) {
            Bitmap ink = BitmapFactory.decodeByteArray(layer.getBytes(), 0, layer.getBytes().length);
            if (ink != null) {
                // A view-sized transparent bitmap; the PNG is stretched into the page rect so the
                // ink follows the page's fit-centre placement.
                full = Bitmap.createBitmap(mInkView.getWidth(), mInkView.getHeight(), Bitmap.Config.ARGB_8888);
                new Canvas(full).drawBitmap(ink, null, pageRect(), null);
            }
        }
        mInkView.setInkAnnotBmp(full);
    }

    /** Keeps the page's part of the ink view as the page's PNG layer; an empty one removes the layer. */
    private void saveInkLayer() {
        Bitmap ink = mInkView.getInkAnnotBmp();
        if (ink == null || mDocument == null) {
            return;
        }
        // Only the part over the page is kept, so ink drawn in the margins is dropped.
        Rect r = pageRect();
        Bitmap page = Bitmap.createBitmap(ink, r.left, r.top, r.width(), r.height());
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        boolean empty = true;
        // Stops at the first pixel that is not fully transparent.
        for (int i = 0; i < pixels.length && empty; i++) {
            empty = Color.alpha(pixels[i]) == 0;
        }
        InkAnnotLayer old = mInkLayers.get(mCurrentPage);
        if (empty) {
            if (old != null) {
                // A layer left empty removes the stored layer, if there was one.
                mDbHelper.delInkAnnotLayer(old.getId());
            }
        } else {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            page.compress(Bitmap.CompressFormat.PNG, 100, png);
            // The PNG has the page rect's pixel size, and the new layer is sent with id -1.
            mDbHelper.addInkAnnotLayer(new InkAnnotLayer(-1, mCurrentPage, mDocument.getId(), png.toByteArray()));
        }
        // Reloads the map from the database so later lookups see the stored rows and their ids.
        mInkLayers = mDbHelper.getInkAnnotLayersForDoc(mDocument.getId());
    }

    /**
     * Delivered on the main thread. The map entry is dropped and, when the layer belongs to the
     * shown page, its ink is cleared from the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInkAnnotLayerRemovedEvent(InkAnnotLayerRemovedEvent event) {
        mInkLayers.remove(event.removedLayer.getPage());
        if (event.removedLayer.getPage() == mCurrentPage && mInkView != null) {
            mInkView.setInkAnnotBmp(null);
        }
    }

    void onClickDetailsBack() {
        hideDetails(mCurrentPage, false);
    }

    void onClickBack() {
        // Child 2 is the note editor, whose note is saved on leaving. Child 1 is the search bar,
        // which returns to the main bar. From the main bar, the activity closes.
        if (mTopBarSwitcher.getDisplayedChild() == 2) {
            onClickPageTextNoteBack();
        } else if (mTopBarSwitcher.getDisplayedChild() == 1) {
            mTopBarSwitcher.setDisplayedChild(0);
        } else {
            getActivity().finish();
        }
    }

    void onClickMenu() {
        // The menu and the pages button both open the overlay on its first tab, the pages grid.
        showDetails(0);
    }

    void onClickPages() {
        showDetails(0);
    }

    private void showDetails(int tab) {
        if (mParser == null) {
            return;
        }
        // A fresh adapter each time, so the lists show the current bookmarks and notes.
        details_viewPager.setAdapter(new DetailsAdapter());
        details_tabLayout.setupWithViewPager(details_viewPager);
        details_viewPager.setCurrentItem(tab);
        details_mRlDetailsContainer.setVisibility(View.VISIBLE);
    }

    public void hideDetails(int page, boolean go) {
        details_mRlDetailsContainer.setVisibility(View.GONE);
        // The overlay's lists may have changed bookmarks, notes or layers, so these are reread,
        // and the ink is redrawn afterwards.
        refreshNotes();
        // go is set when an entry in the overlay chose a page to jump to.
        if (go) {
            setCurrentPage(page, false);
        }
        showInkLayer();
    }

    /** The details overlay's tabs: the pages grid, the bookmarks and the notes. */
    private class DetailsAdapter extends PagerAdapter {
        /**
         * The title order matches the positions that instantiateItem tests: 0 is the grid, 1 the
         * bookmarks, 2 the notes.
         */
        private final int[] mTitles = {R.string.comics_tab_pages, R.string.comics_tab_bookmarks, R.string.comics_tab_notes};

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(mTitles[position]);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The lists read pages through the activity's parser, which OpenTask shared;
            // showDetails refuses to run before it exists.
            ReaderActivity activity = (ReaderActivity) getActivity();
            RecyclerView list = new RecyclerView(activity);
            if (position == 0) {
                // Two-column grid, scrolled so the current page is in view.
                list.setLayoutManager(new GridLayoutManager(activity, 2));
                list.setAdapter(new ComicsGridAdapter2(activity, activity.getParser(), getPageSize(), getBookmarks(),
                        getPageTextNotes(), mCurrentPage, getDocInkNotes()));
                list.scrollToPosition(mCurrentPage);
            } else if (position == 1) {
                list.setLayoutManager(new LinearLayoutManager(activity));
                list.setAdapter(new ComicsBookmarkAdapter2(activity, activity.getParser(), getPageSize(), getDocBookmarks()));
            } else {
                // Text notes and ink layers are both Notes and are merged into one list.
                List<Note> notes = new ArrayList<Note>(getDocPageTextNotes());
                notes.addAll(getDocInkNotes().values());
                Collections.sort(notes, new Comparator<Note>() {
                    @Override
                    public int compare(Note a, Note b) {
                        // Subtraction is enough because page numbers are non-negative.
                        // Collections.sort is stable, so on the same page a text note stays ahead
                        // of an ink layer.
                        return a.getPage() - b.getPage();
                    }
                });
                list.setLayoutManager(new LinearLayoutManager(activity));
                list.setAdapter(new ComicsNotesAdapter2(activity, activity.getParser(), getPageSize(), notes, getFilename()));
            }
            container.addView(list);
            return list;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    void onClickBookmark() {
        // Bookmarks are stored per document, so without one the button does nothing.
        if (mParser == null || mDocument == null) {
            return;
        }
        // Toggles: deletes the page's bookmark if present, otherwise adds one, then redraws the
        // icon and marks.
        if (isBookmark(mCurrentPage)) {
            mDbHelper.deleteBookmark(mDocument.getId(), mCurrentPage);
        } else {
            mDbHelper.addBookmark(new Bookmark(-1, mDocument.getId(), mCurrentPage));
        }
        refreshNotes();
    }

    void onClickTextNoteBtn() {
        if (mParser == null || mDocument == null) {
            return;
        }
        // The page is fixed when the editor opens; the save goes to this page.
        mNotePage = mCurrentPage;
        PageTextNote note = getPageTextNote(mNotePage);
        mPageTextNoteText.setText(note != null ? note.getText() : "");
        mTopBarSwitcher.setDisplayedChild(2);
        mPageTextNoteText.requestFocus();
    }

    /** Keeps the note written for the page: a new one, a changed one, or none when the text is empty. */
    void onClickPageTextNoteBack() {
        // The text is trimmed, so a note of only spaces counts as empty.
        String text = mPageTextNoteText.getText().toString().trim();
        // The existing note is read from the database rather than from mPageTextNotes.
        PageTextNote old = mDbHelper.getPageTextNoteForPage(mDocument.getId(), mNotePage);
        // Empty text deletes the note, whether or not one exists. Unchanged text causes no write
        // at all.
        if (text.isEmpty()) {
            mDbHelper.deletePageTextNote(mDocument.getId(), mNotePage);
        } else if (old == null) {
            mDbHelper.addPageTextNote(new PageTextNote(mDocument.getId(), mNotePage, text));
        } else if (!text.equals(old.getText())) {
            mDbHelper.updatePageTextNote(old.getId(), new PageTextNote(mDocument.getId(), mNotePage, text));
        }
        mTopBarSwitcher.setDisplayedChild(0);
        refreshNotes();
    }

    void onClickPageTextNoteClear() {
        mPageTextNoteText.setText("");
        // The note is deleted at once, without waiting for the editor to close.
        mDbHelper.deletePageTextNote(mDocument.getId(), mNotePage);
        refreshNotes();
    }

    void onClickMarker() {
        if (mParser == null) {
            return;
        }
        mMarkerMode = true;
        // InkHelper holds the chosen colour and thickness, so a new marker session starts with the
        // last ones.
        InkHelper ink = InkHelper.getInstance();
        mInkView.setInkColor(ink.getColor());
        mInkView.setInkThickness(ink.getThickness());
        // ORing in 0xFF000000 makes the alpha byte full, so the button shows the colour opaque.
        // For example, 0x60… becomes 0xFF….
        mMarkerColorBtn.setColorFilter(ink.getColor() | 0xFF000000, PorterDuff.Mode.SRC_IN);
        mBottomButtons.setVisibility(View.GONE);
        mMarkerNoteSubmenu.setVisibility(View.VISIBLE);
    }

    void onClickMarkerBack() {
        // The page's ink is stored before marker mode ends; the eraser is then reset so the next
        // session starts in draw mode.
        saveInkLayer();
        mMarkerMode = false;
        mEraseMode = false;
        mInkView.setEraserMode(false);
        mMarkerEraseBtn.setSelected(false);
        mMarkerEraseBtn.setBackgroundColor(Color.TRANSPARENT);
        mMarkerThinSubmenu.setVisibility(View.GONE);
        mMarkerNoteSubmenu.setVisibility(View.GONE);
        mBottomButtons.setVisibility(View.VISIBLE);
    }

    void onClickMarkerThin() {
        // Toggles the thickness submenu.
        mMarkerThinSubmenu.setVisibility(mMarkerThinSubmenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    void onClickThin1() {
        setThickness(MARKER_THICKNESS[0]);
    }

    void onClickThin2() {
        setThickness(MARKER_THICKNESS[1]);
    }

    void onClickThin3() {
        setThickness(MARKER_THICKNESS[2]);
    }

    private void setThickness(float thickness) {
        // Stored in InkHelper too, so the thickness carries over to later marker sessions.
        InkHelper.getInstance().setThickness(thickness);
        mInkView.setInkThickness(thickness);
        mMarkerThinSubmenu.setVisibility(View.GONE);
    }

    /** The next of the marker colours. */
    void onClickMarkerColor() {
        // Finds the current colour and takes the next one, wrapping so that index 3 goes back to
        // 0. A colour not in the list also leads to index 0.
        int next = 0;
        for (int i = 0; i < MARKER_COLORS.length; i++) {
            if (MARKER_COLORS[i] == InkHelper.getInstance().getColor()) {
                next = (i + 1) % MARKER_COLORS.length;
            }
        }
        InkHelper.getInstance().setColor(MARKER_COLORS[next]);
        mInkView.setInkColor(MARKER_COLORS[next]);
        mMarkerColorBtn.setColorFilter(MARKER_COLORS[next] | 0xFF000000, PorterDuff.Mode.SRC_IN);
    }

    void onClickMarkerErase() {
        // Toggles the eraser. The button is highlighted while the eraser is on.
        mEraseMode = !mEraseMode;
        mInkView.setEraserMode(mEraseMode);
        mMarkerEraseBtn.setSelected(mEraseMode);
        mMarkerEraseBtn.setBackgroundColor(mEraseMode ? getResources().getColor(R.color.accent_yellow) : Color.TRANSPARENT);
    }

    void onClickMarkerDelete() {
        // Clears the view and deletes the stored layer at once, without waiting for
        // onClickMarkerBack.
        mInkView.eraseEntireWhiteboard();
        InkAnnotLayer layer = mInkLayers.remove(mCurrentPage);
        if (layer != null) {
            mDbHelper.delInkAnnotLayer(layer.getId());
        }
    }

    /** Shares the page shown, its ink drawn over it, as a PNG. */
    void onClickShare() {
        if (mParser == null) {
            return;
        }
        try {
            // The page is decoded again at page size. The stored ink was cropped to the page rect,
            // so scaling it to this bitmap keeps it aligned.
            Bitmap bmp = decodePage(mCurrentPage, MAX_PAGE_SIDE);
            InkAnnotLayer layer = mInkLayers.get(mCurrentPage);
            if (layer != null) {
                Bitmap ink = BitmapFactory.decodeByteArray(layer.getBytes(), 0, layer.getBytes().length);
                bmp = BitmapUtils.overlay(bmp, Bitmap.createScaledBitmap(ink, bmp.getWidth(), bmp.getHeight(), true));
            }
            // A temporary PNG in the external cache, named after the current time in seconds.
            File file = File.createTempFile(String.valueOf(System.currentTimeMillis() / 1000L), ".png",
                    getActivity().getExternalCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Intent send = new Intent(Intent.ACTION_SEND);
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            send.putExtra(Intent.EXTRA_TEXT, getString(R.string.comics_share_page_text, mCurrentPage + 1,
                    getFilename(), "https://kiosk.example/app"));
            send.setType("image/png");
            startActivity(send);
        } catch (IOException e) {
            Log.e(TAG, "Cannot share page " + mCurrentPage, e);
        }
    }

    void onClickSearch() {
        // Child 1 of the top bar switcher is the search bar.
        mTopBarSwitcher.setDisplayedChild(1);
        mSearchText.requestFocus();
    }

    void onClickSearchClear() {
        mSearchText.setText("");
    }

    /** Goes to the next page (after the one shown, then from the start) whose note holds the text. */
    private void searchNext(String query) {
        // Matching is case-insensitive in the default locale, and a blank query does nothing.
        String q = query.trim().toLowerCase(Locale.getDefault());
        if (q.isEmpty() || mParser == null) {
            return;
        }
        int pages = mParser.numPages();
        // Starts after the shown page and wraps; the shown page itself is checked last. With 10
        // pages and page 8 shown, the order is 9, 0, 1, …, 8. Only page text notes are searched.
        for (int i = 1; i <= pages; i++) {
            int page = (mCurrentPage + i) % pages;
            PageTextNote note = getPageTextNote(page);
            if (note != null && note.getText().toLowerCase(Locale.getDefault()).contains(q)) {
                setCurrentPage(page, true);
                return;
            }
        }
        // No match: a toast shows the query as typed.
        Toast.makeText(getActivity(), getString(R.string.comics_search_not_found, query), Toast.LENGTH_SHORT).show();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /** Shows the page; pages out of the book (the volume keys pass page +/- 1 blindly) are ignored. */
    public void setCurrentPage(int page, boolean animated) {
        // Requires the archive and a page inside it, so page −1 or page count is ignored.
        if (mParser == null || page < 0 || page >= mParser.numPages()) {
            return;
        }
        if (mMarkerMode) {
            // Layers are per page, so the ink is stored before the page changes.
            saveInkLayer();
        }
        // ViewPager reports no change for its current item, so the update is run directly.
        if (page == mPager.getCurrentItem()) {
            onPageChanged(page);
        } else {
            mPager.setCurrentItem(page, animated);
        }
    }

    public PointF getPageSize() {
        return mPageSize;
    }

    public int getCurPage() {
        return mCurrentPage;
    }

    /**
     * Page numbers only, in the order the bookmarks were loaded.
     */
    public int[] getBookmarks() {
        int[] pages = new int[mBookmarks.size()];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = mBookmarks.get(i).getPage();
        }
        return pages;
    }

    public int[] getPageTextNotes() {
        int[] pages = new int[mPageTextNotes.size()];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = mPageTextNotes.get(i).getPage();
        }
        return pages;
    }

    public ArrayList<Bookmark> getDocBookmarks() {
        // A copy, so the callers' changes do not reach the fragment's list.
        return new ArrayList<>(mBookmarks);
    }

    public HashMap<Integer, InkAnnotLayer> getDocInkNotes() {
        // The map itself, not a copy.
        return mInkLayers;
    }

    public List<PageTextNote> getDocPageTextNotes() {
        return new ArrayList<>(mPageTextNotes);
    }

    /**
     * The document's name, else the file's name, else an empty string.
     */
    public String getFilename() {
        if (mDocument != null) {
            return mDocument.getName();
        }
        return mFile != null ? mFile.getName() : "";
    }

    /** The collection's entry for the book, known once the activity has added the file. */
    public void setDocument(Document document) {
        // Notes are reloaded for the new entry, and the title is updated if the view exists.
        mDocument = document;
        loadNotes();
        if (mFilenameView != null) {
            mFilenameView.setText(getFilename());
        }
        // With the archive open, the marks and the remembered data are refreshed. The page moves
        // to the entry's last page when it differs and lies inside the book; otherwise the current
        // page is shown again, which also stores it on the entry.
        if (mParser != null) {
            refreshMarks();
            rememberDocument();
            int page = document.getLastSessionPage();
            if (page != mCurrentPage && page >= 0 && page < mParser.numPages()) {
                setCurrentPage(page, false);
            } else {
                onPageChanged(mCurrentPage);
            }
        } else {
            // Without a parser the page is only stored, and showPages clamps it later.
            mCurrentPage = document.getLastSessionPage();
        }
    }
}

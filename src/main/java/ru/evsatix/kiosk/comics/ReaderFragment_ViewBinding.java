/*
 * Wires a ReaderFragment (or subclass) to the views of an already inflated layout in the Butter
 * Knife style, and later undoes that wiring. The constructor looks up each required view by id
 * under a root view, checks its type, stores it in a field of the target, and for clickable views
 * attaches a debouncing listener that forwards to a no-argument handler on the target. unbind()
 * reverses this by nulling every target field, detaching every listener and dropping the target.
 * The two calls are paired: construct once after the layout exists, call unbind() exactly once
 * when the views are being torn down, since a second call throws.
 */
package ru.evsatix.kiosk.comics;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.evsatix.kiosk.R;
import ru.evsatix.kiosk.views.VerticalSeekBar;

/**
 * The type parameter lets the same binding serve ReaderFragment and any subclass, while still
 * writing the view fields and calling the click handlers declared on ReaderFragment.
 */
public class ReaderFragment_ViewBinding<T extends ReaderFragment> implements Unbinder {
  /**
   * Holds the fragment from the constructor until unbind(); null afterwards, which is how unbind()
   * detects that it has already run.
   */
  protected T target;

  /**
   * Each private View field below keeps the raw view that received a click listener, so unbind()
   * can remove that listener later without going through the target, whose fields it has already
   * cleared by then.
   */
  private View details_mBackFloatBtnView;

  private View mBackBtnView;

  private View mKebabButtonView;

  private View mTextNoteBtnView;

  private View mMarkerNoteBtnView;

  private View mBookmarkBtnView;

  private View mPageShareBtnView;

  private View mMarkerBackBtnView;

  private View mMarkerThinBtnView;

  private View mMarkerThin1BtnView;

  private View mMarkerThin2BtnView;

  private View mMarkerThin3BtnView;

  private View mMarkerEraseBtnView;

  private View mMarkerColorBtnView;

  private View mMarkerDeleteBtnView;

  /**
   * This view and the four after it are bound only for their click handler and have no field on
   * the target, so these references are the only way the binding can reach them again to detach
   * the listener.
   */
  private View mSearchClearView;

  private View mSearchButtonView;

  private View mPagesBtnView;

  private View mPageTextNoteBackView;

  private View mPageTextNoteClearView;

  /**
   * Must run on the UI thread because it touches views and sets listeners. Each lookup throws if
   * the id is missing under source or the view has the wrong class, so a layout that lacks any one
   * of these ids fails here, leaving the target with only the fields bound before the failing
   * line.
   */
  @UiThread
  public ReaderFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Lookup and type check happen in one call; the quoted text names the field so the thrown
    // exception says which binding failed.
    target.details_mRlDetailsContainer = Utils.findRequiredViewAsType(source, R.id.rl_details_container, "field 'details_mRlDetailsContainer'", RelativeLayout.class);
    // For views that also get a click handler, the lookup and the cast are split: the uncast view
    // is kept in a private field for unbind(), and the message names both the field and the
    // handler because either one depends on this view.
    view = Utils.findRequiredView(source, R.id.ib_details_back_btn, "field 'details_mBackFloatBtn' and method 'onClickDetailsBack'");
    target.details_mBackFloatBtn = Utils.castView(view, R.id.ib_details_back_btn, "field 'details_mBackFloatBtn'", ImageView.class);
    details_mBackFloatBtnView = view;
    // The listener captures the final constructor parameter target, not this.target, so it keeps
    // calling the fragment even after unbind() clears this.target; this is why unbind() must also
    // remove each listener. Clicks arriving in quick succession are suppressed by the debouncing
    // base class before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDetailsBack();
      }
    });
    // The tab layout and pager are only stored here; pairing the tabs with the pager's pages is
    // left to the fragment.
    target.details_tabLayout = Utils.findRequiredViewAsType(source, R.id.tl_details_tabs, "field 'details_tabLayout'", TabLayout.class);
    target.details_viewPager = Utils.findRequiredViewAsType(source, R.id.vp_details_pager, "field 'details_viewPager'", ViewPager.class);
    target.mMainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mMainContainer'", RelativeLayout.class);
    // The top bar is a ViewAnimator, so the fragment switches between its children by index rather
    // than toggling visibility of separate bars.
    target.mTopBarSwitcher = Utils.findRequiredViewAsType(source, R.id.switcher, "field 'mTopBarSwitcher'", ViewAnimator.class);
    view = Utils.findRequiredView(source, R.id.backButton, "field 'mBackBtn' and method 'onClickBack'");
    target.mBackBtn = Utils.castView(view, R.id.backButton, "field 'mBackBtn'", ImageView.class);
    mBackBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    // Text views for the file name and page number are filled in by the fragment; the binding only
    // supplies the references.
    target.mFilenameView = Utils.findRequiredViewAsType(source, R.id.docNameText, "field 'mFilenameView'", TextView.class);
    target.mPageNumberView = Utils.findRequiredViewAsType(source, R.id.pageNumber, "field 'mPageNumberView'", TextView.class);
    // This button is cast to ImageButton while the back buttons use ImageView, so changing the
    // element type in the layout requires matching the class here or the cast throws.
    view = Utils.findRequiredView(source, R.id.kebabButton, "field 'mKebabButton' and method 'onClickMenu'");
    target.mKebabButton = Utils.castView(view, R.id.kebabButton, "field 'mKebabButton'", ImageButton.class);
    mKebabButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu();
      }
    });
    // Buttons in the bottom area are bound together with a separate LinearLayout container, so the
    // fragment can show or hide the whole container as well as style the button inside it.
    target.mTextNoteBtnContainer = Utils.findRequiredViewAsType(source, R.id.text_note_btn_container, "field 'mTextNoteBtnContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.text_note_btn, "field 'mTextNoteBtn' and method 'onClickTextNoteBtn'");
    target.mTextNoteBtn = Utils.castView(view, R.id.text_note_btn, "field 'mTextNoteBtn'", ImageView.class);
    mTextNoteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTextNoteBtn();
      }
    });
    target.mMarkerNoteBtnContainer = Utils.findRequiredViewAsType(source, R.id.marker_note_btn_container, "field 'mMarkerNoteBtnContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.marker_note_btn, "field 'mMarkerNoteBtn' and method 'onClickMarker'");
    target.mMarkerNoteBtn = Utils.castView(view, R.id.marker_note_btn, "field 'mMarkerNoteBtn'", ImageButton.class);
    mMarkerNoteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMarker();
      }
    });
    // The bookmark button is bound before its container; each lookup is independent of the others,
    // so this order only decides which missing id is reported first.
    view = Utils.findRequiredView(source, R.id.bookmark_btn, "field 'mBookmarkBtn' and method 'onClickBookmark'");
    target.mBookmarkBtn = Utils.castView(view, R.id.bookmark_btn, "field 'mBookmarkBtn'", ImageView.class);
    mBookmarkBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBookmark();
      }
    });
    target.mPagesBtnContainer = Utils.findRequiredViewAsType(source, R.id.pages_btn_container, "field 'mPagesBtnContainer'", LinearLayout.class);
    target.mBookmarkBtnContainer = Utils.findRequiredViewAsType(source, R.id.bookmark_btn_container, "field 'mBookmarkBtnContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.page_share_btn, "field 'mPageShareBtn' and method 'onClickShare'");
    target.mPageShareBtn = Utils.castView(view, R.id.page_share_btn, "field 'mPageShareBtn'", ImageButton.class);
    mPageShareBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare();
      }
    });
    target.mShareBtnContainer = Utils.findRequiredViewAsType(source, R.id.share_btn_container, "field 'mShareBtnContainer'", LinearLayout.class);
    // Everything from here to the vertical block describes the horizontal page scrubber: the seek
    // bar, a dark overlay, and a preview panel with bookmark and note indicators, a loading
    // spinner, a thumbnail and a page label.
    target.mRlHorScrContainer = Utils.findRequiredViewAsType(source, R.id.rl_hor_scr_container, "field 'mRlHorScrContainer'", RelativeLayout.class);
    target.mSbHorScrBar = Utils.findRequiredViewAsType(source, R.id.sb_hor_scr_bar, "field 'mSbHorScrBar'", SeekBar.class);
    // The overlay is looked up as a plain View with no cast, so any view class under this id is
    // accepted.
    target.mViewHorScrDarkOverlay = Utils.findRequiredView(source, R.id.v_hor_scr_dark_overlay, "field 'mViewHorScrDarkOverlay'");
    target.mLlHorScrPreviewContainer = Utils.findRequiredViewAsType(source, R.id.ll_hor_scr_preview_container, "field 'mLlHorScrPreviewContainer'", LinearLayout.class);
    target.mLlHorScrPreviewIndicatorsContainer = Utils.findRequiredViewAsType(source, R.id.ll_hor_scr_preview_indicators_container, "field 'mLlHorScrPreviewIndicatorsContainer'", LinearLayout.class);
    target.mIvHorScrPreviewBookmarkIndicator = Utils.findRequiredViewAsType(source, R.id.iv_hor_scr_preview_bookmark_indicator, "field 'mIvHorScrPreviewBookmarkIndicator'", ImageView.class);
    target.mIvHorScrPreviewNoteIndicator = Utils.findRequiredViewAsType(source, R.id.iv_hor_scr_preview_note_indicator, "field 'mIvHorScrPreviewNoteIndicator'", ImageView.class);
    target.mLlHorScrPreviewThumbAndPagesContainer = Utils.findRequiredViewAsType(source, R.id.ll_hor_scr_preview_thumb_and_pages_container, "field 'mLlHorScrPreviewThumbAndPagesContainer'", LinearLayout.class);
    target.mPbHorScrPreviewLoader = Utils.findRequiredViewAsType(source, R.id.pb_hor_scr_preview_loader, "field 'mPbHorScrPreviewLoader'", ProgressBar.class);
    target.mIvHorScrPreviewThumb = Utils.findRequiredViewAsType(source, R.id.iv_hor_scr_preview_thumb, "field 'mIvHorScrPreviewThumb'", ImageView.class);
    target.mTvHorScrPreviewPages = Utils.findRequiredViewAsType(source, R.id.tv_hor_scr_preview_pages, "field 'mTvHorScrPreviewPages'", TextView.class);
    // The vertical scrubber mirrors the horizontal one field for field, so a change to one set of
    // ids normally needs the same change in the other.
    target.mRlVerScrContainer = Utils.findRequiredViewAsType(source, R.id.rl_ver_scr_container, "field 'mRlVerScrContainer'", RelativeLayout.class);
    // The seek bar must be the custom VerticalSeekBar; a plain SeekBar under this id would fail
    // the type check.
    target.mSbVerScrBar = Utils.findRequiredViewAsType(source, R.id.sb_ver_scr_bar, "field 'mSbVerScrBar'", VerticalSeekBar.class);
    target.mViewVerScrDarkOverlay = Utils.findRequiredView(source, R.id.v_ver_scr_dark_overlay, "field 'mViewVerScrDarkOverlay'");
    target.mLlVerScrPreviewContainer = Utils.findRequiredViewAsType(source, R.id.ll_ver_scr_preview_container, "field 'mLlVerScrPreviewContainer'", LinearLayout.class);
    target.mLlVerScrPreviewIndicatorsContainer = Utils.findRequiredViewAsType(source, R.id.ll_ver_scr_preview_indicators_container, "field 'mLlVerScrPreviewIndicatorsContainer'", LinearLayout.class);
    target.mIvVerScrPreviewBookmarkIndicator = Utils.findRequiredViewAsType(source, R.id.iv_ver_scr_preview_bookmark_indicator, "field 'mIvVerScrPreviewBookmarkIndicator'", ImageView.class);
    target.mIvVerScrPreviewNoteIndicator = Utils.findRequiredViewAsType(source, R.id.iv_ver_scr_preview_note_indicator, "field 'mIvVerScrPreviewNoteIndicator'", ImageView.class);
    target.mLlVerScrPreviewThumbAndPagesContainer = Utils.findRequiredViewAsType(source, R.id.ll_ver_scr_preview_thumb_and_pages_container, "field 'mLlVerScrPreviewThumbAndPagesContainer'", LinearLayout.class);
    target.mPbVerScrPreviewLoader = Utils.findRequiredViewAsType(source, R.id.pb_ver_scr_preview_loader, "field 'mPbVerScrPreviewLoader'", ProgressBar.class);
    target.mIvVerScrPreviewThumb = Utils.findRequiredViewAsType(source, R.id.iv_ver_scr_preview_thumb, "field 'mIvVerScrPreviewThumb'", ImageView.class);
    target.mTvVerScrPreviewPages = Utils.findRequiredViewAsType(source, R.id.tv_ver_scr_preview_pages, "field 'mTvVerScrPreviewPages'", TextView.class);
    target.mBottomButtons = Utils.findRequiredViewAsType(source, R.id.lowerButtons, "field 'mBottomButtons'", LinearLayout.class);
    // Two submenus for marker mode are bound as containers; the buttons inside them follow, each
    // with its own container and handler.
    target.mMarkerNoteSubmenu = Utils.findRequiredViewAsType(source, R.id.marker_note_mode_menu, "field 'mMarkerNoteSubmenu'", LinearLayout.class);
    target.mMarkerThinSubmenu = Utils.findRequiredViewAsType(source, R.id.marker_mode_thin_submenu, "field 'mMarkerThinSubmenu'", LinearLayout.class);
    // The marker back button gets its own handler, distinct from the top bar back button bound
    // earlier.
    view = Utils.findRequiredView(source, R.id.marker_mode_back_btn, "field 'mMarkerBackBtn' and method 'onClickMarkerBack'");
    target.mMarkerBackBtn = Utils.castView(view, R.id.marker_mode_back_btn, "field 'mMarkerBackBtn'", ImageButton.class);
    mMarkerBackBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMarkerBack();
      }
    });
    target.mMarkerBackBtnContainer = Utils.findRequiredViewAsType(source, R.id.marker_mode_back_btn_container, "field 'mMarkerBackBtnContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.thin_btn, "field 'mMarkerThinBtn' and method 'onClickMarkerThin'");
    target.mMarkerThinBtn = Utils.castView(view, R.id.thin_btn, "field 'mMarkerThinBtn'", ImageButton.class);
    mMarkerThinBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMarkerThin();
      }
    });
    target.mMarkerThinBtnContainer = Utils.findRequiredViewAsType(source, R.id.thin_btn_container, "field 'mMarkerThinBtnContainer'", LinearLayout.class);
    // The three thickness buttons call three separate handlers instead of one handler with a
    // parameter, so adding a fourth thickness means another field, container, listener and
    // matching unbind lines.
    view = Utils.findRequiredView(source, R.id.thin1_btn, "field 'mMarkerThin1Btn' and method 'onClickThin1'");
    target.mMarkerThin1Btn = Utils.castView(view, R.id.thin1_btn, "field 'mMarkerThin1Btn'", ImageButton.class);
    mMarkerThin1BtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickThin1();
      }
    });
    target.mMarkerThin1BtnContainer = Utils.findRequiredViewAsType(source, R.id.thin1_btn_container, "field 'mMarkerThin1BtnContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.thin2_btn, "field 'mMarkerThin2Btn' and method 'onClickThin2'");
    target.mMarkerThin2Btn = Utils.castView(view, R.id.thin2_btn, "field 'mMarkerThin2Btn'", ImageButton.class);
    mMarkerThin2BtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickThin2();
      }
    });
    target.mMarkerThin2BtnContainer = Utils.findRequiredViewAsType(source, R.id.thin2_btn_container, "field 'mMarkerThin2BtnContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.thin3_btn, "field 'mMarkerThin3Btn' and method 'onClickThin3'");
    target.mMarkerThin3Btn = Utils.castView(view, R.id.thin3_btn, "field 'mMarkerThin3Btn'", ImageButton.class);
    mMarkerThin3BtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickThin3();
      }
    });
    target.mMarkerThin3BtnContainer = Utils.findRequiredViewAsType(source, R.id.thin3_btn_container, "field 'mMarkerThin3BtnContainer'", LinearLayout.class);
    // Erase, colour and delete in marker mode follow the same pattern of button, stored view,
    // listener and container.
    view = Utils.findRequiredView(source, R.id.marker_mode_erase_btn, "field 'mMarkerEraseBtn' and method 'onClickMarkerErase'");
    target.mMarkerEraseBtn = Utils.castView(view, R.id.marker_mode_erase_btn, "field 'mMarkerEraseBtn'", ImageButton.class);
    mMarkerEraseBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMarkerErase();
      }
    });
    target.mMarkerEraseBtnContainer = Utils.findRequiredViewAsType(source, R.id.marker_mode_erase_btn_container, "field 'mMarkerEraseBtnContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.marker_mode_color_btn, "field 'mMarkerColorBtn' and method 'onClickMarkerColor'");
    target.mMarkerColorBtn = Utils.castView(view, R.id.marker_mode_color_btn, "field 'mMarkerColorBtn'", ImageButton.class);
    mMarkerColorBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMarkerColor();
      }
    });
    target.mMarkerColorBtnContainer = Utils.findRequiredViewAsType(source, R.id.marker_mode_color_btn_container, "field 'mMarkerColorBtnContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.marker_mode_delete_btn, "field 'mMarkerDeleteBtn' and method 'onClickMarkerDelete'");
    target.mMarkerDeleteBtn = Utils.castView(view, R.id.marker_mode_delete_btn, "field 'mMarkerDeleteBtn'", ImageButton.class);
    mMarkerDeleteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMarkerDelete();
      }
    });
    target.mMarkerDeleteBtnContainer = Utils.findRequiredViewAsType(source, R.id.marker_mode_delete_btn_container, "field 'mMarkerDeleteBtnContainer'", LinearLayout.class);
    // Only a click handler is bound here; the message mentions just the method, and the target
    // gets no field for this view.
    view = Utils.findRequiredView(source, R.id.search_clear, "method 'onClickSearchClear'");
    mSearchClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchClear();
      }
    });
    view = Utils.findRequiredView(source, R.id.searchButton, "method 'onClickSearch'");
    mSearchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearch();
      }
    });
    // The pages button is bound for its handler only, although its container was stored on the
    // target earlier.
    view = Utils.findRequiredView(source, R.id.pages_btn, "method 'onClickPages'");
    mPagesBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPages();
      }
    });
    // The two text note controls are also handler-only bindings with no field on the target.
    view = Utils.findRequiredView(source, R.id.page_text_note_back, "method 'onClickPageTextNoteBack'");
    mPageTextNoteBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPageTextNoteBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.page_text_note_clear, "method 'onClickPageTextNoteClear'");
    mPageTextNoteClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPageTextNoteClear();
      }
    });
  }

  /**
   * Reverses the constructor. It is meant to be called when the fragment's views go away while the
   * fragment itself may live on, so that the fragment stops holding views and the views stop
   * holding the fragment through their listeners.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copies the field to a local so the null check and all the field writes below use one value
    // even though this.target is cleared at the end.
    T target = this.target;
    // The check comes first so that a second call fails with a clear message instead of a
    // NullPointerException on the already nulled private view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the target's fields lets the old view hierarchy be garbage collected while the
    // fragment is kept; any fragment code that reads these fields after unbind() sees null.
    target.details_mRlDetailsContainer = null;
    target.details_mBackFloatBtn = null;
    target.details_tabLayout = null;
    target.details_viewPager = null;
    target.mMainContainer = null;
    target.mTopBarSwitcher = null;
    target.mBackBtn = null;
    target.mFilenameView = null;
    target.mPageNumberView = null;
    target.mKebabButton = null;
    target.mTextNoteBtnContainer = null;
    target.mTextNoteBtn = null;
    target.mMarkerNoteBtnContainer = null;
    target.mMarkerNoteBtn = null;
    target.mBookmarkBtn = null;
    target.mPagesBtnContainer = null;
    target.mBookmarkBtnContainer = null;
    target.mPageShareBtn = null;
    target.mShareBtnContainer = null;
    target.mRlHorScrContainer = null;
    target.mSbHorScrBar = null;
    target.mViewHorScrDarkOverlay = null;
    target.mLlHorScrPreviewContainer = null;
    target.mLlHorScrPreviewIndicatorsContainer = null;
    target.mIvHorScrPreviewBookmarkIndicator = null;
    target.mIvHorScrPreviewNoteIndicator = null;
    target.mLlHorScrPreviewThumbAndPagesContainer = null;
    target.mPbHorScrPreviewLoader = null;
    target.mIvHorScrPreviewThumb = null;
    target.mTvHorScrPreviewPages = null;
    target.mRlVerScrContainer = null;
    target.mSbVerScrBar = null;
    target.mViewVerScrDarkOverlay = null;
    target.mLlVerScrPreviewContainer = null;
    target.mLlVerScrPreviewIndicatorsContainer = null;
    target.mIvVerScrPreviewBookmarkIndicator = null;
    target.mIvVerScrPreviewNoteIndicator = null;
    target.mLlVerScrPreviewThumbAndPagesContainer = null;
    target.mPbVerScrPreviewLoader = null;
    target.mIvVerScrPreviewThumb = null;
    target.mTvVerScrPreviewPages = null;
    target.mBottomButtons = null;
    target.mMarkerNoteSubmenu = null;
    target.mMarkerThinSubmenu = null;
    target.mMarkerBackBtn = null;
    target.mMarkerBackBtnContainer = null;
    target.mMarkerThinBtn = null;
    target.mMarkerThinBtnContainer = null;
    target.mMarkerThin1Btn = null;
    target.mMarkerThin1BtnContainer = null;
    target.mMarkerThin2Btn = null;
    target.mMarkerThin2BtnContainer = null;
    target.mMarkerThin3Btn = null;
    target.mMarkerThin3BtnContainer = null;
    target.mMarkerEraseBtn = null;
    target.mMarkerEraseBtnContainer = null;
    target.mMarkerColorBtn = null;
    target.mMarkerColorBtnContainer = null;
    target.mMarkerDeleteBtn = null;
    target.mMarkerDeleteBtnContainer = null;

    // Each listener is removed before the stored reference is dropped; otherwise the view would
    // keep the listener, and with it the captured fragment, reachable as long as the view itself
    // is.
    details_mBackFloatBtnView.setOnClickListener(null);
    details_mBackFloatBtnView = null;
    mBackBtnView.setOnClickListener(null);
    mBackBtnView = null;
    mKebabButtonView.setOnClickListener(null);
    mKebabButtonView = null;
    mTextNoteBtnView.setOnClickListener(null);
    mTextNoteBtnView = null;
    mMarkerNoteBtnView.setOnClickListener(null);
    mMarkerNoteBtnView = null;
    mBookmarkBtnView.setOnClickListener(null);
    mBookmarkBtnView = null;
    mPageShareBtnView.setOnClickListener(null);
    mPageShareBtnView = null;
    mMarkerBackBtnView.setOnClickListener(null);
    mMarkerBackBtnView = null;
    mMarkerThinBtnView.setOnClickListener(null);
    mMarkerThinBtnView = null;
    mMarkerThin1BtnView.setOnClickListener(null);
    mMarkerThin1BtnView = null;
    mMarkerThin2BtnView.setOnClickListener(null);
    mMarkerThin2BtnView = null;
    mMarkerThin3BtnView.setOnClickListener(null);
    mMarkerThin3BtnView = null;
    mMarkerEraseBtnView.setOnClickListener(null);
    mMarkerEraseBtnView = null;
    mMarkerColorBtnView.setOnClickListener(null);
    mMarkerColorBtnView = null;
    mMarkerDeleteBtnView.setOnClickListener(null);
    mMarkerDeleteBtnView = null;
    // These views have no field on the target, so this is the only place their listeners are ever
    // removed.
    mSearchClearView.setOnClickListener(null);
    mSearchClearView = null;
    mSearchButtonView.setOnClickListener(null);
    mSearchButtonView = null;
    mPagesBtnView.setOnClickListener(null);
    mPagesBtnView = null;
    mPageTextNoteBackView.setOnClickListener(null);
    mPageTextNoteBackView = null;
    mPageTextNoteClearView.setOnClickListener(null);
    mPageTextNoteClearView = null;

    // Dropping the target last completes the cleanup and arms the check at the top, so a repeated
    // unbind() call throws instead of repeating the work.
    this.target = null;
  }
}

/*
 * Base for a reader's overlay fragment. It manages header and footer bars that slide in and out
 * together, a switch button that toggles them, an audio download bar that slides down from the
 * top, and login, buy and share buttons shown by device type and trial state. Timed hiding runs
 * through one Handler whose MessageCallback handles three message ids. Each show path removes its
 * pending message before posting a new one, so every call restarts its timer. The menu's open
 * state lives in the shared ReaderState, so refreshMenuState can redraw the bars without
 * animation.
 */
package com.bravano.vvportal.viewer.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.ViewerActivity;
import com.bravano.vvportal.config.DeviceConfig;
import com.bravano.vvportal.util.ScreenUtils;
import com.bravano.vvportal.viewer.ReaderState;
import com.milavan.R;

public abstract class ViewerOverlayFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Each message kind has its own what value, so removeMessages cancels the timer of that kind
     * only.
     */
    protected final int MSG_HIDE_AUDIO_INFO = 1;
    protected final int MSG_HIDE_SWITCH_BUTTON = 2;
    protected final int MSG_HIDE_MENU = 3;

    /**
     * Durations and delays are in milliseconds, the unit Handler and ObjectAnimator use.
     */
    protected final long SHORT_ANIM_DURATION = 200;
    private final long AUDIO_INFO_DELAY = 3000;
    private final long AUDIO_ANIM_DURATION = 500;
    private final long SWITCH_HIDE_DELAY = 5000;
    private final long MENU_HIDE_DELAY = 5500;

    protected ReaderState readerState;
    protected ViewerActivity activity;
    protected RelativeLayout headerBar;
    protected RelativeLayout footerBar;
    protected RelativeLayout audioDownloadInfo;
    protected ImageButton btnSwitchTool;
    protected ImageButton btnSearch;
    protected ImageButton btnQuit;
    protected ImageButton btnLogin;
    protected ImageButton btnBuy;
    protected ImageButton btnFooterMenu;
    protected ImageButton btnBookMark;
    protected ImageButton btnShare;
    protected TextView pageNumberText;
    protected TextView bookNameText;
    /**
     * Quit and bookmark taps are passed to this listener. When it is null, those two buttons do
     * nothing.
     */
    protected ToolbarListener toolbarListener;
    public String volleyTag;
    /**
     * Created in onAttach and set to null in d(). It carries the three hide messages to
     * MessageCallback.
     */
    protected Handler handler;

    public interface ToolbarListener {
        void onQuitClicked();
        void onBookmarkClicked();
        void onMediaControlButtonClicked(View v);
    }

    private void releaseScreenLock() {
        ScreenUtils.releaseScreenLock(activity);
    }

    private void showAudioInfo() {
        // The pending hide is removed first, so repeated calls keep the bar up for 3000 ms after
        // the latest call rather than the first.
        handler.removeMessages(MSG_HIDE_AUDIO_INFO);
        audioDownloadInfo.setVisibility(View.VISIBLE);
        // The bar starts one full height above its resting place and slides to offset 0 over 500
        // ms. If it has not been laid out yet, its height is 0 and it simply appears.
        animateTranslationY(audioDownloadInfo, -audioDownloadInfo.getHeight(), 0, AUDIO_ANIM_DURATION, false);
        handler.sendEmptyMessageDelayed(MSG_HIDE_AUDIO_INFO, AUDIO_INFO_DELAY);
    }

    private void hideAudioInfo() {
        // A bar that is already GONE or INVISIBLE is not animated, so a late hide message does not
        // replay the slide.
        if (audioDownloadInfo.getVisibility() == View.VISIBLE) {
            animateTranslationY(audioDownloadInfo, 0, -audioDownloadInfo.getHeight(), AUDIO_ANIM_DURATION, true);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void initListeners() {
        footerBar.setOnTouchListener(this);
        headerBar.setOnTouchListener(this);
        btnQuit.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnSwitchTool.setOnClickListener(this);
        btnFooterMenu.setOnClickListener(this);
        btnBookMark.setOnClickListener(this);

        // Share is hidden on tablet, phone and TV configurations and is wired up only on any other
        // device type.
        if (DeviceConfig.isTablet() || DeviceConfig.isPhone() || DeviceConfig.isTv()) {
            btnShare.setVisibility(View.GONE);
        } else {
            if (btnShare.getVisibility() != View.VISIBLE) {
                btnShare.setVisibility(View.VISIBLE);
            }
            btnShare.setOnClickListener(this);
        }

        // Login is offered only in trial mode with charge type 2, and buy only with charge type 3,
        // so at most one of them stays visible here. showBuyButton can later swap login for buy.
        if (readerState.trialMode && readerState.bookInfo.chargeType == 2) {
            btnLogin.setOnClickListener(this);
        } else {
            btnLogin.setVisibility(View.GONE);
        }

        if (readerState.trialMode && readerState.bookInfo.chargeType == 3) {
            btnBuy.setOnClickListener(this);
        } else {
            btnBuy.setVisibility(View.GONE);
        }
    }

    /**
     * translationY is an offset from the laid-out position, so to = 0 means the view's normal
     * place. With hideOnEnd the view is set GONE when the animation ends. Hide paths need this,
     * because a view that has only slid away is still VISIBLE.
     */
    protected void animateTranslationY(final View target, float from, float to, long duration, final boolean hideOnEnd) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, "translationY", from, to);
        objectAnimator.setDuration(duration);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (hideOnEnd) {
                    target.setVisibility(View.GONE);
                }
            }
        });
        objectAnimator.start();
    }

    public void showSwitchButton() {
        // Restarts the 5000 ms timer. When the timer fires, the button is hidden only if the menu
        // is closed by then.
        handler.removeMessages(MSG_HIDE_SWITCH_BUTTON);
        btnSwitchTool.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(MSG_HIDE_SWITCH_BUTTON, SWITCH_HIDE_DELAY);
    }

    protected void showMenu() {
        headerBar.setVisibility(View.VISIBLE);
        footerBar.setVisibility(View.VISIBLE);
        // The header enters from above with a negative offset and the footer from below with a
        // positive one, both over 200 ms.
        animateTranslationY(headerBar, -headerBar.getHeight(), 0, SHORT_ANIM_DURATION, false);
        animateTranslationY(footerBar, footerBar.getHeight(), 0, SHORT_ANIM_DURATION, false);
        readerState.menuShown = true;
        btnSwitchTool.setSelected(true);
        // Starts the 5500 ms auto hide unless keepMenuOpen or isMenuLocked blocks it.
        scheduleMenuHide();
    }

    protected void hideMenu() {
        animateTranslationY(headerBar, 0, -headerBar.getHeight(), SHORT_ANIM_DURATION, true);
        animateTranslationY(footerBar, 0, footerBar.getHeight(), SHORT_ANIM_DURATION, true);
        // After the bars leave, the switch button stays visible for another 5000 ms so the menu
        // can be reopened.
        releaseScreenLock();
        showSwitchButton();
        readerState.menuShown = false;
        btnSwitchTool.setSelected(false);
    }

    protected abstract void onFooterMenuClick();
    protected abstract boolean isMenuLocked();

    protected void onSearchClick() {
    }

    public void onPanelReset() {
    }

    protected void onShareClick() {
    }

    public void scheduleMenuHide() {
        // The pending hide is always removed first. Calling this while the menu is kept open or
        // locked therefore just cancels any earlier timer.
        handler.removeMessages(MSG_HIDE_MENU);
        if (!readerState.keepMenuOpen && !isMenuLocked()) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_MENU, MENU_HIDE_DELAY);
        }
    }

    public void cancelMenuHide() {
        handler.removeMessages(MSG_HIDE_MENU);
    }

    /**
     * Returns {x, y, width, height, footerHeight}, where x and y are the search button's top-left
     * corner in screen coordinates. Before layout, all sizes are 0.
     */
    public int[] getSearchButtonBounds() {
        int[] coords = new int[2];
        btnSearch.getLocationOnScreen(coords);
        int x = coords[0];
        int y = coords[1];
        int h = btnSearch.getHeight();
        int w = btnSearch.getWidth();
        return new int[]{x, y, w, h, footerBar.getHeight()};
    }

    /**
     * Applies the stored menuShown flag directly, with no animation. Closed bars become INVISIBLE
     * rather than GONE, so they keep their layout space.
     */
    protected void refreshMenuState() {
        if (readerState.menuShown) {
            releaseScreenLock();
            headerBar.setVisibility(View.VISIBLE);
            footerBar.setVisibility(View.VISIBLE);
            btnSwitchTool.setSelected(true);
            scheduleMenuHide();
        } else {
            headerBar.setVisibility(View.INVISIBLE);
            footerBar.setVisibility(View.INVISIBLE);
            btnSwitchTool.setSelected(false);
        }
    }

    protected void hideSwitchButtonIfClosed() {
        if (!readerState.menuShown) {
            btnSwitchTool.setVisibility(View.INVISIBLE);
        }
    }

    public void toggleMenu() {
        if (!readerState.menuShown) {
            showMenu();
        } else {
            hideMenu();
            readerState.keepMenuOpen = false;
        }
    }

    public void setAudioInfoVisible(boolean visible) {
        if (visible) {
            showAudioInfo();
        } else {
            hideAudioInfo();
        }
    }

    public void showBuyButton() {
        btnLogin.setVisibility(View.GONE);
        btnBuy.setVisibility(View.VISIBLE);
    }

    protected void initVolleyTag(Bundle savedState) {
        // A fresh fragment gets a new tag made of "tag_viewer_act" plus the current time in
        // milliseconds. A recreated one reads back the tag e() saved under KEY_FRAG_VOLLEY_TAG, so
        // the tag stays the same across recreation.
        volleyTag = savedState == null ? "tag_viewer_act" + System.currentTimeMillis() : savedState.getString("KEY_FRAG_VOLLEY_TAG");
    }

    /**
     * Returns true when the id matches one of the overlay buttons and false otherwise, leaving
     * other ids to the caller.
     */
    protected boolean handleClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_login:
                activity.showLogin(true);
                break;
            case R.id.btn_buy:
                activity.showBuyDialog(readerState);
                break;
            case R.id.btn_switch_tool:
                toggleMenu();
                break;
            case R.id.btn_footer_menu:
                onFooterMenuClick();
                // The footer menu and search both cancel the pending auto hide, so the bars stay
                // until something else hides them.
                cancelMenuHide();
                break;
            case R.id.btn_quit:
                if (toolbarListener != null) {
                    toolbarListener.onQuitClicked();
                }
                break;
            case R.id.btn_search:
                onSearchClick();
                cancelMenuHide();
                break;
            case R.id.btn_book_mark:
                if (toolbarListener != null) {
                    toolbarListener.onBookmarkClicked();
                }
                break;
            case R.id.btn_share:
                onShareClick();
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    protected void onAttach(Context context) {
        // The cast throws ClassCastException if o() returns another type. The handler is created
        // here, so attach must run before any hide message is posted or removed.
        activity = (ViewerActivity) o();
        handler = new Handler(new MessageCallback());
    }

    protected void bindViews(View v) {
        btnSwitchTool = v.findViewById(R.id.btn_switch_tool);
        btnSearch = v.findViewById(R.id.btn_search);
        btnQuit = v.findViewById(R.id.btn_quit);
        btnLogin = v.findViewById(R.id.btn_login);
        btnBuy = v.findViewById(R.id.btn_buy);
        headerBar = v.findViewById(R.id.rl_header_bar);
        footerBar = v.findViewById(R.id.rl_footer_bar);
        btnFooterMenu = v.findViewById(R.id.btn_footer_menu);
        btnBookMark = v.findViewById(R.id.btn_book_mark);
        btnShare = v.findViewById(R.id.btn_share);
        audioDownloadInfo = v.findViewById(R.id.rl_audio_download_info);
        pageNumberText = v.findViewById(R.id.pageNumber);
        bookNameText = v.findViewById(R.id.bookName);
    }

    @Override
    public void d() {
        activity = null;
        handler = null;
        super.d();
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);
    }

    @Override
    public void h() {
        // A null token removes every pending message. The null check covers a fragment that was
        // never attached or was already cleared in d().
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.h();
    }

    // Delayed hiding of the audio info bar, the switch button and the menu bars
    class MessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_AUDIO_INFO:
                    hideAudioInfo();
                    break;
                case MSG_HIDE_SWITCH_BUTTON:
                    hideSwitchButtonIfClosed();
                    break;
                case MSG_HIDE_MENU:
                    // Hides only if the menu is still open, since a tap may have closed the bars
                    // after the message was posted.
                    if (readerState.menuShown) {
                        hideMenu();
                    }
                    break;
            }
            return false;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the header and footer bars, so touches do not
        // reach the views underneath.
        return true;
    }
}

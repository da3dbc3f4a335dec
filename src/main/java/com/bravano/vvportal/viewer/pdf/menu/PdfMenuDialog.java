/*
 * Full-screen dialog with a return button and three tab buttons over a ViewPager: 0 is menu, 1 is
 * thumbnail and 2 is bookmark. currentTab holds the selected tab. It starts from ViewerPrefs with
 * a default of 1, is written back to ViewerPrefs whenever d_ runs, and goes into the saved bundle
 * under KEY_CURRENT_PAGE. A tab button restyles at once and jumps the pager with scroll duration
 * 0, while d_ restores 400 and records the tab. Dismissing the dialog calls the activity's
 * onMenuDismissed.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.util.DialogUtils;
import com.bravano.vvportal.prefs.ViewerPrefs;
import com.bravano.vvportal.viewer.base.ViewerDialogFragment;
import com.milavan.R;

public class PdfMenuDialog extends ViewerDialogFragment implements View.OnClickListener, ViewPager.f {

    private BookActivity activity;
    private View returnButton;
    private TextView bookmarkButton;
    private TextView menuButton;
    private TextView thumbnailButton;
    private int currentTab;
    private PdfMenuPagerAdapter pagerAdapter;

    /**
     * When selected, the button gets the _selected background with white text. Otherwise it gets
     * the plain background with the bottom_grey_selected color. The menu and thumbnail stylers
     * below follow the same pattern.
     */
    private void styleBookmarkButton(Resources resources, boolean selected) {
        if (selected) {
            bookmarkButton.setBackground(resources.getDrawable(R.drawable.viewer_bg_corner_menu_bookmark_selected));
            bookmarkButton.setTextColor(resources.getColor(R.color.white));
        } else {
            bookmarkButton.setBackground(resources.getDrawable(R.drawable.viewer_bg_corner_menu_bookmark));
            bookmarkButton.setTextColor(resources.getColor(R.color.bottom_grey_selected));
        }
    }

    private void styleMenuButton(Resources resources, boolean selected) {
        if (selected) {
            menuButton.setBackground(resources.getDrawable(R.drawable.viewer_bg_corner_menu_menu_selected));
            menuButton.setTextColor(resources.getColor(R.color.white));
        } else {
            menuButton.setBackground(resources.getDrawable(R.drawable.viewer_bg_corner_menu_menu));
            menuButton.setTextColor(resources.getColor(R.color.bottom_grey_selected));
        }
    }

    private void styleThumbnailButton(Resources resources, boolean selected) {
        if (selected) {
            thumbnailButton.setBackground(resources.getDrawable(R.drawable.viewer_bg_corner_menu_thumbnail_selected));
            thumbnailButton.setTextColor(resources.getColor(R.color.white));
        } else {
            thumbnailButton.setBackground(resources.getDrawable(R.drawable.viewer_bg_corner_menu_thumbnail));
            thumbnailButton.setTextColor(resources.getColor(R.color.bottom_grey_selected));
        }
    }

    public static PdfMenuDialog newInstance() {
        return new PdfMenuDialog();
    }

    private void bindViews(View v) {
        returnButton = v.findViewById(R.id.btn_menu_return);
        bookmarkButton = v.findViewById(R.id.btn_menu_bookmark);
        menuButton = v.findViewById(R.id.btn_menu_menu);
        thumbnailButton = v.findViewById(R.id.btn_menu_thumbnail);
        viewPager = v.findViewById(R.id.pager_menu);
    }

    // Tabs: 0 = menu, 1 = thumbnail, 2 = bookmark
    private void updateTabStyles(int position) {
        // For 0, 1 or 2, exactly one button is marked selected. Any other position leaves all
        // styles unchanged.
        Resources resources = p();
        switch (position) {
            case 2:
                styleBookmarkButton(resources, true);
                styleThumbnailButton(resources, false);
                styleMenuButton(resources, false);
                break;
            case 1:
                styleBookmarkButton(resources, false);
                styleThumbnailButton(resources, true);
                styleMenuButton(resources, false);
                break;
            case 0:
                styleBookmarkButton(resources, false);
                styleThumbnailButton(resources, false);
                styleMenuButton(resources, true);
                break;
        }
    }

    @Override
    public void d_(int position) {
        // Restores the duration that switchPage sets to 0, so later page changes scroll over 400
        // ms.
        pagerScroller.scrollDuration = 400;
        switch (position) {
            case 0:
                updateTabStyles(0);
                currentTab = 0;
                break;
            case 1:
                updateTabStyles(1);
                currentTab = 1;
                break;
            case 2:
                updateTabStyles(2);
                currentTab = 2;
                break;
        }
        // The tab is stored even when position is outside 0..2. In that case the previous
        // currentTab is written again.
        ViewerPrefs.saveCurrentPage(currentTab);
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
    }

    private void switchPage(int index) {
        // A zero duration makes a button press jump straight to the page instead of scrolling.
        pagerScroller.scrollDuration = 0;
        viewPager.setCurrentItem(index);
    }

    @Override
    public void k(Bundle savedInstanceState) {
        super.k(savedInstanceState);
        // Restores the tab from KEY_CURRENT_PAGE, the key e() writes, and moves the pager to it.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("KEY_CURRENT_PAGE");
            viewPager.setCurrentItem(currentTab);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Tells the activity the menu has closed, after the parent's dismiss handling has run.
        activity.onMenuDismissed();
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        outState.putInt("KEY_CURRENT_PAGE", currentTab);
    }

    @Override
    public void onClick(final View v) {
        // The tapped view stays unclickable for the clickable_time resource value in milliseconds,
        // so quick repeated taps are ignored.
        v.setClickable(false);
        switch (v.getId()) {
            case R.id.btn_menu_return:
                a();
                break;
            case R.id.btn_menu_bookmark:
                // Tapping the tab that is already current does nothing beyond the click lock.
                // currentTab is not changed here; d_ updates it.
                if (currentTab != 2) {
                    updateTabStyles(2);
                    switchPage(2);
                }
                break;
            case R.id.btn_menu_thumbnail:
                if (currentTab != 1) {
                    updateTabStyles(1);
                    switchPage(1);
                }
                break;
            case R.id.btn_menu_menu:
                if (currentTab != 0) {
                    updateTabStyles(0);
                    switchPage(0);
                }
                break;
        }
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, p().getInteger(R.integer.clickable_time));
    }

    @Override
    public void g_(int state) {
    }

    @Override
    public void x_() {
        super.x_();
        // Sizes the dialog through DialogUtils. When a window exists, it also gets the slide-left
        // window animation.
        Dialog dialog = C_();
        DialogUtils.setDialogSize(dialog, p());
        Window window = dialog.getWindow();
        if (null != window) {
            window.setWindowAnimations(R.style.window_anim_slide_left);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogUtils.setFullScreen(C_(), true);
        View v = inflater.inflate(R.layout.viewer_fragment_menu, container, false);
        // Read before bindViews and showInitialTab, which use it to style the buttons and pick the
        // pager's first page.
        currentTab = ViewerPrefs.getCurrentPage(1);
        bindViews(v);
        // Listeners need the views bound first, and showInitialTab needs the pager.
        bindListeners();
        showInitialTab();
        return v;
    }

    private void setupContent() {
        super.resetPager();
        // resetPager runs first. A new adapter is then set, with currentTab as the page to show.
        pagerAdapter = new PdfMenuPagerAdapter(r());
        super.setPagerAdapter(pagerAdapter, currentTab);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        a(0, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    protected void onAttach(Context context) {
        activity = (BookActivity) o();
    }

    @Override
    public void d() {
        super.d();
        activity = null;
    }

    private void bindListeners() {
        returnButton.setOnClickListener(this);
        thumbnailButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
        viewPager.a(this);
    }

    private void showInitialTab() {
        updateTabStyles(currentTab);
        setupContent();
    }
}

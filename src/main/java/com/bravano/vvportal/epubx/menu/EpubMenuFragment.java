/*
 * Full-screen dialog holding a three-page pager: contents at 0, bookmarks at 1 and notes at 2,
 * with a tab button for each page and a return button. The open page is held in currentPage. It
 * starts from ViewerPrefs, is taken from saved state in k(Bundle), and is updated and written back
 * to ViewerPrefs in onPageSelected, which also restyles the tabs through selectTab. Tab clicks
 * restyle the tabs at once and jump the pager with a zero scroll duration; onPageSelected then
 * restores the normal duration. Closing posts an EpubMenuEvent on the default EventBus, and on
 * dismiss the dialog calls back into the EpubActivity captured when it was attached.
 */
package com.bravano.vvportal.epubx.menu;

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

import com.bravano.vvportal.epubx.activity.EpubActivity;
import com.bravano.vvportal.epubx.activity.state.EpubState;
import com.bravano.vvportal.epubx.event.EpubMenuEvent;
import com.bravano.vvportal.prefs.ViewerPrefs;
import com.bravano.vvportal.util.DialogUtils;
import com.bravano.vvportal.viewer.base.ViewerDialogFragment;
import com.milavan.R;

import org.greenrobot.eventbus.EventBus;

public class EpubMenuFragment extends ViewerDialogFragment implements
        View.OnClickListener,
        ViewPager.OnPageChangeListener {

    private MenuPagerAdapter pagerAdapter;

    private Context context;
    private EpubActivity epubActivity;
    private EpubState epubState;

    private View returnButton;

    private TextView bookmarkTab;
    private TextView menuTab;
    private TextView noteTab;
    /**
     * Pager position of the page being shown: 0 contents, 1 bookmarks, 2 notes; onClick checks it
     * so that a tap on the tab already shown does nothing.
     */
    private int currentPage;

    public EpubMenuFragment() {
    }

    public static EpubMenuFragment newInstance(EpubState epubState) {
        EpubMenuFragment frag = new EpubMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("epubState", epubState);
        frag.g(bundle);
        return frag;
    }

    /**
     * A selected tab gets the filled drawable and white text, an unselected one the plain drawable
     * and the bottom_grey_selected color; the bookmark and note helpers follow the same pattern.
     */
    private void setMenuTabSelected(Resources res, boolean isSelected) {
        if (isSelected) {
            menuTab.setBackground(res.getDrawable(R.drawable.viewer_bg_corner_menu_menu_selected));
            menuTab.setTextColor(res.getColor(R.color.white));
        } else {
            menuTab.setBackground(res.getDrawable(R.drawable.viewer_bg_corner_menu_menu));
            menuTab.setTextColor(res.getColor(R.color.bottom_grey_selected));
        }
    }

    /**
     * Uses currentPage, so a(...) must have read it from ViewerPrefs before this runs.
     */
    private void initState() {
        selectTab(currentPage);
        setupPager();
    }

    private void bindListeners() {
        returnButton.setOnClickListener(this);

        menuTab.setOnClickListener(this);
        bookmarkTab.setOnClickListener(this);
        noteTab.setOnClickListener(this);

        viewPager.a(this);
    }

    private void setupPager() {
        // The inherited pager is reset first, then gets a new MenuPagerAdapter built from
        // epubState and starts at currentPage.
        super.resetPager();
        pagerAdapter = new MenuPagerAdapter(r(), epubState);
        super.initPager(pagerAdapter, currentPage);
    }

    private void setBookmarkTabSelected(Resources res, boolean isSelected) {
        if (isSelected) {
            bookmarkTab.setBackground(res.getDrawable(R.drawable.viewer_bg_corner_menu_bookmark_selected));
            bookmarkTab.setTextColor(res.getColor(R.color.white));
        } else {
            bookmarkTab.setBackground(res.getDrawable(R.drawable.viewer_bg_corner_menu_bookmark));
            bookmarkTab.setTextColor(res.getColor(R.color.bottom_grey_selected));
        }
    }

    private void findViews(View v) {
        returnButton = v.findViewById(R.id.btn_menu_return);

        bookmarkTab = v.findViewById(R.id.btn_menu_bookmark);
        menuTab = v.findViewById(R.id.btn_menu_menu);
        noteTab = v.findViewById(R.id.btn_menu_note);

        // viewPager is an inherited field; bindListeners and setupPager both use it, so findViews
        // must run before them.
        viewPager = v.findViewById(R.id.pager_menu);
    }

    private void setNoteTabSelected(Resources res, boolean isSelected) {
        if (isSelected) {
            noteTab.setBackground(res.getDrawable(R.drawable.viewer_bg_corner_menu_note_selected));
            noteTab.setTextColor(res.getColor(R.color.white));
        } else {
            noteTab.setBackground(res.getDrawable(R.drawable.viewer_bg_corner_menu_note));
            noteTab.setTextColor(res.getColor(R.color.bottom_grey_selected));
        }
    }

    private void selectTab(int pos) {
        Resources res = p();
        // Values 0, 1 and 2 each style exactly one tab as selected; any other value leaves all
        // three tabs as they were.
        switch (pos) {
            case 0:
                //目录
                setMenuTabSelected(res, true);
                setBookmarkTabSelected(res, false);
                setNoteTabSelected(res, false);
                break;
            case 1:
                //书签
                setBookmarkTabSelected(res, true);
                setMenuTabSelected(res, false);
                setNoteTabSelected(res, false);
                break;
            case 2:
                //笔记
                setNoteTabSelected(res, true);
                setMenuTabSelected(res, false);
                setBookmarkTabSelected(res, false);
                break;
            default:
                break;
        }
    }

    private void setPagerItem(int item) {
        // Zero duration for a tab-driven jump; onPageSelected sets it back to 400, so later page
        // changes use that duration.
        pagerScroller.duration = 0;

        // 界面切换
        viewPager.setCurrentItem(item);
    }

    @Override
    public void A() {
        super.A();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogUtils.setupDialog(C_(), true);
        View v = inflater.inflate(R.layout.viewer_fragment_epubx_menu, container, false);

        // Order matters: currentPage and epubState must be set before initState, and findViews
        // must run before bindListeners, which uses the views it finds.
        currentPage = ViewerPrefs.getEpubMenuPage();
        epubState = (EpubState) k().getSerializable("epubState");

        findViews(v);

        bindListeners();

        initState();

        return v;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        a(0, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    protected void onDialogAttach(Context context) {
        this.context = context;
        // The attaching context is cast straight to EpubActivity, so any other host throws
        // ClassCastException; onDismiss relies on this reference.
        this.epubActivity = (EpubActivity) context;
    }

    @Override
    public void d() {
        super.d();
        context = null;
    }

    @Override
    public void onPageSelected(int position) {
        // Restores the normal scroll duration after a zero-duration tab jump.
        pagerScroller.duration = 400;

        // A position outside 0 to 2 leaves currentPage as it was, but the value is still written
        // to ViewerPrefs so the next opening starts on that page.
        switch (position) {
            case 0:
                //目录
                currentPage = 0;
                selectTab(0);
                break;
            case 1:
                //书签
                currentPage = 1;
                selectTab(1);
                break;
            case 2:
                //笔记
                currentPage = 2;
                selectTab(2);
                break;
        }

        ViewerPrefs.setEpubMenuPage(currentPage);
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        // The same key is read back in k(Bundle).
        outState.putInt("KEY_EPUB_MENU_CURRENT_PAGE", currentPage);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void k(Bundle savedInstanceState) {
        super.k(savedInstanceState);
        // On restore both the field and the pager move to the saved page; with no saved state, the
        // ViewerPrefs value read in a(...) stands.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("KEY_EPUB_MENU_CURRENT_PAGE");
            viewPager.setCurrentItem(currentPage);
        }

    }

    @Override
    public void onClick(final View v) {
        // Disables the tapped view for clickable_time milliseconds so quick repeat taps are
        // ignored; the re-enable at the end is posted for every branch.
        v.setClickable(false);
        switch (v.getId()) {
            case R.id.btn_menu_bookmark:
                // currentPage is not set here; it changes when the pager reports the new page
                // through onPageSelected.
                if (currentPage != 1) {
                    selectTab(1);
                    setPagerItem(1);
                }
                break;
            case R.id.btn_menu_menu:
                if (currentPage != 0) {
                    selectTab(0);
                    setPagerItem(0);
                }
                break;
            case R.id.btn_menu_note:
                if (currentPage != 2) {
                    selectTab(2);
                    setPagerItem(2);
                }
                break;
            case R.id.btn_menu_return:
                // Posts the same event that onDismiss posts.
                EventBus.getDefault().post(new EpubMenuEvent(true));

                super.a();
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
    public void onDismiss(DialogInterface dialog) {
        EventBus.getDefault().post(new EpubMenuEvent(true));
        // Notifies the activity, then clears the reference taken in onDialogAttach.
        epubActivity.onMenuDismissed();
        epubActivity = null;
        super.onDismiss(dialog);
    }

    @Override
    public void x_() {
        super.x_();

        Dialog dialog = C_();
        DialogUtils.setupDialogWindow(dialog, p());
        Window window = dialog.getWindow();
        // The dialog window may be null, so the slide-left animation is applied only when a window
        // exists.
        if (null != window) {
            window.setWindowAnimations(R.style.window_anim_slide_left);
        }
    }
}

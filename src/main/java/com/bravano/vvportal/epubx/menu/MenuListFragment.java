/*
 * Shows the book's table of contents as a list, built from an EpubState passed through the
 * argument bundle. a(...) only inflates the layout, reads the state and finds the RecyclerView.
 * The list itself is built later in d(Bundle), which hands epubState.menuItems to MenuAdapter only
 * once menuLoaded is set; before that it passes null, which shows as an empty list. Each
 * MenuViewHolder indents its title by level and, when the book is limited, gives entries past
 * limitPage the invalid color and ignores taps on them. Taps on allowed entries go to the
 * MenuClickListener taken from the host EpubActivity.
 */
package com.bravano.vvportal.epubx.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.epubx.activity.EpubActivity;
import com.bravano.vvportal.epubx.activity.model.MenuItem;
import com.bravano.vvportal.epubx.activity.state.EpubState;
import com.milavan.R;

import java.util.ArrayList;

public class MenuListFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private Context context;
    private EpubActivity epubActivity;
    private EpubState epubState;

    public MenuListFragment() {
    }

    public static MenuListFragment newInstance(EpubState epubState) {
        MenuListFragment frag = new MenuListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("epubState", epubState);
        frag.g(bundle);
        return frag;
    }

    private void setupList() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Stays null until epubState.menuLoaded is true; the adapter turns null into an empty
        // list.
        ArrayList<MenuItem> menuItems = null;
        if (epubState.menuLoaded)
            menuItems = epubState.menuItems;
        // Relies on context and epubActivity from onAttachContext; the adapter keeps the state's
        // own list rather than a copy.
        MenuAdapter adapter = new MenuAdapter(context, epubActivity.getMenuClickListener(), menuItems);
        recyclerView.post(() -> setAdapter(adapter));
    }

    private void setAdapter(MenuAdapter adapter){
        recyclerView.setAdapter(adapter);
    }

    private void findViews(View v) {
        recyclerView = v.findViewById(R.id.rv_menu_menu);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viewer_fragement_menu_menu, container, false);
        // epubState must be set here, before d(Bundle) runs setupList.
        epubState = (EpubState) k().getSerializable("epubState");

        findViews(v);

        return v;
    }

    @Override
    protected void onAttachContext(Context context) {
        this.context = context;
        epubActivity =(EpubActivity) o();
    }

    @Override
    public void d() {
        context = null;
        epubActivity = null;
        super.d();
    }

    @Override
    public void d(Bundle data) {
        // The list is built here rather than in a(...), so recyclerView must already have been
        // found by findViews.
        super.d(data);
        setupList();
    }

    /**
     * viewholder
     */
    class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private MenuClickListener clickListener;

        private TextView titleView;
        private TextView pageView;

        private MenuItem menuItem;

        /**
         * Both colors are read once per holder in the constructor, not on every bind.
         */
        private final int invalidColor;
        private final int titleColor;

        public MenuViewHolder(View itemView) {
            super(itemView);

            bindViews(itemView);

            itemView.setOnClickListener(this);

            invalidColor = MenuListFragment.this.p().getColor(R.color.text_outline_title_invalid);
            titleColor = MenuListFragment.this.p().getColor(R.color.text_outline_title);
        }

        private void bindViews(View itemView) {
            titleView = itemView.findViewById(R.id.tv_viewer_bookmark_title);
            pageView = itemView.findViewById(R.id.tv_viewer_bookmark_page);
            // The page column is hidden, though bind still sets its text and color.
            pageView.setVisibility(View.GONE);
        }

        public void bind(MenuItem item) {
            if (item == null) return;
            this.menuItem = item;

            StringBuilder titleBuilder = new StringBuilder();

            // Level 1 gets two leading spaces and level 2 gets four; any other level, such as 0,
            // gets none. Example: a level 2 entry titled Intro shows as four spaces followed by
            // Intro.
            if (item.level == 1) {
                titleBuilder.append("  ");

            } else if (item.level == 2) {
                titleBuilder.append("  ");
                titleBuilder.append("  ");
            }

            titleBuilder.append(item.title);

            // Example: with isLimited true and limitPage 20, an entry on page 21 gets invalidColor
            // while page 20 keeps titleColor; both branches set the color because holders are
            // reused.
            if (epubState.isLimited && item.page > epubState.limitPage) {
                titleView.setTextColor(invalidColor);
                pageView.setTextColor(invalidColor);
            } else {
                titleView.setTextColor(titleColor);
                pageView.setTextColor(titleColor);
            }

            titleView.setText(titleBuilder.toString());
            pageView.setText(String.valueOf(item.page));
        }

        public void setClickListener(MenuClickListener listener) {
            clickListener = listener;
        }

        @Override
        public void onClick(View v) {
            // Repeats the color test from bind, so when the book is limited an entry past
            // limitPage does nothing on tap; menuItem is the last item bound.
            if (clickListener != null && (!epubState.isLimited || menuItem.page <= epubState.limitPage)) {
                clickListener.onViewerEPubXMenuClick(menuItem);
            }
        }
    }

    /**
     * adapter
     */
    class MenuAdapter extends RecyclerView.Adapter {
        private ArrayList<MenuItem> items;
        private final LayoutInflater inflater;
        private MenuClickListener clickListener;

        public MenuAdapter(Context context, MenuClickListener listener, ArrayList<MenuItem> items) {
            inflater = LayoutInflater.from(context);
            clickListener = listener;

            // A non-null list from the caller is used directly; null leaves the empty list.
            this.items = new ArrayList<>();
            if(items != null) this.items = items;
        }

        public MenuViewHolder createMenuViewHolder(final ViewGroup parent, int viewType) {
            final View v = inflater.inflate(R.layout.viewer_item_menu_bookmark, parent, false);
            MenuViewHolder holder = new MenuViewHolder(v);
            holder.setClickListener(clickListener);
            return holder;
        }

        public void bindMenuViewHolder(MenuViewHolder holder, int position) {
            MenuItem item = items.get(position);
            holder.bind(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createMenuViewHolder is the only source of holders.
            this.bindMenuViewHolder((MenuViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createMenuViewHolder(parent, viewType);
        }
    }

    /**
     * Implemented by the object EpubActivity.getMenuClickListener returns; it receives the tapped
     * MenuItem.
     */
    public interface MenuClickListener {
        void onViewerEPubXMenuClick(MenuItem item);
    }
}

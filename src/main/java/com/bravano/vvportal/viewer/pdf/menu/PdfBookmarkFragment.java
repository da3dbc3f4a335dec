/*
 * Lists the book's bookmarked pages in a RecyclerView inside BookActivity. onCreateView reads the
 * activity's bookData. The adapter drops pages past the limit, sorts the rest in ascending order,
 * and binds each page to a row. A row's title comes from bookmarkItems through pageItemIndexes, or
 * falls back to a page label. Tapping a row passes its page number to the activity, which acts as
 * the BookmarkClickListener. onAttach must run before onCreateView, because the activity is read
 * there.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.viewer.pdf.model.BookmarkItem;
import com.bravano.vvportal.viewer.pdf.data.BookmarkData;
import com.milavan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PdfBookmarkFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private BookActivity activity;
    private BookmarkData bookmarkData;

    class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Page number of the item last bound, reported on click. Recycled holders overwrite it on
         * each bind.
         */
        private int pageNumber;
        private TextView titleText;
        private TextView pageText;
        private BookmarkClickListener listener;

        public BookmarkViewHolder(View itemView) {
            super(itemView);
            this.bindItemViews(itemView);
            itemView.setOnClickListener(this);
        }

        private void bindItemViews(View view) {
            titleText = view.findViewById(R.id.tv_viewer_bookmark_title);
            pageText = view.findViewById(R.id.tv_viewer_bookmark_page);
        }

        public void bindItem(int pageNumber, String title) {
            this.pageNumber = pageNumber;
            Resources res = VVPApplication.instance.getResources();
            // A null or empty title falls back to a label formatted from the page number, so every
            // row shows some text.
            if (!TextUtils.isEmpty(title)) {
                titleText.setText(title);
            } else {
                titleText.setText(String.format(res.getString(R.string.s0027), pageNumber));
            }
            pageText.setText(String.format(res.getString(R.string.sts_11024), pageNumber));
        }

        public void setListener(BookmarkClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            if (this.listener != null) {
                listener.onBookmarkClick(this.pageNumber);
            }
        }
    }

    /**
     * pageList gives the rows and their display order. bookmarkItems and pageItemIndexes only
     * supply titles.
     */
    class BookmarkAdapter extends RecyclerView.Adapter {

        private ArrayList<Integer> pageList;
        private final LayoutInflater inflater;
        private BookmarkClickListener listener;

        private final ArrayList<BookmarkItem> bookmarkItems;
        private final HashMap<Integer, Integer> pageItemIndexes;

        public BookmarkAdapter(Context context, BookmarkClickListener listener, ArrayList<Integer> pageList,
                               int pageNumber, boolean two4One, ArrayList<BookmarkItem> bookmarkItems, HashMap<Integer, Integer> pageItemIndexes) {
            this.inflater = LayoutInflater.from(context);
            this.pageList = pageList;
            this.listener = listener;
            // A null list becomes an empty one, so the adapter shows zero rows instead of failing
            // in getItemCount.
            if (this.pageList == null) {
                this.pageList = new ArrayList<>();
            } else {
                // Drop bookmarks past the last page, then sort ascending
                for (int i = pageList.size() - 1; i > -1; --i) {
                    // Walking from the end keeps the not-yet-visited indexes valid while items are
                    // removed.
                    Integer page = pageList.get(i);
                    // In double page mode the limit is one lower. With pageNumber 10, single page
                    // mode drops 11 and keeps 10, while double page mode drops 10 as well.
                    if (!two4One && page > pageNumber ||
                            two4One && page > pageNumber - 1) {
                        // page is an Integer, so this calls remove(Object) and removes by value,
                        // not at index page. The caller's list is changed in place, so
                        // bookmarkData.bookmarkPages is filtered and sorted too.
                        pageList.remove(page);
                    }
                }
                Collections.sort(pageList, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer int1, Integer int2) {
                        // The difference is negative, zero or positive, which gives ascending
                        // order.
                        return int1 - int2;
                    }
                });
            }
            this.bookmarkItems = bookmarkItems;
            this.pageItemIndexes = pageItemIndexes;
        }

        @Override
        public int getItemCount() {
            return pageList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof BookmarkViewHolder) {
                int pageNumber = pageList.get(position);
                // pageItemIndexes maps a page number to an index in bookmarkItems. A page with no entry
                // gets a null title and so the fallback label.
                Integer index = pageItemIndexes.get(pageNumber);
                String title = null;
                if (index != null) {
                    BookmarkItem bookmarkItem = bookmarkItems.get(index);
                    title = bookmarkItem.title;
                }
                ((BookmarkViewHolder) holder).bindItem(pageNumber, title);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.viewer_item_menu_bookmark, parent, false);
            BookmarkViewHolder holder = new BookmarkViewHolder(itemView);
            // Every holder gets the same listener the adapter was given.
            holder.setListener(this.listener);
            return holder;
        }
    }

    public interface BookmarkClickListener {
        void onBookmarkClick(int pageNumber);
    }

    public static PdfBookmarkFragment newInstance() {
        return new PdfBookmarkFragment();
    }

    private void bindViews(View v) {
        recyclerView = v.findViewById(R.id.rv_menu_bookmark);
    }

    private void setupRecycler() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // activity is passed both as the Context and as the BookmarkClickListener, so BookActivity
        // must implement that interface.
        final BookmarkAdapter adapter = new BookmarkAdapter(activity, activity, bookmarkData.bookmarkPages,
                bookmarkData.pageCount, bookmarkData.doublePage, bookmarkData.bookmarkItems, bookmarkData.pageItemIndexes);
        // setAdapter runs later from the view's message queue instead of during onCreateView.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viewer_fragement_menu_bookmark, container, false);
        // bookData is read when the view is created, so the list shows the bookmarks as they are
        // at that moment.
        bookmarkData = activity.bookData;
        bindViews(v);
        setupRecycler();
        return v;
    }

    @Override
    protected void onAttach(Context context) {
        activity = (BookActivity) o();
    }

    @Override
    public void d() {
        activity = null;
        super.d();
    }
}

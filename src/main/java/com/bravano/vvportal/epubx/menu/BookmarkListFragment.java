/*
 * Shows the reader's bookmarks as a vertical list, built from an EpubState passed in through the
 * argument bundle. When the view is built in a(...), the state is read back and bookmarks whose
 * text equals "epubx_book_mark" are dropped. The rest go to BookmarkAdapter, which also drops
 * pages beyond epubState.maxPage and sorts what is left by creation time. Each row is a
 * BookmarkViewHolder that shows a relative or absolute creation time, the page and the text, and
 * on tap forwards page, offset and type to the listener taken from the host EpubActivity. The
 * context and activity set in onAttachContext must exist before the view is built, and d() clears
 * them.
 */
package com.bravano.vvportal.epubx.menu;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.epubx.activity.EpubActivity;
import com.bravano.vvportal.epubx.activity.model.BookmarkItem;
import com.bravano.vvportal.epubx.activity.state.EpubState;
import com.milavan.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class BookmarkListFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private Context context;
    private EpubActivity epubActivity;
    private EpubState epubState;

    public BookmarkListFragment() {
    }

    /**
     * Stores the state under the "epubState" key, which a(...) reads back; EpubState has to be
     * Serializable for putSerializable to accept it.
     */
    public static BookmarkListFragment newInstance(EpubState epubState) {
        BookmarkListFragment frag = new BookmarkListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("epubState", epubState);
        frag.g(bundle);
        return frag;
    }

    private void setupList() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        //书签列表
        ArrayList<BookmarkItem> bookmarks = new ArrayList<>();
        // Builds a fresh list, so the adapter's later removals and sort never touch
        // epubState.bookmarks; entries whose text equals "epubx_book_mark" are left out.
        for (int i = 0; i < epubState.bookmarks.size(); i++){
            BookmarkItem bookmarkItem = epubState.bookmarks.get(i);
            if (!bookmarkItem.text.equals("epubx_book_mark")){
                bookmarks.add(bookmarkItem);
            }
        }
        // The click listener comes from the host activity, so epubActivity must already be set by
        // onAttachContext when this runs.
        final BookmarkAdapter adapter = new BookmarkAdapter(context, epubActivity.getBookmarkClickListener(), bookmarks);
        // The adapter is attached in a Runnable posted to the RecyclerView's message queue, not
        // inline.
        recyclerView.post(() -> setAdapter(adapter));
    }

    private void setAdapter(BookmarkAdapter adapter){
        recyclerView.setAdapter(adapter);
    }

    private void findViews(View v) {
        recyclerView = v.findViewById(R.id.rv_menu_bookmark);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viewer_fragement_menu_bookmark, container, false);
        // epubState must be read before setupList, which filters its bookmarks and whose adapter
        // compares pages against its maxPage.
        epubState = (EpubState) k().getSerializable("epubState");

        findViews(v);

        setupList();

        return v;
    }

    @Override
    protected void onAttachContext(Context context) {
        this.context = context;
        epubActivity = (EpubActivity) o();
    }

    @Override
    public void d() {
        // Drops the references taken in onAttachContext; setupList dereferences both, so it must
        // not run after this.
        context = null;
        epubActivity = null;
        super.d();
    }

    @Override
    public void d(Bundle data) {
        super.d(data);
    }

    /**
     * viewholder
     */
    class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private BookmarkClickListener clickListener;

        private TextView timeView;
        private TextView pageView;
        private TextView textView;

        BookmarkViewHolder(View itemView) {
            super(itemView);

            bindViews(itemView);

            itemView.setOnClickListener(this);
        }

        private void bindViews(View itemView){
            timeView = itemView.findViewById(R.id.tv_viewer_bookmark_time);
            pageView = itemView.findViewById(R.id.tv_viewer_bookmark_page);
            textView = itemView.findViewById(R.id.tv_viewer_bookmark_text);
        }

        /**
         * Copies of the last bound item's page, offset and type; onClick sends these values rather
         * than looking anything up in the list.
         */
        private int bookmarkPage;
        private float bookmarkOffset;
        private int bookmarkType;

        public void bind(BookmarkItem bookmarkItem) {
            // A null item returns early and leaves the row showing whatever it last bound.
            if (bookmarkItem == null) return;
            bookmarkPage = bookmarkItem.page;
            bookmarkOffset = bookmarkItem.offset;
            bookmarkType = bookmarkItem.type;

            Resources res = VVPApplication.instance.getResources();
            long currentTime = System.currentTimeMillis();
            long currentTimeSecond = currentTime / 1000;
            // Age in seconds, found by comparing createTime with the current time in seconds.
            // Example: 150 gives the s0005 text with 2 minutes, 7200 gives s0007 with 2 hours, and
            // 86400 or more falls through to the formatted date.
            long compareTime = currentTimeSecond - bookmarkItem.createTime;

            // Anything under one minute, including a negative age from a createTime later than
            // now, shows the fixed s0029 text.
            if (compareTime < 60) {
                timeView.setText(res.getString(R.string.s0029));
            } else if (compareTime < 3600) {
                timeView.setText(String.format(res.getString(R.string.s0005), (int) (compareTime / 60)));
            } else if (compareTime < 60 * 60 * 24) {
                timeView.setText(String.format(res.getString(R.string.s0007), (int) (compareTime / 3600)));
            } else {

                SimpleDateFormat format = new SimpleDateFormat(BookmarkListFragment.this.a(R.string.sts_19032), Locale.getDefault());
                // createTime is multiplied by 1000L to give the milliseconds Date expects; the
                // long literal makes the product a long.
                timeView.setText(format.format(new Date(bookmarkItem.createTime * 1000L)));
            }

            pageView.setText(String.format(res.getString(R.string.sts_11024), bookmarkPage));
            textView.setText(bookmarkItem.text);
        }

        public void setClickListener(BookmarkClickListener listener) {
            clickListener = listener;
        }

        @Override
        public void onClick(View v) {
            // A holder with no listener ignores taps.
            if (clickListener!=null) {
                clickListener.onEPubXBookmarkClick(bookmarkPage, bookmarkOffset, bookmarkType);
            }
        }
    }

    /**
     * adapter
     */
    class BookmarkAdapter extends RecyclerView.Adapter {
        private ArrayList<BookmarkItem> bookmarks;
        private final LayoutInflater inflater;
        private BookmarkClickListener clickListener;

        BookmarkAdapter(Context context, BookmarkClickListener listener, ArrayList<BookmarkItem> bookmarks) {
            inflater = LayoutInflater.from(context);
            this.bookmarks = bookmarks;
            clickListener = listener;

            if (this.bookmarks == null) {
                this.bookmarks = new ArrayList<>();
            } else {
                // Walks backwards so that removing an element does not shift the indices still to
                // be visited; bookmarks on pages greater than epubState.maxPage are removed.
                for (int i = this.bookmarks.size() - 1; i > -1; i--) {
                    BookmarkItem item = this.bookmarks.get(i);
                    if (item.page > epubState.maxPage)
                        this.bookmarks.remove(item);
                }
                // Sorts ascending by createTime, so the oldest bookmark comes first.
                Collections.sort(this.bookmarks, (o1, o2) -> o1.createTime - o2.createTime);
            }
        }

        @Override
        public int getItemCount() {
            return bookmarks.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only BookmarkViewHolder rows are bound; onCreateViewHolder creates no other kind.
            if (holder instanceof BookmarkViewHolder) {
                BookmarkItem bookmark = bookmarks.get(position);
                ((BookmarkViewHolder) holder).bind(bookmark);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            final View v = inflater.inflate(R.layout.viewer_item_epubx_menu_bookmark, parent, false);

            BookmarkViewHolder holder = new BookmarkViewHolder(v);
            // Every holder shares the adapter's single listener.
            holder.setClickListener(clickListener);
            return holder;
        }
    }

    /**
     * Implemented by the object EpubActivity.getBookmarkClickListener returns; it receives the
     * page, offset and type of the tapped bookmark.
     */
    public interface BookmarkClickListener {
        void onEPubXBookmarkClick(int page, float offset, int type);
    }
}

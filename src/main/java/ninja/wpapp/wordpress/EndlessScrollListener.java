/*
 * Pages a list by loading more rows as the user nears its end. onScroll counts a page each time
 * the item count grows. When the count is a non-zero multiple of 10 and at most 5 rows remain
 * below the visible ones, it appends currentPage*10 to the owning activity's url. It then starts
 * EndlessScrollLoadData and shows the loading view. Each constructor sets one of the three owner
 * fields, and EndlessScrollLoadData reads those fields along with categorylist, lazyAdapter and
 * ctx. The loading flag stops further requests until the item count grows again.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.HashMap;

import ninja.wpapp.shoppinglemanfr.R;

class EndlessScrollListener implements AbsListView.OnScrollListener {
    /**
     * Incremented once per growth of the item count, so after the first batch it is 1 and the next
     * offset is 10.
     */
    private int currentPage = 0;
    private int previousTotal = 0;
    /**
     * Starting true lets the first batch be counted as page 1.
     */
    private boolean loading = true; // True while waiting for the next page
    final ArrayList<HashMap<String, String>> categorylist;
    final LazyAdapter lazyAdapter;
    ListActivity listActivity = null;
    SearchableActivity searchableActivity = null;
    CommentReadActivity readCommentActivity = null;
    Activity json_activity = null;
    /**
     * Assigned just before each request; EndlessScrollLoadData uses it to hide the loading view.
     */
    Activity ctx = null;

    public EndlessScrollListener(ArrayList<HashMap<String, String>> categorylist, LazyAdapter lazyAdapter,
                                 CommentReadActivity readCommentActivity) {
        this.categorylist = categorylist;
        this.lazyAdapter = lazyAdapter;
        this.readCommentActivity = readCommentActivity;
    }

    public EndlessScrollListener(ArrayList<HashMap<String, String>> categorylist, LazyAdapter lazyAdapter, ListActivity mainActivity) {
        this.categorylist = categorylist;
        this.lazyAdapter = lazyAdapter;
        this.listActivity = mainActivity;
    }

    public EndlessScrollListener(ArrayList<HashMap<String, String>> categorylist, LazyAdapter lazyAdapter,
                                 SearchableActivity searchableActivity) {
        this.categorylist = categorylist;
        this.lazyAdapter = lazyAdapter;
        this.searchableActivity = searchableActivity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A shrinking count, as when the list is cleared for a new ID, restarts the paging
        // counters.
        if (totalItemCount < previousTotal) {
            this.currentPage = 0;
            this.previousTotal = 0;
            this.loading = true;
        }
        // Example: when the first 10 rows arrive, loading becomes false, previousTotal becomes 10
        // and currentPage becomes 1.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
            currentPage++;
        }

        // Example: with 10 rows, 6 visible and the first at 0, 10-6=4 is at most 0+5, so offset 10
        // is requested. A short page leaves a count that is not a multiple of 10, and an empty
        // page leaves loading true, so either one stops further requests.
        if (totalItemCount > 9 && totalItemCount % 10 == 0 && !loading
                && ((totalItemCount - visibleItemCount) <= (firstVisibleItem + 5))) {
            String wavoxUrl = null;
            // The checks run in this order, so if more than one owner were set, the last one
            // checked would supply the URL.
            if (listActivity != null) {
                wavoxUrl = listActivity.url;
                ctx = listActivity;
            }
            if (searchableActivity != null) {
                wavoxUrl = searchableActivity.url;
                ctx = searchableActivity;
            }
            if (readCommentActivity!= null) {
                wavoxUrl = readCommentActivity.url;
                ctx = readCommentActivity;
            }

            // loading new data
            String loadMore = wavoxUrl + currentPage * 10;
            new EndlessScrollLoadData(this).execute(loadMore);
            loading = true;
            ctx.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}

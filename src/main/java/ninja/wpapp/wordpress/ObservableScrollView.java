/*
 * A scroll view that reports each scroll change as a delta to one optional listener. It ignores
 * child focus requests, so focusing a child does not make ScrollView scroll to it.
 */
package ninja.wpapp.wordpress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int deltaX, int deltaY);
    }

    private OnScrollChangedListener mOnScrollChangedListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            // Reports deltas, not positions: moving from y 100 to 130 reports deltaY 30, and
            // scrolling back up gives a negative value.
            mOnScrollChangedListener.onScrollChanged(l - oldl, t - oldt);
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
    }

    /**
     * Replaces any earlier listener; passing null stops the reports.
     */
    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        mOnScrollChangedListener = onScrollChangedListener;
    }

}

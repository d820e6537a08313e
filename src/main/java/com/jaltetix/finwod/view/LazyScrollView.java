package com.jaltetix.finwod.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when it reaches the top or the bottom of its content.
 */
public class LazyScrollView extends ScrollView {

    private View view;
    private OnScrollListener onScrollListener;

    public LazyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the content child whose height tells where the bottom is. */
    public View getView() {
        view = getChildAt(0);
        return view;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener == null || view == null) {
            return;
        }
        int bottom = view.getMeasuredHeight() - getHeight();
        if (t >= bottom && oldt < bottom) {
            // Told once on arriving, not again for each move while there.
            onScrollListener.onBottom();
        } else if (t == 0) {
            onScrollListener.onTop();
        } else {
            onScrollListener.onScroll(t - oldt);
        }
    }

    public interface OnScrollListener {
        void onBottom();

        void onTop();

        void onScroll(int direct);
    }
}

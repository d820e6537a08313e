package com.jaltetix.finwod.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.jaltetix.finwod.R;
import com.jaltetix.finwod.adapter.ImageAdapter;

/**
 * A strip of thumbnails with a current one. Positions index the adapter's list.
 */
public class ImageScrollView extends HorizontalScrollView {

    private LinearLayout mContainer;
    private ImageAdapter mAdapter;
    private int mCurrentIndex;
    private CurrentImageChangeListener mListener;
    private OnItemClickListener mOnClickListener;

    public ImageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fills the strip with a view for each picture that the adapter holds now. */
    public void initDatas(ImageAdapter adapter) {
        mAdapter = adapter;
        mContainer = (LinearLayout) findViewById(R.id.id_gallery);
        mContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View view = adapter.getView(i, null, mContainer);
            view.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    mCurrentIndex = position;
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(v, position);
                    }
                }
            });
            mContainer.addView(view);
        }
    }

    public void initCurrentIndex() {
        mCurrentIndex = 0;
        scrollTo(0, 0);
    }

    /** Moves to the next picture; true when there is none. */
    public boolean loadNextImg() {
        if (mAdapter == null || mCurrentIndex >= mAdapter.getCount() - 1) {
            return true;
        }
        mCurrentIndex++;
        View view = mContainer.getChildAt(mCurrentIndex);
        if (view != null) {
            smoothScrollTo(view.getLeft(), 0);
        }
        return false;
    }

    /** Tells the listener which picture is current, and clears the marks of the others. */
    public void notifyCurrentImgChanged() {
        if (mContainer == null || mCurrentIndex >= mContainer.getChildCount()) {
            return;
        }
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            mContainer.getChildAt(i).setBackgroundColor(Color.WHITE);
        }
        if (mListener != null) {
            mListener.onCurrentImgChanged(mCurrentIndex, mContainer.getChildAt(mCurrentIndex));
        }
    }

    public void setCurrentImageChangeListener(CurrentImageChangeListener listener) {
        mListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnClickListener = listener;
    }

    public interface CurrentImageChangeListener {
        void onCurrentImgChanged(int position, View viewIndicator);
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }
}

package com.jaltetix.finwod.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltetix.finwod.R;

/**
 * A ListView whose header, pulled down past its height and let go, asks for newer rows, and whose
 * footer, tapped, asks for older ones. Rows start at position 1, after the header.
 */
public class PulldownView extends ListView {

    /** The header follows the finger at a third of its travel. */
    private static final int RATIO = 3;

    private static final int DONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;

    private LinearLayout headView;
    private View arrowImageView;
    private ProgressBar progressBar;
    private TextView tipsTextView;
    private TextView lastUpdatedTextView;
    private ProgressBar footProgress;
    private int headContentHeight;
    private int state = DONE;
    private boolean recording;
    private int startY;
    private OnRefreshListener refreshListener;

    public PulldownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        headView = (LinearLayout) inflater.inflate(R.layout.pulldown_head, this, false);
        arrowImageView = headView.findViewById(R.id.head_arrowImageView);
        progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
        headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headContentHeight = headView.getMeasuredHeight();
        headView.setPadding(0, -headContentHeight, 0, 0);
        addHeaderView(headView, null, false);

        View footView = inflater.inflate(R.layout.pulldown_foot, this, false);
        footProgress = (ProgressBar) footView.findViewById(R.id.listview_foot_progress);
        footView.findViewById(R.id.listview_foot_more).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (refreshListener != null) {
                    footProgress.setVisibility(View.VISIBLE);
                    refreshListener.onMoreRefresh();
                }
            }
        });
        addFooterView(footView, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshListener != null && state != REFRESHING) {
            int y = (int) event.getY();
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recording = getFirstVisiblePosition() == 0;
                startY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!recording && getFirstVisiblePosition() == 0) {
                    recording = true;
                    startY = y;
                }
                if (recording) {
                    int pulled = (y - startY) / RATIO;
                    setState(pulled >= headContentHeight ? RELEASE : pulled > 0 ? PULL : DONE);
                    headView.setPadding(0, Math.max(pulled, 0) - headContentHeight, 0, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == RELEASE) {
                    setState(REFRESHING);
                    headView.setPadding(0, 0, 0, 0);
                    refreshListener.onRefresh();
                } else {
                    setState(DONE);
                    headView.setPadding(0, -headContentHeight, 0, 0);
                }
                recording = false;
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    private void setState(int newState) {
        state = newState;
        arrowImageView.setVisibility(newState == REFRESHING ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
        tipsTextView.setText(newState == RELEASE ? R.string.pull_to_refresh_release_label
                : newState == REFRESHING ? R.string.pull_to_refresh_refreshing_label
                : R.string.pull_to_refresh_pull_label);
    }

    /** Puts the header back and shows the given text under its tip. */
    public void onRefreshComplete(String update) {
        setState(DONE);
        headView.setPadding(0, -headContentHeight, 0, 0);
        footProgress.setVisibility(View.GONE);
        lastUpdatedTextView.setText(update);
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onMoreRefresh();
    }
}

package com.jaltetix.finwod.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A cloud of keywords: the fed keywords are shown as TextViews, one to a row at a random place
 * across, and fade in over the duration.
 */
public class KeywordsFlow extends FrameLayout {

    /** At most this many keywords are shown at once. */
    public static final int MAX = 10;

    private static final int[] COLORS = { 0xFF1565C0, 0xFFC62828, 0xFF2E7D32, 0xFF6A1B9A, 0xFFEF6C00 };

    private final Random random = new Random();
    private final List<String> fed = new ArrayList<String>();
    private long duration;
    private OnClickListener itemClickListener;

    public KeywordsFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The cloud shows only what feedKeywordsFlow gives it, so the whole set is not kept. */
    public void setKeywords(String[] keywords) {
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOnItemClickListener(OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Picks up to MAX of the words, in random order, for the next show. */
    public void feedKeywordsFlow(String[] words) {
        fed.clear();
        Collections.addAll(fed, words);
        Collections.shuffle(fed, random);
        while (fed.size() > MAX) {
            fed.remove(fed.size() - 1);
        }
    }

    /** Replaces the shown keywords with the fed ones, growing in; 1 is the only animType used. */
    public void go2Show(int animType) {
        removeAllViews();
        for (int i = 0; i < fed.size(); i++) {
            TextView txt = new TextView(getContext());
            txt.setText(fed.get(i));
            txt.setTextColor(COLORS[i % COLORS.length]);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + random.nextInt(10));
            txt.setPadding(8, 4, 8, 4);
            // Where the keyword stands: a fraction across, and its row.
            txt.setTag(new float[] { random.nextFloat(), (i + 0.5f) / fed.size() });
            txt.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(v);
                    }
                }
            });
            addView(txt, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            AnimationSet animation = new AnimationSet(true);
            animation.addAnimation(new AlphaAnimation(0f, 1f));
            animation.addAnimation(new ScaleAnimation(0.5f, 1f, 0.5f, 1f));
            animation.setDuration(duration);
            txt.startAnimation(animation);
        }
    }

    /** The cloud takes the whole room that its parent offers, so that the rows spread over it. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getMeasuredWidth(), widthMeasureSpec),
                getDefaultSize(getMeasuredHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float[] spot = (float[]) child.getTag();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x = (int) (spot[0] * Math.max(0, right - left - w));
            int y = (int) (spot[1] * (bottom - top)) - h / 2;
            child.layout(x, y, x + w, y + h);
        }
    }

    /** A null event, as when the tab opens, is not handled. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return event != null && super.onTouchEvent(event);
    }
}

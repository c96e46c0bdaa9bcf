/*
 * Stub of the banner pager. create sets an adapter that inflates one page per item from a new
 * holder, and rebuilds a row of dots that is recoloured on every page change. Unlike the library,
 * the indicator height, style, slide-mode and gravity setters here ignore their argument, so only
 * plain round dots are drawn, at the bottom centre.
 */
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zhpan.bannerview.holder.HolderCreator;
import com.zhpan.bannerview.holder.ViewHolder;
import com.zhpan.bannerview.utils.BannerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for zhpan BannerViewPager 2.x: a support ViewPager with one page per item (made by the
 * HolderCreator's ViewHolder) and a row of round dot indicators; reports page clicks. No auto play or loop.
 */
public class BannerViewPager<T, VH extends ViewHolder<T>> extends FrameLayout {

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    private HolderCreator<VH> mHolderCreator;
    private OnPageClickListener mOnPageClickListener;
    private int mNormalColor = Color.LTGRAY;
    private int mCheckedColor = Color.WHITE;
    private int mIndicatorGap = BannerUtils.dp2px(8);
    private int mIndicatorRadius = BannerUtils.dp2px(4);

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = BannerUtils.dp2px(10);
        params.leftMargin = params.rightMargin = BannerUtils.dp2px(10);
        addView(mIndicator, params);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                colourIndicator();
            }
        });
    }

    public BannerViewPager<T, VH> setHolderCreator(HolderCreator<VH> holderCreator) {
        mHolderCreator = holderCreator;
        return this;
    }

    public BannerViewPager<T, VH> setOnPageClickListener(OnPageClickListener onPageClickListener) {
        mOnPageClickListener = onPageClickListener;
        return this;
    }

    /** Dot colours (values): the other pages' and the current page's. */
    public BannerViewPager<T, VH> setIndicatorColor(int normalColor, int checkedColor) {
        mNormalColor = normalColor;
        mCheckedColor = checkedColor;
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorGap(int indicatorGap) {
        mIndicatorGap = indicatorGap;
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorRadius(int indicatorRadius) {
        mIndicatorRadius = indicatorRadius;
        return this;
    }

    /** Dash styles' height: the round dots here are sized by the radius. */
    public BannerViewPager<T, VH> setIndicatorHeight(int indicatorHeight) {
        return this;
    }

    /** Only the round style (0) is drawn. */
    public BannerViewPager<T, VH> setIndicatorStyle(int indicatorStyle) {
        return this;
    }

    /** The dots' slide animation: here the current dot simply changes colour. */
    public BannerViewPager<T, VH> setIndicatorSlideMode(int slideMode) {
        return this;
    }

    /** The app passes 0 (centre), the indicator's place already. */
    public BannerViewPager<T, VH> setIndicatorGravity(int gravity) {
        return this;
    }

    public BannerViewPager<T, VH> setPageMargin(int pageMargin) {
        mViewPager.setPageMargin(pageMargin);
        return this;
    }

    /** Rounds the pages' corners (radius in pixels). */
    public BannerViewPager<T, VH> setRoundCorner(final int radius) {
        mViewPager.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        mViewPager.setClipToOutline(true);
        return this;
    }

    /** Shows one page per item (again from the first page when called again). */
    public void create(List<T> data) {
        final List<T> items = new ArrayList<>(data);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                VH holder = mHolderCreator.createViewHolder();
                View page = LayoutInflater.from(container.getContext()).inflate(holder.getLayoutId(), container, false);
                holder.onBind(page, items.get(position), position, items.size());
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnPageClickListener != null) {
                            mOnPageClickListener.onPageClick(position);
                        }
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mIndicator.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(2 * mIndicatorRadius, 2 * mIndicatorRadius);
            params.leftMargin = i == 0 ? 0 : mIndicatorGap;
            mIndicator.addView(new View(getContext()), params);
        }
        mIndicator.setVisibility(items.size() > 1 ? VISIBLE : GONE);
        colourIndicator();
    }

    private void colourIndicator() {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == mViewPager.getCurrentItem() ? mCheckedColor : mNormalColor);
            mIndicator.getChildAt(i).setBackground(dot);
        }
    }
}

/*
 * Stand-in for ConvenientBanner (com.bigkoo:convenientbanner, not served by any registry): a ViewPager of
 * pages made by holders, with page indicator dots, timed turning, looping and item clicks.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's banner, this stub does not stop timed turning while the banner is touched,
 * so a page can turn in the middle of a swipe.
 */
public class ConvenientBanner<T> extends FrameLayout {

    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    /** Pages to either side of the data when looping, so the pager can always move on. */
    private static final int LOOP_FACTOR = 300;

    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    private final List<ImageView> indicators = new ArrayList<>();
    private List<T> datas = new ArrayList<>();
    private CBViewHolderCreator holderCreator;
    private OnItemClickListener onItemClickListener;
    private int[] indicatorIds;
    private boolean canLoop = true;
    private boolean turning;
    private long autoTurningTime;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (turning && getRealCount() > 0) {
                int next = viewPager.getCurrentItem() + 1;
                if (next >= pagerAdapter.getCount()) {
                    next = 0;
                }
                viewPager.setCurrentItem(next, true);
                postDelayed(this, autoTurningTime);
            }
        }
    };

    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return canLoop && getRealCount() > 1 ? getRealCount() * LOOP_FACTOR : getRealCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            final int realPosition = toRealPosition(position);
            Holder<T> holder = (Holder<T>) holderCreator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), realPosition, datas.get(realPosition));
            if (onItemClickListener != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(realPosition);
                    }
                });
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        int margin = (int) (10 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.setMargins(margin, margin, margin, margin);
        addView(indicatorLayout, params);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(toRealPosition(position));
            }
        });
    }

    private int getRealCount() {
        return datas == null ? 0 : datas.size();
    }

    private int toRealPosition(int position) {
        int count = getRealCount();
        return count == 0 ? 0 : position % count;
    }

    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.datas = datas;
        viewPager.setAdapter(pagerAdapter);
        resetFirstItem();
        if (indicatorIds != null) {
            setPageIndicator(indicatorIds);
        }
        return this;
    }

    private void resetFirstItem() {
        int middle = canLoop && getRealCount() > 1 ? getRealCount() * (LOOP_FACTOR / 2) : 0;
        viewPager.setCurrentItem(middle, false);
    }

    /** Tells the banner that the data (or what its pages show) changed. */
    public void notifyDataSetChanged() {
        int current = viewPager.getCurrentItem();
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(Math.min(current, Math.max(0, pagerAdapter.getCount() - 1)), false);
        if (indicatorIds != null) {
            setPageIndicator(indicatorIds);
        }
    }

    public ConvenientBanner setPointViewVisible(boolean visible) {
        indicatorLayout.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    /** page_indicatorId: [drawable of a page not shown, drawable of the page shown]. */
    public ConvenientBanner setPageIndicator(int[] pageIndicatorId) {
        indicatorIds = pageIndicatorId;
        indicatorLayout.removeAllViews();
        indicators.clear();
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < getRealCount(); i++) {
            ImageView point = new ImageView(getContext());
            point.setPadding(gap, 0, gap, 0);
            indicators.add(point);
            indicatorLayout.addView(point);
        }
        selectIndicator(toRealPosition(viewPager.getCurrentItem()));
        return this;
    }

    private void selectIndicator(int realPosition) {
        if (indicatorIds == null) {
            return;
        }
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setImageResource(i == realPosition ? indicatorIds[1] : indicatorIds[0]);
        }
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
        int horizontal = align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? Gravity.START
                : align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? Gravity.END : Gravity.CENTER_HORIZONTAL;
        params.gravity = Gravity.BOTTOM | horizontal;
        indicatorLayout.setLayoutParams(params);
        return this;
    }

    public ConvenientBanner startTurning(long autoTurningTime) {
        stopTurning();
        this.autoTurningTime = autoTurningTime;
        turning = true;
        postDelayed(turnTask, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turnTask);
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        pagerAdapter.notifyDataSetChanged();
        return this;
    }

    public ConvenientBanner setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        pagerAdapter.notifyDataSetChanged();
        resetFirstItem();
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            removeCallbacks(turnTask);
            postDelayed(turnTask, autoTurningTime);
        }
    }
}

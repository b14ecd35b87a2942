package com.hold1.pagertabsindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.R;

/**
 * Stand-in for PagerTabsIndicator's com.hold1.pagertabsindicator.PagerTabsIndicator: a scrolling
 * strip of text tabs bound to a ViewPager, one per page, titled by the adapter's getPageTitle. A
 * tap selects the page; a bar under the tabs follows the pager as it scrolls, over a thin
 * background line, with dividers between tabs; tabs other than the selected one are dimmed. Tabs
 * share the width when they fit. The tabs follow the adapter's notifyDataSetChanged; refresh()
 * rebuilds them and applies the colours set. XML colours: app:tab_text_color,
 * app:tab_indicator_color, app:tab_indicator_bg_color, app:tab_divider_color (attrs_stubs.xml).
 */
public class PagerTabsIndicator extends HorizontalScrollView {

    private static final float UNSELECTED_ALPHA = 0.6f;

    private final LinearLayout tabs;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int indicatorBgHeight;
    private final int dividerWidth;
    private final int tabPadding;
    private int textColor;
    private int indicatorColor;
    private int indicatorBgColor;
    private int dividerColor;

    private ViewPager viewPager;
    private PagerAdapter adapter;
    private int position;
    private float positionOffset;

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }
    };

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            PagerTabsIndicator.this.position = position;
            PagerTabsIndicator.this.positionOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            PagerTabsIndicator.this.position = position;
            PagerTabsIndicator.this.positionOffset = 0f;
            updateTabs();
            scrollToTab(position);
        }
    };

    public PagerTabsIndicator(Context context) {
        this(context, null);
    }

    public PagerTabsIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerTabsIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        indicatorHeight = dp(3);
        indicatorBgHeight = dp(1);
        dividerWidth = dp(1);
        tabPadding = dp(16);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerTabsIndicator, defStyleAttr, 0);
        textColor = a.getColor(R.styleable.PagerTabsIndicator_tab_text_color, 0xDE000000);
        indicatorColor = a.getColor(R.styleable.PagerTabsIndicator_tab_indicator_color, 0xFF424242);
        indicatorBgColor = a.getColor(R.styleable.PagerTabsIndicator_tab_indicator_bg_color, 0xFFE0E0E0);
        dividerColor = a.getColor(R.styleable.PagerTabsIndicator_tab_divider_color, 0x1F000000);
        a.recycle();
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Binds the tabs to the pager and its current adapter (null unbinds).
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
            adapter = null;
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageListener);
            adapter = viewPager.getAdapter();
            if (adapter != null) {
                adapter.registerDataSetObserver(adapterObserver);
            }
            position = viewPager.getCurrentItem();
            positionOffset = 0f;
        }
        refresh();
    }

    public PagerTabsIndicator setTextColor(int color) {
        textColor = color;
        return this;
    }

    public PagerTabsIndicator setIndicatorColor(int color) {
        indicatorColor = color;
        return this;
    }

    public PagerTabsIndicator setDividerColor(int color) {
        dividerColor = color;
        return this;
    }

    public PagerTabsIndicator setIndicatorBgColor(int color) {
        indicatorBgColor = color;
        return this;
    }

    /**
     * Rebuilds the tabs from the adapter and applies the colours.
     */
    public void refresh() {
        tabs.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setEllipsize(TextUtils.TruncateAt.END);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(tabPadding, tabPadding * 3 / 4, tabPadding, tabPadding * 3 / 4);
            final int page = i;
            tab.setOnClickListener(v -> {
                if (viewPager != null) {
                    viewPager.setCurrentItem(page);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        if (viewPager != null) {
            position = viewPager.getCurrentItem();
        }
        updateTabs();
        requestLayout();
        invalidate();
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setTextColor(textColor);
            tab.setAlpha(i == position ? 1f : UNSELECTED_ALPHA);
        }
        invalidate();
    }

    private void scrollToTab(int index) {
        View tab = tabs.getChildAt(index);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int height = getHeight();
        paint.setColor(indicatorBgColor);
        canvas.drawRect(getScrollX(), height - indicatorBgHeight, getScrollX() + getWidth(), height, paint);
        int count = tabs.getChildCount();
        if (count == 0) {
            return;
        }
        paint.setColor(dividerColor);
        for (int i = 0; i < count - 1; i++) {
            int x = tabs.getChildAt(i).getRight();
            canvas.drawRect(x, height / 4f, x + dividerWidth, height * 3 / 4f, paint);
        }
        View tab = tabs.getChildAt(Math.min(position, count - 1));
        float left = tab.getLeft();
        float right = tab.getRight();
        if (positionOffset > 0f && position + 1 < count) {
            View next = tabs.getChildAt(position + 1);
            left += (next.getLeft() - left) * positionOffset;
            right += (next.getRight() - right) * positionOffset;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}

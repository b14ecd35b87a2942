/*
 * Builds a horizontally paged carousel from the child component descriptions in its "content"
 * attribute, turning each one into a component through UIComponentFactory and giving those that
 * have a view to a PagerViewAdapter. The pager height is either a fixed dp value or derived from
 * the screen width, with extra room added when a child asks for it through ExtraBottomView. When
 * an interval is set, a Handler moves forward one page per interval and wraps around, and any page
 * scroll restarts that countdown. A circle indicator is laid over the pager when there are two or
 * more pages, and clean() stops the timer before dropping the views, adapter and components.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * A view which pages through multiple components.
 */
public class PagerView extends UIComponent {

    // const
    public final static String TYPENAME = "pager";
    /**
     * Values of the "size" attribute; only SIZE_MEDIUM changes the computed height, and every
     * other value gives the default 9/16 ratio.
     */
    public final static String SIZE_BIG = "big";
    public final static String SIZE_MEDIUM = "medium";
    public final static String SIZE_SMALL = "small";

    /**
     * Accepted "indicator_type" values, matched without regard to case in setupIndicator.
     */
    private static final String INDICATOR_TOP_LEFT = "top_left";
    private static final String INDICATOR_TOP_RIGHT = "top_right";
    private static final String INDICATOR_NONE = "none";
    private static final String INDICATOR_BOTTOM_LEFT = "bottom_left";
    private static final String INDICATOR_BOTTOM_RIGHT = "bottom_right";

    // fields
    private PagerViewAdapter adapter;
    private ViewPager viewPager;
    /**
     * Seconds between automatic page turns; 0 or less turns auto-paging off.
     */
    private int interval;
    private CircleIndicator circleIndicator;
    /**
     * Tallest "button_height" in pixels among children that need extra bottom space; it is only
     * set when the height is computed automatically.
     */
    private int buttonHeight;
    /**
     * Children that were created and have a view, in page order; the adapter shares this list, and
     * it is also used to size the pager and to decide on the indicator.
     */
    List<UIComponent> components;

    /**
     * Each message moves to the next page and posts the next message, so a single message keeps
     * the carousel running until clean() removes it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Wraps past the last page: with 3 pages, item 2 gives index 3, which equals the count
            // and becomes 0.
            int index = viewPager.getCurrentItem() + 1;
            if (index == viewPager.getAdapter().getCount()) {
                index = 0;
            }
            viewPager.setCurrentItem(index, true);
            // interval is in seconds and the delay is in milliseconds, so 8 becomes 8000.
            handler.sendEmptyMessageDelayed(0, interval * 1000);
        }
    };

    public PagerView(AppCompatActivity activity, UIComponent previous, FragmentManager manager, UIObject params,
                     UIObject privateParams) {
        super(activity, previous, manager, params, privateParams);
    }

    @Override
    protected View generateView() {

        // The inflated root must be a RelativeLayout, because setupIndicator casts the indicator's
        // layout params to RelativeLayout.LayoutParams.
        View view = (ViewGroup) getLayoutInflater().inflate(R.layout.an_pager_view, null);
        viewPager = (ViewPager) view.findViewById(R.id.pager);

        UIAttribute contentAttr = getUIAttribute("content");
        List<UIObject> subObjects = (List<UIObject>) contentAttr.getValue();
        components = new ArrayList<>();
        for (UIObject subObject : subObjects) {
            // Entries without a typename are skipped and produce no page.
            if (subObject.getAttribute("typename") != null) {
                UIComponent component = UIComponentFactory.getUIComponent(subObject.getAttribute("typename").getValue
                                ().toString(),
                        subObject.getParams(), subObject.getPrivateParams(), getContext(), this, getFragmentManager());

                // skip components that could not be created or have no view
                if (component != null && component.getView() != null) {
                    components.add(component);
                }
            }
        }
        adapter = new PagerViewAdapter(components, false);
        viewPager.setAdapter(adapter);

        boolean needExtraBottom = false;
        if (getUIAttribute("height") != null) { // if height was written forced to a value
            // The value is in dp and is applied to both the root and the pager so that they keep
            // the same height.
            int height = getUIAttribute("height").getIntValue(0);
            Util.setLayoutParamsHeightDp(view, height);
            Util.setLayoutParamsHeightDp(viewPager, height);
        } else { // calculate automatically the height
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            // Keeps the largest button height among children whose needExtraBottom() is true,
            // using the an_poster_button_height dimension when a child sets none.
            for (UIComponent component : components) {
                if (component instanceof ExtraBottomView
                        && ((ExtraBottomView) component).needExtraBottom()) {
                    needExtraBottom = true;
                    int height = component.getUIAttributePixelValue("button_height",
                            getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_button_height));
                    if (height > buttonHeight) {
                        buttonHeight = height;
                    }
                }
            }
            Log.d(TAG, "needExtraBottom=" + needExtraBottom);
            // Any size other than "medium", including unknown values, uses the multiple 9.
            int multiple = getUIAttributeStringValue("size", "big").equals(PagerView.SIZE_MEDIUM) ? 6 : 9;
            // The height follows the screen width: at 1080 px wide, big gives 1080*9/16 = 607
            // after integer division, and medium gives 1080*6/16 = 405.
            int height = metrics.widthPixels * multiple / 16;
            if (needExtraBottom) {
                // Half the tallest button plus one pixel is added, so a 100 px button adds 51 px.
                height += (buttonHeight / 2) + 1;
            }
            Util.setLayoutParamsHeightPixel(view, height);
            Util.setLayoutParamsHeightPixel(viewPager, height);
        }

        interval = getUIAttributeIntValue("interval", 8);
        // Auto-paging needs at least one component, because the handler reads the adapter count to
        // wrap.
        if (interval > 0 && components.size() > 0) {
            handler.sendEmptyMessageDelayed(0, interval * 1000);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    // do nothing
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // reset the timer
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, interval * 1000);
                }

                @Override
                public void onPageSelected(int position) {
                    // do nothing
                }
            });
        }
        // Bottom right is used when the attribute is absent.
        final String indicatorType = getUIAttributeStringValue("indicator_type", INDICATOR_BOTTOM_RIGHT);
        // The page indicator is shown only when there are at least two components.
        setupIndicator((ViewGroup) view, indicatorType, needExtraBottom);

        return view;
    }

    private void setupIndicator(ViewGroup view, String indicatorType, boolean needExtraBottom) {

        // Returns without an indicator for null, "none", or fewer than two pages.
        if (indicatorType == null || indicatorType.equalsIgnoreCase(INDICATOR_NONE) || components == null || components.size() < 2) {
            return;
        }
        // Indicator is required, add it at bottom left/right/top..
        circleIndicator = new CircleIndicator(getContext());
        circleIndicator.setViewPager(viewPager);
        // addView with a width and height lets the parent create the layout params, which for the
        // RelativeLayout root are RelativeLayout.LayoutParams, so the rules below can be added.
        view.addView(circleIndicator, ViewGroup.LayoutParams.WRAP_CONTENT,
                getContext().getResources().getDimensionPixelSize(R.dimen.an_poster_indicator_height));

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) circleIndicator.getLayoutParams();
        // Lowercasing lets values such as "TOP_RIGHT" match the constants.
        switch (indicatorType.toLowerCase()) {
            case INDICATOR_TOP_RIGHT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case INDICATOR_TOP_LEFT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case INDICATOR_BOTTOM_LEFT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case INDICATOR_BOTTOM_RIGHT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            default:
                // unknown types get no alignment rules
                break;
        }
        int horizontal_gap = getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_standard);
        // The vertical margin is half the horizontal one: a 16 px standard margin gives 16 px on
        // the left and right and 8 px on the top and bottom.
        int vertical_gap = horizontal_gap / 2;
        layoutParams.setMargins(horizontal_gap, vertical_gap, horizontal_gap, vertical_gap);
        // indicator_color falls back to an_poster_text_color.
        circleIndicator.setColor(getColorUIAttribute("indicator_color", getColor(R.color.an_poster_text_color)));
    }

    @Override
    public void clean() {
        super.clean();

        // Removing pending messages stops the auto-advance, which would otherwise reach the pager
        // after it is released below.
        if (handler != null)
            handler.removeMessages(0);

        if (view != null) {
            view = null;
        }

        if (viewPager != null) {
            // The adapter is detached from the pager before adapter.clean() runs and both
            // references are dropped.
            viewPager.setAdapter(null);
            viewPager = null;
        }

        if (adapter != null) {
            adapter.clean();
            adapter = null;
        }

        if (circleIndicator != null) {
            circleIndicator = null;
        }

        if (components != null) {
            components.clear();
            components = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Lets a child ask for extra bottom space: when the pager computes its own height, any child
     * that implements this and returns true adds half its button_height plus one pixel.
     */
    public interface ExtraBottomView {
        /**
         * UIComponent should override this method to return true if it needs extra margin bottom space.
         * @return True if the view needs extra margin bottom space, otherwise return false.
         */
        boolean needExtraBottom();
    }
}

/*
 * Main station screen that pages between tabs, each tab backed by a presenter from
 * TabsPagerAdapter, with a sliding player panel along the bottom. The constructor reads player
 * options from the view attributes, setupMainMenu wires the ViewPager, tab indicator and tab
 * analytics, and setupSlidingPanelListener moves the tab bar with the panel and animates the
 * panel's bottom padding while pausing or resuming banners. openView and back presses are
 * forwarded to the current tab's presenter, falling back to the parent class when no tab is set
 * up.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.ui.engine.MainComponent;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.hold1.pagertabsindicator.PagerTabsIndicator;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

public class TabsView extends MainComponent {

    public static final String TYPENAME = "tabs_view";
    private PagerTabsIndicator pageIndicator;
    private ViewPager viewPager;
    private TabsPagerAdapter tabsAdapter;

    public TabsView(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject attrs, UIObject viewAttrs) {
        super(context, parent, fm, attrs, viewAttrs);
        // Each option keeps the inherited default unless viewAttrs supplies the attribute.
        openPlayerForAudio = viewAttrs.getAttributeBooleanValue("popup_player_for_audio", openPlayerForAudio);
        bottomAutoHide = viewAttrs.getAttributeBooleanValue("bottom_auto_hide", bottomAutoHide);
        bottomAutoHideDelay = viewAttrs.getAttributeIntValue("bottom_auto_hide_delay", bottomAutoHideDelay);
    }

    @Override
    protected void handleOpenLeftMenuAction(){

    }

    @Override
    protected void handleCloseLeftMenuAction() {

    }

    @Override
    protected void handleShowHomeAction() {

    }

    @Override
    public View getBaseView() {
        return getLayoutInflater().inflate(R.layout.an_tabs_view, null);
    }

    @Override
    public void openView(UIComponent view, UIObject detail) {
        Log.d(TAG, "openView");
        // Detail opens go to the current tab's presenter; if the pager or adapter is not set up
        // yet, or no presenter exists for that page, the parent class handles it.
        if(viewPager != null && tabsAdapter != null){
            UIComponent c = tabsAdapter.getPresenterView(viewPager.getCurrentItem());

            if(c != null){
                c.openView(view, detail);
                // An expanded player would cover the new detail, so the slider is closed after
                // opening.
                if(isPlayerExpanded()){
                    closeSlider();
                }
                return;
            }
        }
        super.openView(view, detail);
    }

    public DrawerLayout getDrawerLayout(){
        return drawerLayout;
    }

    @Override
    public boolean isTopScrollable(){
        // Content counts as top-scrollable only while the player panel is hidden or collapsed.
        return (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN ||
                slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED);
    }


    @Override
    protected String bottomAttribute() {
        return "player";
    }


    @Override
    public void clean() {
        super.clean();
        if (viewPager != null){
            viewPager.removeAllViews();
            viewPager.setAdapter(null);
        }

        if(tabsAdapter != null){
            tabsAdapter.clean();
        }
    }

    @Override
    protected void setBottomPadding(int padding) {
        // Only the bottom padding changes, so tab content can clear the player area while side and
        // top padding stay as laid out.
        viewPager.setPadding(viewPager.getPaddingLeft(), viewPager.getPaddingTop(), viewPager.getPaddingRight(), padding);
    }

    @Override
    protected void setupMainMenu(View view) {
        pageIndicator = view.findViewById(R.id.tabs_indicator);
        viewPager = view.findViewById(R.id.view_pager);
        List<UIObject> tabs = getUIAttributeUIObjectListValue("tabs", new ArrayList<>());
        tabsAdapter = new TabsPagerAdapter(getContext(), this, getFragmentManager(), getParams(), getPrivateParams(), tabs);
        viewPager.setAdapter(tabsAdapter);
        // Page 0 is tracked here because the listener added below reports only later selections.
        AnalyticsManager.getInstance().trackTabView(getStation(), String.valueOf(0), tabsAdapter.getTabName(0));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                Log.d(TAG, "onPageSelected");
                AnalyticsManager.getInstance().trackTabView(getStation(), String.valueOf(i), tabsAdapter.getTabName(i));
                // Each tab switch is also posted on TabChangedBus with the new page index.
                TabChangedBus.getInstance().post(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        pageIndicator.setBackgroundColor(getColorUIAttribute("tabs_background", Color.WHITE));
        pageIndicator.setViewPager(viewPager);
    }

    @Override
    protected void setupSlidingPanelListener() {
        //move bottom tabs up (follow the panel movement)
        final int pHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_tab_bar_height);
        // PLAYER EXPAND/COLLAPSE LISTENER
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                String msg = "onPanelSlide slideOffset: " + slideOffset;
                Log.d(TAG, msg);

                // The tab bar follows the panel: y is the view height minus (1 - offset) times the
                // bar height. With a 1920 px view and a 150 px bar, offset 0 puts it at 1770 and
                // offset 1 pushes it to 1920, just below the view.
                pageIndicator.setY(view.getMeasuredHeight() - ( (1.0f - slideOffset) * pHeight));
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                String msg = "onPanelStateChanged newState: " + newState.name() + " old state:" + previousState.name();
                if (lastCompleteState != null) msg += " lastCompleteState: " + lastCompleteState.name();
                Log.d(TAG, msg);

                // On collapse the ad resume handler is reset, banners resume for the current tab,
                // and the story page scrolls back to the top.
                if(newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    // reset resume handler
                    AdsManager.getInstance().resetResumeAdHandler();
                    // maybe resume banners for active tab's story
                    AdsManager.getInstance().resumeMainBanners(viewPager.getCurrentItem());
                    // scroll to top of story page
                    scrollView.scrollTo(0,0);
                    // The padding and status bar work runs only on a real transition from a
                    // settled expanded state, not on repeated collapse events.
                    if (lastCompleteState == SlidingUpPanelLayout.PanelState.EXPANDED && newState != lastCompleteState)
                    {
                        // check if we should hide Player
                        if(bottomHideOnClose){
                            // With bottomHideOnClose the padding jumps straight to the bar height
                            // and the player is hidden, with no padding animation.
                            slidingLayout.setPadding(0, 0, 0, pHeight);
                            hidePlayer();
                        }else{
                            animateSlidingPanel(pHeight, newState);
                        }

                        if(statusBarColor != null){
                            Util.setStatusBarColor(getContext(), statusBarColor);
                        }
                    }
                }else if(newState == SlidingUpPanelLayout.PanelState.EXPANDED){
                    //stop all banners attached to this
                    AdsManager.getInstance().resetResumeAdHandler();
                    AdsManager.getInstance().pauseMainBanners();

                    // Banners pause on every expand event, but the padding animates only when the
                    // panel was not already settled in the expanded state.
                    if(newState != lastCompleteState){
                        animateSlidingPanel(pHeight, newState);
                    }
                }

                // Only settled states are recorded, so dragging and anchored states never count as
                // the previous state in the checks above.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED || newState == SlidingUpPanelLayout.PanelState.COLLAPSED)
                    lastCompleteState = newState;
            }
        });
    }


    @Override
    protected boolean handleOnBackPressed(){
        // Requires setupMainMenu to have run, since the pager and adapter are dereferenced without
        // null checks.
        return tabsAdapter.getPresenterView(viewPager.getCurrentItem()).onBackPressed();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected void postProcessOnGenerateView(View view) {
        //open the slider at start if necessary
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs once, on the first layout change, opening or closing the slider according
                // to openPlayerAtAppStart before the listener removes itself.
                if (openPlayerAtAppStart) {
                    Log.d(TAG, "showMiniPlayer");
                    openSlider();
                } else {
                    Log.d(TAG, "dismissPlayer");
                    closeSlider();
                }

                v.removeOnLayoutChangeListener(this);
            }
        });
    }

    @Override
    protected void resumeBanners(){
        AdsManager.getInstance().resumeBanners(isOpened(), viewPager.getCurrentItem());
    }

    @Override
    protected void resumeMainBanners(){
        AdsManager.getInstance().resumeMainBanners(viewPager.getCurrentItem());
    }

    @Override
    protected boolean shouldExpandPlayer(){
        return openPlayerForAudio;
    }

    private void animateSlidingPanel(int pHeight, SlidingUpPanelLayout.PanelState newState){
        int pageIndicatorY =  (int) pageIndicator.getY();
        Log.d(TAG, "onPanelStateChanged -> start animation.... pageIndicatorY is" + pageIndicatorY);
        // Padding is animated over 100 ms: expanding shrinks it from pHeight to 0, anything else
        // grows it from 0 to pHeight; with pHeight 150, an expand at value 50 sets 100 px.
        ValueAnimator a = ValueAnimator.ofInt(0, pHeight);
        a.setDuration(100);

        a.addUpdateListener(animation -> {
            Integer value = (Integer) animation.getAnimatedValue();

            int targetY;

            if(newState == SlidingUpPanelLayout.PanelState.EXPANDED){
                targetY = pHeight - value;
            }else{
                targetY = value;
            }

            slidingLayout.setPadding(0, 0, 0, targetY);
        });

        a.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Panel touches are disabled while the padding animates so a drag cannot start
                // mid-animation; onAnimationEnd turns them back on.
                slidingLayout.setTouchEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                slidingLayout.setTouchEnabled(true);
            }


            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        a.start();
    }
}

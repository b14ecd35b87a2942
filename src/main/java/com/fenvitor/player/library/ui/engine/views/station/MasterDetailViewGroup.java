/*
 * Main screen component that shows a master view and stacks detail views over it, sliding each one
 * in or out horizontally. openView builds a component from a UIObject through UIComponentFactory,
 * wraps it in a DetailView, appends it to detailStack and animates it in, and the field detail
 * points at that top entry. Closing paths (back press, goBack, popDetailStack, clearDetailStack)
 * start a close animation; its end removes the detail's view, cleans it, takes it out of the stack
 * and makes the new last entry current or restores the full-screen view. Drawer, sliding player
 * panel, banner ads and status bar colour are adjusted alongside these stack changes.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.ads.MGIDRefreshBus;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.MainComponent;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.ViewUtil;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Iterator;
import java.util.LinkedList;

public class MasterDetailViewGroup extends MainComponent implements DetailPresenter {
    public static final String TYPENAME = "master_detail_with_overlay";

    /**
     * Chooses the start and end X of the slide animation in playAnimation.
     */
    private enum AnimationDirection {
        OPEN,
        CLOSE
    };

    private FrameLayout mainContainer;
    private FrameLayout detailContent;
    private View contentView;

    private UIComponent main;
    private DetailView detail;

    /**
     * The last element is the top detail; openView appends and the close animation removes, so
     * detail normally equals getLast().
     */
    private LinkedList<DetailView> detailStack = new LinkedList<>();


    public MasterDetailViewGroup(AppCompatActivity context,
                                 UIComponent parent,
                                 FragmentManager fragmentManager,
                                 UIObject params,
                                 UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }


    @Override
    public View getBaseView() {
        return getLayoutInflater().inflate(R.layout.an_master_detail_view, null);
    }

    @Override
    public void setTitle(String title) {
        // Titles go only to the top detail and are ignored when none is open.
        if (detail != null) {
            detail.setTitle(title);
        }
    }

    @Override
    public void goBack() {
        Log.d(TAG, "goBack");
        // With no open detail going back does nothing here.
        if (detailStack.size() > 0) {
            popDetailStack();
        }
    }

    /**
     * Returns the master view's answer only when no detail is open, the player panel is collapsed
     * or hidden, and the left drawer is closed and idle; any other case gives false.
     */
    @Override
    public boolean isTopScrollable() {
        if (main != null) {
            if (detailStack != null) {
                if (detailStack.size() == 0) {
                    if (slidingLayout != null) {
                        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED
                                || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {

                            if (!drawerLayout.isDrawerOpen(Gravity.LEFT) && drawerState == DrawerLayout.STATE_IDLE) {
                                return main.isTopScrollable();
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public Integer getStatusBarColor() {
        return this.statusBarColor;
    }

    @Override
    public void clearDetailStack() {
        Log.d(TAG, "clearDetailStack");

        // Removes all but the last entry from the front, cleaning each at once with no animation;
        // with stack [A, B, C], A and B go here and C is animated out by popDetailStack.
        if (detail != null) {
            if (detailStack != null) {
                if (detailStack.size() > 1) {
                    while (detailStack.size() > 1) {
                        DetailView view = detailStack.removeFirst();
                        detailContent.removeView(view.getView());
                        view.clean();
                    }
                }
            }
        }
        // Runs even with no detail open; popDetailStack then skips the animation but still hides
        // the keyboard.
        popDetailStack();
    }

    /**
     * Only starts the close animation; the entry is taken out of detailStack when the animation
     * ends, so the size checked below still counts the closing detail.
     */
    @Override
    public void popDetailStack() {
        Log.d(TAG, "popDetailStack");
        // animates the current detail out
        if (detail != null) {
            playAnimation(detail, AnimationDirection.CLOSE);
        }
        hideKeyboard();

        if (detailStack != null) {
            // A size below 2 means this close leaves the master view showing, and true is posted
            // on MGIDRefreshBus.
            if (detailStack.size() < 2) {
                MGIDRefreshBus.getInstance().post(true);
            }
        }
    }


    @Override
    public void openDrawer() {
        try {
            // The drawer is opened only when its lock mode is unlocked; any exception is logged
            // and swallowed.
            if (drawerLayout.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                drawerLayout.openDrawer(Gravity.LEFT, true);
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not handle open drawer", e);
        }
    }

    @Override
    public synchronized void openView(UIComponent parent, UIObject base) {
        hideKeyboard();

        // Adds an empty params attribute when base has none, before params are read for the height
        // check and the factory call.
        if (base.getParams() == null) {
            UIObject params = new UIObject();
            base.addAttribute(new UIAttribute("params", params));
        }

        base.applyTarget(this);
        base.applyTarget(parent);

        Log.d(TAG, "openView " + base.getAttribute("typename").getValue().toString());
        // check params for height
        if (base.getPrivateParams().getAttribute("height") == null
                && base.getParams().getAttribute("height") == null) {
            base.getPrivateParams().addAttribute(new UIAttribute("height", "100%"));
        }

        // build the component to open
        UIComponent component = UIComponentFactory.getUIComponent(
                base.getAttribute("typename").getValue().toString(),
                base.getParams(),
                base.getPrivateParams(),
                getContext(),
                this,
                getFragmentManager());

        // A null component from the factory means nothing is opened.
        if (component != null) {
            if (detail != null) {
                // Opening a component equal to the one already shown counts as a repeated tap: the
                // expanded player is collapsed and no new detail is pushed.
                if (component.equals(detail.getDetail())) {

                    if (isPlayerExpanded()) closeSlider();
                    log("duplicate clicks detected");
                    return;
                }
            }

            AnalyticsManager.getInstance().trackViewTap(getStation(), parent.getViewId());
            // When a custom action handles the component, no DetailView is created and the stack
            // is unchanged.
            if (ViewUtil.executeCustomAction(this, component)) {
                Log.d(TAG, "customOpen");
            } else {
                // we wrap it in a detail view to add some basic attribute like title
                detail = new DetailView(this, component);
                // The view is added, the entry pushed and detail updated before the animation, so
                // the OPEN animation reads the new top.
                detailContent.addView(detail.getView());
                detailStack.add(detail);

                // we close the slider;
                closeSlider();
                closeDrawer();
                // Player visibility follows the new detail's hidePlayer setting.
                setHidePlayer(detail.getHidePlayer());
                playAnimation(detail, AnimationDirection.OPEN);
            }
        }
    }

    @Override
    protected void setBottomPadding(int bottomPadding) {
        // Only the bottom padding of the content container changes; the other sides keep their
        // current values.
        contentView.setPadding(contentView.getPaddingLeft(),
                contentView.getPaddingTop(),
                contentView.getPaddingRight(),
                bottomPadding);
    }

    @Override
    protected void setupMainMenu(View view) {
        // The master component comes from the "main" attribute and is built with this group as its
        // parent.
        UIObject mainUIObject = (UIObject) getUIAttribute("main").getValue();
        main = UIComponentFactory.getUIComponent(
                mainUIObject.getAttribute("typename").getValue().toString(),
                mainUIObject.getParams(),
                mainUIObject.getPrivateParams(),
                getContext(),
                this,
                getFragmentManager()
        );

        // deduct two banner heights from the available height
        main.setParentHeight(getHeight() - getContext().getResources()
                .getDimensionPixelSize(R.dimen.an_container_banner_ad_height) * 2);
        // The view references are looked up only after main is built, and main's view is placed in
        // mainContainer.
        mainContainer = (FrameLayout) view.findViewById(R.id.main);
        contentView = view.findViewById(R.id.master_detail_content);
        detailContent = (FrameLayout) view.findViewById(R.id.detailContent);
        mainContainer.setVisibility(View.VISIBLE);
        mainContainer.addView(main.getView());
    }

    @Override
    protected void setupSlidingPanelListener() {
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                super.onPanelStateChanged(panel, previousState, newState);
                Log.d(TAG, "onPanelStageChanged " + newState.name());
                // Records every new state, including DRAGGING, which otherwise has no action.
                lastCompleteState = newState;

                // Expanding the player pauses the main banners; collapsing resumes them, scrolls
                // the panel content to the top, hides the player when bottomHideOnClose is set and
                // reapplies the status bar colour.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    AdsManager.getInstance().resetResumeAdHandler();
                    AdsManager.getInstance().pauseMainBanners();
                } else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    // do nothing
                }

                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    AdsManager.getInstance().resetResumeAdHandler();
                    AdsManager.getInstance().resumeMainBanners();
                    scrollView.scrollTo(0, 0);
                    if (bottomHideOnClose) {
                        hidePlayer();
                    }
                    if (statusBarColor != null) Util.setStatusBarColor(getContext(), statusBarColor);
                }
            }

        });
    }

    @Override
    protected boolean handleOnBackPressed() {

        // The top detail first gets the back press; if it does not consume it, the detail is
        // closed. With no detail, false lets the caller handle the press.
        if (detailStack.size() > 0 && detail != null) {
            if (detail.onBackPressed()) {
                return true;
            }
            // the detail did not consume the back press, so close it
            popDetailStack();
            return true;
        }
        return false;
    }

    @Override
    protected void handleShowHomeAction() {
        if (detailStack != null) {
            // Removes every detail at once, top first, without animation; with [A, B], B is
            // removed and detail becomes A, then A is removed.
            while (detailStack.size() > 0) {
                // Each pass cleans the current top and moves detail to the new last entry; detail
                // is set to null once the loop empties the stack.
                View view = detail.getView();
                detailContent.removeView(view);
                detail.clean();

                detailStack.removeLast();

                if (detailStack.size() > 0) {
                    detail = detailStack.getLast();
                }
            }
            detail = null;
        }
    }

    @Override
    protected void handleOpenLeftMenuAction() {
        openDrawer();
    }

    @Override
    protected void handleCloseLeftMenuAction() {
        closeDrawer();
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // One-shot listener: reapplies the status bar colour after the first layout change, then
        // removes itself.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (statusBarColor != null) Util.setStatusBarColor(getContext(), statusBarColor);
                view.removeOnLayoutChangeListener(this);
            }
        });
    }

    @Override
    public void clean() {
        // Clears the key listener, cleans the master component and the current detail, and only
        // then calls the superclass clean.
        if (view != null) {
            view.setOnKeyListener(null);
        }

        if (main != null) {
            main.clean();
            main = null;
        }

        if (detail != null) {
            detail.clean();
            detail = null;
        }

        super.clean();
    }

    @Override
    protected void postProcessOnGenerateView(View view) {
        // After a one-second delay the flag is cleared and the player slider is opened, but only
        // if no detail was opened in the meantime.
        if (openPlayerAtAppStart) {
            view.postDelayed(() -> {
                openPlayerAtAppStart = false;
                if (detailStack.size() == 0) {
                    openSlider();
                }
            }, 1000);
        }
    }

    @Override
    protected void resumeBanners() {
        // Passes isOpened() so AdsManager can choose which banners to resume.
        AdsManager.getInstance().resumeBanners(isOpened());
    }

    @Override
    protected void resumeMainBanners() {
        AdsManager.getInstance().resumeMainBanners();
    }

    @Override
    protected boolean shouldExpandPlayer() {
        // True only when openPlayerForAudio is set and no open detail asks to hide the player.
        return openPlayerForAudio && (detail == null || !detail.getHidePlayer());
    }


    private void closeDrawer() {
        try {
            // Same lock-mode check as openDrawer: a locked drawer is left as it is.
            if (drawerLayout.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                drawerLayout.closeDrawer(Gravity.LEFT, true);
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not handle closing the drawer...", e);
        }
    }

    private void setHidePlayer(boolean hidePlayer) {
        log("setHidePlayer", hidePlayer);
        // With hidePlayer false, the player is shown unless bottomAutoHide is set and nothing is
        // playing; in that case it is left unchanged.
        if (!hidePlayer) {
            if (!bottomAutoHide || PlayerManager.getInstance().isPlaying()) {
                showPlayer();
            }
        } else {
            hidePlayer();
        }
    }

    private void playAnimation(final DetailView detail, final AnimationDirection direction) {

        // The view is read from the field detail; both callers pass that same object as the detail
        // parameter.
        final View detailView = this.detail.getView();

        ValueAnimator animator;
        // CLOSE slides the view from X 0 to the master container's width, off to the right; OPEN
        // slides it from that width back to 0. With width 1080 the view crosses 1080 px in 200 ms.
        if (direction == AnimationDirection.CLOSE) {
            animator = ValueAnimator.ofInt(0, mainContainer.getWidth());
        } else {
            animator = ValueAnimator.ofInt(mainContainer.getWidth(), 0);
        }
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible at the start so an opening detail is shown while it slides in.
                detailView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // An opened detail is told it is now showing only after the slide finishes.
                if (direction == AnimationDirection.OPEN) {
                    detail.onViewOpened();
                } else {
                    // On close the view is removed and the detail cleaned before the stack entry
                    // is taken out.
                    detailContent.removeView(detailView);
                    detail.clean();

                    if (detailStack.size() > 0) {
                        // Removes the detail that just closed, wherever it now sits in the stack. By
                        // identity: UIComponent.equals matches any two DetailViews.
                        for (Iterator<DetailView> it = detailStack.descendingIterator(); it.hasNext(); ) {
                            if (it.next() == detail) {
                                it.remove();
                                break;
                            }
                        }
                    }
                    // The new last entry becomes current and decides player visibility; an empty
                    // stack sets detail to null and restores the full-screen view.
                    if (detailStack.size() > 0) {
                        MasterDetailViewGroup.this.detail = detailStack.getLast();
                        if (MasterDetailViewGroup.this.detail != null) {
                            setHidePlayer(MasterDetailViewGroup.this.detail.getHidePlayer());
                        } else {
                            setFullScreenView();
                        }
                    } else {
                        MasterDetailViewGroup.this.detail = null;
                        setFullScreenView();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Each frame moves the detail view to the animated X value.
        animator.addUpdateListener(animation -> detailView.setX((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    @Override
    protected String bottomAttribute() {
        return "bottom";
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}

/*
 * Hosts one tab's content component under a themed header bar and stacks detail screens over it.
 * The constructor builds the child component from the tab's view attributes, and generateView
 * styles the header from that child's attributes and embeds the child's view. openView turns a
 * detail descriptor into a component, wraps it in a DetailView, adds it to the detail container
 * and to detailStack, and slides it in. popDetailStack slides the top entry out, and only when
 * that animation ends is the entry removed and the next remaining entry made current. Back
 * presses, goBack and clearDetailStack all end in that same close path.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.ViewUtil;

import java.util.Iterator;
import java.util.LinkedList;

public class PresenterView extends UIComponent implements DetailPresenter {

    public static final String TYPENAME = "presenter_view";
    private TabsView tabsView;
    private UIComponent childComponent;
    private ImageView logo;
    private View actionBar;
    private TextView detailTitle;
    private FrameLayout contentView;
    private int navTextColor;
    private LinearLayout actions;
    private ImageView burgerMenu;
    private View headerBg;
    /**
     * Current top detail screen, or null when none is open; set on open and reassigned from
     * detailStack when a close animation finishes.
     */
    private DetailView detail;
    private FrameLayout detailViewContainer;
    /**
     * Open detail screens, oldest first; the last element is the one on top.
     */
    private LinkedList<DetailView> detailStack = new LinkedList<>();

    public PresenterView(AppCompatActivity context, TabsView tabsView, FragmentManager fm, UIObject attrs, UIObject privateAttrs, UIObject viewAttrs) {
        super(context, tabsView, fm, attrs, privateAttrs);
        this.tabsView = tabsView;
        // The tab's content component is built once from viewAttrs' typename, so generateView,
        // getTitle and the header attributes all read from this same instance.
        childComponent = UIComponentFactory.getUIComponent(viewAttrs.getAttribute("typename").getValue().toString(), viewAttrs.getParams(), viewAttrs.getPrivateParams(), context, this, getFragmentManager());
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_presenter_view, null);
        contentView = view.findViewById(R.id.content_view);
        detailViewContainer = view.findViewById(R.id.detail_view);
        actionBar = view.findViewById(R.id.action_bar);
        detailTitle = view.findViewById(R.id.title);
        logo = view.findViewById(R.id.logo);
        burgerMenu = view.findViewById(R.id.burger_menu);
        burgerMenu.setImageResource(R.drawable.ic_menu_white_24dp);
        headerBg = view.findViewById(R.id.header_bg);
        actions = view.findViewById(R.id.actions);

        // Header colors come from the child's attributes, defaulting to black text on a white
        // background.
        navTextColor = childComponent.getColorUIAttribute("navigation_text_color", Color.BLACK);
        int headerBackground = childComponent.getColorUIAttribute("navigation_background", Color.WHITE);
        burgerMenu.setColorFilter(navTextColor, PorterDuff.Mode.SRC_ATOP);
        detailTitle.setTextColor(navTextColor);

        headerBg.setBackgroundColor(headerBackground);
        // The child may supply its own action widget, tinted with the nav text color; null means
        // the actions area stays empty.
        View customActionMenu = childComponent.getActionView(navTextColor);

        if(customActionMenu != null){
            actions.addView(customActionMenu);
        }

        detailTitle.setText(getTitle());

        // A logo URL, when present, replaces the text title in the header; with no such attribute
        // the lookup yields null and the title text shows.
        String logoUrl = childComponent.getUIAttributeStringValue("navigation_logo", childComponent.getUIAttributeStringValue("navigation_logo", null));

        if(logoUrl != null){
            logo.setVisibility(View.VISIBLE);
            detailTitle.setVisibility(View.GONE);
            GlideManager.getGlide(getContext(), logoUrl).into(logo);
        }else{
            logo.setVisibility(View.GONE);
            detailTitle.setVisibility(View.VISIBLE);
        }

        boolean hideNavigation = childComponent.getUIAttributeBooleanValue("hide_navigation_bar", false);

        if(hideNavigation){
            actionBar.setVisibility(View.GONE);
        }else{
            actionBar.setVisibility(View.VISIBLE);
        }
        // Unlike headerBg, the action bar's background reads this presenter's own attributes, not
        // the child's.
        actionBar.setBackgroundColor(getColorUIAttribute("navigation_background", Color.WHITE));
        contentView.addView(childComponent.getView());

            // The burger button is shown and wired only while the left drawer is unlocked; a
            // locked drawer hides it.
            if (tabsView.getDrawerLayout().getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                burgerMenu.setOnClickListener(view1 -> {
                    tabsView.getDrawerLayout().openDrawer(Gravity.LEFT);
                });
                burgerMenu.setVisibility(View.VISIBLE);
            }else{
                burgerMenu.setVisibility(View.GONE);
            }


        return view;
    }

    @Override
    protected String getDefaultHeight() {
        return "100%";
    }

    @Override
    public String getTitle(){
        return childComponent.getUIAttributeStringValue("tab_name");
    }

    @Override
    public synchronized void openView(UIComponent view, UIObject detail){
        hideKeyboard();

        // Guarantees a params object exists, since the height check and factory call below read
        // detail.getParams() directly.
        if(detail.getParams() == null){
            UIObject params = new UIObject();
            detail.addAttribute(new UIAttribute("params", params));
        }

        detail.applyTarget(this);
        detail.applyTarget(view);
        Log.d(TAG, "openView " + detail.getAttribute("typename").getValue().toString());

        // Detail screens default to full height unless a height is set in either the public or
        // private params.
        if(detail.getPrivateParams().getAttribute("height") == null && detail.getParams().getAttribute("height") == null){
            detail.getPrivateParams().addAttribute(new UIAttribute("height", "100%"));
        }

        UIComponent c = UIComponentFactory.getUIComponent(detail.getAttribute("typename").getValue().toString(), detail.getParams(),  detail.getPrivateParams(), getContext(), this, getFragmentManager());

        if(c != null){

            // If the new component equals the current top detail's component, the tap is treated
            // as a repeat and nothing is opened or tracked.
            if(this.detail != null && c.equals(this.detail.getDetail())){
                log("duplicate clicks detected");
                return;
            }
            AnalyticsManager.getInstance().trackViewTap(getStation(), view.getViewId());

            // A custom action can take over the open entirely, in which case no DetailView is
            // created or stacked.
            if (ViewUtil.executeCustomAction(this, c)) {
                Log.d(TAG, "customOpen");
                return;
            }

            // The field is assigned before playAnimation runs because the animation reads its view
            // from this field.
            this.detail = new DetailView(this, c);
            detailViewContainer = getView().findViewById(R.id.detail_view);
            detailViewContainer.addView(this.detail.getView(),  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The entry is stacked right away, so a back press during the open animation already
            // targets it.
            detailStack.add(this.detail);
            closeDrawer();
            playAnimation(this.detail, AnimationDirection.OPEN);
        }
    }

    private void closeDrawer(){
        try{
            if(tabsView.getDrawerLayout().getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED){
                tabsView.getDrawerLayout().closeDrawer(Gravity.LEFT, true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private enum AnimationDirection {
        OPEN, CLOSE
    }

    /**
     * The view to animate is taken from the detail field, while the detailView parameter receives
     * the open and close callbacks and is what gets removed from the stack.
     */
    private void playAnimation(DetailView detailView, AnimationDirection direction){
        View animatedView = detail.getView();

        ValueAnimator a;

        if(direction == AnimationDirection.CLOSE){
            // Close slides from x 0 to a sixth of the content width, open does the reverse; with a
            // 1080 px wide content view that is 180 px over 200 ms.
            a = ValueAnimator.ofInt(0, contentView.getWidth()/6);
        }else{
            a = ValueAnimator.ofInt(contentView.getWidth()/6, 0);
        }
        a.setDuration(200);

        a.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if(direction == AnimationDirection.OPEN){
                    animatedView.setAlpha(0);
                }else{
                    animatedView.setAlpha(1);
                }
                animatedView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if(direction == AnimationDirection.OPEN){
                    detailView.onViewOpened();
                }else if(removeFromStack(detailView)){
                    detailViewContainer = getView().findViewById(R.id.detail_view);
                    detailViewContainer.removeView(animatedView);
                    detailView.clean();

                    // After the closed entry is removed, the new top becomes detail. An empty stack
                    // sets detail to null, so back presses go to the tab again.

                    if(detailStack.size() > 0){
                        // The new top is the last remaining entry, so stacked screens unwind
                        // newest first.
                        detail = detailStack.getLast();
                    }else{
                        detail = null;
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        a.addUpdateListener(animation -> {
            Integer value = (Integer) animation.getAnimatedValue();
            animatedView.setX(value);
            if(direction == AnimationDirection.OPEN) {
                // Opacity tracks the animation fraction, fading in on open and out on close
                // alongside the slide.
                animatedView.setAlpha(animation.getAnimatedFraction());
            }else{
                animatedView.setAlpha(1-animation.getAnimatedFraction());
            }
        });

        a.start();
    }


    @Override
    public boolean onBackPressed() {
        // The top detail gets the back press first; if it declines, it is popped. Either way true
        // is returned, and false only when no detail is open, letting the caller handle it.
        if(detailStack.size() > 0 && detail != null){
            if(detail.onBackPressed()){
                return true;
            }else{
                popDetailStack();
                return true;
            }
        }
        return false;
    }

    @Override
    public void goBack() {
        popDetailStack();
    }



    @Override
    public void popDetailStack(){
        Log.d(TAG, "popDetailStack");

        // Popping is asynchronous: detailStack and detail change only when the close animation
        // ends.
        if(detail != null){
            playAnimation(detail, AnimationDirection.CLOSE);
        }

        hideKeyboard();
    }


    public UIComponent getChildComponent(){
        return childComponent;
    }


    @Override
    public void openDrawer(){
        try{
            if(tabsView.getDrawerLayout().getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED){
                tabsView.getDrawerLayout().openDrawer(Gravity.LEFT, true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void clearDetailStack() {
        Log.d(TAG, "clearDetailStack");

        // All but the last entry are removed at once without animation, then the last one is
        // popped with the close animation; with three open screens, the first two vanish and the
        // third slides out.
        if(detail != null && detailStack != null && detailStack.size() > 1){
            while(detailStack.size() > 1){
                DetailView detailView = detailStack.removeFirst();
                detailViewContainer = getView().findViewById(R.id.detail_view);
                detailViewContainer.removeView(detailView.getView());
                detailView.clean();
            }
        }

        popDetailStack();
    }

    @Override
    public void clean() {
        super.clean();
        // Nulling after cleaning keeps a repeated clean call from cleaning the child twice.
        if(childComponent != null){
            childComponent.clean();
            childComponent = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /** removes the entry by identity, as UIComponent.equals matches any two DetailViews */
    private boolean removeFromStack(DetailView detailView){
        // Searching from the newest end finds the usual case, the top entry, first; comparison is
        // by reference.
        for(Iterator<DetailView> it = detailStack.descendingIterator(); it.hasNext(); ){
            if(it.next() == detailView){
                it.remove();
                return true;
            }
        }
        return false;
    }
}

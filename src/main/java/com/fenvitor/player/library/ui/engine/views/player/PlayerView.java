/*
 * Inflates the player layout, adds its configured child components to the main content area, and,
 * once the view exists, creates six helpers that each receive this PlayerView. Panel slide and
 * state events are passed on to those helpers, and showStream forwards the stream to the color and
 * video helpers. The helpers are null before onViewCreated and after clean, so each entry point
 * checks for them first. clean tears the helpers down before the base class cleans up.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.Stream;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The "player_view" component: the player in the sliding panel, a mini player while collapsed and
 * the full player while expanded. It builds the PlayerView*Util helpers, which each drive one part
 * of it (controls and entry state, colors, video, ads, cast, panel animation), tells them about
 * the panel and the shown stream, and puts its "children" components in the middle of the player.
 */
public class PlayerView extends UIComponent implements SlidingUpPanelLayout.PanelSlideListener {

    public static final String TYPENAME = "player_view";

    /**
     * Stored even before the helpers exist, so getCurrentStream can always return it.
     */
    private Stream currentStream;
    /**
     * Set to true on EXPANDED and to false on COLLAPSED or HIDDEN. Other states, such as dragging,
     * leave it unchanged.
     */
    private boolean opened = false;
    /**
     * Holds only children that were created and produced a view. showPoster searches this list.
     */
    private List<UIComponent> children;

    private PlayerViewVideoUtil videoUtil;
    private PlayerViewTransformerUtil transformerUtil;
    private PlayerViewColorUtil colorUtil;
    private PlayerViewAdUtils adUtils;
    private PlayerViewCastUtil castUtil;
    private PlayerViewEntryStatusUtil entryStatusUtil;

    public PlayerView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params,
                      UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        View retView = getLayoutInflater().inflate(R.layout.an_player_view, null);
        ViewGroup mainContent = retView.findViewById(R.id.main_content);
        children = new ArrayList<>();
        // Skips entries without a "typename" attribute, and also components the factory returns as
        // null or that have no view.
        for (UIObject object : getUIAttributeUIObjectListValue("children", new ArrayList<>())) {
            if (object.getAttribute("typename") == null) {
                continue;
            }
            UIComponent child = UIComponentFactory.getUIComponent(object.getAttribute("typename").getValue().toString(),
                    object.getParams(), object.getPrivateParams(), getContext(), this, getFragmentManager());
            if (child != null && child.getView() != null) {
                mainContent.addView(child.getView());
                children.add(child);
            }
        }
        return retView;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // the video helper comes first: the transformer takes the video frame's size as it sets it
        videoUtil = new PlayerViewVideoUtil(this);
        transformerUtil = new PlayerViewTransformerUtil(this);
        colorUtil = new PlayerViewColorUtil(this);
        adUtils = new PlayerViewAdUtils(this);
        castUtil = new PlayerViewCastUtil(this);
        // last, as its entry events call back into the other helpers
        entryStatusUtil = new PlayerViewEntryStatusUtil(this);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Slide events arriving before onViewCreated or after clean are dropped.
        if (transformerUtil != null) {
            transformerUtil.onSlide(slideOffset);
        }
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                    SlidingUpPanelLayout.PanelState newState) {
        // colorUtil stands in for all the helpers: they are created together and nulled in the
        // same clean, so one check covers them.
        if (colorUtil == null) {
            return;
        }
        // Opening shows player ads. Closing hides them and the bottom banner, and colorUtil has no
        // closing step.
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            opened = true;
            transformerUtil.onPanelOpened();
            videoUtil.onPanelOpened();
            colorUtil.onPanelOpened();
            adUtils.showPlayerAds();
        } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED
                || newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
            opened = false;
            transformerUtil.onPanelClosed();
            videoUtil.onPanelClosed();
            adUtils.hidePlayerAds();
            adUtils.hideBottomBanner();
        }
    }

    /**
     * Shows a stream in the player: its artwork and colors, and the video player for a video.
     */
    void showStream(Stream stream) {
        currentStream = stream;
        // Before onViewCreated only currentStream is stored; the helpers can read it later through
        // getCurrentStream.
        if (colorUtil != null) {
            colorUtil.showStream(stream);
            videoUtil.showStream(stream);
        }
    }

    /**
     * Shows the image in the stream posters among the children.
     */
    void showPoster(String url) {
        showPoster(children, url);
    }

    /**
     * Recursive walk. A StreamPosterView gets the url and its own children are not searched. Any
     * other component is searched through its getChildren, and a null list ends that branch.
     */
    private void showPoster(List<UIComponent> components, String url) {
        if (components == null) {
            return;
        }
        for (UIComponent component : components) {
            if (component instanceof StreamPosterView) {
                ((StreamPosterView) component).showPoster(url);
            } else {
                showPoster(component.getChildren(), url);
            }
        }
    }

    public Stream getCurrentStream() {
        return currentStream;
    }

    public boolean isOpened() {
        return opened;
    }

    PlayerViewColorUtil getColorUtil() {
        return colorUtil;
    }

    PlayerViewTransformerUtil getTransformerUtil() {
        return transformerUtil;
    }

    PlayerViewVideoUtil getVideoUtil() {
        return videoUtil;
    }

    @Override
    public List<UIComponent> getChildren() {
        return children;
    }

    @Override
    public void clean() {
        // Cleaned before the other helpers, so no callback from it reaches a helper that has
        // already been cleaned.
        if (entryStatusUtil != null) {
            entryStatusUtil.clean();
            entryStatusUtil = null;
        }
        if (colorUtil != null) {
            colorUtil.clean();
            colorUtil = null;
        }
        if (adUtils != null) {
            adUtils.clean();
            adUtils = null;
        }
        if (castUtil != null) {
            castUtil.clean();
            castUtil = null;
        }
        if (videoUtil != null) {
            videoUtil.clean();
            videoUtil = null;
        }
        if (transformerUtil != null) {
            transformerUtil.clean();
            transformerUtil = null;
        }
        // The base clean runs last, after every helper has been cleaned and nulled.
        super.clean();
    }

    @Override
    protected String getDefaultHeight() {
        // By default the player fills the full height of its container.
        return "100%";
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}

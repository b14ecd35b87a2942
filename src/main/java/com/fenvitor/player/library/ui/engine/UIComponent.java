/*
 * Builds Android views from attribute objects (UIObject) and serves as the abstract base that
 * every visual component extends. The constructor merges the parent's params with its own, then
 * reads padding, width and height specs, hide_if rules and an id through the attribute getters, so
 * the params must be set before any lookup. getView builds the holder view once: it takes the
 * parent's content size, turns the Size specs into pixel or layout-constant dimensions, calls the
 * subclass's generateView, wraps the result and applies the hide rules. Navigation and title calls
 * climb the parent chain to the root, and clean() tears the tree down and marks the component
 * finished.
 */
package com.fenvitor.player.library.ui.engine;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.Size.Type;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.station.DetailView;
import com.fenvitor.player.library.ui.engine.views.utils.LinearView;
import com.fenvitor.player.library.ui.engine.views.utils.TopScrollable;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;

/**
 * Basic visual element, use generateView to get the representation
 */
public abstract class UIComponent implements TopScrollable {

    /**
     * Per-instance log tag taken from the concrete subclass's simple name, so each subclass logs
     * under its own tag.
     */
    protected String TAG = this.getClass().getSimpleName();

    /**
     * Values with this prefix are keys for StringsManager, resolved in getUIAttributeStringValue.
     */
    private final static String STRING_PREFIX = "string:";
    /**
     * Names of hide_if entries understood by getHideStatus; any other name makes the component
     * visible.
     */
    private final static String HIDE_CONDITION_PREMIUM = "premium";
    private final static String HIDE_CONDITION_PLATFORM = "platform";
    private final static String HIDE_CONDITION_CTL = "ctl";

    /**
     * Start as MATCH_PARENT (-1) and WRAP_CONTENT (-2); getView replaces them only for components
     * with a parent, and the content-size getters pass these negative constants through unchanged.
     */
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * -3 means "not set yet" and differs from both layout constants; getView asks the parent only
     * while it is -3, so setParentWidth and setParentHeight can preset it.
     */
    private int parentWidth = -3;
    private int parentHeight = -3;
    private boolean hidden = false;
    /**
     * Taken from the static counter in the constructor, so ids follow creation order across all
     * component instances, starting at 1.
     */
    protected int uiComponentId; // component unique identifier
    private static int uiComponentCounter = 1; // used to generate next ID

    // set once clean() ran
    private boolean cleaned = false;

    private AppCompatActivity context;
    private LayoutInflater layoutInflater;

    // params
    private UIObject params;
    /**
     * Checked before params by getUIAttribute and, unlike params, not copied into children.
     */
    private UIObject privateParams;
    private DetailView detailView;

    // padding, in pixels
    protected int paddingLeft, paddingRight, paddingTop, paddingBottom;

    // view
    protected ViewGroup holderView; // the view to be used outside
    /**
     * Result of generateView, added into holderView at full size; null after clean.
     */
    protected View view; // the inner custom view
    /**
     * Created only when hide_if holds a premium entry, and released in clean.
     */
    private Subscription generalActionBusSubscription;

    // parent
    protected UIComponent parent;

    /**
     * Defaults to the type name when no id attribute is given.
     */
    private String viewId = null;

    // station
    private String stationId;

    // fragment manager
    protected FragmentManager fragmentManager;

    /**
     * Parsed from the width attribute or getDefaultWidth, and read by getView to choose how width
     * is computed.
     */
    private Size widthSize;


    private Size heightSize;

    /**
     * Null when there is no hide_if attribute, which getHideStatus treats as never hidden.
     */
    private List<NameValueObject> hideOptions;

    /**
     * Base constructor
     */
    public UIComponent(AppCompatActivity context, UIComponent uiComponent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        // The order below matters: params must be merged before any attribute getter runs, because
        // station_id, padding, sizes, hide_if and id are all read through getUIAttribute.
        log("constructor");
        // uniq id for each component
        this.uiComponentId = uiComponentCounter++;
        this.context = context;
        this.parent = uiComponent;
        this.fragmentManager = fragmentManager;

        // Parent attributes are added first, then the given ones, so a child sees every key of its
        // parent plus its own.
        this.params = new UIObject();

        if (uiComponent != null) {
            // inherit parent params
            this.params.addAttributes(uiComponent.getParams().getAttributes());
        }
        if (params != null) {
            this.params.addAttributes(params.getAttributes());
        }
        this.privateParams = privateParams;

        // Kept for getView, which inflates the holder shell with it.
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        stationId = getUIAttributeStringValue("station_id");

        // The shared padding is converted to pixels once and passed as the default to each side;
        // for example padding=8 with no padding_left gives a left padding of 8dp in pixels, while
        // padding_left=4 gives 4dp.
        int paddingFromPadding = getUIAttributePixelValue("padding", 0);
        paddingLeft = getUIAttributePixelValue("padding_left", paddingFromPadding);
        paddingRight = getUIAttributePixelValue("padding_right", paddingFromPadding);
        paddingTop = getUIAttributePixelValue("padding_top", paddingFromPadding);
        paddingBottom = getUIAttributePixelValue("padding_bottom", paddingFromPadding);

        // A missing width attribute falls back to getDefaultWidth ("100%"), and a missing height
        // to getDefaultHeight ("wrap").
        widthSize = new Size(getUIAttributeStringValue("width", getDefaultWidth()));
        heightSize = new Size(getUIAttributeStringValue("height", getDefaultHeight()));

        hideOptions = getUIAttributeNameValueList("hide_if");
        viewId=getUIAttributeStringValue("id",this.getTYPENAME());
    }

    public void setWidthSize(Size widthSize) {
        this.widthSize = widthSize;
    }

    /**
     * By default is full width
     */
    protected String getDefaultWidth() {
        return "100%";
    }

    /**
     * By default is full wrapping height
     */
    protected String getDefaultHeight() {
        return "wrap";
    }

    /**
     * Type name of the component
     */
    public abstract String getTYPENAME();

    public int getDefaultBackgroundColor() {
        // A null color, whether from a missing attribute or one whose value getColorValue does not
        // turn into a color, falls back to white.
        Integer color = getUIAttributeColorValue("background");
        if (color == null) {
            return Color.WHITE;
        }
        return color;
    }

    /**
     * Called after the inner view was added to the holder
     */
    protected void onViewCreated() {
    }

    /**
     * Built by the subclass after width and height are set, so it can read getWidth or
     * getContentWidth; returning null makes getView drop the holder and return null.
     */
    protected abstract View generateView();

    public View getContentView() {
        return view;
    }

    public AppCompatActivity getContext() {
        return context;
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    /**
     * Public get generated view
     */
    public View getView() {
        // Built only on the first call and cached after that; clean sets holderView to null, so a
        // call after clean builds again.
        if (holderView == null) {
            // Pre-generate size and padding
            if (parent != null) {
                // connect on parent size
                if (parentWidth == -3) {
                    // A parent without a fixed size reports -1 or -2 here, and Size then computes
                    // against that value.
                    parentWidth = parent.getContentWidth();
                }

                if (parentHeight == -3) {
                    parentHeight = parent.getContentHeight();
                }
            }

            // start by building the shell and the padding
            holderView = (ViewGroup) layoutInflater.inflate(R.layout.an_ui_component, null, false);
            setPadding();

            if (parent == null) {
                // root fills its container
                holderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                log("rootContainer size", parentWidth, parentHeight);

                // catch defined weight on width
                if ((widthSize.getType() == Type.WEIGHT) && !(parent instanceof LinearView)) {
                    log("can't calculate width using weight", getTYPENAME() + " - width=" + getUIAttributeStringValue("width"));
                    AnalyticsManager.getInstance().trackLayoutError(getStationId(), "can't calculate width using weight",getTYPENAME() + " - width=" + getUIAttributeStringValue("width"));
                    return null;
                }

                // catch defined weight on height
                if ((heightSize.getType() == Type.WEIGHT) && !(parent instanceof LinearView)) {
                    log("can't calculate height using weight", getTYPENAME() + " - height=" + getUIAttributeStringValue("height"));
                    AnalyticsManager.getInstance().trackLayoutError(getStationId(), "can't calculate height using weight",getTYPENAME() + " - height=" + getUIAttributeStringValue("height"));
                    return null;
                }

                // wrap will remain -2
                if (widthSize.getType() == Type.WRAP) {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }

                if (heightSize.getType() == Type.WRAP) {
                    height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }

                // calculate sizings
                if ((widthSize.getType() == Type.VALUE) || (widthSize.getType() == Type.PERCENT) || (widthSize.getType() == Type.VALUE_PIXEL)) {
                    width = widthSize.calculateReportedToParent(parentWidth);
                }

                if ((heightSize.getType() == Type.VALUE) || (heightSize.getType() == Type.PERCENT) || (heightSize.getType() == Type.VALUE_PIXEL)) {
                    height = heightSize.calculateReportedToParent(parentHeight);
                }

                // catch defined ratio
                if (widthSize.getType() == Type.RATIO) {
                    if (height <= 0) {
                        log("can't calculate width ratio when height is not fixed", getTYPENAME() + " - width=" + getUIAttributeStringValue("width"));
                        AnalyticsManager.getInstance().trackLayoutError(getStationId(),"can't calculate width ratio when height is not fixed",getTYPENAME() + " - width=" + getUIAttributeStringValue("width"));
                        return null;
                    }
                    // so far we have height calculated so calculate width
                    width = widthSize.calculateReportedToOposite(height);
                }

                // Runs after the width ratio step, so a height ratio can build on a width that is
                // fixed, percent or pixel based.
                if (heightSize.getType() == Type.RATIO) {
                    if (width <= 0) {
                        log("can't calculate height ratio when width is not fixed", getTYPENAME() + " - height=" + getUIAttributeStringValue("height"));
                        AnalyticsManager.getInstance().trackLayoutError(getStationId(),"can't calculate height ratio when width is not fixed",getTYPENAME() + " - height=" + getUIAttributeStringValue("height"));
                        return null;
                    }
                    // so far we have width calculated so calculate height
                    height = heightSize.calculateReportedToOposite(width);
                }
            }

            // generate view based on width and height
            view = generateView();
            if (parent != null) {
                log("sizes calculated", width, height);

                // real view size
                int viewWidth = width;
                int viewHeight = height;

                // full percent sizes follow the parent's content size
                if ((width > 0) && (widthSize.getType() == Type.PERCENT) && (widthSize.getValue() == 100)) {
                    viewWidth = parent.getContentWidth();
                }
                if ((height > 0) && (heightSize.getType() == Type.PERCENT) && (heightSize.getValue() == 100)) {
                    viewHeight = parent.getContentHeight();
                }

                // set size of holder based on given width and height
                if (heightSize.getType() == Type.WEIGHT) {
                    log("set weight", heightSize.getValue(), "for height");
                    LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(viewWidth, 0, heightSize.getValue());
                    holderView.setLayoutParams(rp);
                } else if (widthSize.getType() == Type.WEIGHT) {
                    log("set weight", widthSize.getValue(), "for width");
                    LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(0, viewHeight, widthSize.getValue());
                    holderView.setLayoutParams(rp);
                } else {
                    holderView.setLayoutParams(new ViewGroup.LayoutParams(viewWidth, viewHeight));
                }
            } else {
                log("rootContainer is null");
            }

            // The background goes on the holder, and the inner view fills the holder's area inside
            // the padding.
            if (view != null) {
                setBackgroundColor();
                // add inner generated view to holder
                holderView.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                onViewCreated();
            } else {
                log("null view");
                // Dropping the holder makes this call return null and the next call try to build
                // again.
                holderView = null;
            }
            // Hide rules run last so they act on the finished holder; when the holder was dropped,
            // the visibility step does nothing.
            initHideCondititions();
            applyHideCondititions();
            log("viewGenerated", width, height);
        }
        return holderView;
    }

    public String getViewId() {
        return viewId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Width available for content, without padding
     */
    public int getContentWidth() {
        // For example, width 600 with left and right padding of 16 gives 568; -1 and -2 are
        // returned unchanged.
        if (width > 0) {
            return width - paddingLeft - paddingRight;
        }
        return width;
    }

    /**
     * Height available for content, without padding
     */
    public int getContentHeight() {
        if (height > 0) {
            return height - paddingTop - paddingBottom;
        }
        return height;
    }

    /**
     * Called when the view is opened
     */
    public void onViewOpened() {

    }

    /**
     * Action view for the given id, none by default
     */
    public View getActionView(int id) {
        return null;
    }

    /**
     * Called when the children were updated
     */
    public void onChildrenUpdated() {

    }

    /**
     * Log helper
     */
    public void log(Object... obj) {
        // With one argument it is logged as is; with several, each is followed by a space and
        // nulls print as "null".
        if (obj.length == 1) {
            Log.d(TAG, obj[0].toString());
        } else {
            StringBuilder result = new StringBuilder();
            for (Object o : obj) {
                if (o != null) {
                    result.append(o.toString());
                } else {
                    result.append("null");
                }
                result.append(" ");
            }
            Log.d(TAG, result.toString());
        }
    }


    /**
     * Delegates to the parent; the root container handles it
     */
    public void openView(final UIComponent sender, final UIObject uiObject) {
        // Each level passes the request up until a parent overrides this; a null uiObject is
        // dropped.
        if (parent != null && uiObject != null) {
            parent.openView(sender, uiObject);
        }
    }

    public final void openView(final UIObject uiObject) {
        Log.d(TAG, "openView " + uiObject);
        // Settings lists, settings notifications and web views whose private params set
        // open_external open right away; every other target waits for the screen-navigation ad,
        // whose callback then opens it with this component as sender.
        if (uiObject != null && uiObject.getAttributes() != null && (("settings_list".equals(uiObject.getAttributeStringValue("typename", "")) || "settings_notifications".equals(uiObject.getAttributeStringValue("typename", ""))) || ("web_view".equals(uiObject.getAttributeStringValue("typename", "")) && uiObject.getPrivateParams() != null && uiObject.getPrivateParams().getAttributeBooleanValue("open_external", false)))) {
            // we don't show ads for these options
            openView(this, uiObject);
        } else {
            AdsManager.getInstance().playScreenNavigatorAd(() -> openView(UIComponent.this, uiObject));
        }
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /**
     * Clean all containers to allow GC collect memory
     */
    public void clean() {
        log("clean");
        // The holder is dropped, so getView would build a new one after clean.
        if (holderView != null) {
            holderView.setOnClickListener(null);
            holderView = null;
        }

        if (view != null) {
            // an AdapterView (ExpandableList's view) throws on any click listener, even null
            if (!(view instanceof android.widget.AdapterView)) view.setOnClickListener(null);
            view = null;
        }

        // do after cleaning self
        if (getChildren() != null) {
            for (UIComponent child : getChildren()) {
                child.clean();
            }
        }
        if (generalActionBusSubscription != null) {
            generalActionBusSubscription.unsubscribe();
            generalActionBusSubscription = null;
        }
        // isFinished reports true from now on.
        cleaned = true;
    }

    /**
     * Get contained views
     */
    public List<UIComponent> getChildren() {
        // Containers return their child components here so that clean reaches them.
        return null;
    }

    public UIObject getParams() {
        return params;
    }

    /**
     * Private params win over params; a string value starting with "param:" redirects the lookup,
     * for example "param:station_name" strips the six-character prefix and looks up station_name
     * by the same rule, private params first.
     */
    public UIAttribute getUIAttribute(String key) {
        UIAttribute uiAttribute = null;
        if (privateParams != null) {
            uiAttribute = privateParams.getAttribute(key);
        }
        if (uiAttribute == null && params != null) {
            uiAttribute = params.getAttribute(key);
        }
        if (uiAttribute != null && uiAttribute.getValue() != null && uiAttribute.getStringValue("").startsWith("param:")) {
            String value = uiAttribute.getStringValue();
            String targetName = value.substring(6).trim();
            Log.d(TAG, "targetName=" + targetName);
            return getUIAttribute(targetName);
        } else {
            return uiAttribute;
        }
    }

    public int getUIAttributeIntValue(String key, int defaultValue) {
        UIAttribute uiAttribute = getUIAttribute(key);
        // A missing attribute yields the default; otherwise UIAttribute converts the value, with
        // the same default as fallback.
        if (uiAttribute == null) return defaultValue;
        return uiAttribute.getIntValue(defaultValue);
    }

    public double getUIAttributeDoubleValue(String key, double defaultValue) {
        UIAttribute uiAttribute = getUIAttribute(key);
        if (uiAttribute == null) return defaultValue;
        return uiAttribute.getDoubleValue(defaultValue);
    }

    /**
     * Attribute value in dp, converted to pixels
     */
    public int getUIAttributePixelValue(String key, int defaultValue) {
        UIAttribute uiAttribute = getUIAttribute(key);
        if (uiAttribute == null) return defaultValue;
        // A stored -1 is treated like a missing value and gives the default; the default is
        // returned as given, so callers pass pixels, while stored values are dp and are converted.
        int value = uiAttribute.getIntValue(-1);
        if (value != -1) {
            // convert value in dp to pixels
            return Util.convertDpToPixel(value);
        }
        return defaultValue;
    }

    public Integer getUIAttributeColorValue(String key) {
        UIAttribute uiAttribute = getUIAttribute(key);
        if (uiAttribute == null) return null;
        return uiAttribute.getColorValue();
    }

    public int getColorUIAttribute(String key, int defaultValue) {
        UIAttribute uiAttribute = getUIAttribute(key);
        if (uiAttribute == null) return defaultValue;
        return uiAttribute.getColorValue(defaultValue);
    }

    public ArrayList<ArrayList<String>> getUIAttributeStringMatrixValue(String key, ArrayList<ArrayList<String>> defaultValue) {
        UIAttribute uiAttribute = getUIAttribute(key);
        if (uiAttribute == null) return defaultValue;
        ArrayList<ArrayList<String>> value;
        // The cast checks only that the value is a list, not its element types; on a failed cast
        // the exception is caught and the default returned.
        try {
            value = (ArrayList<ArrayList<String>>) uiAttribute.getValue();
        } catch (Exception e) {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

    public Event.ScreenEnum getScreen(String key, Event.ScreenEnum defaultScreen) {
        UIAttribute uiAttribute = getUIAttribute(key);
        if (uiAttribute == null) return defaultScreen;
        Event.ScreenEnum screenType;
        // The value is cast straight to the enum, with no catch, unlike the list getters.
        screenType = (Event.ScreenEnum) uiAttribute.getValue();
        return screenType;
    }

    public String getUIAttributeStringValue(String key) {
        return getUIAttributeStringValue(key, null);
    }

    public String getUIAttributeStringValue(String key, String defaultValue) {
        UIAttribute uiAttribute = getUIAttribute(key);
        // A missing attribute and a null value both give the default.
        if (uiAttribute == null || uiAttribute.getValue() == null) {
            return defaultValue;
        }
        String str = uiAttribute.getValue().toString();
        // For example "string:play" returns what StringsManager holds for the key "play".
        if (str.startsWith(STRING_PREFIX)) {
            str = StringsManager.getInstance().getString(str.substring(STRING_PREFIX.length()));
        }
        return str;
    }

    public ArrayList<String> getUIAttributeStringListValue(String key, ArrayList<String> defaultValue) {
        UIAttribute uiAttribute = getUIAttribute(key);
        if (uiAttribute == null) return defaultValue;
        try {
            // Any Collection value is copied into a new ArrayList; a value that is not a
            // Collection makes the cast fail and gives the default.
            return new ArrayList<>((Collection<String>) uiAttribute.getValue());
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public List<UIObject> getUIAttributeUIObjectListValue(String key, List<UIObject> defaultValue) {
        UIAttribute uiAttribute = getUIAttribute(key);
        if (uiAttribute == null) return defaultValue;
        List<UIObject> value;
        try {
            value = (List<UIObject>) uiAttribute.getValue();
        } catch (Exception e) {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

    public UIObject getUIAttributeUIObjectValue(String key, UIObject defaultValue) {
        UIAttribute uiAttribute = getUIAttribute(key);
        if (uiAttribute == null) return defaultValue;
        // Checked with instanceof, so a value of any other type, or null, gives the default
        // without an exception.
        if (!(uiAttribute.getValue() instanceof UIObject)) {
            return defaultValue;
        }
        UIObject value = (UIObject) uiAttribute.getValue();
        return value;
    }

    public ArrayList<Integer> getUIAttributeIntegerListValue(String key, ArrayList<Integer> defaultValue) {
        UIAttribute uiAttribute = getUIAttribute(key);
        if (uiAttribute == null) return defaultValue;
        ArrayList<Integer> value;
        try {
            value = (ArrayList<Integer>) uiAttribute.getValue();
        } catch (Exception e) {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Null for a missing attribute lets the public overload tell "absent" from false and apply its
     * default.
     */
    private Boolean getUIAttributeBooleanValue(String key) {
        UIAttribute uiAttribute = getUIAttribute(key);
        if (uiAttribute == null) return null;
        return uiAttribute.getBooleanValue();
    }

    public boolean getUIAttributeBooleanValue(String key, boolean defaultValue) {
        Boolean value = getUIAttributeBooleanValue(key);
        if (value == null) return defaultValue;
        return value;
    }

    public void setTitle(String title) {
        if (parent != null) parent.setTitle(title);
    }

    public void goBack() {
        Log.d(TAG, "goBack");
        if (parent != null) parent.goBack();
    }

    public int getColor(int colorResourceId) {
        return getContext().getResources().getColor(colorResourceId);
    }

    public UIObject getPrivateParams() {
        return privateParams;
    }

    public void setDetailView(DetailView detailView) {
        this.detailView = detailView;
    }

    public DetailView getDetailView() {
        return detailView;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setParentHeight(int parentHeight) {
        this.parentHeight = parentHeight;
    }

    public void setParentWidth(int parentWidth) {
        this.parentWidth = parentWidth;
    }

    public Size getWidthSize() {
        return widthSize;
    }

    public Size getHeightSize() {
        return heightSize;
    }

    public String getStationId() {
        return stationId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public UIComponent getParent() {
        return parent;
    }

    public void setHeightSize(Size heightSize) {
        this.heightSize = heightSize;
    }

    public boolean getHideBanner() {
        return getUIAttributeBooleanValue("hide_banner", false);
    }

    public boolean getHidePlayer() {
        return getUIAttributeBooleanValue("hide_player", false);
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof UIComponent) {
            UIComponent comp = (UIComponent) obj;
            // Two components are equal when they share a type name and the very same parent
            // instance, whatever their params.
            return comp.getTYPENAME().equals(this.getTYPENAME()) && comp.getParent() == getParent();
        }
        return false;
    }

    @Override
    public boolean isTopScrollable() {
        return true;
    }

    public Station getStation() {
        // Looked up again on every call, using the station_id read in the constructor.
        return StationManager.getInstance().getStation(stationId);
    }

    public String getTitle() {
        return null;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    protected void setBackgroundColor() {
        if (getUIAttribute("background") != null) {
            log("set background");
            // Only reached when a background attribute exists, so components without one keep the
            // holder's own background.
            holderView.setBackgroundColor(getDefaultBackgroundColor());
        }
    }

    protected void setPadding() {
        holderView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Only a premium entry subscribes, so purchases can re-run the hide check; platform and ctl
     * entries are checked only in applyHideCondititions.
     */
    private void initHideCondititions() {
        if (hideOptions != null && hideOptions.size() > 0) {
            for (NameValueObject nameValueObject : hideOptions) {
                if (nameValueObject.name.equals(HIDE_CONDITION_PREMIUM)) {
                    observePremium();
                }
            }
        }
    }

    private void observePremium() {
        // Any bus action starting with "purchase_premium" re-runs the full hide check on the
        // current holder.
        generalActionBusSubscription = GeneralActionBus.getInstance().observe().subscribe(action -> {
            if (action.startsWith("purchase_premium")) {
                applyHideCondititions();
            }
        }, Throwable::printStackTrace);
    }

    private void applyHideCondititions() {
        // With no holder, because the view is not built yet or was dropped, visibility is left
        // alone.
        if (holderView != null) {
            if (getHideStatus()) {
                Log.d(TAG, "hideView");
                holderView.setVisibility(View.GONE);
            } else {
                Log.d(TAG, "showView");
                holderView.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean getHideStatus() {
        // All entries are ANDed, starting from true; for example [premium=true, platform=android]
        // hides for a premium user (true && true) and shows for others.
        boolean hideStatus = true;
        try {
            if (hideOptions != null && hideOptions.size() > 0) {
                for (NameValueObject nameValueObject : hideOptions) {
                    if (nameValueObject.name.equals(HIDE_CONDITION_PREMIUM)) {
                        hideStatus &= PlayBillingManager.getInstance().isPremiumUser() && Boolean.parseBoolean(nameValueObject.value);
                    } else if (nameValueObject.name.equals(HIDE_CONDITION_PLATFORM)) {
                        // Hidden only when the entry's value is exactly "android".
                        hideStatus &= "android".equals(nameValueObject.value);
                    } else if (nameValueObject.name.equals(HIDE_CONDITION_CTL)) {
                        boolean hasPhone = CTLManager.getInstance().hasPhone(stationId);
                        // The ctl entry hides when CTLManager's phone check for this station
                        // equals the stated value, for example value "false" hides stations with
                        // no phone.
                        hideStatus &= hasPhone == Boolean.parseBoolean(nameValueObject.value);
                    } else {
                        // An unknown condition name makes the whole rule fail, so the component is
                        // shown.
                        return false;
                    }
                }
            } else {
                hideStatus = false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error occured while trying to hide status", e);
            // Any error during the checks shows the component instead of hiding it.
            hideStatus = false;
        }

        return hideStatus;
    }

    /**
     * Null when the attribute is missing or not a list; entries lacking a name or value are
     * skipped, so the result may be empty.
     */
    private List<NameValueObject> getUIAttributeNameValueList(String key) {
        List<UIObject> uiObjectList = getUIAttributeUIObjectListValue(key, null);
        if (uiObjectList != null) {
            List<NameValueObject> nameValueObjectList = new ArrayList<>();
            for (UIObject uiObject : uiObjectList) {
                NameValueObject nameValueObject = new NameValueObject();
                nameValueObject.name = uiObject.getAttributeStringValue("name", null);
                nameValueObject.value = uiObject.getAttributeStringValue("value", null);
                if (nameValueObject.name != null && nameValueObject.value != null) {
                    nameValueObjectList.add(nameValueObject);
                }
            }
            return nameValueObjectList;
        }

        return null;
    }

    public void openTarget() {
        UIObject target = null;
        // The target attribute must hold a UIObject, and it opens only when that object has a
        // typename, through the ad-gated openView.
        if (getUIAttribute("target") != null && getUIAttribute("target").getValue() instanceof UIObject) {
            target = (UIObject) getUIAttribute("target").getValue();
        }
        if (target != null && target.getAttribute("typename") != null) {
            this.openView(target);
        }
    }

    public void hideKeyboard() {
        // Uses the inner view's window token, so it does nothing before generateView or after
        // clean.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void openStream(String streamId){
        (getView() != null ? getView() : getContext().getWindow().getDecorView()).post(() -> {
            Stream streamObj = ChannelsManager.getInstance().getStream(streamId);
            // A stream that is already playing only brings the player forward through the bus; any
            // other stream starts playback.
            if(PlayerManager.getInstance().isStreamPlaying(streamId)){
                GeneralActionBus.getInstance().post("show_player");
            }else{
                PlayerManager.getInstance().triggerPlay(streamObj);
            }
        });

    }

    public void openStream(HashMap<String,Object> stream,String channelId){
        (getView() != null ? getView() : getContext().getWindow().getDecorView()).post(() -> {
            Gson gson=new Gson();
            // The map is turned into a Stream by writing it to JSON with Gson and reading that
            // back; its channel is then set from ChannelsManager by id.
            Stream obj=gson.fromJson(gson.toJson(stream),Stream.class);
            obj.setChannel(ChannelsManager.getInstance().getChannel(channelId));
            if(PlayerManager.getInstance().isStreamPlaying(obj.getId())){
                GeneralActionBus.getInstance().post("show_player");
            }else{
                PlayerManager.getInstance().triggerPlay(obj);
            }
        });
    }

    public boolean isFinished(){
        // Finished once clean has run, when there is no activity, when the activity is destroyed
        // (checked only on API 17 and up, where isDestroyed exists) or when it is finishing.
        if(cleaned){
            return true;
        }
        if(getContext()==null){
            return true;
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
            if(getContext().isDestroyed()){
                return true;
            }
        }
        if(getContext().isFinishing()){
            return true;
        }
        return false;
    }

    public interface AdScreenNavigatorListener {
        void onAdDone();
    }

    public enum Action {
        OPEN_LEFT_MENU,
    }
}

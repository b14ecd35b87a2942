package androidx.recyclerview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int fastScrollEnabled = 2130969285;
        public static final int fastScrollHorizontalThumbDrawable = 2130969286;
        public static final int fastScrollHorizontalTrackDrawable = 2130969287;
        public static final int fastScrollVerticalThumbDrawable = 2130969288;
        public static final int fastScrollVerticalTrackDrawable = 2130969289;
        public static final int layoutManager = 2130969464;
        public static final int recyclerViewStyle = 2130969802;
        public static final int reverseLayout = 2130969818;
        public static final int spanCount = 2130969907;
        public static final int stackFromEnd = 2130969913;

        private attr() {
        }
    }

    public static final class dimen {
        public static final int fastscroll_default_thickness = 2131165639;
        public static final int fastscroll_margin = 2131165640;
        public static final int fastscroll_minimum_range = 2131165641;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165682;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165683;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165684;

        private dimen() {
        }
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131296964;

        private id() {
        }
    }

    public static final class styleable {
        public static final int[] RecyclerView = new int[]{16842948, 16842987, 16842993, 16843049, 16843050, 2130968746, 2130968754, 2130968755, 2130968797, 2130968798, 2130968799, 2130968808, 2130968846, 2130968847, 2130968891, 2130968895, 2130968896, 2130969214, 2130969215, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969464, 2130969818, 2130969907, 2130969913};
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_android_divider = 3;
        public static final int RecyclerView_android_dividerHeight = 4;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_carbon_animateColorChanges = 5;
        public static final int RecyclerView_carbon_backgroundTint = 6;
        public static final int RecyclerView_carbon_backgroundTintMode = 7;
        public static final int RecyclerView_carbon_headerMinHeight = 8;
        public static final int RecyclerView_carbon_headerParallax = 9;
        public static final int RecyclerView_carbon_headerTint = 10;
        public static final int RecyclerView_carbon_inAnimation = 11;
        public static final int RecyclerView_carbon_outAnimation = 12;
        public static final int RecyclerView_carbon_overScroll = 13;
        public static final int RecyclerView_carbon_theme = 14;
        public static final int RecyclerView_carbon_tint = 15;
        public static final int RecyclerView_carbon_tintMode = 16;
        public static final int RecyclerView_edgeEffectOffsetBottom = 17;
        public static final int RecyclerView_edgeEffectOffsetTop = 18;
        public static final int RecyclerView_fastScrollEnabled = 19;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 20;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 21;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 22;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 23;
        public static final int RecyclerView_layoutManager = 24;
        public static final int RecyclerView_reverseLayout = 25;
        public static final int RecyclerView_spanCount = 26;
        public static final int RecyclerView_stackFromEnd = 27;

        private styleable() {
        }
    }
}

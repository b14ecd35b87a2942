/*
 * Holds configuration key names as public string constants, so other code can share one spelling
 * of each key instead of retyping the literal. The class has no methods and no mutable state: each
 * member is a static final String set to a literal, and no two members hold the same text. Under
 * Java rules such fields are compile-time constants, so their values are copied into each class
 * that uses them when that class is compiled. Editing a value here therefore takes effect in those
 * classes only after they are recompiled too. The mixed order of the static and final modifiers
 * changes nothing.
 */
package com.fenvitor.player.library.ui.engine;

/**
 * Serves only as a namespace: nothing is computed at run time, and no field needs an instance to
 * be read. Lookups done with String.equals or a hash map are case sensitive, so a key matches only
 * when its exact text is used, underscores and all. Being constants, these fields can also be used
 * directly as case labels in a switch on a String.
 */
public class UIParams {

    // UI ELMS
    public final static String PARAM_TYPENAME = "typename";
    /**
     * The values are lower-case words joined by underscores, and that holds for every key except
     * the two chat-list keys further down, which are written in camel case.
     */
    public final static String PARAM_LAYOUT = "layout";
    public final static String PARAM_TYPE = "type";
    public final static String PARAM_TAB_ICON = "tab_icon";
    public final static String PARAM_MAIN = "main";
    /**
     * "streams", "low_priority_streams" and "hidden_streams" are three unrelated keys, and a
     * lookup under one never returns data stored under another, even though the words overlap.
     */
    public final static String PARAM_STREAMS = "streams";
    public final static String PARAM_CHANNEL_TARGET = "channel_target";

    public final static String PARAM_ID = "id";
    public final static String PARAM_NAME = "name";
    public final static String PARAM_LOGO = "logo";
    public final static String PARAM_IMAGE = "image";
    /**
     * "categories" and "category" differ only by the plural ending, so using the wrong constant
     * for a lookup finds nothing rather than the neighbouring entry.
     */
    public final static String PARAM_CATEGORIES = "categories";
    public final static String PARAM_CATEGORY = "category";
    public final static String PARAM_COUNT = "count";
    public final static String PARAM_TITLE = "title";
    public final static String PARAM_URL = "url";
    public final static String PARAM_AUTHOR = "author";
    public final static String PARAM_CONTENT = "content";
    public final static String PARAM_ARTICLE = "article";
    public final static String PARAM_DATE = "date";
    public final static String PARAM_DURATION = "duration";
    public final static String PARAM_ITEMS = "items";
    public final static String PARAM_SOURCES = "sources";
    public final static String PARAM_DESCRIPTION = "description";
    /**
     * The three row-layout keys are separate strings; the repeat key adds a suffix to the plural
     * form, not to the singular "row_layout".
     */
    public final static String PARAM_ROW_LAYOUT = "row_layout";
    public final static String PARAM_ROW_LAYOUTS = "row_layouts";
    public final static String PARAM_ROW_LAYOUTS_REPEAT = "row_layouts_repeat";
    public final static String PARAM_VALUE = "value";
    /**
     * "size" is a bare, generic key, distinct from the more specific "text_size" and
     * "delimiter_size" defined near the end.
     */
    public final static String PARAM_SIZE = "size";
    public final static String PARAM_VOTED_ROW_BG = "voted_row_background";
    public final static String PARAM_HIDE_AFTER_VOTING = "hide_after_voting";
    public final static String PARAM_ALBUM_ID = "album_id";
    public final static String PARAM_TARGET = "target";
    public final static String PARAM_ICON = "icon";
    public final static String PARAM_CHANNEL_ID = "channel_id";
    public final static String PARAM_MESSAGE_TEXT = "message_text";
    public final static String PARAM_CHILDREN = "children";
    public final static String PARAM_CHILD_PADDING = "child_padding";
    public final static String PARAM_ROW_HEIGHT = "row_height";
    public static final String PARAM_NAVIGATION_BACKGROUND = "navigation_background";
    public static final String PARAM_NAVIGATION_OVERLAY = "navigation_overlay";
    public static final String PARAM_NAVIGATION_LOGO = "navigation_logo";
    public static final String PARAM_NAVIGATION_TEXT_COLOR = "navigation_text_color";
    public final static String PARAM_HIDE_SEE_ALL = "hide_see_all";
    public static final String PARAM_PLAYER_TEXT_COLOR = "player_text_color";
    public static final String PARAM_MINIPLAYER_COLOR = "miniplayer_color";
    public static final String PARAM_HIGHLIGHTED = "highlighted";
    public static final String PARAM_POSTER_OPACITY = "poster_opacity";
    public static final String PARAM_MINIPLAYER_CTA_BACKGROUND = "miniplayer_cta_background";
    public static final String PARAM_MINIPLAYER_CTA_COLOR = "miniplayer_cta_color";
    public static final String PARAM_MINIPLAYER_CTA_OVERLAY = "miniplayer_cta_overlay";
    public static final String PARAM_MINIPLAYER_HIDE_ICON = "miniplayer_hide_icon";
    public final static String PARAM_GROUP_PADDING = "group_padding";
    public static final String PARAM_LOW_PRIORITY_STREAMS = "low_priority_streams";
    public static final String PARAM_SCALE = "scale";
    public static final String PARAM_STREAM_ID = "stream_id";

    /**
     * "background", "background_color", "background_image", "background_image_url" and
     * "header_background" are five independent keys, each needing its own lookup.
     */
    public final static String PARAM_BACKGROUND = "background";
    public final static String PARAM_TITLE_TEXT = "title_text";
    public final static String PARAM_TITLE_TEXT_SIZE = "title_text_size";
    public final static String PARAM_TITLE_TEXT_COLOR = "title_text_color";
    public final static String PARAM_SUBTITLE_TEXT = "subtitle_text";
    public final static String PARAM_SUBTITLE_TEXT_SIZE = "subtitle_text_size";
    public final static String PARAM_SUBTITLE_TEXT_COLOR = "subtitle_text_color";
    public final static String PARAM_DATE_TEXT_SIZE = "date_text_size";
    public final static String PARAM_DATE_TEXT_COLOR = "date_text_color";
    public final static String PARAM_DESCRIPTION_TEXT_SIZE = "description_text_size";
    public final static String PARAM_DESCRIPTION_TEXT_COLOR = "description_text_color";
    public final static String PARAM_BACKGROUND_COLOR = "background_color";
    public final static String PARAM_ALIGN = "align";
    public final static String PARAM_LEFT = "left";
    public final static String PARAM_BOTTOM = "bottom";
    public final static String PARAM_BOLD = "bold";
    /**
     * A shorthand "padding" key sits beside four per-side keys. This class sets no order or
     * precedence between them, so any code that merges the shorthand with the sides must decide
     * that itself.
     */
    public final static String PARAM_PADDING = "padding";
    public final static String PARAM_PADDING_LEFT = "padding_left";
    public final static String PARAM_PADDING_RIGHT = "padding_right";
    public final static String PARAM_PADDING_TOP = "padding_top";
    public final static String PARAM_PADDING_BOTTOM = "padding_bottom";
    /**
     * The text padding keys follow the same pattern as the plain padding keys above: one shorthand
     * plus left, right, top and bottom, each with its own text.
     */
    public final static String PARAM_TEXT_PADDING = "text_padding";
    public final static String PARAM_TEXT_PADDING_LEFT = "text_padding_left";
    public final static String PARAM_TEXT_PADDING_RIGHT = "text_padding_right";
    public final static String PARAM_TEXT_PADDING_TOP = "text_padding_top";
    public final static String PARAM_TEXT_PADDING_BOTTOM = "text_padding_bottom";
    /**
     * The title padding keys repeat that pattern under a "title_" prefix, so a change to one
     * family's spelling does not carry over to the others.
     */
    public final static String PARAM_TITLE_PADDING = "title_padding";
    public final static String PARAM_TITLE_PADDING_LEFT = "title_padding_left";
    public final static String PARAM_TITLE_PADDING_RIGHT = "title_padding_right";
    public final static String PARAM_TITLE_PADDING_TOP = "title_padding_top";
    public final static String PARAM_TITLE_PADDING_BOTTOM = "title_padding_bottom";
    /**
     * The button keys cover text, colours, background and size. "button_color" and
     * "button_background" are separate keys, so a value stored under one is not read through the
     * other.
     */
    public final static String PARAM_BUTTON_TEXT = "button_text";
    public final static String PARAM_BUTTON_TEXT_COLOR = "button_text_color";
    public final static String PARAM_BUTTON_TEXT_SIZE = "button_text_size";
    public final static String PARAM_BUTTON_COLOR = "button_color";
    public final static String PARAM_BUTTON_BACKGROUND = "button_background";
    public final static String PARAM_BUTTON_HEIGHT = "button_height";
    public static final String PARAM_BUTTON_WIDTH = "button_width";
    public final static String PARAM_BUTTON_HORIZONTAL_ALIGN = "button_horizontal_align";
    public final static String PARAM_TITLE_HORIZONTAL_ALIGN = "title_horizontal_align";
    public final static String PARAM_TITLE_VERTICAL_ALIGN = "title_vertical_align";
    public final static String PARAM_ICON_HORIZONTAL_ALIGN = "icon_horizontal_align";
    public final static String PARAM_ICON_HEIGHT = "icon_height";
    public final static String PARAM_ICON_IMAGE_URL = "icon_image_url";
    public final static String PARAM_IMAGE_COLOR = "image_color";
    public final static String PARAM_ACTION_COLOR = "action_color";
    public final static String PARAM_CORNER_RADIUS = "corner_radius";
    public final static String PARAM_IMAGE_CORNER_RADIUS = "image_corner_radius";
    public final static String PARAM_BACKGROUND_IMAGE = "background_image";
    public final static String PARAM_BACKGROUND_OPACITY = "background_opacity";
    public final static String PARAM_BACKGROUND_IMAGE_URL = "background_image_url";
    public final static String PARAM_HIDE_BACKGROUND_IMAGE = "hide_background_image";
    public final static String PARAM_HIDE_NAVIGATION_BAR = "hide_navigation_bar";
    public final static String PARAM_HEADER_BACKGROUND_COLOR = "header_background_color";
    public final static String PARAM_HEADER_TEXT_COLOR = "header_text_color";
    public final static String PARAM_HEADER_DELIMITER_COLOR = "header_delimiter_color";
    public final static String PARAM_PLAYER = "player";
    public final static String PARAM_STREAM_CHANNEL_NAME_POSITION = "stream_channel_name_position";
    /**
     * The key text is the short word "expanded", which has nothing to do with the words in the
     * constant's name. Any lookup with this constant therefore matches a plain "expanded" entry,
     * and a text search for the name's words will not find the key.
     */
    public final static String PARAM_EXPAND_FACEBOOK_POSTS = "expanded";
    public final static String PARAM_STREAM_CHANNEL_LINE_COLOR = "stream_channel_line_color";
    /**
     * The advertising keys separate the plural "ad_units" from the singular "ad_unit" further down
     * and from "ad_unit_id", so these three constants read three different entries.
     */
    public final static String PARAM_AD_POSITIONS = "ad_positions";
    public final static String PARAM_AD_UNITS = "ad_units";
    public final static String PARAM_AD_UNIT_ID = "ad_unit_id";
    public final static String PARAM_AD_TYPE = "ad_type";
    public final static String PARAM_AD_PLACEMENT = "ad_placement";
    public final static String PARAM_AD_POSTER_IMAGE = "ad_poster_image";
    public final static String PARAM_BUBBLE_BACKGROUND_COLOR = "bubble_background_color";
    public final static String PARAM_BUBBLE_TEXT_COLOR = "bubble_text_color";
    public final static String PARAM_ACCENT_BACKGROUND_COLOR = "accent_background_color";
    public final static String PARAM_ACCENT_TEXT_COLOR = "accent_text_color";
    public final static String PARAM_HIDE_BANNER = "hide_banner";
    /**
     * These two constants start with PARAMS_ rather than PARAM_, so references to them must use
     * that spelling. Their key texts carry a "player_" prefix, which keeps "player_hide_banner"
     * distinct from the plain "hide_banner".
     */
    public final static String PARAMS_PLAYER_HIDE_BANNER = "player_hide_banner";
    public final static String PARAMS_PLAYER_ADS_VIEW = "player_ads_view";
    public final static String PARAM_HEADER_BACKGROUND = "header_background";
    public final static String PARAM_AD_SCREEN = "ad_screen";
    public final static String PARAM_AD_UNIT = "ad_unit";
    public final static String PARAM_SOURCE = "source";
    public final static String PARAM_SECTIONS = "sections";
    /**
     * The delay key extends the auto-hide key's text with a suffix, but the two are still separate
     * entries. The flag and its delay are stored and looked up independently.
     */
    public final static String PARAM_BOTTOM_AUTO_HIDE = "bottom_auto_hide";
    public final static String PARAM_BOTTOM_AUTO_HIDE_DELAY = "bottom_auto_hide_delay";
    /**
     * These ad unit keys end in "_android", so they never match the generic "ad_unit" or
     * "ad_unit_id" entries.
     */
    public final static String PARAM_AD_UNIT_INTERSTITIAL_ANDROID = "ad_unit_interstitial_android";
    public final static String PARAM_AD_UNIT_BANNER_ANDROID = "ad_unit_banner_android";
    public final static String PARAM_STATION_ID = "station_id";
    public final static String PARAM_ARTICLE_ID = "article_id";
    /**
     * The header padding sides use a "header_padding_" prefix. Their shorthand "header_padding" is
     * defined much further down, not beside them.
     */
    public final static String PARAM_HEADER_PADDING_LEFT = "header_padding_left";
    public final static String PARAM_HEADER_PADDING_RIGHT = "header_padding_right";
    public final static String PARAM_HEADER_PADDING_TOP = "header_padding_top";
    public final static String PARAM_HEADER_PADDING_BOTTOM = "header_padding_bottom";
    public final static String PARAM_IMAGE_WIDTH = "image_width";
    public static final String PARAM_IMAGE_POSITION = "image_position";
    public final static String PARAM_IMAGE_ASPECT_RATIO = "image_aspect_ratio";
    public final static String PARAM_TEXT_ZONE_PADDING = "text_zone_padding";
    public final static String PARAM_TEXT_ZONE_HEIGHT = "text_zone_height";
    public final static String PARAM_HEIGHT = "height";
    public final static String PARAM_WIDTH = "width";
    /**
     * "ctl_type" is a different key from the plain "type" near the top of the class.
     */
    public final static String PARAM_CTL_TYPE = "ctl_type";
    public final static String PARAM_STATUS_BACKGROUND = "status_background";
    public final static String PARAM_ACTIONS = "actions";
    public final static String PARAM_BLOCK_NAVIGATION = "block_navigation";
    /**
     * The channel colour keys are prefixed with "channel_", so "channel_card_background" and
     * "card_background" are separate keys. A value set under one is not read through the other.
     */
    public final static String PARAM_CHANNEL_BUTTON_TEXT_COLOR = "channel_button_text_color";
    public final static String PARAM_CHANNEL_CONTENT_PADDING = "channel_content_padding";
    public final static String PARAM_CHANNEL_CONTENT_TEXT_COLOR = "channel_content_text_color";
    public final static String PARAM_CHANNEL_CARD_BACKGROUND = "channel_card_background";
    public final static String PARAM_CHANNEL_CARD_TEXT_COLOR = "channel_card_text_color";
    public final static String PARAM_CHANNEL_HEADER_TEXT_COLOR = "channel_header_text_color";
    public final static String PARAM_CHANNEL_HEADER_BACKGROUND = "channel_header_background";
    /**
     * The "hide_" flags for description, date, duration and author are four separate keys, one per
     * field.
     */
    public final static String PARAM_SORT = "sort";
    public final static String PARAM_HIDE_DESCRIPTION = "hide_description";
    public final static String PARAM_HIDE_DATE = "hide_date";
    public final static String PARAM_HIDE_DURATION = "hide_duration";
    public final static String PARAM_HIDE_AUTHOR = "hide_author";
    public final static String PARAM_CONTENT_TYPE = "content_type";
    public final static String PARAM_EMPTY_MESSAGE = "empty_message";
    public final static String PARAM_CHANNEL_USED_IN_PLAYER = "channel_used_in_player";
    /**
     * These content and card keys have no prefix, which keeps them distinct from the
     * "channel_"-prefixed colour keys above that use the same trailing words.
     */
    public final static String PARAM_CONTENT_BACKGROUND = "content_background";
    public final static String PARAM_CONTENT_TEXT_COLOR = "content_text_color";
    public final static String PARAM_CARD_BACKGROUND = "card_background";
    public final static String PARAM_CARD_TEXT_COLOR =  "card_text_color";
    public final static String PARAM_GRADIENT_COLORS = "gradient_colors";
    /**
     * This key and the next are written in camel case, unlike every other value here. A snake-case
     * spelling such as "topic_id" would not match this key.
     */
    public final static String PARAM_CHAT_LIST_VIEW_TOPIC_ID = "topicId";
    /**
     * The key text "titleLabel" does not repeat the word "subtitle" from the constant's name, so a
     * search for that word will not locate this key.
     */
    public final static String PARAM_CHAT_LIST_VIEW_SUBTITLE = "titleLabel";
    /**
     * The "show_" flags here are independent booleans by key, each looked up on its own.
     */
    public static final String PARAM_SHOW_CHANNEL = "show_channel";
    public static final String PARAM_SHOW_DATE = "show_date";
    public static final String PARAM_SHOW_NAME = "show_name";
    public static final String PARAM_TAB_NAME = "tab_name";
    public static final String PARAM_TAB_POSITION = "tab_position";
    public static final String PARAM_TAB_COLOR = "tab_color";
    public static final String PARAM_TAB_COLOR_SELECTED = "tab_color_selected";
    public static final String PARAM_HIDDEN_STREAMS = "hidden_streams";
    public static final String PARAM_ORIENTATION = "orientation";
    public static final String PARAM_CARD_LAYOUT = "card_layout";
    public static final String PARAM_OPEN_EXTERNAL = "open_external";
    public static final String PARAM_PRESS_SOURCE = "press_source";
    /**
     * "params" is a separate key from "private_params" defined below, so each one must be read on
     * its own.
     */
    public static final String PARAM_PARAMS = "params";
    public static final String PARAM_LIST_TYPE = "list_type";
    public static final String PARAM_EXPANDED_HEADER = "expanded_header";
    public static final String PARAM_EXPANDED_CARD = "expanded_card";
    public static final String PARAM_SHOW_LOGO = "show_logo";
    /**
     * "show_subscribed", "show_downloads_tab" and "show_as_popup" share only the "show_" prefix.
     * They are still separate keys.
     */
    public static final String PARAM_SHOW_SUBSCRIBED = "show_subscribed";
    public static final String PARAM_SHOW_DOWNLOADS_TAB = "show_downloads_tab";
    public static final String PARAM_SHOW_AS_POPUP = "show_as_popup";
    public static final String PARAM_INDICATOR_COLOR = "indicator_color";
    public static final String PARAM_INDICATOR_TYPE = "indicator_type";
    public static final String PARAM_HIDE_ID = "hide_if";
    public static final String PARAM_HIDE_IF_EMPTY = "hide_if_empty";
    public static final String PARAM_VISIBLE_ITEMS = "visible_items";
    public static final String PARAM_TARGET_URL = "target_url";
    public static final String PARAM_ENABLE_SLEEP_TIMER = "enable_sleep_timer";
    public static final String PARAM_ENABLE_ALARM_CLOCK = "enable_alarm_clock";
    public static final String PARAM_SMART_COLORS = "smart_colors";
    public static final String PARAM_POPUP_PLAYER_FOR_AUDIO = "popup_player_for_audio";
    public static final String PARAM_SHOW_ON_AIR_NOW = "show_on_air_now";
    public static final String PARAM_SHUFFLE_ANSWERS = "shuffle_answers";
    /**
     * "private_params" has its own entry, apart from the "params" key above.
     */
    public static final String PARAM_PRIVATE_PARAMS = "private_params";
    public static final String PARAM_HIDE_TITLE_ROW = "hide_title_row";
    /**
     * This is the shorthand for the four per-side header padding keys defined earlier in the
     * class.
     */
    public static final String PARAM_HEADER_PADDING = "header_padding";
    public static final String PARAM_GRADIENT_PLACEHOLDER_COLORS = "gradient_placeholder_colors";
    public static final String PARAM_DOWNLOAD_PROGRESS_COLOR = "download_progress_color";
    public static final String PARAM_ON_BACK_GO_HOME = "on_back_go_home";
    public static final String PARAM_CTA_COLOR = "cta_color";
    /**
     * The key text splits the word into "place_holder", while "gradient_placeholder_colors" above
     * writes "placeholder" as one word. Each key must be matched with its own spelling.
     */
    public static final String PARAM_MUSIC_PLACEHOLDER = "music_place_holder";
    public static final String PARAM_MUSIC_TRACK = "music_track";
    /**
     * "native_ad_size" and "banner_ad_size" are separate keys. "native_ad_height" is defined
     * further down as a third, independent native ad key.
     */
    public static final String PARAM_NATIVE_AD_SIZE = "native_ad_size";
    public static final String PARAM_BANNER_AD_SIZE = "banner_ad_size";
    public static final String PARAM_TEXT_COLOR = "text_color";
    public static final String PARAM_TABS_BACKGROUND = "tabs_background";
    public static final String PARAM_DELIMITER_COLOR = "delimiter_color";
    public static final String PARAM_DELIMITER_SIZE = "delimiter_size";
    public static final String PARAM_TABS = "tabs";
    public static final String PARAM_SHOW_MENU_FOR_BACK = "show_menu_for_back";
    public static final String PARAM_SHOW_CLOSE_FOR_BACK = "show_close_for_back";
    public static final String PARAM_TEXT_SIZE = "text_size";
    public static final String PARAM_HIDE_SCHEDULE_BUTTON = "hide_schedule_button";
    public static final String PARAM_ENABLE_AUDIO_RECORDING = "enable_audio_recording";
    public static final String PARAM_NATIVE_AD_HEIGHT = "native_ad_height";
    /**
     * The key text "show_header_image" has no "channel_" prefix, although the constant's name
     * includes one. The same applies to "hide_follow_button" on the next line, so both match any
     * entry with that plain text.
     */
    public static final String PARAM_CHANNEL_SHOW_HEADER_IMAGE = "show_header_image";
    public static final String PARAM_CHANNEL_HIDE_FOLLOW_BUTTON = "hide_follow_button";
    public static final String PARAM_HEADER_CLICKABLE = "header_clickable";
    public static final String PARAM_HIDE_HEADER = "hide_header";
    public static final String PARAM_TEXT = "text";
    public static final String PARAM_LOADING_INDICATOR_COLOR = "loading_indicator_color";
    public static final String PARAM_PROGRESS_COLOR = "progress_color";
    public static final String PARAM_PAGINATED = "paginated";
    public static final String PARAM_MAX_TITLE_LINES = "max_title_lines";
    public static final String PARAM_SEPARATOR_COLOR = "separator_color";
    /**
     * "max_entries" and "max_title_lines" are separate numeric keys; neither is derived from the
     * other.
     */
    public static final String PARAM_MAX_ENTRIES = "max_entries";
    public static final String PARAM_HIDE_RESULTS = "hide_results";
    public static final String PARAM_HIDE_PLAYER = "hide_player";
    public static final String PARAM_INTERVAL = "interval";
    public static final String PARAM_REPLACE_ROOT = "replace_root";
    /**
     * The "_for_sort" key extends the text of the "consider_position" key on the next line, but
     * lookups treat them as two unrelated entries.
     */
    public static final String PARAM_CONSIDER_POSITION_FOR_SORT = "consider_position_for_sort";
    public static final String PARAM_CONSIDER_POSITION = "consider_position";
    /**
     * The key text inserts "in" as "show_in_fullscreen", and the next key spells "pop_up" as two
     * words, unlike "show_as_popup" above. Lookups must use these exact spellings, which the
     * constants supply.
     */
    public static final String PARAM_SHOW_FULLSCREEN = "show_in_fullscreen";
    public static final String PARAM_SHOW_CTL_POPUP = "show_ctl_pop_up";
    public static final String PARAM_SHOW_SINGLE_ENTRY_TAB = "show_single_entry_tab";
    public static final String PARAM_HIDE_TABS = "hide_tabs";
    /**
     * The key text adds "app" to the constant's name, giving "popup_player_on_app_start". Use the
     * constant rather than retyping the literal to avoid a mismatch.
     */
    public static final String PARAM_POPUP_PLAYER_ON_START = "popup_player_on_app_start";
    /**
     * "show_channel_as_tab" is distinct from the earlier "show_channel" flag, though one text
     * begins with the other.
     */
    public static final String PARAM_SHOW_CHANNEL_AS_TAB = "show_channel_as_tab";

}

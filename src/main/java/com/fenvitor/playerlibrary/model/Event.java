/*
 * Models one analytics record: a timestamp, a NameEnum saying what happened, a TypeEnum category,
 * optional context strings, a Long duration and three further enums for network, source type and
 * screen. Every nested enum follows one pattern. Its constructor stores the wire text, the
 * @JsonValue toString hands that text to Jackson on write, and the @JsonCreator fromValue maps it
 * back on read, returning null for unknown text. Fields start null and no setter validates
 * anything, so any mix of name, type and context can be built. equals, hashCode and toString walk
 * the same eighteen fields in the same order.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * One statistic event. The wire value of every enum constant is its name in lower case,
 * because the app stores toString() and reads it back with valueOf(text.toUpperCase()).
 */
public class Event implements Serializable {

    /**
     * Gets or Sets name
     */
    public enum NameEnum {
        /**
         * name() gives "AD_CLICK" while toString() gives "ad_click". Code that needs the wire text
         * must use toString or the JSON value, not name().
         */
        AD_CLICK("ad_click"),

        AD_DISMISSED("ad_dismissed"),

        AD_IMPRESSION("ad_impression"),

        AD_LOAD("ad_load"),

        AD_LOAD_FAILURE("ad_load_failure"),

        AD_REWARD("ad_reward"),

        AD_REWARD_FAILED("ad_reward_failed"),

        AD_VIDEO("ad_video"),

        AD_VIDEO_DISMISSED("ad_video_dismissed"),

        AD_VIEW("ad_view"),

        ALARM_CLOCK("alarm_clock"),

        APPLICATION("application"),

        CALL("call"),

        CHAT_COMMENT("chat_comment"),

        CHAT_LIST("chat_list"),

        CHAT_LOGIN("chat_login"),

        CHAT_REPORT_COMMENT("chat_report_comment"),

        DOWNLOAD("download"),

        END("end"),

        ENTRY("entry"),

        ERROR("error"),

        INSTALL("install"),

        LANGUAGE("language"),

        LAYOUT("layout"),

        NEWS_DETAIL("news_detail"),

        NEWS_LIST("news_list"),

        NEXT("next"),

        NOTIFICATIONS("notifications"),

        NOTIFICATIONS_LIST("notifications_list"),

        PAUSE("pause"),

        PLAY("play"),

        PLAY_ALARM_CLOCK("play_alarm_clock"),

        PLAY_LIST("play_list"),

        POLL_VOTED("poll_voted"),

        PREMIUM("premium"),

        PRESS_ARTICLE("press_article"),

        PRESS_CATEGORY("press_category"),

        PREVIOUS("previous"),

        PROGRAMS_LIST("programs_list"),

        PURCHASE_CANCEL("purchase_cancel"),

        PURCHASE_PREMIUM("purchase_premium"),

        PURCHASE_RESULT_CANCELED("purchase_result_canceled"),

        PURCHASE_RESULT_FAILED("purchase_result_failed"),

        PURCHASE_RESULT_OK("purchase_result_ok"),

        PUSH_OPEN_APP("push_open_app"),

        QUALITY("quality"),

        REACT("react"),

        REPORT_AD("report_ad"),

        REWARD_POPUP("reward_popup"),

        SEEK("seek"),

        SETTINGS("settings"),

        SHARE("share"),

        SHARE_DIALOG_NO("share_dialog_no"),

        SHARE_DIALOG_YES("share_dialog_yes"),

        SLEEP_TIMER("sleep_timer"),

        SMART_NEWS("smart_news"),

        SMART_NEWS_DETAIL("smart_news_detail"),

        SMART_NEWS_LIST("smart_news_list"),

        SMS_AUTH("sms_auth"),

        SMS_AUTH_CANCEL("sms_auth_cancel"),

        SMS_AUTH_OK("sms_auth_ok"),

        SOCIAL("social"),

        SOCIAL_LIST("social_list"),

        SPLASH("splash"),

        START_AUDIO_RECORDING("start_audio_recording"),

        STATION("station"),

        STOP("stop"),

        STREAM_DEEP_LINK("stream_deep_link"),

        TAB("tab"),

        VIEW_TAP("view_tap"),

        WEBAPP("webapp"),

        WEBLINK("weblink");

        private String value;

        NameEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            // This is the text Jackson writes for the constant, so PLAY is serialised as "play".
            return String.valueOf(value);
        }

        /**
         * Unknown or null text yields null rather than an exception; matching is exact.
         */
        @JsonCreator
        public static NameEnum fromValue(String text) {
            for (NameEnum b : NameEnum.values()) {
                // A linear scan over the constants with case-sensitive matching. "play" finds
                // PLAY, while "Play" falls through to null.
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    /**
     * Gets or Sets type
     */
    public enum TypeEnum {
        ACTION("action"),

        AD("ad"),

        /**
         * TypeEnum.ERROR shares the text "error" with NameEnum.ERROR. They are still different
         * constants of different types and never compare equal.
         */
        ERROR("error"),

        PLAYER("player"),

        TIME("time"),

        VIEW("view");

        private String value;

        TypeEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return String.valueOf(value);
        }

        /**
         * Unknown or null text yields null rather than an exception; matching is exact.
         */
        @JsonCreator
        public static TypeEnum fromValue(String text) {
            for (TypeEnum b : TypeEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    // "view" maps to VIEW. Text from another enum's set, such as "ad_click",
                    // returns null here.
                    return b;
                }
            }
            return null;
        }
    }

    /**
     * Gets or Sets network
     */
    public enum NetworkEnum {
        WIFI("wifi"),

        MOBILE("mobile"),

        /**
         * NONE is a real constant with the text "none". It is distinct from a null network field,
         * which equals treats as a different value.
         */
        NONE("none");

        private String value;

        NetworkEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return String.valueOf(value);
        }

        /**
         * Unknown or null text yields null rather than an exception; matching is exact.
         */
        @JsonCreator
        public static NetworkEnum fromValue(String text) {
            for (NetworkEnum b : NetworkEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    /**
     * Gets or Sets sourceType
     */
    public enum SourceTypeEnum {
        FACEBOOK("facebook"),

        TWITTER("twitter"),

        RSS("rss");

        private String value;

        SourceTypeEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return String.valueOf(value);
        }

        /**
         * Unknown or null text yields null rather than an exception; matching is exact.
         */
        @JsonCreator
        public static SourceTypeEnum fromValue(String text) {
            for (SourceTypeEnum b : SourceTypeEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    // "rss" returns RSS. Any source name not listed, in any casing, yields null.
                    return b;
                }
            }
            return null;
        }
    }

    /**
     * Gets or Sets screen
     */
    public enum ScreenEnum {
        /**
         * ScreenEnum.PLAYER and TypeEnum.PLAYER both carry "player" but belong to different
         * fields, so they never clash.
         */
        PLAYER("player"),

        MINI_PLAYER("mini_player"),

        MICRO_PLAYER("micro_player"),

        STREAM("stream"),

        PREVIEW("preview"),

        LIST("list");

        private String value;

        ScreenEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return String.valueOf(value);
        }

        /**
         * Unknown or null text yields null rather than an exception; matching is exact.
         */
        @JsonCreator
        public static ScreenEnum fromValue(String text) {
            for (ScreenEnum b : ScreenEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    /**
     * Gets or Sets applicationState
     */
    public enum ApplicationStateEnum {
        FOREGROUND("foreground"),

        BACKGROUND("background");

        private String value;

        ApplicationStateEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return String.valueOf(value);
        }

        /**
         * Unknown or null text yields null rather than an exception; matching is exact.
         */
        @JsonCreator
        public static ApplicationStateEnum fromValue(String text) {
            for (ApplicationStateEnum b : ApplicationStateEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    /**
     * Compared in equals by its millisecond instant, so two events built a millisecond apart are
     * unequal.
     */
    private Date timestamp = null;

    private NameEnum name = null;

    private TypeEnum type = null;

    private String stationId = null;

    /**
     * A boxed Long, so "not set" stays null and is kept apart from a real 0. No unit is fixed by
     * this class.
     */
    private Long duration = null;

    private String itemName = null;

    private String itemId = null;

    private String streamId = null;

    private String application = null;

    private String phoneNumber = null;

    private String url = null;

    /**
     * A free-form String, unrelated to the private value fields inside the nested enums.
     */
    private String value = null;

    private String referer = null;

    private String message = null;

    private String messageDetails = null;

    /**
     * Null here means either never set, or JSON text that NetworkEnum.fromValue did not recognise.
     */
    private NetworkEnum network = null;

    private SourceTypeEnum sourceType = null;

    private ScreenEnum screen = null;

    @ApiModelProperty(value = "")
    @JsonProperty("timestamp")
    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("name")
    public NameEnum getName() {
        // Jackson writes the enum through its @JsonValue, so the JSON key "name" holds text such
        // as "ad_impression".
        return name;
    }

    public void setName(NameEnum name) {
        this.name = name;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("type")
    public TypeEnum getType() {
        return type;
    }

    /**
     * No check ties type to name, so for example PLAY with type AD is accepted as is.
     */
    public void setType(TypeEnum type) {
        this.type = type;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("stationId")
    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("duration")
    public Long getDuration() {
        return duration;
    }

    /**
     * Accepts null and any long, including negatives; nothing limits the range.
     */
    public void setDuration(Long duration) {
        this.duration = duration;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("itemName")
    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("itemId")
    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("streamId")
    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("application")
    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("phoneNumber")
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("url")
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("value")
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("referer")
    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("messageDetails")
    public String getMessageDetails() {
        return messageDetails;
    }

    public void setMessageDetails(String messageDetails) {
        this.messageDetails = messageDetails;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("network")
    public NetworkEnum getNetwork() {
        return network;
    }

    public void setNetwork(NetworkEnum network) {
        this.network = network;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("sourceType")
    public SourceTypeEnum getSourceType() {
        return sourceType;
    }

    public void setSourceType(SourceTypeEnum sourceType) {
        this.sourceType = sourceType;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("screen")
    public ScreenEnum getScreen() {
        return screen;
    }

    public void setScreen(ScreenEnum screen) {
        this.screen = screen;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // getClass() equality means a subclass of Event is never equal to a plain Event, keeping
        // equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Event event = (Event) o;
        // Each comparison uses the static helper, so null fields are safe. It stops at the first
        // mismatch. Enum fields compare by identity and strings case-sensitively. Adding a field
        // means adding it here, in hashCode and in toString, or equal objects could hash
        // differently.
        return equals(this.timestamp, event.timestamp) &&
                equals(this.name, event.name) &&
                equals(this.type, event.type) &&
                equals(this.stationId, event.stationId) &&
                equals(this.duration, event.duration) &&
                equals(this.itemName, event.itemName) &&
                equals(this.itemId, event.itemId) &&
                equals(this.streamId, event.streamId) &&
                equals(this.application, event.application) &&
                equals(this.phoneNumber, event.phoneNumber) &&
                equals(this.url, event.url) &&
                equals(this.value, event.value) &&
                equals(this.referer, event.referer) &&
                equals(this.message, event.message) &&
                equals(this.messageDetails, event.messageDetails) &&
                equals(this.network, event.network) &&
                equals(this.sourceType, event.sourceType) &&
                equals(this.screen, event.screen);
    }

    @Override
    public int hashCode() {
        // The argument order mirrors equals. Objects.hash counts a null as 0, so an event with
        // every field null still hashes to a fixed value.
        return Objects.hash(timestamp, name, type, stationId, duration, itemName, itemId, streamId, application, phoneNumber, url, value, referer, message, messageDetails, network, sourceType, screen);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Event {\n");
        sb.append("    timestamp: ").append(toIndentedString(timestamp)).append("\n");
        // Enum fields print through their overridden toString, giving for example "name: ad_click"
        // rather than the constant name.
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    type: ").append(toIndentedString(type)).append("\n");
        sb.append("    stationId: ").append(toIndentedString(stationId)).append("\n");
        // A null duration prints as the word "null" through toIndentedString, not as 0.
        sb.append("    duration: ").append(toIndentedString(duration)).append("\n");
        sb.append("    itemName: ").append(toIndentedString(itemName)).append("\n");
        sb.append("    itemId: ").append(toIndentedString(itemId)).append("\n");
        sb.append("    streamId: ").append(toIndentedString(streamId)).append("\n");
        sb.append("    application: ").append(toIndentedString(application)).append("\n");
        sb.append("    phoneNumber: ").append(toIndentedString(phoneNumber)).append("\n");
        sb.append("    url: ").append(toIndentedString(url)).append("\n");
        sb.append("    value: ").append(toIndentedString(value)).append("\n");
        sb.append("    referer: ").append(toIndentedString(referer)).append("\n");
        sb.append("    message: ").append(toIndentedString(message)).append("\n");
        sb.append("    messageDetails: ").append(toIndentedString(messageDetails)).append("\n");
        sb.append("    network: ").append(toIndentedString(network)).append("\n");
        sb.append("    sourceType: ").append(toIndentedString(sourceType)).append("\n");
        sb.append("    screen: ").append(toIndentedString(screen)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        if (o == null) {
            return "null";
        }
        // Only newlines inside the value are indented. A message of "a\nb" prints as "a" followed
        // by an indented "b" under the "message:" label.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe equality check of two objects.
     */
    public static boolean equals(java.lang.Object a, java.lang.Object b) {
        // Two nulls are equal through the identity test. With a non-null a, a.equals(b) decides,
        // so equals("x", null) is false.
        return a == b || a != null && a.equals(b);
    }
}

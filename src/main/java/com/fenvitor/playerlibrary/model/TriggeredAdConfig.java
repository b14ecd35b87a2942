/*
 * Extends the base advertising config with when to show an ad: a list of trigger events, a rate, a
 * free time after display and an optional companion ad url. The @JsonSubTypes list pairs each
 * "type" name with a concrete ad class for Jackson's polymorphic handling. The triggers enum maps
 * between JSON text such as "stream_end" and its constants. equals and hashCode add the four own
 * fields to the parent's result, and toString nests the parent's text as an indented block.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An ad shown on a trigger (play, pause, navigation, ...).
 */
@JsonSubTypes({
        // Type names as AdvertisingConfig lists them: the simple class name in "type".
        @JsonSubTypes.Type(value = AdmobInterstitialConfig.class, name = "AdmobInterstitialConfig"),
        @JsonSubTypes.Type(value = AdmobRewardedConfig.class, name = "AdmobRewardedConfig"),
        @JsonSubTypes.Type(value = AerServRewardedConfig.class, name = "AerServRewardedConfig"),
        @JsonSubTypes.Type(value = DFPInterstitialConfig.class, name = "DFPInterstitialConfig"),
        @JsonSubTypes.Type(value = DFPVastConfig.class, name = "DFPVastConfig"),
        @JsonSubTypes.Type(value = EmbeddedAdConfig.class, name = "EmbeddedAdConfig"),
        @JsonSubTypes.Type(value = FacebookInterstitialConfig.class, name = "FacebookInterstitialConfig"),
        @JsonSubTypes.Type(value = FacebookRewardedConfig.class, name = "FacebookRewardedConfig"),
        @JsonSubTypes.Type(value = InstreamaticInterstitialConfig.class, name = "InstreamaticInterstitialConfig"),
        @JsonSubTypes.Type(value = MGIDInterstitialConfig.class, name = "MGIDInterstitialConfig"),
        @JsonSubTypes.Type(value = MGIDRewardedConfig.class, name = "MGIDRewardedConfig")
})
public class TriggeredAdConfig extends AdvertisingConfig {

    /**
     * Gets or Sets triggers
     */
    public enum TriggersEnum {
        /**
         * The wire text is lower case with underscores, so "stream_end" reads as STREAM_END, while
         * fromValue accepts neither "STREAM_END" nor "streamEnd".
         */
        PLAY("play"),

        PAUSE("pause"),

        NAVIGATION("navigation"),

        STREAM_END("stream_end"),

        SELECT_STATION("select_station");

        private String value;

        TriggersEnum(String value) {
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
        public static TriggersEnum fromValue(String text) {
            // Walks the five constants in declaration order and returns the first one whose text
            // matches.
            for (TriggersEnum b : TriggersEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    // Starts empty rather than null; as a List it keeps the given order and any duplicate
    // triggers.
    private List<TriggersEnum> triggers = new ArrayList<>();

    // Boxed and null by default, so "not set" differs from 0; no range is enforced on a value that
    // is set.
    private Integer rate = null;

    // Null when absent, which differs from a free time of 0.
    private Long freeTime = null;

    private String companionAd = null;

    @ApiModelProperty(value = "")
    @JsonProperty("triggers")
    public List<TriggersEnum> getTriggers() {
        return triggers;
    }

    public void setTriggers(List<TriggersEnum> triggers) {
        this.triggers = triggers;
    }

    /**
     * Show the ad every rate triggers
     **/
    @ApiModelProperty(value = "Show the ad every rate triggers")
    @JsonProperty("rate")
    public Integer getRate() {
        return rate;
    }

    public void setRate(Integer rate) {
        this.rate = rate;
    }

    /**
     * Seconds without this ad after it was shown
     **/
    @ApiModelProperty(value = "Seconds without this ad after it was shown")
    @JsonProperty("freeTime")
    public Long getFreeTime() {
        return freeTime;
    }

    public void setFreeTime(Long freeTime) {
        this.freeTime = freeTime;
    }

    /**
     * The url of the companion ad
     **/
    @ApiModelProperty(value = "The url of the companion ad")
    @JsonProperty("companionAd")
    public String getCompanionAd() {
        return companionAd;
    }

    public void setCompanionAd(String companionAd) {
        this.companionAd = companionAd;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TriggeredAdConfig triggeredAdConfig = (TriggeredAdConfig) o;
        // The four own fields are checked first and the parent's fields last through
        // super.equals(o); because of the getClass test, a TriggeredAdConfig never equals an
        // object of any other class, subclasses included, even when the field values match.
        return equals(this.triggers, triggeredAdConfig.triggers) &&
                equals(this.rate, triggeredAdConfig.rate) &&
                equals(this.freeTime, triggeredAdConfig.freeTime) &&
                equals(this.companionAd, triggeredAdConfig.companionAd) &&
                super.equals(o);
    }

    @Override
    public int hashCode() {
        // Folds the parent's hash in as one more element, matching the super.equals step in
        // equals.
        return Objects.hash(triggers, rate, freeTime, companionAd, super.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class TriggeredAdConfig {\n");
        // Example: parent text "p\nq" becomes "    p\n    q", so both of its lines sit 4 spaces
        // in, with no label before them.
        sb.append("    ").append(toIndentedString(super.toString())).append("\n");
        sb.append("    triggers: ").append(toIndentedString(triggers)).append("\n");
        sb.append("    rate: ").append(toIndentedString(rate)).append("\n");
        sb.append("    freeTime: ").append(toIndentedString(freeTime)).append("\n");
        sb.append("    companionAd: ").append(toIndentedString(companionAd)).append("\n");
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
        return o.toString().replace("\n", "\n    ");
    }
}

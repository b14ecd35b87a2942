/*
 * Holds one advertising setup that Jackson reads from and writes to JSON: ad unit strings named
 * admob, interstitialAdmob and three native sizes, two interstitial numbers, four show-ad
 * switches, keywords, a target gender and a location. Each property is a private field reached
 * through a getter and setter, and the JSON name is set on the getter. The location is the managed
 * side of a Jackson reference pair and the owning station is a back reference, so a Station can
 * hold an AdConfig without the JSON recursing. Equality, hashing and the text dump all use the
 * same fourteen fields and leave out the station.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * AdConfig
 */
public class AdConfig implements Serializable {

    /**
     * Boxed types with null defaults let a property that is absent from the JSON stay null,
     * because Jackson only calls setters for properties present in the input, so callers can tell
     * "not given" apart from an empty string, zero or false.
     */
    private String admob = null;

    private String interstitialAdmob = null;

    private String nativeSmallAdmob = null;

    private String nativeMediumAdmob = null;

    private String nativeLargeAdmob = null;

    /**
     * No unit or range is checked here; any Long, including null or a negative number, is stored
     * as given.
     */
    private Long interstitialFreeSeconds = null;

    private Long interstitialRate = null;

    private Boolean showadonPause = null;

    private Boolean showadonPlay = null;

    private Boolean showadonSelectstation = null;

    private Boolean showadonStreamend = null;

    /**
     * Starts as an empty mutable list, so a config built without keywords writes [];
     * setKeywords(null) can still make it null, and getKeywords hands out this same list, so
     * changes made through it change this config.
     */
    private List<String> keywords = new ArrayList<>();

    /**
     * Gets or Sets gender
     */
    public enum GenderEnum {

        /**
         * Each constant carries its exact JSON text; toString and fromValue both depend on it, so
         * editing a string changes what is written and what is accepted.
         */
        MALE("Male"), FEMALE("Female"), ANY("Any");

        private String value;

        GenderEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return value;
        }

        /**
         * Matching is exact and case-sensitive: "Female" gives FEMALE, but "female", "FEMALE" or
         * null match nothing and the method returns null rather than throwing.
         */
        @JsonCreator
        public static GenderEnum fromValue(String text) {
            for (GenderEnum b : GenderEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }

    /**
     * Null when no gender was sent, and also when the sent text did not match any constant in
     * fromValue.
     */
    private GenderEnum gender = null;

    /**
     * Managed side of the "locationAdConfig" pair: the location is written out in full, and when
     * reading, Jackson links it to a back reference of the same name on the Location side.
     */
    @JsonManagedReference("locationAdConfig")
    private Location location = null;

    /**
     * Back side of the "adConfigStation" pair: Jackson leaves it out of the written JSON and, when
     * reading nested data, sets it to the enclosing Station; it is not part of equals, hashCode or
     * toString.
     */
    @JsonBackReference("adConfigStation")
    private Station adConfigStation;

    /**
     * Get admob
     *
     * @return admob
     **/
    @JsonProperty("admob")
    @ApiModelProperty(value = "")

    public String getAdmob() {
        return admob;
    }

    public void setAdmob(String admob) {
        this.admob = admob;
    }

    /**
     * Get interstitialAdmob
     *
     * @return interstitialAdmob
     **/
    @JsonProperty("interstitialAdmob")
    @ApiModelProperty(value = "")

    public String getInterstitialAdmob() {
        return interstitialAdmob;
    }

    public void setInterstitialAdmob(String interstitialAdmob) {
        this.interstitialAdmob = interstitialAdmob;
    }

    /**
     * Get nativeSmallAdmob
     *
     * @return nativeSmallAdmob
     **/
    @JsonProperty("nativeSmallAdmob")
    @ApiModelProperty(value = "")

    public String getNativeSmallAdmob() {
        return nativeSmallAdmob;
    }

    public void setNativeSmallAdmob(String nativeSmallAdmob) {
        this.nativeSmallAdmob = nativeSmallAdmob;
    }

    /**
     * Get nativeMediumAdmob
     *
     * @return nativeMediumAdmob
     **/
    @JsonProperty("nativeMediumAdmob")
    @ApiModelProperty(value = "")
    public String getNativeMediumAdmob() {
        return nativeMediumAdmob;
    }

    public void setNativeMediumAdmob(String nativeMediumAdmob) {
        this.nativeMediumAdmob = nativeMediumAdmob;
    }


    @JsonProperty("nativeLargeAdmob")
    @ApiModelProperty(value = "")
    public String getNativeLargeAdmob() {
        return nativeLargeAdmob;
    }

    public void setNativeLargeAdmob(String nativeLargeAdmob) {
        this.nativeLargeAdmob = nativeLargeAdmob;
    }

    /**
     * Get interstitialFreeSeconds
     *
     * @return interstitialFreeSeconds
     **/
    @JsonProperty("interstitialFreeSeconds")
    @ApiModelProperty(value = "")

    public Long getInterstitialFreeSeconds() {
        return interstitialFreeSeconds;
    }

    public void setInterstitialFreeSeconds(Long interstitialFreeSeconds) {
        this.interstitialFreeSeconds = interstitialFreeSeconds;
    }

    /**
     * Get interstitialRate
     *
     * @return interstitialRate
     **/
    @JsonProperty("interstitialRate")
    @ApiModelProperty(value = "")

    public Long getInterstitialRate() {
        return interstitialRate;
    }

    public void setInterstitialRate(Long interstitialRate) {
        this.interstitialRate = interstitialRate;
    }

    /**
     * Get showadonPause
     *
     * @return showadonPause
     **/
    @JsonProperty("showadon_pause")
    @ApiModelProperty(value = "")

    public Boolean getShowadonPause() {
        // The JSON key is snake_case "showadon_pause" while the Java property is camelCase;
        // Jackson applies the getter's name to the setter as well, so reading and writing both use
        // the underscore form, as do the other three showadon properties.
        return showadonPause;
    }

    public void setShowadonPause(Boolean showadonPause) {
        this.showadonPause = showadonPause;
    }

    /**
     * Get showadonPlay
     *
     * @return showadonPlay
     **/
    @JsonProperty("showadon_play")
    @ApiModelProperty(value = "")

    public Boolean getShowadonPlay() {
        return showadonPlay;
    }

    public void setShowadonPlay(Boolean showadonPlay) {
        this.showadonPlay = showadonPlay;
    }

    /**
     * Get showadonSelectstation
     *
     * @return showadonSelectstation
     **/
    @JsonProperty("showadon_selectstation")
    @ApiModelProperty(value = "")

    public Boolean getShowadonSelectstation() {
        return showadonSelectstation;
    }

    public void setShowadonSelectstation(Boolean showadonSelectstation) {
        this.showadonSelectstation = showadonSelectstation;
    }

    /**
     * Get showadonStreamend
     *
     * @return showadonStreamend
     **/
    @JsonProperty("showadon_streamend")
    @ApiModelProperty(value = "")

    public Boolean getShowadonStreamend() {
        return showadonStreamend;
    }

    public void setShowadonStreamend(Boolean showadonStreamend) {
        this.showadonStreamend = showadonStreamend;
    }

    /**
     * Get keywords
     *
     * @return keywords
     **/
    @JsonProperty("keywords")
    @ApiModelProperty(value = "")

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    /**
     * Get gender
     *
     * @return gender
     **/
    @JsonProperty("gender")
    @ApiModelProperty(value = "")

    public GenderEnum getGender() {
        return gender;
    }

    public void setGender(GenderEnum gender) {
        this.gender = gender;
    }

    /**
     * Get location
     *
     * @return location
     **/
    @JsonProperty("location")
    @ApiModelProperty(value = "")

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Station getAdConfigStation() {
        return adConfigStation;
    }

    public void setAdConfigStation(Station adConfigStation) {
        this.adConfigStation = adConfigStation;
    }

    /**
     * Two configs are equal when all fourteen settings match through Objects.equals, where null
     * equals null; the station is not compared, so identical settings under different stations
     * count as equal, and getClass() means a subclass instance never equals a plain AdConfig.
     */
    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdConfig adConfig = (AdConfig) o;
        return Objects.equals(this.admob, adConfig.admob) &&
                Objects.equals(this.interstitialAdmob, adConfig.interstitialAdmob) &&
                Objects.equals(this.nativeSmallAdmob, adConfig.nativeSmallAdmob) &&
                Objects.equals(this.nativeMediumAdmob, adConfig.nativeMediumAdmob) &&
                Objects.equals(this.nativeLargeAdmob, adConfig.nativeLargeAdmob) &&
                Objects.equals(this.interstitialFreeSeconds, adConfig.interstitialFreeSeconds) &&
                Objects.equals(this.interstitialRate, adConfig.interstitialRate) &&
                Objects.equals(this.showadonPause, adConfig.showadonPause) &&
                Objects.equals(this.showadonPlay, adConfig.showadonPlay) &&
                Objects.equals(this.showadonSelectstation, adConfig.showadonSelectstation) &&
                Objects.equals(this.showadonStreamend, adConfig.showadonStreamend) &&
                Objects.equals(this.keywords, adConfig.keywords) &&
                Objects.equals(this.gender, adConfig.gender) &&
                Objects.equals(this.location, adConfig.location);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal configs share a hash; since keywords
        // and location are mutable, changing them after the config is used as a HashMap key or
        // HashSet entry changes its hash.
        return Objects.hash(admob, interstitialAdmob, nativeSmallAdmob, nativeMediumAdmob, nativeLargeAdmob, interstitialFreeSeconds, interstitialRate, showadonPause, showadonPlay, showadonSelectstation, showadonStreamend, keywords, gender, location);
    }

    /**
     * Prints one line per compared field; multi-line values such as the location's own dump are
     * passed through toIndentedString so their inner lines stay aligned under the label.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class AdConfig {\n");

        sb.append("    admob: ").append(toIndentedString(admob)).append("\n");
        sb.append("    interstitialAdmob: ").append(toIndentedString(interstitialAdmob)).append("\n");
        sb.append("    nativeSmallAdmob: ").append(toIndentedString(nativeSmallAdmob)).append("\n");
        sb.append("    nativeMediumAdmob: ").append(toIndentedString(nativeMediumAdmob)).append("\n");
        sb.append("    nativeLargeAdmob: ").append(toIndentedString(nativeLargeAdmob)).append("\n");

        sb.append("    interstitialFreeSeconds: ").append(toIndentedString(interstitialFreeSeconds)).append("\n");
        sb.append("    interstitialRate: ").append(toIndentedString(interstitialRate)).append("\n");
        sb.append("    showadonPause: ").append(toIndentedString(showadonPause)).append("\n");
        sb.append("    showadonPlay: ").append(toIndentedString(showadonPlay)).append("\n");
        sb.append("    showadonSelectstation: ").append(toIndentedString(showadonSelectstation)).append("\n");
        sb.append("    showadonStreamend: ").append(toIndentedString(showadonStreamend)).append("\n");
        sb.append("    keywords: ").append(toIndentedString(keywords)).append("\n");
        sb.append("    gender: ").append(toIndentedString(gender)).append("\n");
        sb.append("    location: ").append(toIndentedString(location)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null value prints as the word null; otherwise four spaces are added after each
        // newline, so "a\nb" becomes "a\n    b" while the first line stays next to the caller's
        // label.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe equality check of two objects.
     */
    public static boolean equals(Object a, Object b) {
        // True for the same reference or two nulls, false when only a is null, otherwise
        // a.equals(b); taking two arguments, it does not override the instance equals above.
        return a == b || a != null && a.equals(b);
    }
}

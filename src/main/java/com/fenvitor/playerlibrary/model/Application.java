/*
 * Holds one application's configuration as a mutable bean that Jackson reads from and writes to
 * JSON, with Swagger annotations describing each property for the API docs. Every field is private
 * and reached only through its getter and setter, and the @JsonProperty on each getter fixes the
 * JSON key. Nested objects and lists marked @JsonManagedReference are the forward side of named
 * Jackson reference pairs, so the object tree can be written without looping back. Equality, the
 * hash and the debug text all walk the same thirty fields, so a field added here must be added to
 * all three to keep them consistent.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Java serialization of an instance succeeds only if the nested model types and the collection
 * contents are serializable as well.
 */
public class Application implements Serializable {

    /**
     * Gets or Sets stationSelector
     */
    public enum StationSelectorEnum {
        /**
         * Each constant carries the exact text used in JSON, and reading and writing both go
         * through that text rather than the constant name, so LEFTMENU travels as "LeftMenu".
         */
        LEFTMENU("LeftMenu"),

        TOPMENU("TopMenu"),

        DIRECTORY("Directory");

        /**
         * Set once per constant by the constructor and never reassigned.
         */
        private String value;

        StationSelectorEnum(String value) {
            this.value = value;
        }

        @Override
        @JsonValue
        public String toString() {
            return String.valueOf(value);
        }

        @JsonCreator
        public static StationSelectorEnum fromValue(String text) {
            for (StationSelectorEnum b : StationSelectorEnum.values()) {
                if (String.valueOf(b.value).equals(text)) {
                    return b;
                }
            }
            // Callers get null rather than an exception for any text that matches no constant.
            return null;
        }
    }

    /**
     * Every field starts null or at a fixed default, and Jackson leaves that default in place when
     * the JSON omits the key.
     */
    private String name = null;
    private String defaultStationId = null;
    private String analytics = null;
    private String admob = null;
    private String interstitalAdmob = null;
    private Long interstitalFreeSeconds = null;
    private String latestVersion = null;
    private String appStoreUrl = null;
    private String playStoreUrl = null;
    private String premiumPackageId = null;
    /**
     * Forward side of a Jackson reference pair: any back reference declared under the same name on
     * the Images side is filled from this object on read and left out on write.
     */
    @JsonManagedReference("imagesApplication")
    private Images images = null;
    /**
     * autoplay, payfoneAuthRequired, gdprCountry and pixalateEnabled default to false, so an unset
     * flag reads false. A setter call or a JSON null can still make them null, and unboxing a null
     * into a boolean throws.
     */
    private Boolean autoplay = false;
    private Boolean payfoneAuthRequired = false;
    private StationSelectorEnum stationSelector = null;
    /**
     * Starts as an empty list rather than null, so a fresh object, or JSON without this key,
     * yields an empty list. The managed reference pairs by name just as for images.
     */
    @JsonManagedReference("localizationApplication")
    private List<Localization> localizations = new ArrayList<>();
    @JsonManagedReference("stationApplication")
    private List<Station> stations = new ArrayList<>();
    @JsonManagedReference("appMenuSettingsApplication")
    private AppMenuSettings appMenu = null;
    private Integer interstitialOnPlayDelay = null;

    @JsonManagedReference("sMSAuthConfigApplication")
    private SMSAuthConfig smsAuth = null;
    private String buyTimePackageId = null;
    private String aerservAppId = null;
    private String admobAppId = null;
    private Boolean gdprCountry = false;
    /**
     * Unlike gdprCountry this starts null, so it has three states (true, false and not set), and
     * callers must check for null before unboxing.
     */
    private Boolean gdprUserConsent = null;
    private Boolean pixalateEnabled = false;
    private  Integer adLogLevel = null;
    private String rateAppUrl = null;
    private String serverAppName = null;
    private String youtubeApiKey = null;
    /**
     * Starts as an empty HashMap. The getter hands out this same map, so entries put into it
     * change this object's equality and hash.
     */
    private Map<String, String> streamQueryParams = new HashMap<>();

    /**
     * The display name of the application
     **/
    @ApiModelProperty(value = "The display name of the application")
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    /**
     * Setters store the given reference without copying or checking it, so null is accepted, and a
     * list or map passed in stays shared with the caller.
     */
    public void setName(String name) {
        this.name = name;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("defaultStationId")
    public String getDefaultStationId() {
        return defaultStationId;
    }

    public void setDefaultStationId(String defaultStationId) {
        this.defaultStationId = defaultStationId;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("analytics")
    public String getAnalytics() {
        return analytics;
    }

    public void setAnalytics(String analytics) {
        this.analytics = analytics;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("admob")
    public String getAdmob() {
        return admob;
    }

    public void setAdmob(String admob) {
        this.admob = admob;
    }

    /**
     * Jackson maps only the exact key "interstitalAdmob" to this field; it is spelled one letter
     * differently from interstitialOnPlayDelay.
     */
    @ApiModelProperty(value = "")
    @JsonProperty("interstitalAdmob")
    public String getInterstitalAdmob() {
        return interstitalAdmob;
    }

    public void setInterstitalAdmob(String interstitalAdmob) {
        this.interstitalAdmob = interstitalAdmob;
    }

    /**
     * The interstitial ad should not appear in this time interval
     **/
    @ApiModelProperty(value = "The interstitial ad should not appear in this time interval")
    @JsonProperty("interstitalFreeSeconds")
    public Long getInterstitalFreeSeconds() {
        return interstitalFreeSeconds;
    }

    public void setInterstitalFreeSeconds(Long interstitalFreeSeconds) {
        this.interstitalFreeSeconds = interstitalFreeSeconds;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("latestVersion")
    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("appStoreUrl")
    public String getAppStoreUrl() {
        return appStoreUrl;
    }

    public void setAppStoreUrl(String appStoreUrl) {
        this.appStoreUrl = appStoreUrl;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("playStoreUrl")
    public String getPlayStoreUrl() {
        return playStoreUrl;
    }

    public void setPlayStoreUrl(String playStoreUrl) {
        this.playStoreUrl = playStoreUrl;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("premiumPackageId")
    public String getPremiumPackageId() {
        return premiumPackageId;
    }

    public void setPremiumPackageId(String premiumPackageId) {
        this.premiumPackageId = premiumPackageId;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("images")
    public Images getImages() {
        return images;
    }

    public void setImages(Images images) {
        this.images = images;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("autoplay")
    public Boolean getAutoplay() {
        return autoplay;
    }

    public void setAutoplay(Boolean autoplay) {
        this.autoplay = autoplay;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("payfoneAuthRequired")
    public Boolean getPayfoneAuthRequired() {
        return payfoneAuthRequired;
    }

    public void setPayfoneAuthRequired(Boolean payfoneAuthRequired) {
        this.payfoneAuthRequired = payfoneAuthRequired;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("stationSelector")
    public StationSelectorEnum getStationSelector() {
        return stationSelector;
    }

    public void setStationSelector(StationSelectorEnum stationSelector) {
        this.stationSelector = stationSelector;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("localizations")
    public List<Localization> getLocalizations() {
        // Returns the live list, not a copy, so adding a Localization through it changes this
        // object's equality and hash.
        return localizations;
    }

    public void setLocalizations(List<Localization> localizations) {
        this.localizations = localizations;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("stations")
    public List<Station> getStations() {
        // Returns the live list. It is null only after setStations(null), since the field starts
        // empty.
        return stations;
    }

    /**
     * Replaces the whole list, dropping the initial empty one; passing null makes getStations
     * return null.
     */
    public void setStations(List<Station> stations) {
        this.stations = stations;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("appMenu")
    public AppMenuSettings getAppMenu() {
        return appMenu;
    }

    public void setAppMenu(AppMenuSettings appMenu) {
        this.appMenu = appMenu;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("interstitialOnPlayDelay")
    public Integer getInterstitialOnPlayDelay() {
        return interstitialOnPlayDelay;
    }

    public void setInterstitialOnPlayDelay(Integer interstitialOnPlayDelay) {
        this.interstitialOnPlayDelay = interstitialOnPlayDelay;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("smsAuth")
    public SMSAuthConfig getSmsAuth() {
        return smsAuth;
    }

    public void setSmsAuth(SMSAuthConfig smsAuth) {
        this.smsAuth = smsAuth;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("buyTimePackageId")
    public String getBuyTimePackageId() {
        return buyTimePackageId;
    }

    public void setBuyTimePackageId(String buyTimePackageId) {
        this.buyTimePackageId = buyTimePackageId;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("aerservAppId")
    public String getAerservAppId() {
        return aerservAppId;
    }

    public void setAerservAppId(String aerservAppId) {
        this.aerservAppId = aerservAppId;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("admobAppId")
    public String getAdmobAppId() {
        return admobAppId;
    }

    public void setAdmobAppId(String admobAppId) {
        this.admobAppId = admobAppId;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("gdprCountry")
    public Boolean getGdprCountry() {
        return gdprCountry;
    }

    public void setGdprCountry(Boolean gdprCountry) {
        this.gdprCountry = gdprCountry;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("gdprUserConsent")
    public Boolean getGdprUserConsent() {
        // May return null when consent was never set, unlike the flags that default to false.
        return gdprUserConsent;
    }

    public void setGdprUserConsent(Boolean gdprUserConsent) {
        this.gdprUserConsent = gdprUserConsent;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("pixalateEnabled")
    public Boolean getPixalateEnabled() {
        return pixalateEnabled;
    }

    public void setPixalateEnabled(Boolean pixalateEnabled) {
        this.pixalateEnabled = pixalateEnabled;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("adLogLevel")
    public Integer getAdLogLevel() {
        return adLogLevel;
    }

    public void setAdLogLevel(Integer adLogLevel) {
        this.adLogLevel = adLogLevel;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("rateAppUrl")
    public String getRateAppUrl() {
        return rateAppUrl;
    }

    public void setRateAppUrl(String rateAppUrl) {
        this.rateAppUrl = rateAppUrl;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("serverAppName")
    public String getServerAppName() {
        return serverAppName;
    }

    public void setServerAppName(String serverAppName) {
        this.serverAppName = serverAppName;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("youtubeApiKey")
    public String getYoutubeApiKey() {
        return youtubeApiKey;
    }

    public void setYoutubeApiKey(String youtubeApiKey) {
        this.youtubeApiKey = youtubeApiKey;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("streamQueryParams")
    public Map<String, String> getStreamQueryParams() {
        return streamQueryParams;
    }

    public void setStreamQueryParams(Map<String, String> streamQueryParams) {
        this.streamQueryParams = streamQueryParams;
    }


    /**
     * Two objects are equal only when they have exactly the same runtime class, so a subclass
     * instance never equals an Application, and every field must match under the null-safe helper
     * below.
     */
    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Application application = (Application) o;
        // Each pair goes through the static two-argument equals, chosen over equals(Object) by
        // argument count. Lists compare element by element in order, and nested model objects use
        // whatever equals they define. The && chain stops at the first mismatch.
        return equals(this.name, application.name) &&
                equals(this.defaultStationId, application.defaultStationId) &&
                equals(this.analytics, application.analytics) &&
                equals(this.admob, application.admob) &&
                equals(this.interstitalAdmob, application.interstitalAdmob) &&
                equals(this.interstitalFreeSeconds, application.interstitalFreeSeconds) &&
                equals(this.latestVersion, application.latestVersion) &&
                equals(this.appStoreUrl, application.appStoreUrl) &&
                equals(this.playStoreUrl, application.playStoreUrl) &&
                equals(this.premiumPackageId, application.premiumPackageId) &&
                equals(this.images, application.images) &&
                equals(this.autoplay, application.autoplay) &&
                equals(this.payfoneAuthRequired, application.payfoneAuthRequired) &&
                equals(this.stationSelector, application.stationSelector) &&
                equals(this.localizations, application.localizations) &&
                equals(this.stations, application.stations) &&
                equals(this.appMenu, application.appMenu) &&
                equals(this.interstitialOnPlayDelay, application.interstitialOnPlayDelay) &&
                equals(this.smsAuth, application.smsAuth) &&
                equals(this.buyTimePackageId, application.buyTimePackageId) &&
                equals(this.aerservAppId, application.aerservAppId) &&
                equals(this.admobAppId, application.admobAppId) &&
                equals(this.gdprCountry, application.gdprCountry) &&
                equals(this.gdprUserConsent, application.gdprUserConsent) &&
                equals(this.pixalateEnabled, application.pixalateEnabled) &&
                equals(this.adLogLevel, application.adLogLevel) &&
                equals(this.rateAppUrl, application.rateAppUrl) &&
                equals(this.serverAppName, application.serverAppName) &&
                equals(this.youtubeApiKey, application.youtubeApiKey) &&
                equals(this.streamQueryParams, application.streamQueryParams);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal objects share a hash. Because
        // every field is mutable, changing one after putting the object in a HashSet, or using it
        // as a HashMap key, strands it under the old hash.
        return Objects.hash(name, defaultStationId, analytics, admob, interstitalAdmob, interstitalFreeSeconds, latestVersion, appStoreUrl, playStoreUrl, premiumPackageId, images, autoplay, payfoneAuthRequired, stationSelector, localizations, stations, appMenu, interstitialOnPlayDelay, smsAuth, buyTimePackageId, aerservAppId, admobAppId, gdprCountry, gdprUserConsent, pixalateEnabled, adLogLevel, rateAppUrl, serverAppName, youtubeApiKey, streamQueryParams);
    }


    @Override
    public String toString() {
        // Builds multi-line debug text: one "    field: value" line per field inside a "class
        // Application {" … "}" block, with nested objects re-indented by toIndentedString.
        StringBuilder sb = new StringBuilder();
        sb.append("class Application {\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    defaultStationId: ").append(toIndentedString(defaultStationId)).append("\n");
        sb.append("    analytics: ").append(toIndentedString(analytics)).append("\n");
        sb.append("    admob: ").append(toIndentedString(admob)).append("\n");
        sb.append("    interstitalAdmob: ").append(toIndentedString(interstitalAdmob)).append("\n");
        sb.append("    interstitalFreeSeconds: ").append(toIndentedString(interstitalFreeSeconds)).append("\n");
        sb.append("    latestVersion: ").append(toIndentedString(latestVersion)).append("\n");
        sb.append("    appStoreUrl: ").append(toIndentedString(appStoreUrl)).append("\n");
        sb.append("    playStoreUrl: ").append(toIndentedString(playStoreUrl)).append("\n");
        sb.append("    premiumPackageId: ").append(toIndentedString(premiumPackageId)).append("\n");
        sb.append("    images: ").append(toIndentedString(images)).append("\n");
        sb.append("    autoplay: ").append(toIndentedString(autoplay)).append("\n");
        sb.append("    payfoneAuthRequired: ").append(toIndentedString(payfoneAuthRequired)).append("\n");
        sb.append("    stationSelector: ").append(toIndentedString(stationSelector)).append("\n");
        sb.append("    localizations: ").append(toIndentedString(localizations)).append("\n");
        sb.append("    stations: ").append(toIndentedString(stations)).append("\n");
        sb.append("    appMenu: ").append(toIndentedString(appMenu)).append("\n");
        sb.append("    interstitialOnPlayDelay: ").append(toIndentedString(interstitialOnPlayDelay)).append("\n");
        sb.append("    smsAuth: ").append(toIndentedString(smsAuth)).append("\n");
        sb.append("    buyTimePackageId: ").append(toIndentedString(buyTimePackageId)).append("\n");
        sb.append("    aerservAppId: ").append(toIndentedString(aerservAppId)).append("\n");
        sb.append("    admobAppId: ").append(toIndentedString(admobAppId)).append("\n");
        sb.append("    gdprCountry: ").append(toIndentedString(gdprCountry)).append("\n");
        sb.append("    gdprUserConsent: ").append(toIndentedString(gdprUserConsent)).append("\n");
        sb.append("    pixalateEnabled: ").append(toIndentedString(pixalateEnabled)).append("\n");
        sb.append("    adLogLevel: ").append(toIndentedString(adLogLevel)).append("\n");
        sb.append("    rateAppUrl: ").append(toIndentedString(rateAppUrl)).append("\n");
        sb.append("    serverAppName: ").append(toIndentedString(serverAppName)).append("\n");
        sb.append("    youtubeApiKey: ").append(toIndentedString(youtubeApiKey)).append("\n");
        sb.append("    streamQueryParams: ").append(toIndentedString(streamQueryParams)).append("\n");

        // The closing brace has no leading spaces, so a parent that embeds this text shifts it
        // right through its own toIndentedString.
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        // A null field prints as the word null instead of throwing.
        if (o == null) {
            return "null";
        }
        // Adds four spaces after each newline so nested lines sit under their field: "x {\n    a:
        // 1\n}" becomes "x {\n        a: 1\n    }". Only \n is matched, so a \r before it stays
        // ahead of the inserted spaces.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe equality: true when both are the same reference or both null, false when only o1
     * is null, otherwise the result of o1.equals(o2). It is public and static, so code outside
     * this class can call it too.
     */
    public static boolean equals(java.lang.Object o1, java.lang.Object o2) {
        return (o1 == o2 || (o1 != null && o1.equals(o2)));
    }
}

/*
 * Holds a station's settings as a Jackson-mapped bean: string ids and links, a content rating
 * flag, nested Images, a list of NotificationTopic entries and an AdConfig. JSON writes adConfig
 * as a nested object and, when reading, sets the AdConfig's back reference to this station. The
 * stationApplication link is never written to JSON. Equality, hash and text form cover the fifteen
 * other fields.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Station of an application: its images, phone, news source and the settings its screens read.
 * The ad config is the managed side of its pair; the application back link is filled by
 * Jackson when the station is read inside an Application.
 */
public class Station implements Serializable {

    private String id = null;

    private String name = null;

    private String phone = null;

    private String section = null;

    private String newsSource = null;

    private String chatTopic = null;

    private String facebookPage = null;

    private String donateUrl = null;

    /**
     * Held only as an id string; the station stores no stream object for it.
     */
    private String scheduledLiveStreamId = null;

    private String zenoLiveConferenceId = null;

    private String zenoLiveServerUrl = null;

    /**
     * Starts false, not null, so a fresh station reports rating off; a JSON null or
     * setEnableContentRating(null) still stores null, which equals treats as different from false.
     */
    private Boolean enableContentRating = false;

    /**
     * Null until set, unlike the topic list below, so callers reading images must allow for no
     * Images object.
     */
    private Images images = null;

    /**
     * Starts as an empty list, so a fresh station has no topics rather than null; the setter
     * stores the given list itself without copying.
     */
    private List<NotificationTopic> notificationTopics = new ArrayList<>();

    /**
     * The name "adConfigStation" must match the back reference declared in AdConfig; Jackson uses
     * it to point that back link at this station while reading.
     */
    @JsonManagedReference("adConfigStation")
    private AdConfig adConfig = null;

    /**
     * Jackson skips this field when writing, which keeps serialization from looping between
     * Station and Application; it is set only while reading under an Application whose managed
     * reference has this name, and stays null when a station is read on its own.
     */
    @JsonBackReference("stationApplication")
    private Application stationApplication;

    @ApiModelProperty(value = "")
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("phone")
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("section")
    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    /**
     * The id of the news source of the station, if any
     **/
    @ApiModelProperty(value = "The id of the news source of the station, if any")
    @JsonProperty("newsSource")
    public String getNewsSource() {
        return newsSource;
    }

    public void setNewsSource(String newsSource) {
        this.newsSource = newsSource;
    }

    /**
     * The id of the chat topic of the station
     **/
    @ApiModelProperty(value = "The id of the chat topic of the station")
    @JsonProperty("chatTopic")
    public String getChatTopic() {
        return chatTopic;
    }

    public void setChatTopic(String chatTopic) {
        this.chatTopic = chatTopic;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("facebookPage")
    public String getFacebookPage() {
        return facebookPage;
    }

    public void setFacebookPage(String facebookPage) {
        this.facebookPage = facebookPage;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("donateUrl")
    public String getDonateUrl() {
        return donateUrl;
    }

    public void setDonateUrl(String donateUrl) {
        this.donateUrl = donateUrl;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("scheduledLiveStreamId")
    public String getScheduledLiveStreamId() {
        return scheduledLiveStreamId;
    }

    public void setScheduledLiveStreamId(String scheduledLiveStreamId) {
        this.scheduledLiveStreamId = scheduledLiveStreamId;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("zenoLiveConferenceId")
    public String getZenoLiveConferenceId() {
        return zenoLiveConferenceId;
    }

    public void setZenoLiveConferenceId(String zenoLiveConferenceId) {
        this.zenoLiveConferenceId = zenoLiveConferenceId;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("zenoLiveServerUrl")
    public String getZenoLiveServerUrl() {
        return zenoLiveServerUrl;
    }

    public void setZenoLiveServerUrl(String zenoLiveServerUrl) {
        this.zenoLiveServerUrl = zenoLiveServerUrl;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("enableContentRating")
    public Boolean getEnableContentRating() {
        return enableContentRating;
    }

    public void setEnableContentRating(Boolean enableContentRating) {
        this.enableContentRating = enableContentRating;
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
    @JsonProperty("notificationTopics")
    public List<NotificationTopic> getNotificationTopics() {
        return notificationTopics;
    }

    public void setNotificationTopics(List<NotificationTopic> notificationTopics) {
        // Passing null replaces the default empty list, after which getNotificationTopics returns
        // null.
        this.notificationTopics = notificationTopics;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("adConfig")
    public AdConfig getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public Application getStationApplication() {
        return stationApplication;
    }

    public void setStationApplication(Application stationApplication) {
        this.stationApplication = stationApplication;
    }

    /**
     * The back link (stationApplication) is left out of equals, hashCode and toString,
     * so they do not loop through the parent.
     */
    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Station station = (Station) o;
        // All fifteen fields must match in turn, and the comparison stops at the first mismatch;
        // for example, two stations that differ only in phone return false once id and name have
        // matched.
        return equals(this.id, station.id) &&
                equals(this.name, station.name) &&
                equals(this.phone, station.phone) &&
                equals(this.section, station.section) &&
                equals(this.newsSource, station.newsSource) &&
                equals(this.chatTopic, station.chatTopic) &&
                equals(this.facebookPage, station.facebookPage) &&
                equals(this.donateUrl, station.donateUrl) &&
                equals(this.scheduledLiveStreamId, station.scheduledLiveStreamId) &&
                equals(this.zenoLiveConferenceId, station.zenoLiveConferenceId) &&
                equals(this.zenoLiveServerUrl, station.zenoLiveServerUrl) &&
                equals(this.enableContentRating, station.enableContentRating) &&
                equals(this.images, station.images) &&
                equals(this.notificationTopics, station.notificationTopics) &&
                equals(this.adConfig, station.adConfig);
    }

    @Override
    public int hashCode() {
        // Lists the same fifteen fields as equals in the same order, so stations that compare
        // equal share a hash; changing images, the topic list or adConfig after storing a station
        // in a hash set changes its hash.
        return Objects.hash(id, name, phone, section, newsSource, chatTopic, facebookPage, donateUrl, scheduledLiveStreamId, zenoLiveConferenceId, zenoLiveServerUrl, enableContentRating, images, notificationTopics, adConfig);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Station {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    phone: ").append(toIndentedString(phone)).append("\n");
        sb.append("    section: ").append(toIndentedString(section)).append("\n");
        sb.append("    newsSource: ").append(toIndentedString(newsSource)).append("\n");
        sb.append("    chatTopic: ").append(toIndentedString(chatTopic)).append("\n");
        sb.append("    facebookPage: ").append(toIndentedString(facebookPage)).append("\n");
        sb.append("    donateUrl: ").append(toIndentedString(donateUrl)).append("\n");
        sb.append("    scheduledLiveStreamId: ").append(toIndentedString(scheduledLiveStreamId)).append("\n");
        sb.append("    zenoLiveConferenceId: ").append(toIndentedString(zenoLiveConferenceId)).append("\n");
        sb.append("    zenoLiveServerUrl: ").append(toIndentedString(zenoLiveServerUrl)).append("\n");
        sb.append("    enableContentRating: ").append(toIndentedString(enableContentRating)).append("\n");
        // Nested Images, the topic list and AdConfig print their own multi-line text, which
        // toIndentedString shifts 4 spaces per line so it nests under the field label.
        sb.append("    images: ").append(toIndentedString(images)).append("\n");
        sb.append("    notificationTopics: ").append(toIndentedString(notificationTopics)).append("\n");
        sb.append("    adConfig: ").append(toIndentedString(adConfig)).append("\n");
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
        // For example, the nested text "A {\n    b\n}" becomes "A {\n        b\n    }".
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe equality check of two objects.
     */
    public static boolean equals(java.lang.Object a, java.lang.Object b) {
        // Calls such as equals(this.images, station.images) inside the instance equals bind to
        // this two-argument static method; it returns true when both are null or the same object,
        // false when only the first is null, and otherwise defers to a.equals(b).
        return a == b || a != null && a.equals(b);
    }
}

/*
 * Realm-persisted record of one analytics event, with a nullable field for each attribute the
 * service supports plus a local sent flag. The named constructors reduce their inputs to plain
 * strings: a Station becomes its id, an enum name becomes its toString (or "" when null), and the
 * last constructor stores the type's string form and stamps the creation time via
 * DateUtil.getUTCDate(). All other fields start null and are filled through the setters. toString
 * builds an indented multi-line dump for logs.
 */
package com.fenvitor.player.library.managers.analytics;

import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.Station;

import io.realm.RealmObject;

import java.io.Serializable;
import java.util.Date;

        /**
         * StatisticEvent model
         */
        public class StatisticEvent extends RealmObject implements Serializable {

    // scaffolding that defines the fields supported in AudioNow service.
    private String type;
    /**
     * Set to the creation time only by the named constructors; the no-arg constructor leaves it
     * null.
     */
    private Date timestamp;
    private String name;
    private String stationId;
    private String streamId;
    /**
     * Boxed so that a missing duration stays null instead of reading as 0.
     */
    private Long duration;
    private String sourceType;
    private String url;
    private String screen;
    private String phoneNumber;
    private String application;
    private String itemId;
    private String itemName;
    private String value;

    /**
     * Starts false in every constructor; only setSent changes it.
     */
    private boolean sent; // for internal use only

    private String referrer;
    private String message;
    private String messageDetails;
    private String network;
    private String reportAdName;
    private String reportAdDescription;

    /**
     * Realm needs a public no-argument constructor to create instances when it loads stored
     * objects; this one leaves every field null and sent false.
     */
    public StatisticEvent() {
        this.type = null;
        this.timestamp = null;
        this.name = null;
        this.stationId = null;
        this.streamId = null;
        this.duration = null;
        this.sourceType = null;
        this.url = null;
        this.screen = null;
        this.phoneNumber = null;
        this.application = null;
        this.itemId = null;
        this.itemName = null;
        this.value = null;
        this.sent = false;
        this.referrer = null;
        this.message = null;
        this.messageDetails = null;
        this.network = null;
        this.reportAdName = null;
        this.reportAdDescription = null;
    }



    /**
     * A null station gives a null stationId rather than failing.
     */
    public StatisticEvent(String name, Event.TypeEnum type, Station station) {
        this(name, type,station!=null?station.getId():null);
    }
    /**
     * A null enum name becomes "" here, while the String overload stores a null name as given.
     */
    public StatisticEvent(Event.NameEnum name, Event.TypeEnum type, Station station) {
        this(name!=null?name.toString():"", type,station);
    }
    /**
     * Same enum-name handling as above, for callers that already hold the station id.
     */
    public StatisticEvent(Event.NameEnum name, Event.TypeEnum type, String stationId) {
        this(name!=null?name.toString():"", type,stationId);
    }
    public StatisticEvent(String name, Event.TypeEnum type, String stationId) {
        super();
        this.type = null;
        this.timestamp = null;
        this.name = null;
        this.stationId = null;
        this.streamId = null;
        this.duration = null;
        this.sourceType = null;
        this.url = null;
        this.screen = null;
        this.phoneNumber = null;
        this.application = null;
        this.itemId = null;
        this.itemName = null;
        this.value = null;
        this.sent = false;
        this.referrer = null;
        this.message = null;
        this.messageDetails = null;
        this.network = null;
        this.reportAdName = null;
        this.reportAdDescription = null;

        // The enum is stored as its string form, since the field is a String.
        this.type = type.toString();
        this.name =name;
        this.stationId =stationId;
        // The timestamp is taken when the object is built, not when it is stored or sent.
        this.timestamp = DateUtil.getUTCDate();
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    /**
     * May return null when no duration was set.
     */
    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Leaves out sent, referrer, message, messageDetails and network, so those never appear in
        // logs built from this text.
        return "    type: " + type + "\n"
                + "    timestamp: " + timestamp + "\n"
                + "    name: " + name + "\n"
                + "    stationId: " + stationId + "\n"
                + "    streamId: " + streamId + "\n"
                + "    duration: " + duration + "\n"
                + "    sourceType: " + sourceType + "\n"
                + "    url: " + url + "\n"
                + "    screen: " + screen + "\n"
                + "    phoneNumber: " + phoneNumber + "\n"
                + "    application: " + application + "\n"
                + "    itemId: " + itemId + "\n"
                + "    itemName: " + itemName + "\n"
                + "    value: " + value + "\n"
                + "    reportAdName: " + reportAdName + "\n"
                + "    reportAdDescription: " + reportAdDescription + "\n";
    }

    /**
     * Never set by any constructor, so it stays null until set here.
     */
    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getReferrer() {
        return referrer;
    }

    /**
     * Like referrer, message and messageDetails stay null unless set through these setters.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessageDetails(String messageDetails) {
        this.messageDetails = messageDetails;
    }

    public String getMessageDetails() {
        return messageDetails;
    }

    public String getNetwork() {
        return network;
    }

    /**
     * network is kept in the record but is not part of toString.
     */
    public void setNetwork(String network) {
        this.network = network;
    }

    public String getReportAdName() {
        return reportAdName;
    }

    /**
     * The two report-ad fields are among the extra fields that toString includes.
     */
    public void setReportAdName(String reportAdName) {
        this.reportAdName = reportAdName;
    }

    public String getReportAdDescription() {
        return reportAdDescription;
    }

    public void setReportAdDescription(String reportAdDescription) {
        this.reportAdDescription = reportAdDescription;
    }
}

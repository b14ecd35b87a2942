/*
 * Holds ten values about the app user, from an id and advertising identifier to purchase,
 * subscription, carrier and referrer details, each null until Jackson or a setter fills it.
 * Jackson maps each field by the name on its getter, and the setters do no validation or
 * conversion, so every value is kept exactly as given. equals, hashCode and toString run over all
 * ten fields in the same order, so two profiles are equal only when every field matches.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * Profile of the (anonymous) user of the app.
 */
public class UserProfile implements Serializable {

    private String id = null;

    private String advertisingIdentifier = null;

    private String purchaseReceiptId = null;

    /**
     * The only field that is not text; the getter hands out this same Date, so changing the
     * returned object changes the profile and its hash.
     */
    private Date purchaseExpirationDate = null;

    private String phoneCarrier = null;

    private String appsFlyerDeviceId = null;

    private String androidPurchaseToken = null;

    /**
     * Free text, so the codes "EUR" and "eur" count as different in equals.
     */
    private String subscriptionCurrency = null;

    /**
     * Held as text rather than as a number, so "4.99" and "4.990" are different values here, and
     * no arithmetic is done on it.
     */
    private String subscriptionPrice = null;

    private String referrer = null;

    @ApiModelProperty(value = "")
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    /**
     * Any string, null included, is stored as it is; a profile with a null id can still equal
     * another whose id is null if all other fields match.
     */
    public void setId(String id) {
        this.id = id;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("advertisingIdentifier")
    public String getAdvertisingIdentifier() {
        return advertisingIdentifier;
    }

    public void setAdvertisingIdentifier(String advertisingIdentifier) {
        this.advertisingIdentifier = advertisingIdentifier;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("purchaseReceiptId")
    public String getPurchaseReceiptId() {
        return purchaseReceiptId;
    }

    public void setPurchaseReceiptId(String purchaseReceiptId) {
        this.purchaseReceiptId = purchaseReceiptId;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("purchaseExpirationDate")
    public Date getPurchaseExpirationDate() {
        return purchaseExpirationDate;
    }

    public void setPurchaseExpirationDate(Date purchaseExpirationDate) {
        this.purchaseExpirationDate = purchaseExpirationDate;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("phoneCarrier")
    public String getPhoneCarrier() {
        return phoneCarrier;
    }

    public void setPhoneCarrier(String phoneCarrier) {
        this.phoneCarrier = phoneCarrier;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("appsFlyerDeviceId")
    public String getAppsFlyerDeviceId() {
        return appsFlyerDeviceId;
    }

    public void setAppsFlyerDeviceId(String appsFlyerDeviceId) {
        this.appsFlyerDeviceId = appsFlyerDeviceId;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("androidPurchaseToken")
    public String getAndroidPurchaseToken() {
        return androidPurchaseToken;
    }

    public void setAndroidPurchaseToken(String androidPurchaseToken) {
        this.androidPurchaseToken = androidPurchaseToken;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("subscriptionCurrency")
    public String getSubscriptionCurrency() {
        return subscriptionCurrency;
    }

    public void setSubscriptionCurrency(String subscriptionCurrency) {
        this.subscriptionCurrency = subscriptionCurrency;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("subscriptionPrice")
    public String getSubscriptionPrice() {
        return subscriptionPrice;
    }

    public void setSubscriptionPrice(String subscriptionPrice) {
        this.subscriptionPrice = subscriptionPrice;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("referrer")
    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserProfile userProfile = (UserProfile) o;
        // Stops at the first differing field; each pair passes through the static helper, so null
        // on one side and text on the other is a mismatch, not an exception.
        return equals(this.id, userProfile.id) &&
                equals(this.advertisingIdentifier, userProfile.advertisingIdentifier) &&
                equals(this.purchaseReceiptId, userProfile.purchaseReceiptId) &&
                equals(this.purchaseExpirationDate, userProfile.purchaseExpirationDate) &&
                equals(this.phoneCarrier, userProfile.phoneCarrier) &&
                equals(this.appsFlyerDeviceId, userProfile.appsFlyerDeviceId) &&
                equals(this.androidPurchaseToken, userProfile.androidPurchaseToken) &&
                equals(this.subscriptionCurrency, userProfile.subscriptionCurrency) &&
                equals(this.subscriptionPrice, userProfile.subscriptionPrice) &&
                equals(this.referrer, userProfile.referrer);
    }

    @Override
    public int hashCode() {
        // Objects.hash runs over the same ten fields and counts each null as 0, so equal profiles
        // always produce the same hash.
        return Objects.hash(id, advertisingIdentifier, purchaseReceiptId, purchaseExpirationDate, phoneCarrier, appsFlyerDeviceId, androidPurchaseToken, subscriptionCurrency, subscriptionPrice, referrer);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class UserProfile {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    advertisingIdentifier: ").append(toIndentedString(advertisingIdentifier)).append("\n");
        sb.append("    purchaseReceiptId: ").append(toIndentedString(purchaseReceiptId)).append("\n");
        // Date.toString output depends on the default time zone, so the same profile can print
        // differently on two devices.
        sb.append("    purchaseExpirationDate: ").append(toIndentedString(purchaseExpirationDate)).append("\n");
        sb.append("    phoneCarrier: ").append(toIndentedString(phoneCarrier)).append("\n");
        sb.append("    appsFlyerDeviceId: ").append(toIndentedString(appsFlyerDeviceId)).append("\n");
        sb.append("    androidPurchaseToken: ").append(toIndentedString(androidPurchaseToken)).append("\n");
        sb.append("    subscriptionCurrency: ").append(toIndentedString(subscriptionCurrency)).append("\n");
        sb.append("    subscriptionPrice: ").append(toIndentedString(subscriptionPrice)).append("\n");
        sb.append("    referrer: ").append(toIndentedString(referrer)).append("\n");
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
        // Example: a referrer "a\nb" prints as "a\n    b", keeping its later lines under the
        // referrer label.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe equality check of two objects.
     */
    public static boolean equals(java.lang.Object a, java.lang.Object b) {
        // Overloads equals with two parameters, so an unqualified equals(a, b) in this class
        // resolves here, not to the one-argument override.
        return a == b || a != null && a.equals(b);
    }
}

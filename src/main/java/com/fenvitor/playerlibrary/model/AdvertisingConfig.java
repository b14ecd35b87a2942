/*
 * Base JSON model for an advertising configuration, with two subtypes chosen by a "type" property
 * in the input. While reading, Jackson looks at "type": "TriggeredAdConfig" builds a
 * TriggeredAdConfig and "LayoutAdConfig" builds a LayoutAdConfig, and visible = true leaves that
 * property in the input too. The fields hold keywords, identifiers, an ad unit and an ads-off
 * switch, and a back reference ties the object to its owning StationAdConfig. equals, hashCode and
 * toString cover the six settings and leave the back reference out.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * AdvertisingConfig
 */

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type", visible = true)
@JsonSubTypes({
        // Each name must match the "type" text exactly, with the same case; a new subtype needs
        // its own entry here before Jackson can map its name to a class.
        @JsonSubTypes.Type(value = TriggeredAdConfig.class, name = "TriggeredAdConfig"),
        @JsonSubTypes.Type(value = LayoutAdConfig.class, name = "LayoutAdConfig")
})
public class AdvertisingConfig implements Serializable {

    // Starts as an empty mutable list, so missing keywords write []; a setter call can still store
    // null, and the getter returns this same list rather than a copy.
    private List<String> keywords = new ArrayList<>();

    private String id = null;

    private String adUnit = null;

    private String accountUid = null;

    private String configUid = null;

    // Unlike the other fields this one defaults to false, so JSON without disableAds reads as
    // false rather than null; setDisableAds(null) can still store null.
    private Boolean disableAds = false;

    // Back side of the "advertisingConfigStationAdConfig" pair: Jackson omits it when writing and
    // fills in the enclosing StationAdConfig when reading nested data.
    @JsonBackReference("advertisingConfigStationAdConfig")
    private StationAdConfig advertisingConfigStationAdConfig;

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
     * Get id
     *
     * @return id
     **/
    @JsonProperty("id")
    @ApiModelProperty(value = "")

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Get adUnit
     *
     * @return adUnit
     **/
    @JsonProperty("adUnit")
    @ApiModelProperty(value = "")

    public String getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    /**
     * Get accountUid
     *
     * @return accountUid
     **/
    @JsonProperty("accountUid")
    @ApiModelProperty(value = "")

    public String getAccountUid() {
        return accountUid;
    }

    public void setAccountUid(String accountUid) {
        this.accountUid = accountUid;
    }

    /**
     * Get configUid
     *
     * @return configUid
     **/
    @JsonProperty("configUid")
    @ApiModelProperty(value = "")

    public String getConfigUid() {
        return configUid;
    }

    public void setConfigUid(String configUid) {
        this.configUid = configUid;
    }

    /**
     * Get disableAds
     *
     * @return disableAds
     **/
    @JsonProperty("disableAds")
    @ApiModelProperty(value = "")

    public Boolean getDisableAds() {
        return disableAds;
    }

    public void setDisableAds(Boolean disableAds) {
        this.disableAds = disableAds;
    }

    public StationAdConfig getAdvertisingConfigStationAdConfig() {
        return advertisingConfigStationAdConfig;
    }

    public void setAdvertisingConfigStationAdConfig(StationAdConfig advertisingConfigStationAdConfig) {
        this.advertisingConfigStationAdConfig = advertisingConfigStationAdConfig;
    }

    // Compares the six settings with Objects.equals; getClass() means a subtype instance never
    // equals a plain AdvertisingConfig, even when all six match, and the back reference is not
    // compared.
    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdvertisingConfig AdvertisingConfig = (AdvertisingConfig) o;
        return Objects.equals(this.keywords, AdvertisingConfig.keywords) &&
                Objects.equals(this.id, AdvertisingConfig.id) &&
                Objects.equals(this.adUnit, AdvertisingConfig.adUnit) &&
                Objects.equals(this.accountUid, AdvertisingConfig.accountUid) &&
                Objects.equals(this.configUid, AdvertisingConfig.configUid) &&
                Objects.equals(this.disableAds, AdvertisingConfig.disableAds);
    }

    @Override
    public int hashCode() {
        // Built from the same six fields as equals, so equal objects share a hash; changing the
        // keywords list afterwards changes the hash.
        return Objects.hash(keywords, id, adUnit, accountUid, configUid, disableAds);
    }

    // Prints only the six fields declared in this class, under the AdvertisingConfig heading.
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class AdvertisingConfig {\n");

        sb.append("    keywords: ").append(toIndentedString(keywords)).append("\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    adUnit: ").append(toIndentedString(adUnit)).append("\n");
        sb.append("    accountUid: ").append(toIndentedString(accountUid)).append("\n");
        sb.append("    configUid: ").append(toIndentedString(configUid)).append("\n");
        sb.append("    disableAds: ").append(toIndentedString(disableAds)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Null prints as null; otherwise four spaces follow each newline, so "x\ny" becomes "x\n
        // y" and nested dumps line up under their label.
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
        // a.equals(b); it has two parameters, so it does not replace the instance equals.
        return a == b || a != null && a.equals(b);
    }
}

/*
 * Pairs a list of ad unit names with a list of ad positions used to split a press post, carried as
 * JSON through Jackson. The two lists are stored independently, and no code here checks their
 * lengths or contents against each other. Equality, hash and text form all depend on both lists
 * together.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The ad units and their positions to split a press post with.
 */
public class NewsArticleAdsPlacement implements Serializable {

    /**
     * Both lists start empty rather than null, so a placement read from JSON that omits either
     * property still holds an empty list, since Jackson then never calls the setter.
     */
    private List<String> adUnits = new ArrayList<>();

    private List<String> adPositions = new ArrayList<>();

    @ApiModelProperty(value = "")
    @JsonProperty("adUnits")
    public List<String> getAdUnits() {
        // Returns the stored list itself, so edits made through it change this placement's
        // equality and hash.
        return adUnits;
    }

    public void setAdUnits(List<String> adUnits) {
        this.adUnits = adUnits;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("adPositions")
    public List<String> getAdPositions() {
        return adPositions;
    }

    public void setAdPositions(List<String> adPositions) {
        this.adPositions = adPositions;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NewsArticleAdsPlacement newsArticleAdsPlacement = (NewsArticleAdsPlacement) o;
        // List.equals is order-sensitive, so the same units in a different order make two
        // placements unequal.
        return equals(this.adUnits, newsArticleAdsPlacement.adUnits) &&
                equals(this.adPositions, newsArticleAdsPlacement.adPositions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(adUnits, adPositions);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class NewsArticleAdsPlacement {\n");
        sb.append("    adUnits: ").append(toIndentedString(adUnits)).append("\n");
        sb.append("    adPositions: ").append(toIndentedString(adPositions)).append("\n");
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
        // A plain list of strings such as [top, middle] contains no newline and passes through
        // unchanged; only elements with multi-line text get their inner lines shifted four spaces.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe equality check of two objects.
     */
    public static boolean equals(java.lang.Object a, java.lang.Object b) {
        return a == b || a != null && a.equals(b);
    }
}

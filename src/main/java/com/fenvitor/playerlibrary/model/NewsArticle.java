/*
 * Holds one news article as a mutable bean that Jackson reads and writes through the @JsonProperty
 * names on its getters, with each setter storing exactly the reference it is given. equals,
 * hashCode and toString all walk the same nine fields in the same order, so a field added to one
 * of them must be added to all three to keep equal articles hashing alike. Nested NewsCategory
 * values are compared and printed through their own methods.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * A smart news article.
 */
public class NewsArticle implements Serializable {

    private String id = null;

    private String title = null;

    private String description = null;

    /**
     * The setter stores and the getter returns the same Date object, so changing that Date
     * afterwards changes this article's equality and hash.
     */
    private Date date = null;

    private String image = null;

    private String link = null;

    private String htmlContent = null;

    private String sourceType = null;

    /**
     * Starts as an empty list rather than null, so an article with no categories prints [] and
     * equals another such article; setCategories(null) can still make it null.
     */
    private List<NewsCategory> categories = new ArrayList<>();

    @ApiModelProperty(value = "")
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("date")
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("image")
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("link")
    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("htmlContent")
    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("sourceType")
    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("categories")
    public List<NewsCategory> getCategories() {
        // Returns the live list, not a copy, so adding to it changes this article's equality and
        // hash.
        return categories;
    }

    public void setCategories(List<NewsCategory> categories) {
        this.categories = categories;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes means a subclass instance is never equal to a plain NewsArticle
        // with the same values, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NewsArticle newsArticle = (NewsArticle) o;
        // These two-argument calls resolve to the static helper below, not to this method, so a
        // null field matches only a null field; categories compare in order through List.equals
        // and NewsCategory.equals.
        return equals(this.id, newsArticle.id) &&
                equals(this.title, newsArticle.title) &&
                equals(this.description, newsArticle.description) &&
                equals(this.date, newsArticle.date) &&
                equals(this.image, newsArticle.image) &&
                equals(this.link, newsArticle.link) &&
                equals(this.htmlContent, newsArticle.htmlContent) &&
                equals(this.sourceType, newsArticle.sourceType) &&
                equals(this.categories, newsArticle.categories);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal articles hash alike; the hash shifts
        // whenever a field or list element changes, so an article must not be mutated while it is
        // a key in a hash-based collection.
        return Objects.hash(id, title, description, date, image, link, htmlContent, sourceType, categories);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class NewsArticle {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    title: ").append(toIndentedString(title)).append("\n");
        sb.append("    description: ").append(toIndentedString(description)).append("\n");
        sb.append("    date: ").append(toIndentedString(date)).append("\n");
        sb.append("    image: ").append(toIndentedString(image)).append("\n");
        sb.append("    link: ").append(toIndentedString(link)).append("\n");
        sb.append("    htmlContent: ").append(toIndentedString(htmlContent)).append("\n");
        sb.append("    sourceType: ").append(toIndentedString(sourceType)).append("\n");
        sb.append("    categories: ").append(toIndentedString(categories)).append("\n");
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
        // Example: "class NewsCategory {\n    id: 7\n}" becomes "class NewsCategory {\n        id:
        // 7\n    }", lining the nested block up under the field that holds it.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe equality check of two objects.
     */
    public static boolean equals(java.lang.Object a, java.lang.Object b) {
        // The reference check covers two nulls; otherwise a non-null a decides through its own
        // equals, and a null a with a non-null b gives false.
        return a == b || a != null && a.equals(b);
    }
}

package com.fenvitor.player.library.managers.news;

import java.io.Serializable;
import java.util.Date;

/**
 * A social or RSS news item of a Source. Subclasses give the title, text and image; the natural
 * order is newest first (items without a date last).
 */
public abstract class Article implements Comparable<Article>, Serializable {

    private String id;
    private Date date;
    private String website;
    /**
     * The loader may share one Source instance among the articles of a batch.
     */
    private Source source;

    public abstract String getArticleTitle();

    public abstract String getArticleText();

    public abstract String getArticleImage();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    @Override
    public int compareTo(Article other) {
        // Undated articles sort after dated ones and compare equal to each other.
        if (date == null) {
            return other.date == null ? 0 : 1;
        }
        if (other.date == null) {
            return -1;
        }
        // Arguments are reversed for newest first: a later date compares lower. Equal dates give 0
        // whatever the ids.
        return other.date.compareTo(date);
    }
}

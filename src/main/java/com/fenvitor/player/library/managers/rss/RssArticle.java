/*
 * Holds one RSS feed item and serves it through the Article getters. Title and image pass straight
 * through, and the article text is a plain-text form of the description. The setters normalize
 * their input, so readers get either real values or null.
 */
package com.fenvitor.player.library.managers.rss;

import com.fenvitor.player.library.managers.news.Article;

import org.jsoup.Jsoup;

public class RssArticle extends Article {
    private String title;
    private String description;
    private String image;
    private String descriptionText;
    private String youtube;
    private String htmlContent;

    @Override
    public String getArticleTitle() {
        return title;
    }

    @Override
    public String getArticleText() {
        return descriptionText;
    }

    @Override
    public String getArticleImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
        // The article text is the description with its HTML stripped by Jsoup, e.g. "<p>Hi
        // <b>all</b></p>" gives "Hi all". A null description leaves the previous text in place.
        if (description != null) {
            descriptionText = Jsoup.parse(description).text();
        }
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        // An empty string is stored as null, so getArticleImage yields either a non-empty value or
        // null.
        this.image = image != null && image.isEmpty() ? null : image;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }
}

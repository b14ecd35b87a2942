package com.fenvitor.player.library.managers.twitter;

import com.fenvitor.player.library.managers.news.Article;

/**
 * A tweet: its text is shown as the article title, with the first attached image.
 */
public class TwitterArticle extends Article {
    private String text;
    private String image;

    @Override
    public String getArticleTitle() {
        return text;
    }

    @Override
    public String getArticleText() {
        // A tweet has no body apart from its text, which getArticleTitle already returns, so there
        // is no article text.
        return null;
    }

    @Override
    public String getArticleImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}

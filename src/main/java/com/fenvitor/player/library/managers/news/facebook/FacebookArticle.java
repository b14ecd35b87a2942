/*
 * Holds one parsed Facebook post for display: FacebookManager fills the fields through the
 * setters, and the Article accessors map the shared title, text and image to the attachment title,
 * the post message and the picture. The type tells which optional group is set: link fields for
 * LINK, album photos for PHOTO, start date, location and counts for EVENT.
 */
package com.fenvitor.player.library.managers.news.facebook;

import android.net.Uri;

import com.fenvitor.player.library.managers.news.Article;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A post of a Facebook page: its message, the attachment (link, photo or album, event) and the
 * reaction counts.
 */
public class FacebookArticle extends Article {

    public enum ArticleType {
        STATUS, LINK, PHOTO, VIDEO, EVENT, TIMELINE_PHOTOS
    }

    /**
     * Stays STATUS unless setType is called; FacebookManager leaves it so for posts without a
     * recognised attachment and for events whose details failed to load.
     */
    private ArticleType type = ArticleType.STATUS;
    private String message;
    private String title;
    private String description;
    private String image;
    private String link;
    /**
     * Starts as an empty, mutable list so photos can be added through getAlbumPhotos;
     * setAlbumPhotos replaces the reference, and a null passed there is kept.
     */
    private List<String> albumPhotos = new ArrayList<>();
    private Date startDate;
    private String location;
    /**
     * Event counts, left at 0 unless an event's details set them.
     */
    private int interested;
    private int attending;
    private int likes;
    private int comments;
    private int shares;

    @Override
    public String getArticleTitle() {
        return title;
    }

    @Override
    public String getArticleText() {
        return message;
    }

    @Override
    public String getArticleImage() {
        return image;
    }

    /**
     * The host of the link, as shown under a link preview ("example.com").
     */
    public String getSmartLink() {
        if (link == null) {
            return null;
        }
        String host = Uri.parse(link).getHost();
        return host != null ? host.replaceFirst("^www\\.", "") : link;
    }

    public ArticleType getType() {
        return type;
    }

    public void setType(ArticleType type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public List<String> getAlbumPhotos() {
        return albumPhotos;
    }

    public void setAlbumPhotos(List<String> albumPhotos) {
        this.albumPhotos = albumPhotos;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getInterested() {
        return interested;
    }

    public void setInterested(int interested) {
        this.interested = interested;
    }

    public int getAttending() {
        return attending;
    }

    public void setAttending(int attending) {
        this.attending = attending;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }
}

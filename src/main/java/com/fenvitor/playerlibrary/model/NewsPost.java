/*
 * Holds one press post, including its NewsPostAuthor and its list of NewsPostCategory, as a
 * JSON-mapped bean. equals, hashCode and toString each cover the same seven fields and delegate to
 * the author's and categories' own methods, so two posts are equal only when the nested author and
 * every category, in order, are equal too.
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
 * A press post.
 */
public class NewsPost implements Serializable {

    private String id = null;

    private String title = null;

    private String description = null;

    private String image = null;

    /**
     * Shared by reference with the Date passed to the setter, so mutating that Date later changes
     * this post's equality and hash.
     */
    private Date publishDate = null;

    /**
     * Starts null, unlike categories; toString then prints null and equals matches it only against
     * another post with no author.
     */
    private NewsPostAuthor author = null;

    /**
     * Starts as an empty list, so a post whose JSON lacks categories still has a list to iterate.
     */
    private List<NewsPostCategory> categories = new ArrayList<>();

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
    @JsonProperty("image")
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("publishDate")
    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("author")
    public NewsPostAuthor getAuthor() {
        return author;
    }

    public void setAuthor(NewsPostAuthor author) {
        this.author = author;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("categories")
    public List<NewsPostCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<NewsPostCategory> categories) {
        this.categories = categories;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NewsPost newsPost = (NewsPost) o;
        // Because && short-circuits, a differing id returns false before the author and category
        // list are ever compared.
        return equals(this.id, newsPost.id) &&
                equals(this.title, newsPost.title) &&
                equals(this.description, newsPost.description) &&
                equals(this.image, newsPost.image) &&
                equals(this.publishDate, newsPost.publishDate) &&
                equals(this.author, newsPost.author) &&
                equals(this.categories, newsPost.categories);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, title, description, image, publishDate, author, categories);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class NewsPost {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    title: ").append(toIndentedString(title)).append("\n");
        sb.append("    description: ").append(toIndentedString(description)).append("\n");
        sb.append("    image: ").append(toIndentedString(image)).append("\n");
        sb.append("    publishDate: ").append(toIndentedString(publishDate)).append("\n");
        // The author's own multi-line block follows "author: ", with its inner lines pushed one
        // level deeper by toIndentedString.
        sb.append("    author: ").append(toIndentedString(author)).append("\n");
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
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe equality check of two objects.
     */
    public static boolean equals(java.lang.Object a, java.lang.Object b) {
        // Public and static, so other code can call NewsPost.equals(a, b) on any two objects
        // without a null check of its own.
        return a == b || a != null && a.equals(b);
    }
}

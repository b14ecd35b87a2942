/*
 * Holds one poll answer's id, text and vote count as a Jackson-mapped bean, with value equality
 * over those three fields. Its link to the owning Poll is a Jackson back reference, so JSON never
 * writes it and Jackson fills it when the answer is read inside a poll.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * An answer of a poll with its vote count.
 */
public class PollAnswer implements Serializable {

    private String id = null;

    private String text = null;

    /**
     * Starts at 0 rather than null, so a fresh answer reports zero votes; calling the setter with
     * null still makes getCount return null.
     */
    private Integer count = 0;

    /**
     * Jackson pairs this with the managed reference named "pollAnswerPoll" on the parent side:
     * when writing, the field is skipped, and when reading, it is set to the enclosing Poll.
     */
    @JsonBackReference("pollAnswerPoll")
    private Poll pollAnswerPoll;

    @ApiModelProperty(value = "")
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("text")
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("count")
    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Poll getPollAnswerPoll() {
        return pollAnswerPoll;
    }

    public void setPollAnswerPoll(Poll pollAnswerPoll) {
        this.pollAnswerPoll = pollAnswerPoll;
    }

    /**
     * The back link (pollAnswerPoll) is left out of equals, hashCode and toString,
     * so they do not loop through the parent.
     */
    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PollAnswer pollAnswer = (PollAnswer) o;
        // Two answers with the same id and text but counts 3 and 4 are unequal, so a vote change
        // alters equality.
        return equals(this.id, pollAnswer.id) &&
                equals(this.text, pollAnswer.text) &&
                equals(this.count, pollAnswer.count);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal answers get equal hashes;
        // changing a field while the answer sits in a hash set leaves it stored under its old
        // hash.
        return Objects.hash(id, text, count);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class PollAnswer {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    text: ").append(toIndentedString(text)).append("\n");
        sb.append("    count: ").append(toIndentedString(count)).append("\n");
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
        // For a value whose text is "a\nb" this yields "a\n    b", so nested lines line up under
        // the field label.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe equality check of two objects.
     */
    public static boolean equals(java.lang.Object a, java.lang.Object b) {
        return a == b || a != null && a.equals(b);
    }
}

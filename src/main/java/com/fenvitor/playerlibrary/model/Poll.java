/*
 * Holds a station poll with its answers, its active flag, its end time and the id of the user's
 * answer, mapped to JSON by Jackson. Because of @JsonManagedReference on the answers, Jackson
 * writes them as the forward side and, when reading, fills the back link named "pollAnswerPoll" on
 * each answer with this poll. equals, hashCode and toString include the answers, so they descend
 * into each PollAnswer's own methods.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * A poll of a station; the answers list is the managed side of its pair.
 */
public class Poll implements Serializable {

    private String id = null;

    private String name = null;

    /**
     * Starts as false rather than null, unlike the other fields; a poll read from JSON without
     * "active" stays false, while setActive(null) can still make it null.
     */
    private Boolean active = false;

    private Date endTime = null;

    @JsonManagedReference("pollAnswerPoll")
    private List<PollAnswer> answers = new ArrayList<>();

    /**
     * Holds an answer id as a plain string; no code here checks that it names one of the entries
     * in answers.
     */
    private String userAnswerId = null;

    @ApiModelProperty(value = "")
    @JsonProperty("id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("active")
    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("endTime")
    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("answers")
    public List<PollAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<PollAnswer> answers) {
        this.answers = answers;
    }

    /**
     * The id of the answer the user voted for, if any
     **/
    @ApiModelProperty(value = "The id of the answer the user voted for, if any")
    @JsonProperty("userAnswerId")
    public String getUserAnswerId() {
        return userAnswerId;
    }

    public void setUserAnswerId(String userAnswerId) {
        this.userAnswerId = userAnswerId;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Poll poll = (Poll) o;
        // answers compare in order, element by element, so the same answers in a different order
        // make two polls unequal.
        return equals(this.id, poll.id) &&
                equals(this.name, poll.name) &&
                equals(this.active, poll.active) &&
                equals(this.endTime, poll.endTime) &&
                equals(this.answers, poll.answers) &&
                equals(this.userAnswerId, poll.userAnswerId);
    }

    @Override
    public int hashCode() {
        // Includes active, so toggling a poll's active flag changes its hash.
        return Objects.hash(id, name, active, endTime, answers, userAnswerId);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Poll {\n");
        sb.append("    id: ").append(toIndentedString(id)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    active: ").append(toIndentedString(active)).append("\n");
        sb.append("    endTime: ").append(toIndentedString(endTime)).append("\n");
        sb.append("    answers: ").append(toIndentedString(answers)).append("\n");
        sb.append("    userAnswerId: ").append(toIndentedString(userAnswerId)).append("\n");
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
        // Each answer's multi-line text sits inside the list brackets, with its inner lines moved
        // four spaces right by this replace.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Null-safe equality check of two objects.
     */
    public static boolean equals(java.lang.Object a, java.lang.Object b) {
        return a == b || a != null && a.equals(b);
    }
}

/*
 * Inflates the chat row layout into itself and fills it from a ChatComment through setChatItem. A
 * long press runs showReportMenu, which needs both a bound comment and a report listener; the
 * chosen menu entry is passed to that listener together with the stored comment.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.bumptech.glide.request.RequestOptions;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.ChatComment;

/**
 * One chat comment: the author's avatar and name, the text and how long ago it was posted.
 * With a report listener set, a long press offers to report the comment or its author.
 */
public class ChatItemView extends LinearLayout {

    /**
     * Reason sent with a reported comment.
     */
    private static final String REPORT_REASON = "inappropriate";

    private final ImageView avatar;
    private final TextView name;
    private final TextView comment;
    private final TextView date;
    /**
     * Kept so the report menu can pass on the comment that was last bound.
     */
    private ChatComment chatComment;
    private ChatListViewAdapter.OnReportClickListener reportListener;

    public ChatItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.an_chat_item, this, true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        avatar = findViewById(R.id.avatar);
        name = findViewById(R.id.name);
        comment = findViewById(R.id.comment);
        date = findViewById(R.id.date);
        // Registered once here; whether it does anything is decided at press time in
        // showReportMenu.
        setOnLongClickListener(v -> showReportMenu());
    }

    /**
     * Every branch sets text, date, name and avatar, so a view bound to a new comment keeps
     * nothing from the one before; a missing user or avatar URL falls back to the default avatar
     * drawable, and a missing date clears the date text.
     */
    public void setChatItem(ChatComment chatComment) {
        this.chatComment = chatComment;
        comment.setText(chatComment.getComment());
        date.setText(chatComment.getDate() != null ? DateUtil.getTimeAgo(chatComment.getDate()) : null);
        if (chatComment.getUser() != null) {
            name.setText(chatComment.getUser().getName());
            if (!TextUtils.isEmpty(chatComment.getUser().getAvatar())) {
                GlideManager.getGlide(getContext(), chatComment.getUser().getAvatar())
                        .apply(RequestOptions.circleCropTransform()).into(avatar);
            } else {
                avatar.setImageResource(R.drawable.an_chat_avatar);
            }
        } else {
            name.setText(null);
            avatar.setImageResource(R.drawable.an_chat_avatar);
        }
    }

    public void setReportListener(ChatListViewAdapter.OnReportClickListener reportListener) {
        this.reportListener = reportListener;
    }

    private boolean showReportMenu() {
        // Returning false leaves the long press unconsumed when reporting is not possible.
        if (reportListener == null || chatComment == null) {
            return false;
        }
        PopupMenu popup = new PopupMenu(getContext(), this);
        // Item id 0 is report comment and id 1 is report user; the click handler tests only for 0,
        // so any other id reports the user.
        popup.getMenu().add(0, 0, 0, StringsManager.getInstance().getString(R.string.an_report_comment));
        popup.getMenu().add(0, 1, 1, StringsManager.getInstance().getString(R.string.an_report_user));
        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 0) {
                // A comment report always carries the fixed reason, while a user report gets only
                // the comment.
                reportListener.onReportComment(chatComment, REPORT_REASON);
            } else {
                reportListener.onReportUser(chatComment);
            }
            return true;
        });
        popup.show();
        return true;
    }
}

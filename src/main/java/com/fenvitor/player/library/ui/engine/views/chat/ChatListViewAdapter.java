/*
 * Binds a list of ChatComment objects to ChatItemView rows in a RecyclerView and gives each row
 * the report listener. setComments swaps the whole list and redraws every row, and
 * onBindViewHolder passes the comment at each position to its holder.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.playerlibrary.model.ChatComment;

import java.util.ArrayList;
import java.util.List;

public class ChatListViewAdapter extends RecyclerView.Adapter<ChatListViewAdapter.ViewHolder> {

    /**
     * Starts empty so that getItemCount is 0 before setComments; setComments then holds the
     * caller's list object itself.
     */
    private List<ChatComment> items = new ArrayList<>();

    private OnReportClickListener listener;

    public interface OnReportClickListener {
        void onReportComment(ChatComment chatComment, String reason);
        void onReportUser(ChatComment chatComment);
    }

    public void setComments(List<ChatComment> comments) {
        items = comments;
        notifyDataSetChanged();
    }

    public void setListener(OnReportClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(new ChatItemView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        ChatComment chatComment = items.get(position);
        holder.bind(chatComment);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ChatItemView chatItem;
        private ChatComment chatComment;

        public ViewHolder(ChatItemView chatItem) {
            super(chatItem);
            this.chatItem = chatItem;
            // The listener is read once, when the holder is created, so a row keeps the listener
            // that was set at that time.
            chatItem.setReportListener(listener);
        }

        public void bind(ChatComment chatComment) {
            chatItem.setChatItem(chatComment);
            this.chatComment = chatComment;
        }
    }    
}

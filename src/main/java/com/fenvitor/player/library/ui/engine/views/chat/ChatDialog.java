/*
 * Shows the names given to setChatProfiles as a tappable list in an alert dialog and hands the
 * tapped name to the listener. The names are read when the dialog is created, so later calls to
 * setChatProfiles do not change a dialog already built; the listener is read at tap time.
 */
package com.fenvitor.player.library.ui.engine.views.chat;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick which profile (their own or one of their pages) to chat as; the chosen name
 * goes to the listener.
 */
public class ChatDialog extends DialogFragment {

    private List<String> chatProfiles = new ArrayList<>();
    private ChatSelectedListener listener;

    public void setChatProfiles(List<String> chatProfiles) {
        this.chatProfiles = chatProfiles;
    }

    public void setListener(ChatSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The names are copied into an array once here and which indexes this array, so with
        // profiles ["Me", "Page A"] a tap on the second row gives "Page A".
        String[] names = chatProfiles.toArray(new String[0]);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(StringsManager.getInstance().getString(R.string.an_chat_select_profile))
                .setItems(names, (dialog, which) -> {
                    if (listener != null) {
                        listener.onChatSelected(names[which]);
                    }
                })
                .create();
    }

    public interface ChatSelectedListener {
        void onChatSelected(String selectedName);
    }
}

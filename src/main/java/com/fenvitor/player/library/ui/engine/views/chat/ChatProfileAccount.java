package com.fenvitor.player.library.ui.engine.views.chat;

/**
 * A Facebook identity the user can chat as: a page the user manages, with its page access token.
 */
public class ChatProfileAccount {
    private final String id;
    private final String name;
    private final String accessToken;

    public ChatProfileAccount(String id, String name, String accessToken) {
        this.id = id;
        this.name = name;
        this.accessToken = accessToken;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Kept as given with the page id and name. The object never changes after construction.
     */
    public String getAccessToken() {
        return accessToken;
    }
}

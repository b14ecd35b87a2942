package com.fenvitor.player.library.ui.engine.views.news;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.player.library.managers.news.Article;

/**
 * Process-wide bus for title clicks in an article page; the NewsView pager opens the article's website.
 */
public class NewsViewBus extends EventBus<Article> {

    /**
     * Created with the class, so the article pages and the NewsView pager share one bus.
     */
    private static final NewsViewBus instance = new NewsViewBus();

    public static NewsViewBus getInstance() {
        return instance;
    }
}

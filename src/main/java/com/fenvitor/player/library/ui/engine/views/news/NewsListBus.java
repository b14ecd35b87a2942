package com.fenvitor.player.library.ui.engine.views.news;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.player.library.managers.news.Article;

/**
 * Process-wide bus for clicks on articles in the news list pages; the NewsList screen opens them.
 */
public class NewsListBus extends EventBus<Article> {

    /**
     * Created with the class, so the list pages and the NewsList screen share one bus.
     */
    private static final NewsListBus instance = new NewsListBus();

    public static NewsListBus getInstance() {
        return instance;
    }
}

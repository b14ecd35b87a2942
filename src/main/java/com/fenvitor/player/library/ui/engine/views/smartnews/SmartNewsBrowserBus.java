package com.fenvitor.player.library.ui.engine.views.smartnews;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.player.library.ui.engine.views.news.NewsBrowserBus;
import com.fenvitor.playerlibrary.model.NewsArticle;

/**
 * Process-wide bus carrying the in-page link requests of a smart news page (previous, next,
 * open) to {@link SmartNewsView}; the smart news twin of {@link NewsBrowserBus}.
 */
public class SmartNewsBrowserBus extends EventBus<SmartNewsBrowserBus.ArticleEvent> {

    /**
     * Eager single instance, so SmartNewsView and the pages post and read on one bus.
     */
    private static final SmartNewsBrowserBus instance = new SmartNewsBrowserBus();

    public static SmartNewsBrowserBus getInstance() {
        return instance;
    }

    public static class ArticleEvent extends NewsBrowserBus.BrowserEvent<NewsArticle> {

        public ArticleEvent(Type type) {
            // For event types that carry no article; the payload is then null.
            super(type, null);
        }

        public ArticleEvent(Type type, NewsArticle article) {
            super(type, article);
        }
    }
}

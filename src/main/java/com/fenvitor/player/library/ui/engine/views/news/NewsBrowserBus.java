package com.fenvitor.player.library.ui.engine.views.news;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.player.library.managers.news.Article;

/**
 * Process-wide bus carrying the in-page link requests of a news article page (previous, next,
 * open) to the pager showing it.
 */
public class NewsBrowserBus extends EventBus<NewsBrowserBus.ArticleEvent> {

    /**
     * Created with the class, so the article pages and the pager always share one bus.
     */
    private static final NewsBrowserBus instance = new NewsBrowserBus();

    public static NewsBrowserBus getInstance() {
        return instance;
    }

    /**
     * A page's request, for articles of type A; the article is set only for OPEN_ARTICLE.
     */
    public static class BrowserEvent<A> {
        public enum Type {PREV_ARTICLE, NEXT_ARTICLE, OPEN_ARTICLE}

        public final Type type;
        public final A article;

        public BrowserEvent(Type type, A article) {
            this.type = type;
            this.article = article;
        }
    }

    /**
     * Fixes the article type to Article so this bus can carry it. The one-argument constructor is
     * for previous and next, which carry no article.
     */
    public static class ArticleEvent extends BrowserEvent<Article> {

        public ArticleEvent(Type type) {
            super(type, null);
        }

        public ArticleEvent(Type type, Article article) {
            super(type, article);
        }
    }
}

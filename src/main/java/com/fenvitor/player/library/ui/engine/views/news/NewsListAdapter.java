/*
 * Renders a mixed list of news articles in a RecyclerView, picking a row layout from each
 * article's runtime class. The view type chosen in getItemViewType decides which holder
 * onCreateViewHolder inflates, and that holder's bind casts the article back to its concrete
 * class. Each holder colors its text views once, from the single text color, with lighter
 * opacities for secondary text. Every row posts its bound article to NewsListBus when clicked. The
 * article list is replaced as a whole through setArticles, which refreshes every row.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.facebook.FacebookArticle;
import com.fenvitor.player.library.managers.rss.RssArticle;
import com.fenvitor.player.library.managers.twitter.TwitterArticle;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.DateUtil;

import java.util.Collections;
import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.NewsListViewHolder> {

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder. Both methods
     * must agree on them.
     */
    private static final int TYPE_FACEBOOK_LINK = 1;
    private static final int TYPE_FACEBOOK = 2;
    private static final int TYPE_TWITTER = 3;
    private static final int TYPE_RSS = 4;

    private LayoutInflater layoutInflater;

    private int textColor;

    /**
     * Starts empty so getItemCount and getArticles work before the first setArticles call.
     */
    private List<Article> articles = Collections.emptyList();

    NewsListAdapter(LayoutInflater layoutInflater, int textColor) {
        this.layoutInflater = layoutInflater;
        this.textColor = textColor;
    }

    /**
     * The list is stored as given, not copied, and notifyDataSetChanged rebinds every visible row.
     */
    public void setArticles(List<Article> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }

    public List<Article> getArticles() {
        return articles;
    }

    @Override
    public NewsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so each case must match a type that method can
        // return.
        switch (viewType) {
            case TYPE_RSS:
                return new RssViewHolder(layoutInflater
                        .inflate(R.layout.an_news_list_entry_rss, parent, false));
            case TYPE_TWITTER:
                return new TwitterViewHolder(layoutInflater
                        .inflate(R.layout.an_news_list_entry_twitter, parent, false));
            case TYPE_FACEBOOK_LINK:
                return new FacebookWithLinkViewHolder(layoutInflater
                        .inflate(R.layout.an_news_list_entry_facebook_link, parent, false));
            case TYPE_FACEBOOK:
                return new FacebookViewHolder(layoutInflater
                        .inflate(R.layout.an_news_list_entry_facebook, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(NewsListViewHolder holder, int position) {
        holder.bind(articles.get(position));
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Facebook posts with a non-null description get the link layout, even when the
        // description is empty. For example, a description of "" still gives TYPE_FACEBOOK_LINK.
        // Every class other than FacebookArticle and RssArticle falls through to TYPE_TWITTER.
        Article article = articles.get(position);
        if (article instanceof FacebookArticle) {
            FacebookArticle facebookArticle = (FacebookArticle) article;
            if (facebookArticle.getDescription() != null) {
                return TYPE_FACEBOOK_LINK;
            } else {
                return TYPE_FACEBOOK;
            }
        } else if (article instanceof RssArticle) {
            return TYPE_RSS;
        } else {
            return TYPE_TWITTER;
        }
    }

    /**
     * Base for all row holders. It is an inner class, so its subclasses can read the adapter's
     * textColor.
     */
    public abstract class NewsListViewHolder extends RecyclerView.ViewHolder {

        private Article article;
        NewsListViewHolder(View itemView) {
            super(itemView);
            // The listener reads the article field at click time, so a recycled row posts whatever
            // article it was bound to last.
            itemView.setOnClickListener(view ->
                    NewsListBus.getInstance().post(article));
        }

        /**
         * Subclasses must call super.bind, or clicks post the previous article or null.
         */
        public void bind(Article article) {
            this.article = article;
        }
    }

    private class RssViewHolder extends NewsListViewHolder {
        private TextView date;
        private ImageView image;
        private TextView title;
        private TextView description;

        /**
         * The color is fixed for the adapter's lifetime, so it is applied once per holder instead
         * of on every bind.
         */
        RssViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);

            title.setTextColor(textColor);
            description.setTextColor(Util.getColorWithOpacity(textColor, 90)); // 0.9
            date.setTextColor(Util.getColorWithOpacity(textColor, 80)); // 0.8
        }

        @Override
        public void bind(Article article) {
            super.bind(article);
            RssArticle rssArticle = (RssArticle) article;

            // The date is shown as a relative time, not as an absolute timestamp.
            date.setText(DateUtil.getTimeAgo(rssArticle.getDate()));

            // Each optional field sets both VISIBLE and GONE, because a recycled row keeps the
            // visibility left by its previous article.
            if (rssArticle.getTitle() != null) {
                title.setVisibility(View.VISIBLE);
                title.setText(rssArticle.getTitle());
            } else {
                title.setVisibility(View.GONE);
            }

            String imageUrl = rssArticle.getImage();
            if (imageUrl != null) {
                image.setVisibility(View.VISIBLE);
                GlideManager.getGlide(image.getContext(), imageUrl).into(image);
            } else {
                image.setVisibility(View.GONE);
            }

            // The description is parsed as HTML, so markup in the feed renders as styled text.
            if (rssArticle.getDescriptionText() != null) {
                description.setVisibility(View.VISIBLE);
                description.setText(Html.fromHtml(rssArticle.getDescriptionText()));
            } else {
                description.setVisibility(View.GONE);
            }
        }
    }

    private class TwitterViewHolder extends NewsListViewHolder {
        private TextView date;
        private TextView message;
        private ImageView image;

        TwitterViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
            message = (TextView) itemView.findViewById(R.id.message);
            image = (ImageView) itemView.findViewById(R.id.image);

            message.setTextColor(textColor);
            date.setTextColor(Util.getColorWithOpacity(textColor, 80)); // 0.8
        }

        @Override
        public void bind(Article article) {
            super.bind(article);
            // The cast depends on getItemViewType, which maps every non-Facebook, non-RSS article
            // to this holder.
            TwitterArticle twitterArticle = (TwitterArticle) article;

            date.setText(DateUtil.getTimeAgo(twitterArticle.getDate()));

            if (twitterArticle.getText() != null) {
                message.setVisibility(View.VISIBLE);
                message.setText(twitterArticle.getText());
            } else {
                message.setVisibility(View.GONE);
            }

            if (twitterArticle.getImage() != null) {
                image.setVisibility(View.VISIBLE);
                GlideManager.getGlide(image.getContext(), twitterArticle.getImage()).into(image);
            } else {
                image.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used for Facebook posts whose description is null. It shows only the date, message and
     * image.
     */
    private class FacebookViewHolder extends NewsListViewHolder {
        private TextView date;
        private TextView message;
        private ImageView image;

        FacebookViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
            message = (TextView) itemView.findViewById(R.id.message);
            image = (ImageView) itemView.findViewById(R.id.image);

            message.setTextColor(textColor);
            date.setTextColor(Util.getColorWithOpacity(textColor, 80)); // 0.8
        }

        @Override
        public void bind(Article article) {
            super.bind(article);
            FacebookArticle facebookArticle = (FacebookArticle) article;

            date.setText(DateUtil.getTimeAgo(facebookArticle.getDate()));

            if (facebookArticle.getMessage() != null) {
                message.setVisibility(View.VISIBLE);
                message.setText(facebookArticle.getMessage());
            } else {
                message.setVisibility(View.GONE);
            }

            if (facebookArticle.getImage() != null) {
                image.setVisibility(View.VISIBLE);
                GlideManager.getGlide(image.getContext(), facebookArticle.getImage()).into(image);
            } else {
                image.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used for Facebook posts whose description is non-null. It adds the linked page's title,
     * description and link below the post.
     */
    private class FacebookWithLinkViewHolder extends NewsListViewHolder {
        private TextView date;
        private TextView message;
        private ImageView image;

        private TextView title;
        private TextView description;
        private TextView link;

        FacebookWithLinkViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
            message = (TextView) itemView.findViewById(R.id.message);
            image = (ImageView) itemView.findViewById(R.id.image);

            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);
            link = (TextView) itemView.findViewById(R.id.link);

            message.setTextColor(textColor);
            title.setTextColor(textColor);

            description.setTextColor(Util.getColorWithOpacity(textColor, 90)); // 0.9
            link.setTextColor(Util.getColorWithOpacity(textColor, 70)); // 0.7
            date.setTextColor(Util.getColorWithOpacity(textColor, 80));  // 0.8
        }

        @Override
        public void bind(Article article) {
            super.bind(article);
            FacebookArticle facebookArticle = (FacebookArticle) article;

            date.setText(DateUtil.getTimeAgo(facebookArticle.getDate()));

            if (facebookArticle.getMessage() != null) {
                message.setVisibility(View.VISIBLE);
                message.setText(facebookArticle.getMessage());
            } else {
                message.setVisibility(View.GONE);
            }

            if (facebookArticle.getImage() != null) {
                image.setVisibility(View.VISIBLE);
                GlideManager.getGlide(image.getContext(), facebookArticle.getImage()).into(image);
            } else {
                image.setVisibility(View.GONE);
            }

            // Unlike the other fields these are not hidden; an empty description clears the text
            // from the previously bound row.
            title.setText(facebookArticle.getTitle());
            // An empty description is set to "" rather than hidden, so the row keeps its height
            // and drops the previous row's text.
            if (!TextUtils.isEmpty(facebookArticle.getDescription())) {
                description.setText(Html.fromHtml(facebookArticle.getDescription()));
            } else {
                description.setText("");
            }
            link.setText(facebookArticle.getSmartLink());
        }
    }
}

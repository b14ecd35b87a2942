/*
 * Loads posts for the station's Facebook page and lists them in a RecyclerView. generateView
 * subscribes to FacebookManager's observable for that page, casts each emitted Article to
 * FacebookArticle, and hands the list to showPosts, which installs a fresh layout manager and
 * adapter each time. The nested adapter binds one row layout per post and shows or hides its link,
 * photo and event sections by post type; tapping a row opens the post's URL through the parent
 * component. clean unsubscribes and drops the adapter and list, which is why showPosts checks
 * postsList before using it.
 */
package com.fenvitor.player.library.ui.engine.views.social.facebook;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.facebook.FacebookArticle;
import com.fenvitor.player.library.managers.news.facebook.FacebookManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * UI component responsible for showing a RecyclerView with news objects of type {@link FacebookArticle}
 */
public class FacebookView extends UIComponent {

    public static final String TYPENAME = "facebook_list";
    private RecyclerView postsList;
    /**
     * Kept so clean can unsubscribe; stays null when the station has no Facebook page, and is set
     * back to null by clean.
     */
    private Subscription subscription;
    /**
     * Replaced by a new instance on every list emitted by the observable.
     */
    private FacebookViewAdapter adapter;

    public FacebookView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager,
                        UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        // Inflated with no parent, so the inflater does not apply root layout params; the host
        // attaches the returned view.
        View view = getLayoutInflater().inflate(R.layout.an_facebook_view, null);
        postsList = view.findViewById(R.id.facebook_content);

        // Without a page name nothing is subscribed, and the list keeps no adapter and shows no
        // rows.
        if (!TextUtils.isEmpty(getStation().getFacebookPage())) {
            // Each list the observable emits for this page goes through the cast below and then
            // into showPosts, replacing whatever was shown before.
            subscription = FacebookManager.getInstance().getObservable(getStation().getFacebookPage())
                    .map(new Func1<List<Article>, List<FacebookArticle>>() {
                        @Override
                        public List<FacebookArticle> call(List<Article> articles) {
                            // Transform 'articles' which should be 'List<FacebookArticle>' (they come from FacebookManager)
                            // So we simply transform List<Article> to List<FacebookArticle>
                            List<FacebookArticle> facebookArticles = new ArrayList<>();
                            for (Article article : articles) {
                                // A non-FacebookArticle element makes the cast throw inside map,
                                // and RxJava routes that to the error action below instead of
                                // showPosts.
                                facebookArticles.add((FacebookArticle) article);
                            }
                            return facebookArticles;
                        }
                    })
                    .subscribe(new Action1<List<FacebookArticle>>() {
                        @Override
                        public void call(List<FacebookArticle> posts) {
                            showPosts(posts);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Errors are only printed: there is no retry, and after onError the
                            // subscription ends, so the rows already shown stay as they are.
                            throwable.printStackTrace();
                        }
                    });
        }
        return view;
    }

    /**
     * Builds a new LinearLayoutManager and adapter for the whole list, so each call replaces all
     * rows rather than merging them.
     */
    private void showPosts(List<FacebookArticle> posts) {
        Log.d(TAG, "loaded posts: " + posts.size());

        // postsList is null once clean has run, so a call after that only logs the count.
        if (postsList != null) {
            postsList.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new FacebookViewAdapter(this, posts);
            postsList.setAdapter(adapter);
        }
    }

    @Override
    public void clean() {
        super.clean();

        // Unsubscribing first stops further emissions from reaching showPosts while the views
        // below are being released.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        if (postsList != null) {
            // Detaching the adapter lets the RecyclerView drop its rows and the adapter's
            // references to the post list and to this component.
            postsList.setAdapter(null);
            adapter = null;
            postsList = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Static so it holds no implicit outer reference; it keeps the owning component explicitly to
     * open web views from row clicks.
     */
    private static class FacebookViewAdapter extends RecyclerView.Adapter<FacebookViewAdapter.ViewHolder> {

        UIComponent parent;
        List<FacebookArticle> articles;

        public FacebookViewAdapter(UIComponent parent, List<FacebookArticle> list) {
            this.parent = parent;
            this.articles = list;
        }

        @Override
        public FacebookViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is the layout resource id returned by getItemViewType, so it is inflated
            // directly; attachToRoot is false because RecyclerView attaches the row itself.
            return new FacebookViewAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
        }

        @Override
        public void onBindViewHolder(final FacebookViewAdapter.ViewHolder holder, int position) {
            final FacebookArticle article = articles.get(position);

            // Both sections start hidden on every bind so a reused holder does not keep the
            // previous post's link or photos; the switch below shows only the one this post needs.
            holder.linkView.setVisibility(View.GONE);
            holder.photoList.setVisibility(View.GONE);

            // The picture view may be missing from the layout, hence the check; the LINK and EVENT
            // cases hide it again after it is loaded here.
            if (holder.picture != null) {
                holder.picture.setVisibility(View.VISIBLE);
                ImageView imageView = holder.picture;
                GlideManager.getGlide(holder.itemView.getContext(), article.getArticleImage())
                        .into(imageView);
            }

            // Only hidden here; onViewRecycled makes it visible again before the holder is reused.
            if (android.text.TextUtils.isEmpty(article.getArticleText())) {
                holder.message.setVisibility(View.GONE);
            }

            switch (article.getType()) {
                case PHOTO:
                case TIMELINE_PHOTOS:
                    // photoList is hidden at the start of each bind and shown only for a post with
                    // photos.
                    if (article.getAlbumPhotos().size() > 0) {
                        holder.photoList.setVisibility(View.VISIBLE);
                        // Loads at most four photos into the first children of photoList; with 6
                        // photos children 0 to 3 get the first four, with 2 photos only children 0
                        // and 1 are loaded.
                        for (int i = 0; i < (article.getAlbumPhotos().size() < 4 ? article.getAlbumPhotos().size() : 4); i++) {
                            ImageView view = (ImageView) holder.photoList.getChildAt(i);
                            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            GlideManager.getGlide(holder.itemView.getContext(), article.getAlbumPhotos().get(i))
                                    .into(view);
                        }
                        // Clears the slots past the photo count, bounded by 4 and by the real
                        // child count; with 2 photos, children 2 and 3 lose any image left from a
                        // previous bind.
                        for (int i = article.getAlbumPhotos().size(); i < 4 && i < holder.photoList.getChildCount(); i++) {
                            ((ImageView) holder.photoList.getChildAt(i)).setImageDrawable(null);
                        }
                    }
                    break;

                case LINK:
                    // A link post shows its image in the link section instead of the main picture.
                    holder.picture.setVisibility(View.GONE);
                    holder.linkView.setVisibility(View.VISIBLE);
                    GlideManager.getGlide(holder.itemView.getContext(), article.getArticleImage())
                            .into(holder.linkPicture);
                    holder.linkText.setText(article.getTitle());
                    // Colour, text and single-line limit are set on each bind, so a reused holder
                    // always gets the link styling.
                    holder.linkUrl.setTextColor(holder.linkUrl.getResources().getColor(R.color.an_facebook_link_url));
                    holder.linkUrl.setText(article.getLink());
                    holder.linkUrl.setMaxLines(1);
                    break;

                case EVENT:
                    // Event posts hide the message and picture and show the event section, which
                    // onViewRecycled hides again.
                    holder.message.setVisibility(View.GONE);
                    holder.picture.setVisibility(View.GONE);
                    holder.eventView.setVisibility(View.VISIBLE);
                    GlideManager.getGlide(holder.itemView.getContext(), article.getArticleImage())
                            .into(holder.eventPicture);
                    holder.eventTitle.setText(article.getTitle());

                    // Both strings are formatted resources filled with the counts, then joined
                    // below as interested, a space, the point string, a space, and going.
                    String interested = holder.itemView.getContext().getString(R.string.an_people_interested, article.getInterested());
                    String point = holder.itemView.getContext().getString(R.string.point);
                    String going = holder.itemView.getContext().getString(R.string.an_people_going, article.getAttending());

                    holder.eventDetails.setText(interested
                            + " " + point + " "
                            + going);
                    holder.eventLocation.setText(article.getLocation());
                    // Month and day both come from the event start date through DateUtil.
                    holder.eventMonth.setText(DateUtil.getLocalizedMonth(article.getStartDate()));
                    holder.eventDay.setText(DateUtil.getDay(article.getStartDate()));

                    break;

                default:
                    break;
            }

            // Text is set only when getMessage is non-null; visibility was decided earlier from
            // getArticleText, a separate getter.
            if (article.getMessage() != null)
                holder.message.setText(article.getMessage());
            // Concatenating with "" picks the CharSequence overload of setText, so a numeric count
            // is shown as text instead of being read as a resource id.
            holder.likeCount.setText("" + article.getLikes());
            holder.shareCount.setText("" + article.getShares());
            holder.commentCount.setText("" + article.getComments());

            // A new listener is set on each bind, capturing this row's article so a reused holder
            // opens the right post.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url;
                    // The post link is preferred; the website is used only when the link is null,
                    // and a tap does nothing when both are null.
                    if (article.getLink() != null)
                        url = article.getLink();
                    else
                        url = article.getWebsite();

                    if (url != null) {
                        // The web view is created and opened through the owning FacebookView
                        // component, not through the RecyclerView.
                        UIObject detail = WebView.createUIObject(parent, url);
                        parent.openView(detail);
                    }
                }
            });

            // The date text is only changed when the post has a date.
            if (article.getDate() != null) {
                holder.date.setText(DateUtil.getTimeAgo(article.getDate()));
            }
        }

        /**
         * Resets the holder to its default state (picture and message visible, link and event
         * sections hidden) before it is bound to another post.
         */
        @Override
        public void onViewRecycled(ViewHolder holder) {
            holder.picture.setVisibility(View.VISIBLE);
            holder.message.setVisibility(View.VISIBLE);
            holder.linkView.setVisibility(View.GONE);
            holder.eventView.setVisibility(View.GONE);
            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only one row type exists; returning the layout id itself lets onCreateViewHolder
            // inflate it without a lookup table.
            return R.layout.an_facebook_view_post;
        }

        /**
         * Looks up every row view once per holder; a view missing from the layout leaves its field
         * null.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView message;
            ImageView picture;
            ViewGroup photoList;
            View linkView;
            View eventView;
            ImageView linkPicture;
            TextView linkText;
            TextView linkUrl;
            TextView likeCount;
            TextView shareCount;
            TextView commentCount;
            TextView date;

            ImageView eventPicture;
            TextView eventDay;
            TextView eventMonth;
            TextView eventTitle;
            TextView eventLocation;
            TextView eventDetails;

            public ViewHolder(View itemView) {
                super(itemView);
                message = itemView.findViewById(R.id.message);
                picture = itemView.findViewById(R.id.picture);
                photoList = itemView.findViewById(R.id.photo_list);
                linkView = itemView.findViewById(R.id.link_view);
                eventView = itemView.findViewById(R.id.event_view);
                linkPicture = itemView.findViewById(R.id.link_photo);
                linkText = itemView.findViewById(R.id.link_text);
                linkUrl = itemView.findViewById(R.id.link_url);

                likeCount = itemView.findViewById(R.id.like_count);
                shareCount = itemView.findViewById(R.id.share_count);
                commentCount = itemView.findViewById(R.id.comment_count);

                date = itemView.findViewById(R.id.date);

                // event fields
                eventPicture = itemView.findViewById(R.id.event_photo);
                // Event fields are bound only in the EVENT case of onBindViewHolder.
                eventDay = itemView.findViewById(R.id.event_day);
                eventMonth = itemView.findViewById(R.id.event_month);
                eventTitle = itemView.findViewById(R.id.event_title);
                eventLocation = itemView.findViewById(R.id.event_location);
                eventDetails = itemView.findViewById(R.id.event_details);
            }
        }
    }
}

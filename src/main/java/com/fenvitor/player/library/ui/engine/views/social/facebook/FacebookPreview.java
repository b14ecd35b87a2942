/*
 * Shows a collapsible card of the station's Facebook posts. When the station has a page,
 * prepareView subscribes to FacebookManager, regroups the fetched articles (text posts kept, small
 * photo posts pooled into one synthetic photo-strip article, large photo sets relabelled) and
 * passes up to count of them through showPosts to FacebookAdapter. The adapter picks a row layout
 * per article type and binds text, dates and Glide images. The more button animates the list
 * height between the first row's height and the full content height, and stores the expanded flag
 * in SharedPreferences as the default for later instances. clean releases the subscription,
 * animator, adapter and listeners.
 */
package com.fenvitor.player.library.ui.engine.views.social.facebook;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.facebook.FacebookArticle;
import com.fenvitor.player.library.managers.news.facebook.FacebookManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class FacebookPreview extends Preview {
    private static final String TAG = FacebookPreview.class.getSimpleName();

    /**
     * Serves both as the component's type name and as the name of the preferences file read in the
     * constructor.
     */
    public final static String TYPENAME = "facebook_preview";

    /**
     * A photo article with at least this many album photos fills the four grid cells, and the
     * pooled photo strip is shown only once it holds at least this many images.
     */
    private static final int PHOTO_GRID_SIZE = 4;
    private static final String KEY_EXPANDED = "key_expanded";

    private SharedPreferences sharedPreferences;
    private ImageView moreIcon;
    private TextView moreText;
    private RecyclerView postsList;
    private Subscription subscription;
    private FacebookAdapter adapter;
    private ValueAnimator animator;
    /**
     * Upper bound on rows handed to the adapter, from the count attribute with a default of 5.
     */
    private int count;
    private View moreView;
    /**
     * True while the list shows every row rather than only the first one.
     */
    private boolean expanded;
    private int actionColor;
    private int backgroundColor;

    public FacebookPreview(AppCompatActivity activity, UIComponent parent, FragmentManager parentFragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, parentFragmentManager, params, privateParams);

        sharedPreferences = activity.getSharedPreferences(TYPENAME, Context.MODE_PRIVATE);
        // An explicit expanded attribute wins; otherwise the last toggle saved by the click
        // listener is used, or false if none was saved.
        expanded = getUIAttributeBooleanValue("expanded", sharedPreferences.getBoolean(KEY_EXPANDED, false));
        count = getUIAttributeIntValue("count", 5);
        actionColor = getColorUIAttribute("action_color", getColor(R.color.an_facebook_preview_action_color));
        // Background for the more bar; the action colour tints both its icon and its label in
        // prepareView.
        backgroundColor = getColorUIAttribute("content_background", getContext().getResources().getColor(R.color.an_preview_content_background));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_social_posts_title));
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_facebook_preview;
    }

    @Override
    protected void prepareView(View layout) {
        postsList = layout.findViewById(R.id.posts_list);
        moreView = layout.findViewById(R.id.more_view);
        moreIcon = layout.findViewById(R.id.more_icon);
        moreText = layout.findViewById(R.id.more_text);

        moreView.setBackgroundColor(backgroundColor);
        moreIcon.setColorFilter(actionColor, PorterDuff.Mode.SRC_ATOP);
        moreText.setTextColor(actionColor);

        // With no page configured the layout is hidden and the method returns before subscribing
        // or attaching the toggle listener, so the list never gets rows.
        if (TextUtils.isEmpty(getStation().getFacebookPage())) {
            layout.setVisibility(View.GONE);
            return;
        }

        // The map step runs once per emitted list and builds a new article list, so earlier
        // results are not mixed in.
        subscription = FacebookManager.getInstance().getObservable(getStation().getFacebookPage()).map(newsList -> {
            List<FacebookArticle> articles = new ArrayList<>();

            // Synthetic article that pools single photos; its website points at the page's photos
            // section, so tapping the strip opens it in the web view.
            FacebookArticle albumArticle = new FacebookArticle();
            albumArticle.setType(FacebookArticle.ArticleType.TIMELINE_PHOTOS);
            albumArticle.setAlbumPhotos(new ArrayList<>());
            albumArticle.setWebsite("https://www.facebook.com/" + getStation().getFacebookPage() + "/photos/");

            for (Article article : newsList) {
                // Any article with text is kept as it is, whatever its type.
                if (!TextUtils.isEmpty(article.getArticleText())) {
                    //post/link
                    articles.add((FacebookArticle) article);
                } else {
                    FacebookArticle facebookArticle = (FacebookArticle) article;
                    if (facebookArticle.getType() != FacebookArticle.ArticleType.PHOTO) {
                        //skip non-photo posts without text
                        continue;
                    }

                    // For example, a photo article with 6 album photos is relabelled
                    // TIMELINE_PHOTOS and kept in its place, while one with 1 album photo only
                    // adds its main image to the pooled strip.
                    if (facebookArticle.getAlbumPhotos().size() >= PHOTO_GRID_SIZE) {
                        //album
                        facebookArticle.setType(FacebookArticle.ArticleType.TIMELINE_PHOTOS);
                        articles.add(facebookArticle);
                    } else {
                        //timeline photo
                        albumArticle.getAlbumPhotos().add(article.getArticleImage());
                    }
                }
            }

            // The strip is added, at the top, only with 4 or more pooled images; with 3 it is
            // dropped and those photos do not appear.
            if (albumArticle.getAlbumPhotos().size() > PHOTO_GRID_SIZE - 1) {
                articles.add(0, albumArticle);
            }

            // On error the stack trace is printed and showPosts is not called, so the list stays
            // empty and the toggle and header do nothing.
            return articles;
        }).subscribe(this::showPosts, Throwable::printStackTrace);

        // The flag is flipped after the animation starts and saved with apply, which writes
        // asynchronously; nothing happens while the list has no rows.
        moreView.setOnClickListener(v -> {
            if (contentAvailable()) {
                if (expanded) {
                    collapseCard();
                } else {
                    expandCard();
                }
                expanded = !expanded;
                sharedPreferences.edit().putBoolean(KEY_EXPANDED, expanded).apply();
            }
        });
    }

    @Override
    protected int getContentViewId(){
        return R.id.facebook_preview_content;
    }

    /**
     * The view type is the row's layout resource id, so onCreateViewHolder can inflate it directly
     * without a separate mapping.
     */
    private static class FacebookAdapter extends RecyclerView.Adapter<FacebookAdapter.ViewHolder> {
        private int textColor;

        /**
         * Each row layout may hold only some of these views; views missing from the inflated
         * layout stay null, hence the null checks in bind and recycle.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView message;
            TextView messageDate;
            TextView messageLocation;

            ImageView picture;

            GridLayout albumGrid;
            LinearLayout photoList;

            TextView date;

            ViewHolder(View itemView) {
                super(itemView);
                message = itemView.findViewById(R.id.message);
                messageDate = itemView.findViewById(R.id.message_date);
                messageLocation = itemView.findViewById(R.id.message_location);
                message = itemView.findViewById(R.id.message);
                picture = itemView.findViewById(R.id.picture);
                albumGrid = itemView.findViewById(R.id.album);
                photoList = itemView.findViewById(R.id.photo_list);
                date = itemView.findViewById(R.id.date);
            }
        }

        private UIComponent parent;
        List<FacebookArticle> articles;

        FacebookAdapter(UIComponent parent, List<FacebookArticle> articles, int textColor) {
            this.parent = parent;
            this.articles = articles;
            this.textColor = textColor;
        }

        /**
         * Resets the shared views to their plain-post state first, then applies type-specific
         * changes. The message text falls back to the title when the message is empty.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            FacebookArticle article = articles.get(position);
            if (holder.picture != null) {
                GlideManager.getGlide(holder.itemView.getContext(), article.getArticleImage()).into(holder.picture);
            }
            if (holder.messageDate != null) {
                holder.messageDate.setVisibility(View.GONE);
            }
            if (holder.messageLocation != null) {
                holder.messageLocation.setVisibility(View.GONE);
            }

            if (holder.message != null) {
                holder.message.setTextColor(textColor);
                String message = TextUtils.isEmpty(article.getMessage()) ? article.getTitle() : article.getMessage();
                holder.message.setText(message);
                holder.message.setTypeface(null, Typeface.NORMAL);
                holder.message.setLines(3);
            }
            // The relative time label is set only when the article carries a date.
            if (holder.date != null && article.getDate() != null) {
                holder.date.setText(DateUtil.getTimeAgo(article.getDate()));
                holder.date.setTextColor(textColor);
            }
            switch (article.getType()) {
                // Events show their start day and location, with the title in bold on one line in
                // place of the message.
                case EVENT:
                    holder.messageDate.setText(DateUtil.getLocalizedShortDay(article.getStartDate()));
                    holder.messageDate.setTextColor(textColor);
                    holder.messageLocation.setTextColor(textColor);
                    holder.messageLocation.setText(StringsManager.getInstance().getString(R.string.an_location) + ": " + article.getLocation());
                    holder.message.setText(article.getTitle());

                    holder.messageDate.setVisibility(View.VISIBLE);
                    holder.messageLocation.setVisibility(View.VISIBLE);
                    holder.message.setTypeface(null, Typeface.BOLD);
                    holder.message.setLines(1);
                    break;
                case PHOTO:
                    // With 4 or more album photos the single picture is hidden and the first four
                    // grid cells are filled; with fewer, the picture bound above stays visible.
                    if (article.getAlbumPhotos().size() >= PHOTO_GRID_SIZE) {
                        //album
                        holder.picture.setVisibility(View.GONE);
                        holder.albumGrid.setVisibility(View.VISIBLE);
                        for (int index = 0; index < PHOTO_GRID_SIZE; index++) {
                            ImageView view = (ImageView) holder.albumGrid.getChildAt(index);
                            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            GlideManager.getGlide(holder.itemView.getContext(), article.getAlbumPhotos().get(index)).into(view);
                        }
                    }
                    break;
                case TIMELINE_PHOTOS:
                    // Fills at most five children of the photo strip: 7 photos fill 5 slots, 4
                    // photos fill 4.
                    for (int index = 0; index < (article.getAlbumPhotos().size() < 5 ? article.getAlbumPhotos().size() : 5); index++) {
                        ImageView view = (ImageView) holder.photoList.getChildAt(index);
                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        GlideManager.getGlide(holder.itemView.getContext(), article.getAlbumPhotos().get(index)).into(view);
                    }

                    break;
            }

            // The article's link takes priority over its website; when both are null the tap does
            // nothing.
            holder.itemView.setOnClickListener(v -> {
                String website = null;
                if (article.getLink() != null) {
                    website = article.getLink();
                } else if (article.getWebsite() != null) {
                    website = article.getWebsite();
                }

                if (website != null) {
                    UIObject item = WebView.createUIObject(parent, website);
                    parent.openView(item);
                }
            });
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (holder.picture != null) {
                holder.picture.setVisibility(View.VISIBLE);
            }
            if (holder.albumGrid != null) {
                holder.albumGrid.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(null);
            if (holder.messageDate != null) {
                holder.messageDate.setVisibility(View.GONE);
            }
            if (holder.messageLocation != null) {
                holder.messageLocation.setVisibility(View.GONE);
            }
            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int id) {
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(id, viewGroup, false));
        }

        @Override
        public int getItemViewType(int position) {
            final FacebookArticle article = articles.get(position);

            switch (article.getType()) {
                case LINK:
                    if (TextUtils.isEmpty(article.getArticleImage())) {
                        return R.layout.an_facebook_preview_post_no_picture;
                    }
                    break;
                case PHOTO:
                    if (TextUtils.isEmpty(article.getArticleImage()) && article.getAlbumPhotos().size() < PHOTO_GRID_SIZE) {
                        return R.layout.an_facebook_preview_post_no_picture;
                    }
                    break;
                case TIMELINE_PHOTOS:
                    return R.layout.an_facebook_preview_photos;
            }

            return R.layout.an_facebook_preview_post;
        }

        /**
         * Drops the reference to the owning component that click listeners use to open views.
         */
        public void clean() {
            parent = null;
        }
    }

    private void collapseCard() {
        // Cancelling first means two quick taps reverse the running animation from the current
        // height rather than jumping. Android calls onAnimationEnd after a cancel as well, so the
        // cancelled animation's label update still runs.
        if (animator != null) {
            animator.cancel();
        }
        final int initialHeight = postsList.getMeasuredHeight();
        // The collapsed height is the first row's height; the click listener only calls this when
        // at least one row exists.
        final int minHeight = postsList.getChildAt(0).getHeight();
        animator = ValueAnimator.ofInt(initialHeight, minHeight);
        animator.addUpdateListener(animation -> {
            postsList.getLayoutParams().height = (int) animation.getAnimatedValue();
            postsList.requestLayout();
            // The icon rotates from 180 back to 0 degrees as the fraction goes from 0 to 1.
            moreIcon.setRotation(180 * (1 - animation.getAnimatedFraction()));
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                moreText.setText(StringsManager.getInstance().getString(R.string.an_more_posts));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void expandCard() {
        if (animator != null) {
            animator.cancel();
        }

        final int initialHeight = postsList.getMeasuredHeight();
        // The scroll range is the total height of the list's content, so the list grows until
        // every row fits.
        final int maxHeight = postsList.computeVerticalScrollRange();
        animator = ValueAnimator.ofInt(initialHeight, maxHeight);
        animator.addUpdateListener(animation -> {
            postsList.getLayoutParams().height = (int) animation.getAnimatedValue();
            postsList.requestLayout();
            moreIcon.setRotation(180 * animation.getAnimatedFraction());
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                moreText.setText(StringsManager.getInstance().getString(R.string.an_less_posts));
                if (adapter != null) {
                    // Rebinds all rows once the list has reached its full height.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        if (TextUtils.isEmpty(getStation().getFacebookPage())) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onHeaderClicked() {
        if (contentAvailable()) {
            openView(new UIObject("facebook_list", this));
        }
    }

    private boolean contentAvailable() {
        // Child count is nonzero only after showPosts has set the adapter and the list has laid
        // out rows.
        return postsList != null && postsList.getChildCount() > 0;
    }

    private void showPosts(List<FacebookArticle> response) {
        Log.d(TAG, "loaded posts: " + response.size());
        postsList.setLayoutManager(new LinearLayoutManager(getContext()));
        // For example, count 5 with 8 articles keeps the first 5, and count 5 with 3 articles
        // keeps all 3.
        adapter = new FacebookAdapter(this, response.subList(0, count > response.size() ? response.size() : count), getContentTextColor());
        postsList.setAdapter(adapter);
        // The 10 ms delay gives the list a chance to lay out its first row. If the card is
        // expanded, or no row exists yet, the list keeps its natural height and the label reads
        // less; otherwise the height is clamped to the first row.
        new Handler().postDelayed(() -> {
            if (expanded || postsList == null || postsList.getChildAt(0) == null) {
                moreIcon.setRotation(180);
                moreText.setText(StringsManager.getInstance().getString(R.string.an_less_posts));
            } else {
                postsList.getLayoutParams().height = postsList.getChildAt(0).getHeight();
                postsList.requestLayout();
                moreText.setText(StringsManager.getInstance().getString(R.string.an_more_posts));
            }
        }, 10);
    }

    @Override
    public void clean() {
        super.clean();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        if (postsList != null) {
            // Detaching the adapter before clearing it lets the list recycle its rows, which also
            // clears their click listeners.
            postsList.setAdapter(null);
            if (adapter != null) {
                adapter.clean();
                adapter = null;
            }
            postsList = null;
        }

        if (moreView != null) {
            moreView.setOnClickListener(null);
            moreView = null;
        }
    }
}

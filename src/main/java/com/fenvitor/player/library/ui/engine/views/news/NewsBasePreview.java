/*
 * Builds a fixed number of article cards (the "count" attribute, default 5) in rows that alternate
 * between one landscape card and a pair of portrait cards, then fills them from a sorted set of
 * articles added by subclasses. Subclasses supply the data through abstract accessors for id,
 * title, text, image, background icon, date and click handling, so cards hold plain Objects. Each
 * card is tagged with the id of the article it shows. Delayed layout, image and palette callbacks
 * compare that tag before touching the card, so a card that meanwhile shows another article keeps
 * its content. With "smart_colors", the text background takes a color sampled from the article
 * image.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.palette.graphics.Palette;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import rx.Subscription;

public abstract class NewsBasePreview extends Preview {
    SourceReader.SourceReaderListener sourceReaderListener;
    SourceReader sourceReader;
    private static final int DEFAULT_COUNT = 5;
    protected Subscription subscription;
    /**
     * A TreeSet keeps articles in natural order and drops any element that compares equal to one
     * already held. Elements must therefore be mutually comparable.
     */
    protected Set<Object> articles = new TreeSet();
    private static final String PORTRAIT = "portrait";
    /**
     * Written as "width/height". The constructor splits it at the slash, so a value without a
     * slash cannot be parsed.
     */
    protected String aspectRatio = "4/3";
    /**
     * Width divided by height. Heights are derived as width / imageRatio. For example, "4/3" gives
     * 1.333, and a 400 px wide image gets 300 px.
     */
    private float imageRatio;
    private boolean smartColors = false;
    private int articleCount;
    /**
     * Card views in display order. Its size reaches articleCount only after prepareView, and
     * showArticles waits for that.
     */
    private List<View> articleViews;

    public NewsBasePreview(AppCompatActivity activity, UIComponent parent, FragmentManager childFragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, childFragmentManager, params, privateParams);

        articleCount = getUIAttributeIntValue("count", DEFAULT_COUNT);

        aspectRatio = getUIAttributeStringValue("image_aspect_ratio", aspectRatio);
        smartColors = getUIAttributeBooleanValue("smart_colors", smartColors);


        // Both halves go through Integer.parseInt, so a non-numeric part throws
        // NumberFormatException in the constructor.
        int topWidthRatio = Integer.parseInt(aspectRatio.substring(0, aspectRatio.indexOf('/')));//gets 4
        int bottomHeightRatio = Integer.parseInt(aspectRatio.substring(aspectRatio.indexOf('/') + 1));//gets 3

        log("aspectratio:", aspectRatio, topWidthRatio, bottomHeightRatio);

        imageRatio = (float) topWidthRatio / (float) bottomHeightRatio;
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_news_preview;
    }

    @Override
    protected int getContentViewId() {
        return R.id.an_news_preview_content;
    }

    @Override
    protected synchronized void prepareView(View rootView) {

        // Views are created before the source is registered, and showArticles runs at the end, so
        // articles already added are drawn once the cards exist.
        articleViews = new ArrayList<>();
        registerNewsSource();
        LinearLayout viewLayout = (LinearLayout) rootView.findViewById(getContentViewId());

        boolean horizontal = false;
        // An even count other than 2 starts with a landscape row; odd counts and 2 start with a
        // pair. For example, 4 gives rows 1, 2, 1; 6 gives 1, 2, 1, 2; 2 gives a single pair; 3
        // gives 2, 1.
        if (articleCount != 2 && articleCount % 2 == 0) {
            horizontal = true;
        }
        // The counter advances by 1 or 2 per row; when a single article is left, a landscape row is
        // used so the number of views always equals the count; for count 5 the rows are 2, 1, 2.
        for (int i = 0; i < articleCount; ) {

            View imageView = null;
            // The second condition forces a landscape card when one slot remains. A pair would
            // then add one view too many, and showArticles would never match articleCount.
            if (horizontal || articleCount - i == 1) {
                imageView = getLayoutInflater().inflate(R.layout.an_news_preview_landscape, null);
                loadIndicatorForCardView(imageView);
                viewLayout.addView(imageView);
                articleViews.add(imageView);
                i++;
            } else {
                View twoElementsHorizontal = getLayoutInflater().inflate(R.layout.an_news_preview_portrait, null);
                viewLayout.addView(twoElementsHorizontal);
                imageView = twoElementsHorizontal.findViewById(R.id.article1);
                loadIndicatorForCardView(imageView);
                View imageView2 = twoElementsHorizontal.findViewById(R.id.article2);
                loadIndicatorForCardView(imageView2);
                articleViews.add(imageView);
                articleViews.add(imageView2);
                i = i + 2;
            }

            // A spacer follows every row, including the last one, which the removal after the loop
            // takes away again.
            insertVerticalMargin(viewLayout);

            horizontal = !horizontal;
        }

        //removes the last empty View
        viewLayout.removeViewAt(viewLayout.getChildCount() - 1);

        showArticles();
    }

    private void insertVerticalMargin(LinearLayout viewLayout) {
        View imageView;
        imageView = new View(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.an_news_preview_margin));
        imageView.setLayoutParams(lp);
        viewLayout.addView(imageView);
    }


    /**
     * Raw list: elements go straight into the TreeSet. Then every card is redrawn from the start
     * of the sorted order.
     */
    protected synchronized void addArticles(List loadedArticles) {
        Log.d(TAG, "addArticles "+loadedArticles.size());
        articles.addAll(loadedArticles);
        showArticles();
    }


    synchronized void showArticles() {

        // don't start until you have all news and all articleViews
        if(articles.size()<=0 || articleViews.size()!= articleCount)
            return;

        Log.d(TAG,"showArticles:"+articles.size());

        Iterator<Object> iter = articles.iterator();

        // Cards are filled in sorted order. With fewer articles than cards, the trailing cards
        // keep their loading state.
        for (int i = 0; i < articleCount; i++) {

            if (iter.hasNext()) {
                Object article = iter.next();
                showArticleInView(article, articleViews.get(i));
            }
        }

    }

    private void showArticleInView(Object article, View view) {

        final String articleId = getArticleId(article);
        final String cardViewId = (String) view.getTag(R.id.article_id);

        // The date is refreshed even when the card already shows this article; only the rest of
        // the rebuild is skipped below.
        final TextView date = view.findViewById(R.id.date);

        //insert date
        setupDateView(date, article);

        if (cardViewId != null && cardViewId.equals(articleId)) {
            return;
        }

        // The spinner is hidden and the content shown the first time a card receives an article.
        view.findViewById(R.id.spin_kit).setVisibility(View.GONE);
        view.findViewById(R.id.article_content).setVisibility(View.VISIBLE);
        view.findViewById(R.id.background_image).setVisibility(View.VISIBLE);

        // This tag is what the delayed image and layout callbacks compare against their captured
        // id.
        view.setTag(R.id.article_id, articleId);

        final ArticleBackground backgroundImage = getArticleBackground(article);

        setupBackgroundImage(backgroundImage, view);

        // The plain view tag chooses the layout; only the value "portrait" leads to the portrait
        // path.
        if (PORTRAIT.equals(view.getTag().toString())) {
            showArticleInPortraitView(article, view);
        } else {
            showArticleInLandscapeView(article, view);
        }

        view.setOnClickListener(v ->
        {
            openArticle(article);
        });



    }

    private void setupBackgroundImage(ArticleBackground backgroundImage, View view) {
        ImageView imageView = view.findViewById(R.id.background_image);
        // NONE clears the icon, so a reused card does not keep the previous article's icon.
        switch (backgroundImage) {
            case FACEBOOK:
                imageView.setImageResource(R.drawable.p_u_facebook_icon);
                break;
            case RSS:
                imageView.setImageResource(R.drawable.p_u_rss_icon);
                break;
            case TWITTER:
                imageView.setImageResource(R.drawable.p_u_twitter_icon);
                break;
            case NONE:
                imageView.setImageBitmap(null);
                break;
        }
    }

    private void showArticleInPortraitView(Object article, View view) {

        final String image = getArticleImage(article);
        final String text = getArticleText(article);
        final String title = getArticleTitle(article);

        ImageView imageView = view.findViewById(R.id.image);

        // Before layout the width is 0, which makes this height 0. When a title or text exists,
        // applyRatioHeight below sets it again once the width is known.
        int size = imageView.getWidth();

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = (int) (size / imageRatio);
        imageView.setImageBitmap(null);

        TextView textViewTitle = view.findViewById(R.id.title);
        TextView textViewDate = view.findViewById(R.id.date);
        TextView textViewText = view.findViewById(R.id.text);
        View textsContainer = view.findViewById(R.id.texts);

        if (image != null) {
            imageView.setVisibility(View.VISIBLE);

            // An image with neither title nor text fills the card at a fixed dimension instead of
            // the ratio height.
            if (title == null && text == null) {
                imageView.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.an_news_preview_portrait_image_height_full);
            } else {
                applyRatioHeight(imageView, view, getArticleId(article));
                textViewTitle.setMaxLines(4);
                textViewText.setMaxLines(2);
            }

            // Loading colors are shown until the palette callback in loadImage replaces the
            // backgrounds.
            textsContainer.setBackgroundColor(getColor(R.color.an_news_preview_background_load));
            textViewTitle.setTextColor(getColor(R.color.an_news_preview_text_on_background));
            textViewText.setTextColor(getColor(R.color.an_news_preview_text_on_background));
            textViewDate.setTextColor(getColor(R.color.an_news_preview_text_on_background));
            textViewDate.setBackgroundColor(getColor(R.color.an_news_preview_background_load));

            loadImage(imageView, image, getArticleId(article), view, textsContainer, textViewDate, false);


        } else {
            imageView.setVisibility(View.GONE);

            if (text == null) {
                textViewText.setVisibility(View.GONE);
                textViewTitle.setMaxLines(10);
            } else {
                textViewText.setVisibility(View.VISIBLE);
                textViewTitle.setMaxLines(4);
            }
            Log.d(TAG,"removeBackground");
            textsContainer.setBackground(null);
            textViewDate.setBackground(null);
            textViewTitle.setTextColor(getColor(R.color.an_news_preview_text_on_white));
            textViewText.setTextColor(getColor(R.color.an_news_preview_text_on_white));
            textViewDate.setTextColor(getColor(R.color.an_news_preview_text_on_white));
        }
        textViewTitle.setText(title);

        // a card reused for an article without text must not keep the previous one
        textViewText.setText(TextUtils.isEmpty(text) ? null : Html.fromHtml(text));

        // fit the number of text lines to the height available after layout
        textViewText.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // For example, a 120 px high text view with 8 px top padding and 28 px lines gets 4
            // lines. Integer division drops a partial line.
            int lines = (textViewText.getHeight() - textViewText.getPaddingTop()) / textViewText.getLineHeight();
            if (textViewText.getMaxLines() != lines) {
                textViewText.setMaxLines(lines);
            }
        });
    }

    /**
     * Sets a view's height from its width and imageRatio. When the width is not known yet, a
     * one-shot layout listener does it later, but only if the card still carries the same article
     * id.
     */
    private void applyRatioHeight(View view, View card, String articleId) {
        int size = view.getWidth();
        if (size > 0) {
            view.getLayoutParams().height = (int) (size / imageRatio);
            return;
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (v.getWidth() <= 0) {
                    return;
                }
                v.removeOnLayoutChangeListener(this);
                Object tag = card.getTag(R.id.article_id);
                // The reference check is a shortcut; equal strings that are different objects pass
                // through equals.
                if (tag != articleId && (tag == null || !tag.equals(articleId))) {
                    return;
                }
                v.getLayoutParams().height = (int) (v.getWidth() / imageRatio);
                // The new height is applied on a later pass, since it was set from within a layout
                // callback.
                v.post(v::requestLayout);
            }
        });
    }


    private void showArticleInLandscapeView(Object article, View view) {
        final String image = getArticleImage(article);
        final String text = getArticleText(article);
        final String title = getArticleTitle(article);

        // The whole landscape card, not only its image, gets the ratio height.
        applyRatioHeight(view, view, getArticleId(article));

        ImageView imageView = view.findViewById(R.id.image);
        imageView.setImageBitmap(null);

        TextView textViewTitle = view.findViewById(R.id.title);
        TextView textViewText = view.findViewById(R.id.text);
        TextView textViewDate = view.findViewById(R.id.date);
        View textsContainer = view.findViewById(R.id.texts);

        if (image != null) {
            imageView.setVisibility(View.VISIBLE);
            textViewText.setVisibility(View.GONE);

            // With an image, the text body stays hidden and only the title is shown over the
            // image.
            if (title != null || text != null) {
                textViewTitle.setMaxLines(3);
            }
            textViewTitle.setTextColor(getColor(R.color.an_news_preview_text_on_background));
            textsContainer.setBackgroundColor(getColor(R.color.an_news_preview_background_load));

            textViewDate.setTextColor(getColor(R.color.an_news_preview_text_on_background));
            textViewDate.setBackgroundColor(getColor(R.color.an_news_preview_background_load));

            loadImage(imageView, image, getArticleId(article), view, textsContainer, textViewDate, true);

        } else {
            imageView.setVisibility(View.GONE);
            if (text != null) {
                textViewTitle.setMaxLines(3);
                textViewText.setVisibility(View.VISIBLE);
            } else {
                textViewTitle.setMaxLines(7);
                textViewText.setVisibility(View.GONE);
            }
            textsContainer.setBackground(null);
            ((RelativeLayout.LayoutParams) textsContainer.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
            textViewTitle.setTextColor(getColor(R.color.an_news_preview_text_on_white));
            textViewText.setTextColor(getColor(R.color.an_news_preview_text_on_white));
            textViewDate.setTextColor(getColor(R.color.an_news_preview_text_on_white));
        }

        textViewTitle.setText(title);
        if (!TextUtils.isEmpty(text)) {
            textViewText.setText(Html.fromHtml(text));
        }

        setupDateView(textViewDate, article);
    }


    private void loadImage(ImageView imageView, String image, String id, View view, View textsContainer, TextView date, boolean showHide) {
        Log.d(TAG,"loadImage "+image);

        // Two requests: one draws the image, and a second loads a 256x256 bitmap used only to
        // sample colors.
        GlideManager.getGlide(getContext(), image)
                .into(imageView);

        GlideManager.getGlideAsBitmap(getContext(), image)
                .into(new SimpleTarget<Bitmap>(256, 256) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                        // The card may have been given another article while the bitmap loaded, so
                        // stale results are ignored.
                        if ((view.getTag(R.id.article_id) == null) || (!view.getTag(R.id.article_id).toString().equals(id))) {
                            return;
                        }

                        Palette.from(resource)
                                .generate(palette -> {
                                    // Palette generation is asynchronous too, so the card's
                                    // article id is checked again.
                                    if (!view.getTag(R.id.article_id).toString().equals(id)) {
                                        return;
                                    }

                                    if (palette == null) return;

                                    Palette.Swatch swatch = null;

                                    int currentDif = Integer.MAX_VALUE;

                                    // Picks the swatch whose title text color is nearest to white.
                                    for (Palette.Swatch mSwatch : palette.getSwatches()) {

                                        int distance = Util.getDifferenceFromWhite(mSwatch.getTitleTextColor());

                                        if (currentDif > distance) {

                                            currentDif = distance;

                                            swatch = mSwatch;
                                        }
                                    }

                                    // When present, the muted swatch, then the dark muted one,
                                    // then the dark vibrant one replaces the swatch chosen by the
                                    // loop above.
                                    if (palette.getMutedSwatch() != null) {
                                        swatch = palette.getMutedSwatch();
                                    } else if (palette.getDarkMutedSwatch() != null) {
                                        swatch = palette.getDarkMutedSwatch();
                                    } else if (palette.getDarkVibrantSwatch() != null) {
                                        swatch = palette.getDarkVibrantSwatch();
                                    }

                                    // With no swatch at all, the color falls back to cyan.
                                    int mainColor = swatch != null ? swatch.getRgb() : new Palette.Swatch(Color.CYAN, 100).getRgb();

                                    // Without smart_colors the sampled color is discarded for the
                                    // fixed transparent background resource.
                                    if (!smartColors) {
                                        mainColor = getColor(R.color.an_news_preview_text_background_transparent);
                                    }

                                    int bgColor = mainColor;

                                    // Landscape cards pass true. There the text sits over the
                                    // image, so alpha 180 of 255 (about 70% opacity) keeps the
                                    // image visible, while portrait cards use the full color.
                                    if (showHide) {
                                        bgColor = Color.argb(180,
                                                Color.red(mainColor),
                                                Color.green(mainColor),
                                                Color.blue(mainColor));
                                    }

                                    if (textsContainer != null) {
                                        textsContainer.setBackgroundColor(bgColor);
                                    }

                                    if (date != null) {
                                        date.setBackgroundColor(bgColor);
                                    }

                                });
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        TextView textViewTitle = view.findViewById(R.id.title);
                        TextView textViewText = view.findViewById(R.id.text);
                        TextView textViewDate = view.findViewById(R.id.date);
                        View textsContainer = view.findViewById(R.id.texts);
                        imageView.setVisibility(View.GONE);
                        Log.d(TAG,"removeBackground");
                        textViewTitle.setMaxLines(3);
                        textViewText.setMaxLines(5);

                        textsContainer.setBackground(null);
                        textViewDate.setBackground(null);
                        textViewTitle.setTextColor(getColor(R.color.an_news_preview_text_on_white));
                        textViewText.setTextColor(getColor(R.color.an_news_preview_text_on_white));
                        textViewDate.setTextColor(getColor(R.color.an_news_preview_text_on_white));
                    }
                });
    }


    @Override
    public synchronized void clean() {
        super.clean();

        sourceReaderListener = null;
        if (subscription != null) {
            subscription.unsubscribe();
        }

        if (sourceReader != null) {
            sourceReader.clean();
            sourceReader = null;
        }

        // Listeners are removed so the views stop referencing this component's click handlers.
        if (articleViews != null) {
            for (View view : articleViews) {
                view.setOnTouchListener(null);
                view.setOnClickListener(null);
            }

            articleViews.clear();
            articleViews = null;
        }

    }

    @Override
    public String getTitle() {
        // Read on each call rather than cached, with the localized news title as default.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));
    }

    @Override
    protected void setExtraBackGroundColors(View view) {

    }

    @Override
    protected int getDefaultHeaderBackground() {
        return 0;
    }

    private void loadIndicatorForCardView(View imageView) {
        SpinKitView spinKitView = imageView.findViewById(R.id.spin_kit);

        // Cards use the "loading_indicator_color" attribute when given, otherwise the default
        // color resource.
        final UIAttribute uiAttribute = getUIAttribute("loading_indicator_color");

        spinKitView.setIndeterminateDrawable(new CubeGrid());

        if (uiAttribute != null) {
            spinKitView.getIndeterminateDrawable().setColor(uiAttribute.getColorValue());
        } else {
            spinKitView.getIndeterminateDrawable().setColor(getContext().getResources().getColor(R.color.an_loading_indicator_color));
        }
    }

    public abstract void openArticle(Object article);

    protected abstract void setupDateView(TextView textViewDate, Object article);

    //instantiate the specific structure of this abstract class
    public abstract void registerNewsSource();

    public abstract String getArticleId(Object article);

    public abstract ArticleBackground getArticleBackground(Object article);

    public abstract String getArticleImage(Object article);

    public abstract String getArticleText(Object article);

    public abstract String getArticleTitle(Object article);

    /**
     * Chooses the icon drawn as a card's background image; NONE leaves it empty.
     */
    public enum ArticleBackground {FACEBOOK, TWITTER, RSS, NONE}

}

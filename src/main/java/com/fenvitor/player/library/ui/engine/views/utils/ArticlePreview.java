/*
 * Builds a card that previews one piece of content (a stream, a press post, a channel, a news
 * article or a smart news article) as an image plus a title, description and meta line, arranged
 * by the image_position attribute. The constructor reads layout and text attributes and any static
 * content, generateView sizes the image and text zones and inflates the card, and the private
 * setContent() pushes the stored fields into the views. The public setContent overloads fill those
 * same fields from model objects through the chained with* setters. The click listener picks a
 * destination from type and contentId, so every setContent overload must set both.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.Padding;
import com.fenvitor.player.library.ui.engine.Size;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.press.PressArticleView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramStreamsView;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsView;
import com.fenvitor.player.library.ui.utils.ImageLoadDrawable;
import com.fenvitor.player.library.ui.utils.LoadDrawableManager;
import com.fenvitor.player.library.ui.utils.TextLoadDrawable;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsPost;
import com.fenvitor.playerlibrary.model.Stream;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArticlePreview extends UIComponent {

	public static final String TYPENAME = "article_preview";

	// style elements
	private View overlay;
	/**
	 * View references are null until generateView inflates the layout; setContent() relies on
	 * title being null to tell it is running before that.
	 */
	private android.widget.TextView title;
	private android.widget.TextView description;
	private android.widget.TextView date;
	private android.widget.ImageView image;
	private CardView imageCard;
	private LinearLayout text;
	/**
	 * Computed in generateView from the text zone height and reapplied on every setContent() call
	 * when max_title_lines is 0.
	 */
	private int maxTitleHeight = 0; // max title height
    private SpinKitView loadIndicator;

	private boolean showPlay = false;
	private View playIcon;

	/**
	 * Parsed by uppercasing the attribute, so "left" and "LEFT" both match; any other word makes
	 * Position.valueOf throw, unlike type, which falls back to none.
	 */
	private Position position;
	/**
	 * 0 means the title is limited by pixel height (maxTitleHeight) instead of by a line count.
	 */
	private int maxTitleLines;
	//percent not normalized for now
	private int imageWidthPercent = 100;
	private int imageAspectRatioWidth;
	private int imageAspectRatioHeight;

	// text content
	private boolean hideDate;
	private boolean hideAuthor;
	private boolean hideDuration;
	private boolean hideDescription;

	private int titleColor;
	private int descriptionColor;
	private int dateColor;

	private int titleSize;
	private int descriptionSize;
	private int dateSize;

	/**
	 * Size of the text zone relative to the image height when the component height is
	 * WRAP_CONTENT.
	 */
	private Size textZoneHeight;
	private Padding textZonePadding;
	// the attached content
	private Type type;
	private String contentId;
	private String titleText;
	private String descriptionText;
	private String dateText;
	private String authorText;
	private String imageUrl;
	private String duration;
	private String website;
	/**
	 * Both link and newsArticle must be non-null for a smart_news_article click to open anything.
	 */
	private String link;
	private NewsArticle newsArticle;
	//channel manager target
	private String channelTarget;

    // corner radius
    private int cornerRadius;
    private int imageCornerRadius;

    /**
     * Null when no background attribute is set, in which case the inflated card keeps its layout
     * color.
     */
    private Integer cardColorBackground;

	public ArticlePreview(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
		super(context, parent, fm, params, privateParams);

		// read layout attributes
		String alignment;
		String dim;

		// The image position drives every default below, so it is read first.
		position = Position.valueOf(getUIAttributeStringValue("image_position", Position.RIGHT.name()).toUpperCase());
		maxTitleLines = getUIAttributeIntValue("max_title_lines", 0);
		// Side images default to a third of the width, a full-height text zone and a 4/3 image;
		// top and bottom images default to 16/9 with the text zone at 80% of the image height.
		if (position == Position.LEFT || position == Position.RIGHT) {
			imageWidthPercent = 33;
			alignment = "100%";
			dim = "4/3";
		} else {
			alignment = "80%";
			dim = "16/9";
		}

		hideDescription = false;
		titleColor = Color.BLACK;
		descriptionColor = Util.parseColor("#575757");

		// BEHIND draws light text over the image, hides the description by default and halves the
		// text zone height.
		if (position == Position.BEHIND) {
			hideDescription = true;
			titleColor = Color.WHITE;
			descriptionColor = Util.parseColor("#CDCDCD");
			alignment = "50%";
		}

		// the image ratio
		dim = getUIAttributeStringValue("image_aspect_ratio", dim);
		// The ratio must be "W/H" with integers on both sides: "16/9" gives width 16 and height 9.
		// A string with no slash makes substring throw.
		imageAspectRatioWidth = Integer.parseInt(dim.substring(0, dim.indexOf('/')));
		imageAspectRatioHeight = Integer.parseInt(dim.substring(dim.indexOf('/') + 1, dim.length()));
		log("aspectratio:", dim, imageAspectRatioWidth, imageAspectRatioHeight);

		// Attributes are read after the position defaults so an explicit attribute always
		// overrides them.
		imageWidthPercent = getUIAttributeIntValue("image_width", imageWidthPercent);
		textZoneHeight = new Size(getUIAttributeStringValue("text_zone_height", alignment));

		hideDate = getUIAttributeBooleanValue("hide_date", false);
		hideAuthor = getUIAttributeBooleanValue("hide_author", false);
		// Uses the position default as fallback, so BEHIND can still show a description if
		// hide_description is false.
		hideDescription = getUIAttributeBooleanValue("hide_description", hideDescription);
		hideDuration = getUIAttributeBooleanValue("hide_duration", false);

		titleColor = getColorUIAttribute("title_text_color", titleColor);
		descriptionColor = getColorUIAttribute("description_text_color", descriptionColor);
		dateColor = getColorUIAttribute("date_text_color", Util.parseColor("#9B9B9B"));

		titleSize = getUIAttributeIntValue("title_text_size", 14);
		descriptionSize = getUIAttributeIntValue("description_text_size", 14);
		dateSize = getUIAttributeIntValue("date_text_size", 10);

		textZonePadding = new Padding(this, "text_zone_padding", 0);

		// content to load
		try {
			// Type names are matched case-sensitively against the lowercase enum names; an unknown
			// or misspelled type becomes none rather than failing.
			type = Type.valueOf(getUIAttributeStringValue("type", Type.none.name()));
		} catch (Exception e) {
			type = Type.none;
		}

		contentId = getUIAttributeStringValue("id", null);
		titleText = getUIAttributeStringValue("title", null);
		descriptionText = getUIAttributeStringValue("description", null);
		dateText = getUIAttributeStringValue("date", null);
		authorText = getUIAttributeStringValue("author", null);
		imageUrl = getUIAttributeStringValue("image", null);
		duration = getUIAttributeStringValue("duration", null);

		// "program_channel" opens the channel view, anything else opens the streams view. If not set, fallback to "program_channel"
		channelTarget = getUIAttributeStringValue("channel_target", "program_channel");
		//press corner radius
        cornerRadius = getUIAttributeIntValue("corner_radius", 0);
        imageCornerRadius = getUIAttributeIntValue("image_corner_radius", 0);
        // Returns an Integer so a missing attribute can be told apart from any real color.
        cardColorBackground = getUIAttributeColorValue("background");
	}

	/**
	 * Left empty so the base class does not apply padding itself; generateView puts the padding on
	 * the inner article container instead.
	 */
	@Override
	protected void setPadding() {

	}

	@Override
	protected View generateView() {

		int tw = getWidth();
		int th = getHeight();

		//static size for now
		int iw = tw * imageWidthPercent / 100;
		// Integer math: width 900 at 33% gives iw 297, and a 4/3 ratio gives ih 297*3/4 = 222.
		int ih = iw * imageAspectRatioHeight / imageAspectRatioWidth;

		//in case of horizontal, we calculate based on text height
		if ((position == Position.BEHIND || position == Position.LEFT || position == Position.RIGHT) && th != ViewGroup.LayoutParams.WRAP_CONTENT) {
			iw = th * imageAspectRatioWidth / imageAspectRatioHeight;
			ih = th;
		}

		// A background image spans the full width regardless of its ratio.
		if (position == Position.BEHIND) iw = tw;

		log("generateView", tw, th, iw, ih);

		//in case of this option, we solve anything bases on image height
		if (th == ViewGroup.LayoutParams.WRAP_CONTENT) {

			// calculate actual textZoneHeight using parent size and padding
			log("textZoneHeight",textZoneHeight.toString());
			// The text zone height is resolved against the image height; if there is no image
			// height, the component height is used instead.
			int pseudoParentSize = ih == 0 ? getHeight() : ih;
			th = textZoneHeight.calculateReportedToParent(pseudoParentSize);

			//once we know the dimension by size
			int vh; // final view height

			// Stacked layouts need room for both zones, while side and background layouts are as
			// tall as the image, or the text zone when the image has no height.
			if (position == Position.TOP || position == Position.BOTTOM)
				vh = th + ih;
			else
				vh = ih == 0 ? th : ih;

			Log.d(TAG, "vh=" + vh);
			// The reported height includes the component padding, which generateView puts on the
			// article container below.
			setHeight(vh + getPaddingTop() + getPaddingBottom());

		} else if (position == Position.TOP || position == Position.BOTTOM)
			th -= ih;

		Log.d(TAG, "th=" + th);

		CardView v = (CardView) getLayoutInflater().inflate(R.layout.an_article_preview, null);
		image = (android.widget.ImageView) v.findViewById(R.id.image);
		imageCard = (CardView) v.findViewById(R.id.image_card);

        // Card corner radii are only applied on Lollipop and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.setRadius(cornerRadius);
            imageCard.setRadius(imageCornerRadius);
        }

		RelativeLayout.LayoutParams ilp = (RelativeLayout.LayoutParams) imageCard.getLayoutParams();
		RelativeLayout.LayoutParams tlp;
		text = (LinearLayout) v.findViewById(R.id.text);
		tlp = (RelativeLayout.LayoutParams) text.getLayoutParams();
		title = (android.widget.TextView) v.findViewById(R.id.title);
		description = (android.widget.TextView) v.findViewById(R.id.description);
		date = (android.widget.TextView) v.findViewById(R.id.date);
		overlay = v.findViewById(R.id.overlay);

		//image dimensions first
		image.getLayoutParams().width = iw;
		image.getLayoutParams().height = ih;
		v.findViewById(R.id.article_container).setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		text.setPadding(textZonePadding.getPaddingLeft(), textZonePadding.getPaddingTop(), textZonePadding.getPaddingRight(), textZonePadding.getPaddingBottom());

		// Places the text zone relative to the image card inside the RelativeLayout; for TOP and
		// BOTTOM the text also pins to the opposite parent edge so it fills the remaining space.
		switch (position) {
			case LEFT:
				tlp.addRule(RelativeLayout.RIGHT_OF, imageCard.getId());
				break;
			case RIGHT:
				ilp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				tlp.addRule(RelativeLayout.LEFT_OF, imageCard.getId());
				break;
			case TOP:
				tlp.addRule(RelativeLayout.BELOW, imageCard.getId());
				tlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				break;
			case BOTTOM:
				ilp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				tlp.addRule(RelativeLayout.ABOVE, imageCard.getId());
				tlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				break;
			case BEHIND:
				//behind options means image overlaps text and title is over description
				tlp.addRule(RelativeLayout.ALIGN_BOTTOM, imageCard.getId());
				text.setGravity(Gravity.BOTTOM);
				overlay.setVisibility(View.VISIBLE);
				break;
		}

		//in case of top/bottom we align both zones to parent
		if (position != Position.TOP && position != Position.BOTTOM) tlp.height = th;

		//calculate max title height, we must understand if date and length are empty

		if (hideAuthor && hideDate) {
			// Only when both author and date are hidden is the whole zone given to the title;
			// otherwise one meta line is reserved, even if only the duration shows.
			maxTitleHeight = th;

		} else {
			maxTitleHeight = th - date.getLineHeight();
		}

		// Text padding is subtracted too: th 200, a 30 px date line and 10 px top and bottom
		// padding leave 150 for the title.
		maxTitleHeight -= text.getPaddingTop() + text.getPaddingBottom();
        title.setMaxHeight(maxTitleHeight); //some initial value
		log("titleMaxHeight=", maxTitleHeight);

        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
        title.setTextColor(titleColor);
        if (position == Position.BEHIND) title.setGravity(Gravity.BOTTOM);

        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, descriptionSize);
        description.setTextColor(descriptionColor);

        date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dateSize);
        date.setTextColor(dateColor);

        playIcon = v.findViewById(R.id.play_image);
        // The spinner takes the title color so it contrasts with the card the same way the text
        // does, and starts hidden.
        loadIndicator = (SpinKitView)v.findViewById(R.id.spin_kit);
        CubeGrid cubeGrid = new CubeGrid();
        loadIndicator.setIndeterminateDrawable((Drawable) cubeGrid);
        loadIndicator.getIndeterminateDrawable().setColor(titleColor);
        loadIndicator.setVisibility(View.GONE);

        // set current ui object data
        withTitleText(titleText)
                .withDescriptionText(descriptionText)
                .withAuthorText(authorText)
                .withImageUrl(imageUrl)
                .withDuration(duration)
                .withShowPlay(type == Type.stream ? true : false)
                .withDateText(dateText)
                .setContent();

		// The listener reads type and contentId at click time, so later setContent calls change
		// where a click goes without rebinding.
		v.setOnClickListener((view) -> {
			// get destination content
			if (type == Type.none || contentId == null)
				return; //nothing to do

			// Streams play in place via the player instead of opening a new view.
			if (type == Type.stream) {
				Stream stream = ChannelsManager.getInstance().getStream(contentId);
				PlayerManager.getInstance().triggerPlay(stream);
			} else if (type == Type.press) {

				openView(PressArticleView.createUIObject(this, contentId));

			} else if (type == Type.channel) {
			    if ("program_channel".equals(channelTarget)) {
                    openView(ProgramChannelView.createUIObject(this, contentId));
                } else {
			        //by default launch live streams
                    openView(ProgramStreamsView.createUIObjectForChannel(this, contentId));
                }
			} else if (type == Type.news_article) {

				// News articles open their website in a web view, with analytics parameters
				// appended to the URL first; without a website the click does nothing.
				if (website != null) {
					String siteUrl = AnalyticsManager.getInstance().appendToUrl(website);
                    openView(WebView.createUIObject(this, siteUrl));
				}

			} else if (type == Type.smart_news_article) {

				if (link != null && newsArticle != null) {
					openView(SmartNewsView.createUIObject(this, newsArticle, null));
				}
			}
        });


        //apply card background color
        if (cardColorBackground != null) {
            v.setCardBackgroundColor(cardColorBackground);
        }

		return v;
	}

	/**
	 * The stream's channel must be non-null here because its name is used as the author; the image
	 * falls back to the channel image through streamImage.
	 */
	public void setContent(Stream stream) {
		withId(stream.getId())
				.withType(Type.stream)
				.withDescriptionText(stream.getDescription())
				.withDateText(DateUtil.getLocalizedShortDate(stream.getCreationTime()))
				.withShowPlay(true)
				.withDuration(TimeUtil.formatTimeSimplified(stream.getDuration()))
				.withImageUrl(streamImage(stream))
				.withAuthorText(stream.getChannel().getName())
				.withTitleText(stream.getName())
				.setContent();
	}

	/**
	 * A missing author becomes an empty string, which setContent() treats like no author, so the
	 * meta line starts with the date.
	 */
	public void setContent(NewsPost newsPost) {

		// have author?
		String author = (newsPost.getAuthor() == null) ? "" : newsPost.getAuthor().getName();

		withId(newsPost.getId())
				.withType(Type.press)
				.withAuthorText(author)
				.withImageUrl(newsPost.getImage())
				.withTitleText(newsPost.getTitle())
				.withDescriptionText(newsPost.getDescription())
				.withShowPlay(false)
				.withDateText(DateUtil.getLocalizedShortDate(newsPost.getPublishDate()))
				.setContent();
	}

	/**
	 * A channel with two or more streams is shown as a channel summary; with exactly one it is
	 * shown as that stream. The list must not be empty, since get(0) would throw.
	 */
	public void setContent(Channel channel) {
		if (channel.getStreams().size() > 1) {
			String streamsCount = Util.getStreamsCountText(channel);
			// sort channel streams by latest
			List<Stream> sortedStreams = new ArrayList<Stream>();
			// Live streams and streams without a creation time are left out because they cannot be
			// ordered by date.
			for (Stream stream : channel.getStreams())
				if (!stream.getLive() && stream.getCreationTime() != null)
					sortedStreams.add(stream);

			// sort in reverse ord by date, latest on top
			Collections.sort(sortedStreams, (s1, s2) -> -s1.getCreationTime().compareTo(s2.getCreationTime()));

			withId(channel.getId())
					.withType(Type.channel)
					.withTitleText(channel.getName())
					.withDescriptionText(channel.getDescription())
					.withImageUrl(channel.getImage())
					.withDuration(streamsCount)
					.withShowPlay(false);
			// If no stream survived the filter, withDateText is not called and dateText keeps
			// whatever value it held before.
			if (sortedStreams.size() > 0) {
				withDateText(DateUtil.getPrettyDate(sortedStreams.get(0).getCreationTime()));
			}
			setContent();

		} else {
			setContent(channel.getStreams().get(0));
		}
	}

	/**
	 * Typed news_article so a click opens the article website.
	 */
	public void setContent(Article smartNewsArticle) {
		withId(smartNewsArticle.getId())
				.withType(Type.news_article)
				.withWebsite(smartNewsArticle.getWebsite())
				.withTitleText(smartNewsArticle.getArticleTitle())
				.withDescriptionText(smartNewsArticle.getArticleText())
				.withImageUrl(smartNewsArticle.getArticleImage())
				.withShowPlay(false)
				.withDateText(DateUtil.getTimeAgo(smartNewsArticle.getDate()))
				.setContent();
	}

    /**
     * The link and the whole article are stored because the click handler needs both before it
     * opens the smart news view.
     */
    public void setContent(NewsArticle smartNewsArticle) {
        type = Type.smart_news_article;
        contentId = smartNewsArticle.getId();
        withId(smartNewsArticle.getId())
                .withType(Type.smart_news_article)
                .withTitleText(smartNewsArticle.getTitle())
                .withDescriptionText(smartNewsArticle.getDescription())
                .withDateText(DateUtil.getTimeAgo(smartNewsArticle.getDate()))
                .withImageUrl(smartNewsArticle.getImage())
                .withShowPlay(false)
                .withLink(smartNewsArticle.getLink())
                .withNewsArticle(smartNewsArticle)
                .setContent();
    }

    private void setContent() {
        // Called from the constructor path before the views exist; the fields stay stored and
        // generateView calls this again once the views are inflated.
        if (title == null) return;
        title.setText(titleText);

        // Height-bound titles are ellipsized to fit maxTitleHeight; a configured line count is
        // used instead.
        if (maxTitleLines == 0) {
            title.setMaxHeight(maxTitleHeight);
            Util.ellipsizeTextView(title, true);
        } else {
            title.setMaxLines(maxTitleLines);
        }

        description.setVisibility(View.VISIBLE);
        if (hideDescription || StringUtil.isStringEmpty(descriptionText)) {
            // INVISIBLE keeps the description's space so side and stacked cards line up whether or
            // not they have one.
            description.setVisibility(View.INVISIBLE);

            // ajust title height to weight element height. This make the title take the full height
            // making a consistent BEHIND layout with some elements having description and some not.
            if (position == Position.BEHIND) {
                // For BEHIND the description is removed and the title gets weight 1 with zero
                // height, so it fills the zone and its bottom-gravity text sits where the
                // description would have been.
                LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) title.getLayoutParams();
                ll.height = 0;
                ll.weight = 1;
                description.setVisibility(View.GONE);
            }

        } else {
            // Descriptions can carry HTML markup, which is rendered instead of shown as raw tags.
            description.setText(Html.fromHtml(descriptionText));
            Util.ellipsizeTextView(description, false);
        }

        date.setVisibility(View.VISIBLE);

        // author, date and duration joined in the date line
        String str = hideAuthor || StringUtil.isStringEmpty(authorText) ? "" : authorText;
        if (!hideDate && !StringUtil.isStringEmpty(dateText)) {
            if (str.length() > 0) str += " - ";
            str += dateText;
        }

        if (!hideDuration && !StringUtil.isStringEmpty(duration)) {
            if (str.length() > 0) str += " - ";
            str += duration;
        }

        if (str.length() > 0) {
            date.setText(str);
        } else {
            date.setVisibility(View.GONE);
        }

        // Text padding is restored first because an earlier call without an image may have zeroed
        // one side.
        if (!StringUtil.isStringEmpty(imageUrl)) {
            // restore text padding when there is an image
            text.setPadding(textZonePadding.getPaddingLeft(), textZonePadding.getPaddingTop(), textZonePadding.getPaddingRight(), textZonePadding.getPaddingBottom());

            image.setVisibility(View.VISIBLE);
            GlideManager.getGlide(getContext(), imageUrl).into(image);

             } else if (position != Position.BEHIND) {
            image.setVisibility(View.GONE);

            if (position == Position.LEFT) {
                text.setPadding(0, textZonePadding.getPaddingTop(), textZonePadding.getPaddingRight(), textZonePadding.getPaddingBottom());
            } else if (position == Position.RIGHT) {
                text.setPadding(textZonePadding.getPaddingLeft(), textZonePadding.getPaddingTop(), 0, textZonePadding.getPaddingBottom());
            } else if (position == Position.TOP) {
                text.setPadding(textZonePadding.getPaddingLeft(), 0, textZonePadding.getPaddingRight(), textZonePadding.getPaddingBottom());
            } else if (position == Position.BOTTOM) {
                text.setPadding(textZonePadding.getPaddingLeft(), textZonePadding.getPaddingTop(), textZonePadding.getPaddingRight(), 0);
                // set a negativa margin top to overlap position with image
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) text.getLayoutParams();
                // The bottom-image layout pulls the text up by a dimension resource, so with the
                // image gone its title overlaps where the image was.
                lp.setMargins(0, getContext().getResources().getDimensionPixelSize(R.dimen.an_negative_title_padding), 0, 0);
                text.setLayoutParams(lp);
            }
        }

        if (showPlay) {
            playIcon.setVisibility(View.VISIBLE);
        } else {
            playIcon.setVisibility(View.GONE);
        }

        // Old placeholder drawables are unregistered before new content is shown, so repeated
        // calls do not leave stale drawables in the manager.
        removeLoadDrawable(title);
        removeLoadDrawable(image);

        // With no content type, animated placeholders replace the title text and image, and both
        // are registered with LoadDrawableManager so it can update them.
        if (type == Type.none) {
            // add preview drawable for text, it needs the view (null text) and it gets added to a list to update

            TextLoadDrawable previewDrawable = new TextLoadDrawable(getContext());
            title.setBackground(previewDrawable);
            title.setText(null);

            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) title.getLayoutParams();
            // The large weight makes the placeholder title take nearly all spare space in the text
            // zone.
            ll.weight = 1000;
            LoadDrawableManager.getInstance().addDrawable(previewDrawable);

            // add preview drawable for image
            ImageLoadDrawable imageDrawable = new ImageLoadDrawable(getContext());
            image.setVisibility(View.VISIBLE);
            image.setBackground(imageDrawable);
            LoadDrawableManager.getInstance().addDrawable(imageDrawable);
        } else {
            // for text, this resets the weight who may have been given on previous lines
            if (position == Position.BEHIND) {
                ((LinearLayout.LayoutParams) title.getLayoutParams()).weight = 1.0f;
            } else {
                ((LinearLayout.LayoutParams) title.getLayoutParams()).weight = 0.0f;
            }
        }
    }

    private void removeLoadDrawable(View view) {
        // Any background found here is assumed to be a LoadDrawable, which holds because this
        // class only sets placeholder backgrounds on title and image.
        if (view.getBackground() != null) {
            LoadDrawableManager.LoadDrawable old = (LoadDrawableManager.LoadDrawable) view.getBackground();
            LoadDrawableManager.getInstance().removeDrawable(old);
            view.setBackground(null);
        }
    }

    // builder methods
    private ArticlePreview withId(String id) {
        // The with* setters only store fields and return this for chaining; nothing is displayed
        // until setContent() runs.
        this.contentId = id;
        return this;
    }

    private ArticlePreview withType(Type type) {
        this.type = type;
        return this;
    }

    private ArticlePreview withTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    private ArticlePreview withDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
        return this;
    }

    private ArticlePreview withAuthorText(String authorText) {
        this.authorText = authorText;
        return this;
    }

    private ArticlePreview withDateText(String dateText) {
        this.dateText = dateText;
        return this;
    }

    private ArticlePreview withImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    private ArticlePreview withShowPlay(boolean enabled) {
        this.showPlay = enabled;
        return this;
    }

    private ArticlePreview withWebsite(String website) {
        this.website = website;
        return this;
    }

    private ArticlePreview withLink(String link) {
        this.link = link;
        return this;
    }

    private ArticlePreview withNewsArticle(NewsArticle smartNewsArticle) {
        this.newsArticle = smartNewsArticle;
        return this;
    }

    private ArticlePreview withDuration(String duration) {
        this.duration = duration;
        return this;
    }

    // utility methods
	private String streamImage(Stream stream) {
		// The stream's own image wins over its channel's image; with neither, the result is null
		// and setContent() hides the image.
		String url = null;

		if (stream.getChannel() != null && !TextUtils.isEmpty(stream.getChannel().getImage())) {
			url = stream.getChannel().getImage();
		}
		if (!TextUtils.isEmpty(stream.getImage())) {
			url = stream.getImage();
		}
		return url;
	}

	/**
	 * Where the image sits relative to the text; BEHIND lays the text over the image.
	 */
	private enum Position {TOP, BOTTOM, LEFT, RIGHT, BEHIND}
	/**
	 * Lowercase names are what the "type" attribute must contain to match.
	 */
	private enum Type {press, stream, none, channel, smart_news_article, news_article}


	@Override
	public int getDefaultBackgroundColor() {
		// Transparent so only the card's own background, or the background attribute, shows.
		return Color.TRANSPARENT;
	}

	@Override
	public String getTYPENAME() {
		return TYPENAME;
	}
}

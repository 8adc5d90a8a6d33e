/*
 * Fills recycled card views with data for program guide entries, episodes, recordings, albums,
 * schedules, radio and TV channels, VOD titles and VOD categories. Every public bind method passes
 * through bindCard, directly or through bindTexts, bindEmpty, bindEpg, bindRecording or
 * bindVodContent. bindCard resets the holder's texts, icon, image, blurred background, progress,
 * watched mark, badge and alpha. The caller then sets the background color, loads the image and
 * sets the badge or progress. Play-position binders reuse a content binder and then overwrite its
 * progress. CardHolder keeps the looked-up views plus an origin, shape and extra that the binders
 * read, so setShape and setExtra must run before binding.
 */
package app.cards;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;

import app.settings.CacheManager;
import app.settings.ChannelRepository;
import app.settings.PlaybackPositions;

import app.util.DateTimeFormatUtil;
import app.util.GridLayoutUtils;
import app.util.RomanNumerals;
import app.util.ScreenUtils2;

import images.ImageLoader;

import app.delegates.SearchSection;

import listeners.BookmarkClickListener;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.ApiImage;
import tv.perception.android.model.Channel;
import tv.perception.android.model.Epg;
import tv.perception.android.model.PlayPositionPvr;
import tv.perception.android.model.PlayPositionTv;
import tv.perception.android.model.PlayPositionVod;
import tv.perception.android.model.PvrAlbum;
import tv.perception.android.model.PvrRecording;
import tv.perception.android.model.PvrSchedule;
import tv.perception.android.model.apiShow.ApiShow;
import tv.perception.android.model.vod.EpisodeBasic;
import tv.perception.android.model.vod.VodCategory;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.views.ImageViewLoader;

public class CardBinder {




    /**
     * General binding.
     * Bind texts and respective card element visibility.
     * Hide non-supported elements.
     * Reset view recycled and reset labels.
     *
     * @param holder        The viewholder.
     * @param shape         The {@link GridLayoutUtils.ImageAspect}
     * @param title         The text title. If title reference is lost visible title become 'gone'.
     * @param subtitle      The subtitle text. If subtitle lost visible subtitle become 'gone'.
     * @return The holder.
     */
    private static CardHolder bindTexts(CardHolder holder, GridLayoutUtils.ImageAspect shape, CharSequence title, CharSequence subtitle) {
        // Always asks for the text placeholder to be shown; only album and radio channel cards
        // call bindCard directly with false.
        return bindCard(holder, shape, title, subtitle, true);
    }

    /**
     * Resets a recycled card before the caller fills it. A null title or subtitle hides that label
     * instead of leaving the previous item's text in place. The given holder itself is returned.
     */
    private static CardHolder bindCard(CardHolder holder, GridLayoutUtils.ImageAspect shape, CharSequence title, CharSequence subtitle, boolean blurredBackground) {

        // The flag controls only the placeholder's visibility here; the placeholder may be absent
        // from the layout, hence the null check.
        if (holder.textPlaceholder != null) holder.textPlaceholder.setVisibility(blurredBackground ? View.VISIBLE : View.GONE);

        // reset labels
        if (title == null) holder.title.setVisibility(View.GONE);
        else {
            holder.title.setText(title);
            holder.title.setVisibility(View.VISIBLE);
        }
        if (subtitle == null) holder.subtitle.setVisibility(View.GONE);
        else {
            holder.subtitle.setText(subtitle);
            holder.subtitle.setVisibility(View.VISIBLE);
        }


        // hide icon
        if (holder.icon != null) {
            // The icon is hidden on every bind; only bindVodCategory turns it back on.
            holder.icon.setVisibility(View.GONE);
        }

        // Origin overrides the caller: playback-end cards are forced square whatever shape was
        // passed, and recommended rows get their own display type; other origins leave the display
        // type as it was last set on this view.
        if (CardHolder.getOrigin(holder) == AdapterFactory.AdapterKind.PLAYBACK_END) {
            shape = GridLayoutUtils.ImageAspect.SQUARE;
            holder.image.setDisplayType(ImageLoader.ImageType.END_SCREEN);
        } else if ((CardHolder.getOrigin(holder) == AdapterFactory.AdapterKind.EPG_RECOMMENDED) || (CardHolder.getOrigin(holder) == AdapterFactory.AdapterKind.VOD_RECOMMENDED))
            holder.image.setDisplayType(ImageLoader.ImageType.RECOMMENDED);

        // Runs after the override so a forced square shape is what sizes the image layout and the
        // card.
        GridLayoutUtils.applyAspectRatio(shape, holder.layoutImage, holder.card);

        // reset image
        holder.image.reset();
        // Clears the previous item's blurred bitmap so it does not show behind the new image while
        // that loads.
        if (holder.blurredBackground != null)
            holder.blurredBackground.setImageBitmap(null);

        // A max and progress of 0 hides the bar, because setProgress hides it when progress is 0;
        // play-position binders overwrite this afterwards.
        holder.setProgress(0, 0);
        holder.setWatched(false);

        // reset badge and alpha
        if (holder.badge != null) holder.badge.setVisibility(View.INVISIBLE);
        // Needed because bindEpg dims past search results to 0.5 and a recycled view would
        // otherwise keep that alpha.
        holder.setCardAlpha(1.f);

        return holder;
    }

    /**
     * Blank card for a play position without a program: no texts, channel id 0 and the EMPTY image
     * type with a null URL.
     */
    private static RecyclerView.ViewHolder bindEmpty(CardHolder holder, GridLayoutUtils.ImageAspect shape, boolean blurredBackground) {
        bindCard(holder, shape, null, null, blurredBackground);
        holder.image.setChannelId(0).setImageType(ImageLoader.ImageType.EMPTY).loadUrl(null);
        return holder;
    }

    /**
     * Stores the program on the holder, then builds a "channel, " prefix and picks the subtitle by
     * the search mode held in extra, or by the program's time relative to now. Restricted programs
     * get a protected title and the channel logo. showPicture makes the card use the channel image
     * instead of the program image.
     */
    public static RecyclerView.ViewHolder bindEpg(CardHolder holder, Epg epg, boolean showPicture) {
        holder.setEpg(epg);
        Context ctx = CardHolder.resolveContext(holder);
        Channel channel = ChannelRepository.getChannel(epg.getChannelId());
        String epgTitle = epg.getNameSingleLine();
        // With a short name "CH1" the prefix becomes "CH1" + localized comma + space, used by the
        // current, past and default branches.
        String mark = ctx.getString(R.string.Comma) + " ";
        String title = epg.getChannelShortName(true) + mark;

        String subtitle;

        // A null extra means DEFAULT; any non-null extra must be a SearchMode or the cast throws
        // ClassCastException.
        SearchSection.SearchMode mode = holder.getExtra() != null
                ? (SearchSection.SearchMode) holder.getExtra()
                : SearchSection.SearchMode.DEFAULT;

        // When the single-line name equals the localized NoData text, the full name is used
        // instead. For shows with seasons and episodes it gets "<season as toRoman>/<episode
        // number>" appended after a space.
        if (epgTitle.equals(App.getAppContext().getString(R.string.NoData))) {
            epgTitle = epg.getName();
            ApiShow show = epg.getShow();
            if (show != null && show.hasSeasonEpisodes()) epgTitle = String.format("%s %s", epgTitle, String.format("%s/%s", RomanNumerals.toRoman(show.getSeason().getNumber()), String.valueOf(show.getEpisode().getNumber())));
        }

        // Only the SEARCH_PAST branch can lower this.
        float cardAlpha = 1.f;
        switch (mode) {
            case SEARCH_CURRENT:
                // Current search results: prefix followed by the start to end range formatted as
                // HTML.
                subtitle = title + DateTimeFormatUtil.formatTimeRangeHtml("", epg.getStart(), epg.getEnd(), true);
                break;
            case SEARCH_FUTURE:
                // Future results build their own "channel, " prefix inside formatTimeLabel, so
                // title is not prepended here.
                subtitle = formatTimeLabel(ctx, epg.getChannelShortName(true), epg.getStart(), epg.getEnd());
                break;
            case SEARCH_PAST:
                // no longer available in catch-up?
                long timeLimit = System.currentTimeMillis() - channel.getPltvTimespan();
                if (epg.getStart() < timeLimit) cardAlpha = 0.5f;
                else cardAlpha = 1.f;
                subtitle = title + DateTimeFormatUtil.formatDateWithTime(ctx, epg.getStart());
                break;
            // With no search mode, a program running now gets the time range, one starting later
            // gets formatTimeLabel, and all others, including one starting exactly now, get the
            // start date with time.
            default:
                // check if on-going, future or past
                if (epg.getStart() < System.currentTimeMillis() && epg.getEnd() > System.currentTimeMillis()) subtitle = title + DateTimeFormatUtil.formatTimeRangeHtml("", epg.getStart(), epg.getEnd(), true);
                else if (epg.getStart() > System.currentTimeMillis()) subtitle = formatTimeLabel(ctx, epg.getChannelShortName(true), epg.getStart(), epg.getEnd());
                else subtitle = title + DateTimeFormatUtil.formatDateWithTime(ctx, epg.getStart());
                break;
        }

        // restricted?
        if (epg.isRestricted()) epgTitle = ctx.getString(R.string.ProtectedShowTitle);

        // bind texts and layout
        subtitle = !epg.hasName() ? channel.getNameMedium(true) : subtitle;
        // Texts are bound before the alpha is applied, because bindCard resets alpha to 1 and
        // would undo the dimming.
        bindTexts(holder, GridLayoutUtils.ImageAspect.WIDE, epgTitle, subtitle);
        holder.setCardAlpha(cardAlpha);

        // image (restricted?)
        if (epg.isRestricted()) {
            // Restricted programs show the channel logo and its average color rather than program
            // artwork.
            holder.card.setBackgroundColor(channel.getImageAverageColor(true, false));
            holder.image.setChannelId(epg.getChannelId()).setImageType(ImageLoader.ImageType.CHANNEL).loadUrl(channel.getImageUrl(true, false));
        } else {
            // use img?
            String chImgUrl = null;
            ApiImage img;
            int averageColor;

            // showPicture selects the channel image; otherwise the program image and its average
            // color are used.
            if (showPicture) {
                img = channel.getImage(true, true);
                averageColor = channel.getImageAverageColor(true, true);
            } else {
                img = epg.getImage(true, true);
                averageColor = epg.getImageAverageColor(true, true);
            }

            // The loader is told CHANNEL when the program has no own image or the channel picture
            // was requested, and EPG otherwise.
            boolean isChImage = epg.getImage() == null || showPicture;
            chImgUrl = img != null ? img.getUrl() : null;

            // show image
            holder.card.setBackgroundColor(averageColor);
            holder.image.setChannelId(epg.getChannelId()).setImageType(isChImage ? ImageLoader.ImageType.CHANNEL : ImageLoader.ImageType.EPG).loadUrl(chImgUrl);
        }

        // has bookmark binding (live takes priority)
        if (epg.getBroadcastType() != null && epg.getEnd() >= System.currentTimeMillis())
            switch (epg.getBroadcastType()) {
                case "LIVE":
                    holder.badge.setVisibility(View.VISIBLE);
                    holder.badge.setText(R.string.Live);
                    holder.badge.setBackgroundResource(R.drawable.badge_red);
                    break;
                case "RERUN":
                    holder.badge.setVisibility(View.VISIBLE);
                    holder.badge.setText(R.string.Rerun);
                    holder.badge.setBackgroundResource(R.drawable.badge_grey);
                    break;
                default:
                    bindBookmarkBadge(holder, epg);
            } else bindBookmarkBadge(holder, epg);

        return holder;
    }

    /**
     * Narrow card with the episode title only. The image is set only when the episode has one;
     * otherwise the reset from bindCard stays.
     */
    public static RecyclerView.ViewHolder bindEpisode(CardHolder holder, EpisodeBasic episode) {
        // text
        bindTexts(holder, GridLayoutUtils.ImageAspect.NARROW, episode.getEpisodeTitle(), null);

        // image
        ApiImage img = episode.getImage();
        if (img != null) {
            holder.card.setBackgroundColor(img.getResolvedAverageColor());
            holder.image.setChannelId(0).setImageType(ImageLoader.ImageType.VOD).loadUrl(img.getUrl());
        }
        // bindCard does not reset max lines, so this value stays on the view when it is bound to
        // another item.
        holder.title.setMaxLines(4);

        // play progress (is VOD)
        holder.setProgressFraction(100, episode.getPlayProgress());
        // Play progress is a fraction: setProgressFraction scales 0.42 to 42 of 100 and hides the
        // bar at 0 or at 1 and above. The same 1.0 threshold marks the episode watched, which also
        // hides the bar.
        holder.setWatched(episode.getPlayProgress() >= 1.0);

        return holder;
    }

    /**
     * A missing program gives an empty wide card. Otherwise bindEpg fills the card, and for
     * unrestricted programs the texts and progress are replaced depending on whether a playback
     * position is stored for the channel.
     */
    public static RecyclerView.ViewHolder bindTvPlayPosition(CardHolder holder, PlayPositionTv pltv) {
        // text
        Epg epg = pltv.getEpg();

        if (epg == null) bindEmpty(holder, GridLayoutUtils.ImageAspect.WIDE, true);
        else {
            // A stored position of 0 is treated as live viewing, so the channel picture is
            // requested instead of program artwork.
            boolean hasChImage = PlaybackPositions.getPosition(epg.getChannelId()) == 0L;
            bindEpg(holder, epg, hasChImage);

            if (!epg.isRestricted()) {
                if (PlaybackPositions.getPosition(epg.getChannelId()) == 0L) {
                    // Live case: channel short name as title and the "watch live" text as
                    // subtitle, with no progress.
                    holder.title.setText(epg.getChannelShortName(true));
                    holder.subtitle.setText(holder.itemView.getContext().getString(R.string.WatchLive));
                } else {
                    String mark = App.getAppContext().getString(R.string.Comma) + " ";
                    String titleAndDT = epg.getNameSingleLine();
                    holder.title.setText(titleAndDT);
                    holder.subtitle.setText(String.format("%s%s%s", epg.getChannelShortName(true), mark, DateTimeFormatUtil.formatDateWithTime(CardHolder.resolveContext(holder), PlaybackPositions.getPosition(epg.getChannelId()))));
                    // Progress is the position minus the program start against the duration. For a
                    // 60-minute program at 10:00 watched up to 10:15, that is 900,000 of 3,600,000
                    // ms.
                    holder.setProgress((int) epg.getDuration(), (int) (pltv.getPosition() - epg.getStart()));
                }
                // Forced visible since the subtitle text was replaced here after bindTexts set its
                // visibility.
                holder.subtitle.setVisibility(View.VISIBLE);
            } else holder.setProgress(0, 0);
        }

        return holder;
    }

    public static RecyclerView.ViewHolder bindPvrPlayPosition(CardHolder holder, PlayPositionPvr pvr) {
        // The cast holds because bindRecording returns the holder it was given.
        CardHolder cardHolder = (CardHolder) bindRecording(holder, pvr.getRecording());

        // play progress
        cardHolder.setProgress((int) pvr.getRecording().getDuration(), (int) pvr.getPosition());

        return cardHolder;
    }

    public static RecyclerView.ViewHolder bindRecording(CardHolder holder, PvrRecording recording) {
        String mark = App.getAppContext().getString(R.string.Comma) + " ";
        // The subtitle is "channel, start date" with the given formatting options, and is kept
        // even for restricted recordings.
        String subtitle = recording.getChannelName(true) + mark + DateTimeFormatUtil.formatDateWithOptions(CardHolder.resolveContext(holder), recording.getStartTime(), true, false, false);

        // Restricted recordings show a protected title and the channel logo with its average
        // color; others show their own name, image and color.
        if (recording.isRestricted()) {
            bindTexts(holder, GridLayoutUtils.ImageAspect.WIDE, App.getAppContext().getString(R.string.ProtectedRecordingTitle), subtitle);
            Channel channel = ChannelRepository.getChannel(recording.getChannelId());
            holder.card.setBackgroundColor(channel.getImageAverageColor(true, false));
            holder.image.setChannelId(recording.getChannelId()).setImageType(ImageLoader.ImageType.CHANNEL).loadUrl(channel.getImageUrl(true, false));
        } else {
            bindTexts(holder, GridLayoutUtils.ImageAspect.WIDE, recording.getName(), subtitle);
            holder.card.setBackgroundColor(recording.getImageAverageColor());
            holder.image.setChannelId(recording.getChannelId()).setImageType(ImageLoader.ImageType.PVR).loadUrl(recording.getImageUrl());
        }

        return holder;
    }

    /**
     * Square card without the text placeholder, showing a fixed drawable chosen by tablet or phone
     * on a fixed background color. The scale type and zero margins set here are not reset by
     * bindCard, so they stay on the view.
     */
    public static RecyclerView.ViewHolder bindAlbum(CardHolder holder, PvrAlbum album) {
        bindCard(holder, GridLayoutUtils.ImageAspect.SQUARE, album.getName(), null, false);
        holder.card.setBackgroundColor(ContextCompat.getColor(holder.card.getContext(), R.color.color_background_radio_icon));
        holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.image.setImageResource(ScreenUtils2.isTablet(holder.card.getContext()) ? R.drawable.ic_pvr_profile_grid_light : R.drawable.ic_pvr_profile_grid_large_light);
        ((ViewGroup.MarginLayoutParams) (holder.image.getLayoutParams())).setMargins(0, 0, 0, 0);
        return holder;
    }

    public static RecyclerView.ViewHolder bindSchedule(CardHolder holder, PvrSchedule schedule) {
        bindTexts(holder, GridLayoutUtils.ImageAspect.WIDE, schedule.getName(), schedule.getDescription(App.getAppContext()));
        Channel channel = ChannelRepository.getChannel(schedule.getChannelId());
        // The channel image is loaded only if it exists; otherwise the image stays as bindCard
        // reset it.
        ApiImage img = channel.getImage(true, true);

        if (img != null) {
            int averageColor = img.getResolvedAverageColor();
            holder.card.setBackgroundColor(averageColor);
            holder.image.setChannelId(schedule.getChannelId()).setImageType(ImageLoader.ImageType.CHANNEL).loadUrl(img.getUrl());
        }

        // percentage schedule
        if (schedule.isRecordingNow()) {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setText(R.string.CurrentlyRecordingShort);
            holder.badge.setBackgroundResource(R.drawable.badge_grey);
            holder.setProgressFraction(100, schedule.getPercentageDoneForCurrent());
        } else {
            holder.hideProgress();
            // GONE here, unlike INVISIBLE elsewhere, so the badge takes no space on non-recording
            // schedules.
            holder.badge.setVisibility(View.GONE);
        }

        return holder;
    }

    public static RecyclerView.ViewHolder bindRadioChannel(CardHolder holder, Channel channel) {
        bindCard(holder, GridLayoutUtils.ImageAspect.SQUARE, channel.getNameMedium(true), null, false);
        String url = channel.getImageUrl(true, false);

        // With no logo URL the card shows a fixed radio drawable, centered without margins, on the
        // radio background color.
        if (url == null) {
            holder.card.setBackgroundColor(ContextCompat.getColor(holder.card.getContext(), R.color.color_background_radio_icon));
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.image.setImageResource(ScreenUtils2.isTablet(holder.card.getContext()) ? R.drawable.ic_radio_element : R.drawable.ic_radio_element_large);
            ((ViewGroup.MarginLayoutParams) (holder.image.getLayoutParams())).setMargins(0, 0, 0, 0);
        } else {
            holder.card.setBackgroundColor(channel.getImageAverageColor(true, false));
            holder.image.setChannelId(channel.getId()).setImageType(ImageLoader.ImageType.RADIO).loadUrl(url);
        }
        return holder;
    }

    /**
     * Looks up the cached program airing now. On home cards with a program found, the full program
     * card is bound. Otherwise the channel name and logo are shown with the program name, the
     * protected title or an empty subtitle.
     */
    public static RecyclerView.ViewHolder bindChannel(CardHolder holder, Channel channel) {
        // get epg from current time to retrieve name and image
        Epg epg;

        // get a program
        Calendar cal = Calendar.getInstance();
        long time = cal.getTimeInMillis();
        epg = CacheManager.getEpgAt(channel.getId(), time);
        // An empty string, unlike null, keeps the subtitle visible, since bindCard hides only null
        // labels.
        String subtitle = epg != null
                ? epg.isRestricted()
                ? App.getAppContext().getString(R.string.ProtectedShowTitle)
                : epg.getNameSingleLine()
                : "";

        // bind
        if (epg != null && CardHolder.getOrigin(holder) == AdapterFactory.AdapterKind.HOME) {
            bindEpg(holder, epg, false);
        } else {
            bindTexts(holder, GridLayoutUtils.ImageAspect.WIDE, channel.getNameMedium(true), subtitle);

            String url = channel.getImageUrl(true, false);
            holder.card.setBackgroundColor(channel.getImageAverageColor(true, false));
            holder.image.setChannelId(channel.getId()).setImageType(ImageLoader.ImageType.CHANNEL).loadUrl(url);
        }
        return holder;
    }

    public static RecyclerView.ViewHolder bindVodPlayPosition(CardHolder holder, PlayPositionVod pvod, AdapterFactory.AdapterKind kind) {
        CardHolder cardHolder = (CardHolder) bindVodContent(holder, pvod.getContent(), kind);

        // play progress
        cardHolder.setProgress((int) pvod.getContent().getDuration(), (int) pvod.getPosition());
        // Runs after setProgress so a watched title hides the bar that setProgress may have shown.
        holder.setWatched(pvod.getContent().isWatched());

        return cardHolder;
    }

    /**
     * Shape precedence: a shape stored with setShape, else wide for recommended rows, else narrow.
     * The badge is decided from availability dates even for restricted content.
     */
    public static RecyclerView.ViewHolder bindVodContent(CardHolder holder, VodContent content, AdapterFactory.AdapterKind kind) {
        GridLayoutUtils.ImageAspect shape;

        // adjust image ratio
        if (CardHolder.getShape(holder) != null) shape = CardHolder.getShape(holder);
        else if ((kind == AdapterFactory.AdapterKind.EPG_RECOMMENDED) || (kind == AdapterFactory.AdapterKind.VOD_RECOMMENDED))
            shape = GridLayoutUtils.ImageAspect.WIDE;
        else shape = GridLayoutUtils.ImageAspect.NARROW;

        // text
        holder.setWatched(false);
        if (content.isRestricted()) {
            bindTexts(holder, shape, App.getAppContext().getString(R.string.ProtectedContentTitle), null);
            holder.card.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.locked_vod_background));
            // Restricted content uses a local drawable and a fixed color; no URL is loaded.
            holder.image.setImageResource(R.drawable.protected_vod);
        } else {
            String title = null;
            String subtitle = null;
            // Playback-end cards show the full name and description. Other cards show the
            // single-line name plus "rented until" when a nonzero end date is still ahead;
            // otherwise they show "available in VOD", except in search and VOD recommendations,
            // where the subtitle stays null and hidden.
            if (kind != AdapterFactory.AdapterKind.PLAYBACK_END) {
                title = content.getNameSingleLine();
                if (content.getAvailableUntil() != 0 && content.getAvailableUntil() > System.currentTimeMillis())
                    subtitle = App.getAppContext().getString(R.string.RentedUntil) + " " + DateTimeFormatUtil.formatDateOptionalTime(CardHolder.resolveContext(holder), content.getAvailableUntil(), false, true);
                else // no reliable date available
                    if ((kind != AdapterFactory.AdapterKind.SEARCH) && (kind != AdapterFactory.AdapterKind.VOD_RECOMMENDED))
                        subtitle = App.getAppContext().getString(R.string.AvailableInVod);
            } else {
                title = content.getName();
                subtitle = content.getDescription();
            }
            bindTexts(holder, shape, title, subtitle);
            String url = content.getImageUrl();
            holder.card.setBackgroundColor(content.getImageAverageColor());
            holder.image.setChannelId(0).setImageType(ImageLoader.ImageType.VOD).loadUrl(url);
        }

        // badge
        if (content.isAvailableInFuture()) {
            long availableFrom = content.getAvailableFrom();
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setBackgroundResource(R.drawable.badge_grey);
            holder.badge.setText(DateTimeFormatUtil.formatOnDateTime(CardHolder.resolveContext(holder), availableFrom));
        } else if (content.getAvailableUntil() > System.currentTimeMillis()) {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setBackgroundResource(R.drawable.badge_red);
            holder.badge.setText(String.format("%s %s", App.getAppContext().getString(R.string.Until), DateTimeFormatUtil.formatRelativeDay(CardHolder.resolveContext(holder), content.getAvailableUntil())));
        } else {
            holder.badge.setVisibility(View.INVISIBLE);
        }

        return holder;
    }

    public static RecyclerView.ViewHolder bindVodCategory(CardHolder holder, VodCategory category) {
        // text
        bindTexts(holder, GridLayoutUtils.ImageAspect.NARROW, category.getName(), null);

        // image
        holder.card.setBackgroundColor(category.getCoverImageAverageColor());
        holder.image.setChannelId(0).setImageType(ImageLoader.ImageType.VOD).loadUrl(category.getCoverImageUrl());

        // icon and badge
        VodCategory.Type type = category.getType();
        // Recently added and top rated categories show an icon; their badge keeps the INVISIBLE
        // state from bindCard.
        if (type == VodCategory.Type.RECENTLY_ADDED) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.ic_badge_recent);
        } else if (type == VodCategory.Type.TOP_RATED) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.ic_badge_top_rated);
        } else {
            if (type == VodCategory.Type.SERIES) {
                holder.icon.setVisibility(View.INVISIBLE);

                EpisodeBasic episode = category.getLatestEpisode();

                // A series counts as having new episodes when its latest episode is under five
                // days old (432,000,000 ms). One dated three days ago shows the badge; one dated
                // six days ago does not.
                if (episode != null && System.currentTimeMillis() - episode.getDate() < DateUtils.DAY_IN_MILLIS * 5) {
                    holder.badge.setVisibility(View.VISIBLE);
                    holder.badge.setText(R.string.NewEpisodes);
                    holder.badge.setBackgroundResource(R.drawable.badge_grey);
                } else holder.badge.setVisibility(View.INVISIBLE);
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.badge.setVisibility(View.INVISIBLE);
            }
        }

        return holder;
    }

    /**
     * Builds "channel, " followed by the start to end times when the start is now or past. A start
     * under four hours ahead uses the InTime text with ${time} replaced by a short duration: 90
     * minutes gives 5,400,000 ms, below 14,400,000. Starts further ahead use the start date with
     * time from the given context.
     */
    private static String formatTimeLabel(Context context, String channel, long start, long end) {
        String mark = App.getAppContext().getString(R.string.Comma) + " ";
        String title = String.format("%s%s", channel, mark);
        long timeDiff = start - System.currentTimeMillis();

        if (timeDiff <= 0) title = String.format("%s %s", title, DateTimeFormatUtil.formatTime(start) + " - " + DateTimeFormatUtil.formatTime(end));
        else if (timeDiff < DateUtils.HOUR_IN_MILLIS * 4) {
            title = title + App.getAppContext().getString(R.string.InTime).replace("${time}", DateTimeFormatUtil.formatDurationShort(timeDiff));
        } else title = title + DateTimeFormatUtil.formatDateWithTime(context, start);

        return title;
    }

    private static void bindBookmarkBadge(CardHolder holder, Epg epg) {
        // Blue marker badge when the program has bookmarks; otherwise the badge is hidden but
        // keeps its space.
        if (epg.isHasBookmarks()) {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setText(R.string.EventMarkers);
            holder.badge.setBackgroundResource(R.drawable.badge_blue);
        } else holder.badge.setVisibility(View.INVISIBLE);
    }

    /**
     * Main card object.
     */
    static public class CardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Views are looked up once in the constructor and read directly by the binders. Several
         * are null-checked before use so a layout may omit them: the text placeholder, icon,
         * blurred background, progress bar and watched icon, and the badge in bindCard only.
         */
        CardView card;
        TextView title, badge;
        public TextView subtitle;
        ConstraintLayout layoutImage;
        ImageViewLoader image;
        ImageView icon, watchedIcon, blurredBackground;
        ProgressBar progressBar;
        View textPlaceholder;
        /**
         * Receives the layout position, payload and image view on click.
         */
        private final BookmarkClickListener listener;
        /**
         * Fixed at construction; bindCard uses it to force the playback-end shape and display
         * types, and bindChannel uses it to choose the full program card on home.
         */
        private final AdapterFactory.AdapterKind origin;
        /**
         * Set from outside and passed unchanged to the listener on click.
         */
        private Object payload;
        private Epg epg;
        /**
         * Read by bindEpg as the search mode, so it must be a SearchMode or null.
         */
        private Object extra;
        /**
         * When set, overrides the shape bindVodContent would pick from the adapter kind.
         */
        private GridLayoutUtils.ImageAspect shape;

        public CardHolder(View view, BookmarkClickListener listener) {
            // Leaves the origin null, so no origin-based rule in the binders applies.
            this(view, listener, null);
        }

        public CardHolder(View view, BookmarkClickListener listener, AdapterFactory.AdapterKind origin) {
            super(view);
            // resources
            this.listener = listener;
            card = (CardView) view.findViewById(R.id.CardView);
            layoutImage = (ConstraintLayout) view.findViewById(R.id.LayoutImage);
            blurredBackground = (ImageView) view.findViewById(R.id.ImageBlurredBackground);
            image = (ImageViewLoader) view.findViewById(R.id.Image);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            watchedIcon = (ImageView) view.findViewById(R.id.icon_watched);

            title = (TextView) view.findViewById(R.id.Title);
            subtitle = (TextView) view.findViewById(R.id.Subtitle);
            badge = (TextView) view.findViewById(R.id.TextBadge);
            icon = (ImageView) view.findViewById(R.id.Icon);

            textPlaceholder = view.findViewById(R.id.TextPlaceholder);

            // Blur starts enabled with the background view as target; setShape later keeps or
            // clears that target.
            image.setBlurEnabled(true).setBlurTarget(blurredBackground);

            //set onClick listener on the whole cell view
            view.setOnClickListener(this);

            // origin (mediates rules in ui)
            this.origin = origin;
        }

        // Lookup utils

        public Epg getEpg() {
            return epg;
        }

        public Object getExtra() {
            return extra;
        }

        // Routines

        public void hideProgress() {
            if (progressBar != null)
                progressBar.setVisibility(View.INVISIBLE);
        }

        public void clearImage() {
            image.clear();
        }

        /**
         * Sets the card's alpha.
         *
         * @param alpha The alpha to set. Range: [0 - 1]
         */
        public void setCardAlpha(float alpha) {
            // Applies to the whole item view, so texts, badge and image fade together.
            itemView.setAlpha(alpha);
        }

        private Context getContext() {
            return itemView.getContext();
        }

        public void setPayload(Object payload) {
            this.payload = payload;
        }

        public void setEpg(Epg epg) {
            this.epg = epg;
        }

        public void setShape(GridLayoutUtils.ImageAspect shape) {
            this.shape = shape;
            // Only WIDE and RECOMMENDATION shapes keep the blurred background as target; every
            // other shape clears it.
            if (shape == GridLayoutUtils.ImageAspect.WIDE || shape == GridLayoutUtils.ImageAspect.RECOMMENDATION) image.setBlurTarget(blurredBackground);
            else image.setBlurTarget(null);
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }

        public void setProgressFraction(int max, double fraction) {
            if (progressBar != null) {
                progressBar.setMax(max);
                // The product is truncated: 100 times 0.255 gives 25.
                progressBar.setProgress((int) (max * fraction));

                // Hide progress bar if empty or full.
                if (fraction == 0 || fraction >= 1.0)
                    progressBar.setVisibility(View.INVISIBLE);
                else
                    progressBar.setVisibility(View.VISIBLE);
            }
        }

        public void setProgress(int max, int progress) {
            if (progressBar != null) {
                progressBar.setMax(max);
                progressBar.setProgress(progress);
                // Hidden at 0 or exactly max; a progress above max stays visible. bindCard's reset
                // with 0 and 0 therefore hides it.
                if (progress == 0 || progress == max)
                    progressBar.setVisibility(View.INVISIBLE);
                else
                    progressBar.setVisibility(View.VISIBLE);
            }
        }

        public void setWatched(boolean watched) {
            if (watchedIcon != null) {
                // Marking watched hides the bar, but clearing it never shows the bar again. If the
                // layout lacks the watched icon, the bar is left untouched either way.
                watchedIcon.setVisibility(watched ? View.VISIBLE : View.INVISIBLE);
                if (progressBar != null && watched) progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            // Without a listener, clicks on the card are ignored.
            if (listener != null)
                listener.onItemClick(getLayoutPosition(), payload, image);
        }

        static Context resolveContext(CardHolder holder) {
            // Lets the binders reach the holder's private context lookup.
            return holder.getContext();
        }

        static GridLayoutUtils.ImageAspect getShape(CardHolder holder) {
            return holder.shape;
        }

        static AdapterFactory.AdapterKind getOrigin(CardHolder holder) {
            return holder.origin;
        }
    }
}

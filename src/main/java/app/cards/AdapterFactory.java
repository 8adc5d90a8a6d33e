/*
 * Turns content items into cards and decides which screen a clicked card opens.
 * buildAdapterManager registers a single CardDelegate that accepts twelve item classes, inflates
 * the same grid layout for all of them and hands binding to CardBinder by type; the AdapterKind
 * travels with each holder and with the VOD binders. The container overload of openItem turns VOD
 * categories, PVR albums and schedules into fragment screens. It hands everything else to the
 * activity-only overload, which first unwraps play positions to the programme, title or recording
 * they point to.
 */
package app.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager;

import java.util.List;

import app.settings.RadioChannelStore;

import items.ContentItem;

import listeners.BookmarkClickListener;

import tv.perception.android.elshasha.R;
import tv.perception.android.epg.EpgViewer;
import tv.perception.android.model.Channel;
import tv.perception.android.model.Epg;
import tv.perception.android.model.PlayPositionPvr;
import tv.perception.android.model.PlayPositionTv;
import tv.perception.android.model.PlayPositionVod;
import tv.perception.android.model.Promotion;
import tv.perception.android.model.PvrAlbum;
import tv.perception.android.model.PvrRecording;
import tv.perception.android.model.PvrSchedule;
import tv.perception.android.model.vod.EpisodeBasic;
import tv.perception.android.model.vod.VodCategory;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.promotions.PromotionsActivity;
import tv.perception.android.pvr.details.RecordingDetailsActivity;
import tv.perception.android.pvr.schedule.ScheduleEditFragment;
import pvralbums.PvrAlbumFragment;
import tv.perception.android.radio.RadioPlayer;
import tv.perception.android.vod.content.details.mvp.details.VodDetails;

import ui.VodContentListFragment;

/**
 * Builds the delegates that show content items as cards, for the list they appear in, and opens
 * the screen of a clicked item.
 */
public class AdapterFactory {

    /**
     * The list a card appears in; CardBinder shows some details only in some of them.
     */
    public enum AdapterKind {
        /**
         * Values are only passed on to CardHolder and the VOD binders, and nothing here switches
         * on them, so adding one needs no change in this class.
         */
        HOME, PROMOTIONS, SEARCH, VOD_CATEGORY, VOD_RECOMMENDED, EPG_RECOMMENDED, PVR_PORTAL, PLAYBACK_END
    }

    private AdapterFactory() {
    }

    /**
     * @return a delegates manager that shows every kind of content item as a card of this kind,
     * telling listener of clicks.
     */
    public static AdapterDelegatesManager<List<ContentItem>> buildAdapterManager(AdapterKind kind, BookmarkClickListener listener) {
        // The manager holds only this one delegate, so an item whose class CardDelegate does not
        // accept has no matching delegate at all.
        AdapterDelegatesManager<List<ContentItem>> manager = new AdapterDelegatesManager<>();
        manager.addDelegate(new CardDelegate(kind, listener));
        return manager;
    }

    /**
     * Opens the screen of an item that needs no fragment container: a programme or TV channel's
     * programme guide, a radio channel's player, a VOD title, a recording, a promotion.
     */
    public static void openItem(FragmentActivity activity, Object item, View view) {
        // Play positions are unwrapped first, so a resume card opens the same screen as the
        // content it refers to; if a getter returns null, none of the branches below match and
        // nothing opens.
        if (item instanceof PlayPositionTv) {
            item = ((PlayPositionTv) item).getEpg();
        } else if (item instanceof PlayPositionVod) {
            item = ((PlayPositionVod) item).getContent();
        } else if (item instanceof PlayPositionPvr) {
            item = ((PlayPositionPvr) item).getRecording();
        }

        // Any item of a class not tested below, null included, is ignored.
        if (item instanceof Epg) {
            EpgViewer.startEpgWithView(activity, (Epg) item, view);
        } else if (item instanceof Channel) {
            // A channel id known to RadioChannelStore opens the radio player; any other channel
            // opens that channel's programme guide, with 0 passed as the third argument.
            int channelId = ((Channel) item).getId();
            if (RadioChannelStore.getChannel(channelId) != null) {
                RadioPlayer.Companion.startForChannel(activity, channelId, true);
            } else {
                EpgViewer.startWithView(activity, channelId, 0, view);
            }
        } else if (item instanceof VodContent) {
            VodDetails.open(activity, view, null, (VodContent) item, null, 0);
        } else if (item instanceof PvrRecording) {
            RecordingDetailsActivity.startWithView(activity, (PvrRecording) item, null, view);
        } else if (item instanceof Promotion) {
            PromotionsActivity.start(activity, (Promotion) item, view);
        }
    }

    /**
     * Like {@link #openItem(FragmentActivity, Object, View)}, and opens a VOD category's list, a
     * recording album or a schedule in the given container (a restricted category shows its
     * message instead).
     */
    public static void openItem(FragmentActivity activity, FragmentManager fragmentManager, int containerId, Object item, View view) {
        if (item instanceof VodCategory) {
            VodCategory category = (VodCategory) item;
            // A restricted category is not put on the back stack; VodContentListFragment's show
            // decides what to display for it.
            if (category.isRestricted()) {
                VodContentListFragment.Companion.show(fragmentManager, category);
            } else {
                // Fade animations are set for both the enter and pop directions, and the
                // transaction goes on the back stack, so Back returns to what containerId showed
                // before.
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                        .addToBackStack(null)
                        .replace(containerId, VodContentListFragment.Companion.newInstance(category))
                        .commit();
            }
        } else if (item instanceof PvrAlbum) {
            PvrAlbumFragment.Companion.show(fragmentManager, containerId, (PvrAlbum) item);
        } else if (item instanceof PvrSchedule) {
            ScheduleEditFragment.showSchedule(fragmentManager, containerId, (PvrSchedule) item);
        } else {
            // Play positions, promotions, programmes, channels, titles and recordings all continue
            // through the container-less overload.
            openItem(activity, item, view);
        }
    }

    /**
     * One card layout for every item CardBinder can bind; the item becomes the card's payload.
     */
    private static class CardDelegate extends AdapterDelegate<List<ContentItem>> {

        /**
         * Given to every holder this delegate creates, so each card knows which list it sits in.
         */
        private final AdapterKind kind;
        private final BookmarkClickListener listener;

        CardDelegate(AdapterKind kind, BookmarkClickListener listener) {
            this.kind = kind;
            this.listener = listener;
        }

        /**
         * Must accept exactly the classes that onBindViewHolder has a branch for; a class accepted
         * here without a branch would get a card with nothing bound.
         */
        @Override
        protected boolean isForViewType(@NonNull List<ContentItem> items, int position) {
            Object item = items.get(position);
            return item instanceof Epg || item instanceof Channel || item instanceof VodContent
                    || item instanceof VodCategory || item instanceof EpisodeBasic || item instanceof PvrRecording
                    || item instanceof PvrAlbum || item instanceof PvrSchedule || item instanceof Promotion
                    || item instanceof PlayPositionTv || item instanceof PlayPositionVod || item instanceof PlayPositionPvr;
        }

        /**
         * Every accepted item uses item_grid_advanced, and this is the only delegate, so all rows
         * share one view type and a holder can be reused for an item of a different kind.
         */
        @NonNull
        @Override
        protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_advanced, parent, false);
            return new CardBinder.CardHolder(view, listener, kind);
        }

        @Override
        protected void onBindViewHolder(@NonNull List<ContentItem> items, int position,
                                        @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
            Object item = items.get(position);
            CardBinder.CardHolder card = (CardBinder.CardHolder) holder;
            // The raw item, play-position wrapper included, is kept as the payload; that is the
            // form openItem accepts and unwraps itself.
            card.setPayload(item);
            if (item instanceof Epg) {
                CardBinder.bindEpg(card, (Epg) item, true);
            } else if (item instanceof Channel) {
                Channel channel = (Channel) item;
                // Uses the same radio test as openItem, so a card's look matches the screen its
                // click opens.
                if (RadioChannelStore.getChannel(channel.getId()) != null) {
                    CardBinder.bindRadioChannel(card, channel);
                } else {
                    CardBinder.bindChannel(card, channel);
                }
            } else if (item instanceof VodContent) {
                // VOD titles and VOD play positions are the only binders that receive kind.
                CardBinder.bindVodContent(card, (VodContent) item, kind);
            } else if (item instanceof VodCategory) {
                CardBinder.bindVodCategory(card, (VodCategory) item);
            } else if (item instanceof EpisodeBasic) {
                CardBinder.bindEpisode(card, (EpisodeBasic) item);
            } else if (item instanceof PvrRecording) {
                CardBinder.bindRecording(card, (PvrRecording) item);
            } else if (item instanceof PvrAlbum) {
                CardBinder.bindAlbum(card, (PvrAlbum) item);
            } else if (item instanceof PvrSchedule) {
                CardBinder.bindSchedule(card, (PvrSchedule) item);
            } else if (item instanceof PlayPositionTv) {
                CardBinder.bindTvPlayPosition(card, (PlayPositionTv) item);
            } else if (item instanceof PlayPositionVod) {
                CardBinder.bindVodPlayPosition(card, (PlayPositionVod) item, kind);
            } else if (item instanceof PlayPositionPvr) {
                CardBinder.bindPvrPlayPosition(card, (PlayPositionPvr) item);
            } else if (item instanceof Promotion) {
                // Promotions are bound here rather than in CardBinder: only the title and the
                // first image, loaded as an EPG-type image with channel id 0; when there is no
                // first image, loadUrl gets null.
                Promotion promotion = (Promotion) item;
                card.title.setText(promotion.getTitle());
                card.image.setChannelId(0).setImageType(images.ImageLoader.ImageType.EPG)
                        .loadUrl(promotion.getFirstImage() != null ? promotion.getFirstImage().getUrl() : null);
            }
        }
    }
}

/*
 * Backs the player end screen. It loads related VOD categories or recordings, portal categories
 * and the next episode or recording, and it carries out watch-later, delete and rating actions for
 * a PlayerEndView. Every background request goes through run, which works on the io scheduler,
 * delivers on the main thread, drops results once the view is detached and only logs failures, so
 * a failed load gives the view no callback. loadRecommendations records the content that
 * loadNextContent works from, and for recordings the next one is picked from the list the view
 * holds.
 */
package app.playerend.mvp;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.repository.VodRepository;
import app.util.Logger;
import app.util.ViewUtils;
import dialogs.MessageDialog;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import reactive.RequestBuilder;
import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.ApiContentCategory;
import tv.perception.android.model.Content;
import tv.perception.android.model.PvrRecording;
import tv.perception.android.model.vod.EpisodeBasic;
import tv.perception.android.model.vod.VodCategory;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiException;
import tv.perception.android.net.ApiResponse;
import tv.perception.android.net.ContentCategoryResponse;
import tv.perception.android.net.PvrRecordingsResponse;
import tv.perception.android.net.VodResponse;
import tv.perception.android.player.PlayerController;

/**
 * Loads the end screen's lists through ApiClient (and VodRepository for the related categories and
 * the rating) off the main thread, and hands them to the view on the main thread. Nothing reaches
 * the view after onDestroy.
 */
public class PlayerEndPresenterImpl implements PlayerEndPresenter {

    /**
     * onDestroy sets this to null, and run checks it so no result is delivered afterwards; the
     * synchronous paths call it directly.
     */
    private PlayerEndView view;
    /**
     * Kept by loadRecommendations so that loadNextContent can work from the same content without
     * being passed it again.
     */
    private Content content;
    private final VodRepository vodRepository = new VodRepository();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public PlayerEndPresenterImpl(PlayerEndView view) {
        this.view = view;
    }

    /**
     * Wraps a blocking call so it runs on the io scheduler like any other observable; an exception
     * it throws, such as one from check, reaches the error handler and is only logged.
     */
    private <T> void run(Callable<T> call, Consumer<T> onResult) {
        run(Observable.fromCallable(call), onResult);
    }

    private <T> void run(Observable<T> observable, Consumer<T> onResult) {
        disposables.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (view != null) {
                        onResult.accept(result);
                    }
                }, error -> Logger.log("[END SCREEN] load failed: " + error)));
    }

    /**
     * Turns a response that reports a nonzero error type into an ApiException, so within run a
     * server-side error is handled the same way as a network failure.
     */
    private static <T extends ApiResponse> T check(T response) throws ApiException {
        if (response.getErrorType() != 0) {
            throw new ApiException(response);
        }
        return response;
    }

    @Override
    public void loadRecommendations(Content content) {
        this.content = content;
        if (content instanceof VodContent) {
            VodContent vod = (VodContent) content;
            List<ApiContentCategory> related = vod.getDescriptionContentCategories();
            if (related == null || related.isEmpty()) {
                view.onVodRecommendationsLoaded(new ArrayList<>());
                return;
            }
            run(vodRepository.loadCategories(related, vod.getId(), vod.isRestricted()),
                    categories -> view.onVodRecommendationsLoaded(categories));
        } else if (content instanceof PvrRecording) {
            // An owner GUID of 0 is passed to listRecordings as null rather than as the string
            // "0".
            long owner = content.getOwnerProfileGuid();
            run(() -> check(ApiClient.listRecordings(null, owner != 0 ? String.valueOf(owner) : null,
                            ViewUtils.getDimensionPixels(R.dimen.content_image_max_width),
                            ViewUtils.getDimensionPixels(R.dimen.content_image_max_height))).getRecordings(),
                    recordings -> view.onPvrListLoaded(recordings));
        }
    }

    @Override
    public void loadCategories(VodContent content) {
        List<ApiContentCategory> related = content.getDescriptionContentCategories();
        if (related == null || related.isEmpty()) {
            view.onVodCategoriesLoaded(new ArrayList<>());
            return;
        }
        List<Integer> ids = new ArrayList<>();
        for (ApiContentCategory category : related) {
            ids.add(category.getCategoryId());
        }
        run(() -> {
            ContentCategoryResponse response = check(ApiClient.getCategory(ids, content.isRestricted()));
            List<PlayerEndView.Category> categories = new ArrayList<>();
            // Nested lists are flattened: two content categories holding 2 and 3 VOD categories
            // give 5 entries, and a null list at either level adds nothing.
            if (response.getContentCategories() != null) {
                for (ApiContentCategory category : response.getContentCategories()) {
                    if (category.getVodCategories() != null) {
                        for (VodCategory vodCategory : category.getVodCategories()) {
                            categories.add(new PlayerEndView.Category(vodCategory));
                        }
                    }
                }
            }
            return categories;
        }, categories -> view.onVodCategoriesLoaded(categories));
    }

    @Override
    public void loadNextContent() {
        if (content == null) {
            // Restored screens skip loadRecommendations: the content is the one that played.
            content = PlayerController.getInstance().getContent();
        }
        // A VOD title needs a request for its next episode, while a recording's successor is
        // picked synchronously from the list the view already holds.
        if (content instanceof VodContent) {
            int nextId = nextEpisodeId((VodContent) content);
            if (nextId == 0) {
                view.onNextContentLoaded(null);
                return;
            }
            run(() -> {
                VodResponse response = check(ApiClient.getVodContent(Collections.singletonList(nextId)));
                return response.getContents() != null ? response.getContents() : new ArrayList<VodContent>();
            }, contents -> view.onNextContentLoaded(contents.isEmpty() ? null : contents.get(0)));
        } else if (content instanceof PvrRecording) {
            // If the view's recording list has not been loaded yet, nextRecording gets null and
            // the view is told there is no next content.
            view.onNextContentLoaded(nextRecording((PvrRecording) content, view.getPvrRecommendedList()));
        } else {
            view.onNextContentLoaded(null);
        }
    }

    /** The episode after the title in its show's list, or 0. */
    private static int nextEpisodeId(VodContent vod) {
        List<EpisodeBasic> episodes = vod.getShowEpisodes();
        if (episodes != null) {
            // The loop stops before the last episode, which has no successor; for ids 11, 12 and
            // 13, title 12 gives 13 and title 13 gives 0.
            for (int i = 0; i < episodes.size() - 1; i++) {
                if (episodes.get(i).getContentId() == vod.getId()) {
                    return episodes.get(i + 1).getContentId();
                }
            }
        }
        return 0;
    }

    /** The first recording of the same album that started after this one, or null. */
    private static PvrRecording nextRecording(PvrRecording current, List<PvrRecording> recordings) {
        PvrRecording next = null;
        if (recordings != null && current.getParentAlbumId() != null) {
            for (PvrRecording recording : recordings) {
                // Keeps the earliest recording of the same album that starts after the current
                // one; a current start of 100 with candidates at 300, 200 and 50 picks the one at
                // 200.
                if (current.getParentAlbumId().equals(recording.getParentAlbumId())
                        && recording.getStartTime() > current.getStartTime()
                        && (next == null || recording.getStartTime() < next.getStartTime())) {
                    next = recording;
                }
            }
        }
        return next;
    }

    @Override
    public void toggleWatchLater(VodContent content) {
        content.setFavoriteAndNotify(!content.isFavorite());
        view.updateWatchLaterState(content);
    }

    @Override
    public void deleteRecording(PvrRecording recording) {
        // The response is checked here on the main thread instead of through check, so a server
        // error reaches the user as a dialog rather than only being logged.
        run(() -> ApiClient.deleteRecording(recording.getId()), response -> {
            if (response.getErrorType() == 0) {
                LocalBroadcastManager.getInstance(App.getAppContext()).sendBroadcast(new Intent("update_pvr"));
                List<PvrRecording> recordings = view.getPvrRecommendedList();
                if (recordings != null) {
                    // Removes the deleted recording, matched by equals, from the list
                    // getPvrRecommendedList returns, so a later next-recording lookup no longer
                    // picks it.
                    recordings.remove(recording);
                }
            } else {
                MessageDialog.showResponseError(view.getHostFragmentManager(), 0, response);
            }
        });
    }

    @Override
    public void setRating(int contentId, float rating) {
        // The stored result is ignored, and run only logs a failure.
        run(vodRepository.setProgress(contentId, (int) rating, RequestBuilder.Mode.BUFFER), stored -> {
        });
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        view = null;
    }
}

/*
 * Drives the player's error overlay. It records an error state, code, message and extras, then
 * fills the bound views with a title, description and action button chosen by the code. When no
 * layout is bound it falls back to toasts or dialogs instead. bind looks up the views and replays
 * any recorded state, and refresh redraws it. For subscription codes it can show a
 * package-selection panel. When no packages are known, it marks the extras with has_retried and
 * asks a PackageListLoader to fetch them, and that loader's callback forwards the error to the
 * player activity.
 */
package app.player.error;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.cast.CastSession;
import app.player.cast.ChromecastPlayer;
import app.graphics.DrawableUtils;
import app.lock.PasswordTarget;
import app.model.ItemArgs;
import app.model.TypedId;
import app.profiles.LockedProfileDialog;
import app.settings.AppConfig;
import app.settings.CacheManager;
import app.settings.ChannelRepository;
import app.settings.UserSession;
import app.stream.StreamQuality;
import app.widget.TextAutoSizer;
import types.ContentType;
import app.types.ProductType;
import app.util.AppUtils;
import app.util.CalendarUtil;
import app.util.DateTimeFormatUtil;
import app.util.DurationFormatter;
import app.util.ScreenUtils;
import app.util.ToastManager;

import dialogs.MessageDialog;

import java.util.Date;
import java.util.List;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Channel;
import tv.perception.android.packages.PackageSelectionPlayer;
import tv.perception.android.player.PlayerActivity;
import tv.perception.android.player.PlayerController;
import tv.perception.android.views.FormattedTextView;
import tv.perception.android.widgets.ErrorLayout;
import tv.perception.clients.mobile.android.Harrow;

public class PlayerErrorView implements PlaybackListener {

    private ErrorLayout errorLayout;
    private View errorImage;
    private LinearLayout errorBasicView;
    private PackageSelectionPlayer packageSelectionView;
    private TextView errorTitle;
    private FormattedTextView errorDescription;
    private View errorButton;
    private TextView errorButtonText;
    private ImageView errorButtonImage;
    private PlayerActivity playerActivity;
    private TextAutoSizer titleFormatter;
    private TextAutoSizer descriptionFormatter;
    private ErrorDataCallback errorDataCallback;
    /**
     * state, errorCode, errorMessage and extras hold the last arguments given to show, so bind and
     * refresh can redraw them. reset clears them.
     */
    private ErrorState state;
    private int errorCode;
    private String errorMessage;
    private Bundle extras;

    /**
     * COMPLETED shows an ended notice, but only while minimized. BLACKOUT shows the message as a
     * bare title. ERROR picks its content from the error code.
     */
    public enum ErrorState {
        COMPLETED,
        BLACKOUT,
        ERROR
    }

    public PlayerErrorView() {

    }

    /**
     * PackageListLoader calls this with the error it stored, after its fetch succeeds or fails.
     * The call is forwarded to the player activity's error handler, and nothing happens when no
     * activity is bound.
     */
    @Override
    public void onPlaybackEvent(int type, String errorMessage, Bundle extras) {
        if (playerActivity != null) {
            playerActivity.onError(type, errorMessage, extras);
        }
    }

    /**
     * Always reports loading as true, never false. PackageListLoader calls it as its request is
     * subscribed.
     */
    @Override
    public void onLoadingChanged() {
        if (playerActivity != null) {
            playerActivity.onLoading(true);
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ErrorState getState() {
        return state;
    }

    /**
     * True only while the action button is visible. It is false when no layout is bound.
     */
    public boolean blocksControls() {
        return errorButton != null && errorButton.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the overlay and clears the recorded state, so a following bind returns false and draws
     * nothing.
     */
    public void reset() {
        if (errorLayout != null)
            errorLayout.setVisibility(View.GONE);

        state = null;
        errorCode = 0;
        errorMessage = null;
        extras = null;
    }

    public void hidePackageSelection() {
        if (packageSelectionView != null) {
            packageSelectionView.setVisibility(View.GONE);
        }
    }

    /**
     * Reports the overlay as hidden when no layout is bound, as well as when the overlay is not
     * visible.
     */
    public boolean isHidden() {
        return errorLayout == null || errorLayout.getVisibility() != View.VISIBLE;
    }

    /**
     * Re-applies the choice between the full error content and the compact error image after a
     * configuration change.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        updateErrorLayoutVisibility();
    }

    /**
     * Must be called before show can draw anything, and each call creates a new PackageListLoader
     * tied to this view. When parentView is given it must contain packageSelectionView and
     * errorDescription, because both are used without null checks. Returns true when a recorded
     * state was redrawn into the new views. Returns false when there was none and the overlay was
     * reset.
     */
    public boolean bind(ViewGroup parentView, PlayerActivity activity) {
        errorDataCallback = new PackageListLoader(this);

        playerActivity = activity;

        if (parentView != null) {
            errorLayout = parentView.findViewById(R.id.errorLayout);
            errorImage = parentView.findViewById(R.id.errorImage);
            errorBasicView = parentView.findViewById(R.id.errorBasicView);
            packageSelectionView = parentView.findViewById(R.id.packageSelectionView);
            errorTitle = parentView.findViewById(R.id.errorTitle);
            errorDescription = parentView.findViewById(R.id.errorDescription);
            errorButton = parentView.findViewById(R.id.errorButton);
            errorButtonText = parentView.findViewById(R.id.errorButtonText);
            errorButtonImage = parentView.findViewById(R.id.errorButtonImage);

            packageSelectionView.setFragmentActivity(activity);

            if (activity != null) {
                // When bound to an activity, the layout's animation is switched off.
                errorLayout.setAnimated(false);
            }

            // LinkMovementMethod makes the links in the HTML descriptions from showLinkMessage
            // clickable.
            errorDescription.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            errorLayout = null;
            errorTitle = null;
            errorDescription = null;
            errorButton = null;
            errorButtonImage = null;
            errorButtonText = null;
        }

        // Auto-sizing applies only to views bound without an activity. The title shrinks to fit
        // one line and the description two lines, in steps of 2, down to font_minimum.
        if (activity == null && parentView != null) {
            titleFormatter = TextAutoSizer.create(errorTitle);
            titleFormatter.setMaxLines(1);
            titleFormatter.setMinTextSize(App.getAppContext().getResources().getDimension(R.dimen.font_minimum));
            titleFormatter.setStepGranularity(2.0f);
            titleFormatter.setEnabled(true);

            descriptionFormatter = TextAutoSizer.create(errorDescription);
            descriptionFormatter.setMaxLines(2);
            descriptionFormatter.setMinTextSize(App.getAppContext().getResources().getDimension(R.dimen.font_minimum));
            descriptionFormatter.setStepGranularity(2.0f);
            descriptionFormatter.setEnabled(true);
        } else {
            titleFormatter = null;
            descriptionFormatter = null;
        }

        // Replaying through show re-applies every text and visibility setting to the newly found
        // views.
        if (state != null) {
            show(state, errorCode, errorMessage, extras);
            return true;
        } else {
            reset();
            return false;
        }
    }

    /**
     * Redraws with the recorded values. Before any show, state is null and no branch matches, so
     * only the formatters and the error image visibility are updated.
     */
    public void refresh() {
        show(state, errorCode, errorMessage, extras);
    }

    public void show(ErrorState state, int type, String errorMessage, Bundle extras) {
        // The controller's error state is reset on every show, including the redraws from bind and
        // refresh.
        PlayerController.getInstance().resetErrorState();

        // The values are stored before any view work, so they survive when no layout is bound and
        // a later bind can draw them.
        this.state = state;
        this.errorCode = type;
        this.errorMessage = errorMessage;
        this.extras = extras;

        if (state == ErrorState.COMPLETED) {
            // Completion is drawn only when the layout exists and the player is minimized.
            // Otherwise COMPLETED is recorded but no view changes.
            if (errorLayout != null && isMinimized()) {
                errorLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.VISIBLE);
                errorBasicView.setVisibility(View.VISIBLE);
                packageSelectionView.setVisibility(View.GONE);
                errorTitle.setVisibility(View.GONE);
                errorDescription.setText(R.string.Ended);
                errorDescription.setVisibility(View.VISIBLE);
                errorButton.setVisibility(View.GONE);
            }
        } else if (state == ErrorState.BLACKOUT) {
            if (errorLayout != null) {
                errorLayout.setVisibility(View.VISIBLE);
                errorBasicView.setVisibility(View.VISIBLE);
                packageSelectionView.setVisibility(View.GONE);
                errorTitle.setText(errorMessage);
                errorTitle.setVisibility(View.VISIBLE);
                errorDescription.setVisibility(View.GONE);
                errorButton.setVisibility(View.GONE);
            }
        } else if (state == ErrorState.ERROR) {
            if (errorLayout != null) {
                errorLayout.setVisibility(View.VISIBLE);
                errorBasicView.setVisibility(View.VISIBLE);
                packageSelectionView.setVisibility(View.GONE);
                errorDescription.setVisibility(View.VISIBLE);
            }

            // Codes for which ScreenUtils.isSpecialKeyCode is true go to a message dialog instead
            // of the inline layout. This happens only when an activity is bound to supply the
            // fragment manager.
            if (ScreenUtils.isSpecialKeyCode(type)) {
                if (playerActivity != null) {
                    MessageDialog.showCodeTitle(playerActivity.getSupportFragmentManager(), type, null, errorMessage);
                }
            } else if (type == -406) {
                if (errorLayout != null) {
                    errorTitle.setText(App.getAppContext().getString(R.string.CastingStopped));
                    errorDescription.setText(R.string.CastingStoppedByRemoteDevice);
                    errorButtonText.setText(R.string.ResumeCasting);
                    errorButton.setVisibility(View.VISIBLE);
                    // resumeCasting does nothing unless the controller's current player is a
                    // ChromecastPlayer.
                    errorButton.setOnClickListener(PlayerErrorView::resumeCasting);
                }
            } else if (type == -300) {
                if (errorLayout != null) {
                    errorTitle.setVisibility(View.GONE);

                    PlayerController controller = PlayerController.getInstance();

                    String message;

                    if (controller.isProtected()) {
                        message = App.getAppContext().getString(R.string.ProtectedChannel);
                    } else if (controller.getContentType() == ContentType.PVR) {
                        message = App.getAppContext().getString(R.string.ProtectedRecording);
                    } else {
                        message = App.getAppContext().getString(R.string.ProtectedContent);
                    }

                    String prompt;

                    if (UserSession.getProfile() != null && UserSession.getProfile().getName() != null) {
                        // The ${name} token in the resource is replaced with the profile's name by
                        // plain string replacement.
                        prompt = App.getAppContext().getString(R.string.EnterPasswordForProfileName)
                                .replace("${name}", UserSession.getProfile().getName());
                    } else {
                        prompt = App.getAppContext().getString(R.string.PleaseEnterPassword);
                    }

                    errorDescription.setText(String.format("%s %s", message, prompt));

                    // The enter-password button needs an activity for its fragment manager. For
                    // protected channels the password target comes from the cache, keyed by
                    // channel and start time; otherwise it comes from the controller.
                    if (playerActivity != null) {
                        final PasswordTarget target;

                        if (controller.isProtected()) {
                            target = CacheManager.getPasswordTarget(controller.getChannelId(), controller.getStartTime());
                        } else {
                            target = controller.getPlaybackPasswordTarget();
                        }

                        errorButtonText.setText(R.string.EnterPassword);
                        errorButtonImage.setImageDrawable(null);
                        errorButtonImage.setVisibility(View.GONE);
                        errorButton.setVisibility(View.VISIBLE);
                        errorButton.setOnClickListener(view -> launchPasswordDialog(target, view));
                    } else {
                        errorButton.setVisibility(View.GONE);
                    }
                }
            } else if (type == 23 || type == 25) {
                if (errorLayout != null) {
                    errorTitle.setVisibility(View.VISIBLE);

                    PlayerController controller = PlayerController.getInstance();

                    boolean isCasting = controller.isCasting();

                    if (isCasting) {
                        errorTitle.setText(R.string.CastingNotPossible);
                    } else {
                        errorTitle.setText(R.string.Sorry);
                    }

                    int messageResId;

                    if (controller.isRadio()) {
                        messageResId = isCasting ? R.string.CastUnavailableInQualityRadio : R.string.UnavailableInQualityLiveRadio;
                    } else if (controller.isVod()) {
                        messageResId = isCasting ? R.string.CastUnavailableInQualityVod : R.string.UnavailableInQualityVod;
                    } else if (controller.isPvr()) {
                        messageResId = isCasting ? R.string.CastUnavailableInQualityPvr : R.string.UnavailableInQualityPvr;
                    } else {
                        messageResId = isCasting ? R.string.CastUnavailableInQualityTv : R.string.UnavailableInQualityLiveTv;
                    }

                    // The ${device} token is filled with CastSession's device name for both the
                    // casting and the non-casting messages.
                    String message = App.getAppContext().getString(messageResId)
                            .replace("${device}", CastSession.getDeviceName());

                    errorDescription.setText(message);
                    errorButtonText.setText(R.string.ChangeInSettings);
                    errorButtonImage.setVisibility(View.GONE);
                    errorButton.setVisibility(View.VISIBLE);

                    // This settings button always minimizes the player before it opens settings.
                    errorButton.setOnClickListener(this::openSettingsAndRetry);
                }
            } else if (type == 5 || type == 71 || type == 10 || type == 62 || type == 11) {
                // Resources come from the activity when one is bound, otherwise from the
                // application context.
                Resources resources = playerActivity == null ? App.getAppContext().getResources() : playerActivity.getResources();

                final TypedId id;

                if (extras != null) {
                    id = (TypedId) extras.getSerializable("extra_error_data");
                } else {
                    id = null;
                }

                if (id != null) {
                    String title;
                    String contentDescription;
                    List<tv.perception.android.model.Package> packages = null;

                    // Code 5 lists OTT packages with the server message or a default text. Codes
                    // 71 and 11 list the channel's unsubscribed packages, titled with the
                    // channel's name.
                    if (type == 5) {
                        title = resources.getString(R.string.OttPackages);
                        contentDescription = TextUtils.isEmpty(errorMessage) ? resources.getString(R.string.OttNotSubscribedLiveTv) : errorMessage;
                        packages = AppConfig.getPackagesByProduct(ProductType.OTT, true, false);
                        showPackageSelection(extras, errorMessage, type, packages, title, contentDescription);
                    } else if (type == 71) {
                        Channel channel = ChannelRepository.getChannel(id.getIdentifier());
                        title = channel.getName(true);
                        contentDescription = resources.getString(R.string.SubscriptionRequiredForChannel);
                        packages = channel.getNotSubscribedPackages(true, null);
                        showPackageSelection(extras, errorMessage, type, packages, title, contentDescription);
                    } else if (type == 10 || type == 62) {
                        long currentDate = System.currentTimeMillis();
                        PlayerController controller = PlayerController.getInstance();
                        long playerStartDate = controller.getStartTime();
                        // This is the number of hours since the playback start time, rounded up.
                        // For example, 5,400,000 ms elapsed is 1.5 hours, which gives 2. The cast
                        // to double keeps the fraction that integer division would drop.
                        int storageTimeSpan = (int) Math.ceil((double) (currentDate - playerStartDate) / 3600000);
                        int timeshiftTimespan = AppConfig.getTimeshiftHours(true);

                        if (type == 10) {
                            title = resources.getString(R.string.NotSubscribedToTimeshiftTitle);
                            contentDescription = resources.getString(R.string.NotSubscribedToTimeshiftError);
                        } else if (type == 62) {
                            title = resources.getString(R.string.TimeShiftingPackages);
                            contentDescription = App.getAppContext().getString(R.string.SubscriptionOnlySupports)
                                    .replace("${time}", DurationFormatter.formatHours(timeshiftTimespan));
                        } else {
                            title = "";
                            contentDescription = "";
                        }

                        // Packages are requested for the larger of the configured timeshift window
                        // and the elapsed hours, for example max(3, 2) = 3.
                        int playTimeSpan = Math.max(timeshiftTimespan, storageTimeSpan);
                        packages = AppConfig.getTimeshiftPackages(ProductType.PLTV, true, playTimeSpan, false);

                        // With no matching package, the timespan-exceeded text replaces the
                        // description, or is toasted when no layout is bound, and no package panel
                        // is shown.
                        if (packages.size() == 0) {
                            if (errorLayout != null) {
                                errorDescription.setText(resources.getString(R.string.TimeshiftTimespanExceeded));
                            } else {
                                ToastManager.getInstance().show(resources.getString(R.string.TimeshiftTimespanExceeded), Toast.LENGTH_LONG);
                            }
                        } else {
                            showPackageSelection(extras, errorMessage, type, packages, title, contentDescription);
                        }
                    } else if (type == 11) {
                        Channel channel = ChannelRepository.getChannel(id.getIdentifier());
                        title = channel.getName(true);
                        contentDescription = resources.getString(R.string.SubscriptionRequiredForChannel);

                        packages = channel.getNotSubscribedPackages(true, null);
                        showPackageSelection(extras, errorMessage, type, packages, title, contentDescription);
                    }
                }
            } else if (type == -402) {
                if (errorLayout != null) {
                    errorTitle.setVisibility(View.VISIBLE);
                    errorTitle.setText(R.string.Sorry);
                    errorDescription.setText(R.string.UserDisabledPlayback);
                    errorButton.setVisibility(View.VISIBLE);
                    errorButtonText.setText(R.string.ChangeInSettings);
                    errorButton.setOnClickListener(this::openSettingsOnRetry);
                } else {
                    ToastManager.getInstance().showResource(R.string.UserDisabledPlayback, Toast.LENGTH_LONG);
                }
            } else {
                // For the remaining codes, the message starts as the server text. Codes -403,
                // -404, -400 and 46 always use a fixed local text. The other listed codes fall
                // back to a local text only when the server sent none, and unlisted codes use
                // Unknown in that case.
                String message = errorMessage;

                if (type == -403) {
                    message = App.getAppContext().getString(R.string.DrmAuthorizationFailed);
                } else if (type == -404) {
                    message = App.getAppContext().getString(R.string.PlaybackFailedErrorMessage);
                } else if (type == -400) {
                    message = App.getAppContext().getString(R.string.DeviceRootedMessage);
                } else if (type == 46) {
                    message = App.getAppContext().getString(R.string.TimeshiftTimespanExceeded);
                } else if (errorMessage == null) {
                    if (type == 17) {
                        if (errorMessage == null) {
                            message = App.getAppContext().getString(R.string.ContentNotAvailable);
                        }
                    } else if (type == 13) {
                        message = App.getAppContext().getString(R.string.PltvChannelNotEnabled);
                    } else if (type == 3) {
                        message = App.getAppContext().getString(R.string.StreamNotOttEnabledMessage);
                    } else if (type == 16) {
                        message = App.getAppContext().getString(R.string.ContentExpired);
                    } else if (type == 1010) {
                        message = App.getAppContext().getString(R.string.UpgradingServer);
                    } else {
                        message = App.getAppContext().getString(R.string.Unknown);
                    }
                }

                if (errorLayout != null) {
                    errorTitle.setVisibility(View.VISIBLE);
                    errorDescription.setText(message);

                    // These codes get the title Sorry and no button.
                    if (type == -400 || type == 3 || type == 4 || type == 6 || type == 13 ||
                            type == 38 || type == 46 || type == 16 || type == 17 || type == 40 ||
                            type == 42 || type == 48 || type == 53) {
                        errorTitle.setText(R.string.Sorry);
                        errorButton.setVisibility(View.GONE);
                    } else {
                        // Otherwise the title is Sorry for 1010, or for any code other than 8 that
                        // arrived with a server message; every other case gets Oops. For example,
                        // code 8 with a message gets Oops.
                        if (type == 1010) {
                            errorTitle.setText(R.string.Sorry);
                        } else if (type != 8 && errorMessage != null) {
                            errorTitle.setText(R.string.Sorry);
                        } else {
                            errorTitle.setText(R.string.Oops);
                        }

                        // The retry button restarts playback through the controller, and its icon
                        // is tinted black.
                        if (playerActivity != null) {
                            errorButton.setVisibility(View.VISIBLE);
                            errorButtonText.setText(R.string.Retry);
                            errorButtonImage.setImageResource(R.drawable.ic_player_button_retry);
                            errorButtonImage.setVisibility(View.VISIBLE);
                            DrawableUtils.tint(playerActivity, errorButtonImage.getDrawable(), R.color.black);
                            errorButton.setOnClickListener(PlayerErrorView::retryPlayback);
                        } else {
                            errorButton.setVisibility(View.GONE);
                        }
                    }
                } else if (message != null) {
                    ToastManager.getInstance().show(message, Toast.LENGTH_LONG);
                }
            }

            // When a button exists, this hides it when minimized, or when no activity is bound.
            if (errorButton != null && (isMinimized() || playerActivity == null)) {
                errorButton.setVisibility(View.GONE);
            }
        }

        // Auto-sizers exist only for binds without an activity, and refresh refits the text just
        // set.
        if (titleFormatter != null) {
            titleFormatter.refresh();
        }

        if (descriptionFormatter != null) {
            descriptionFormatter.refresh();
        }

        // Runs on every show, so the choice of the compact image follows the new state.
        updateErrorLayoutVisibility();
    }

    /**
     * In ERROR state, while minimized or with no activity, the text block is hidden and only the
     * error image is shown. Any other state, including null, hides the image and leaves the text
     * block as show set it.
     */
    private void updateErrorLayoutVisibility() {
        if (errorLayout != null) {
            if (state == ErrorState.ERROR && (isMinimized() || playerActivity == null)) {
                errorBasicView.setVisibility(View.GONE);
                errorImage.setVisibility(View.VISIBLE);
            } else {
                errorImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing when extras is null. With packages known and no retry flag, it fills and shows
     * the package panel. With none, it marks the extras and asks errorDataCallback to fetch, so
     * bind must already have run. packageSelectionView and errorBasicView are used without null
     * checks on the panel path, so a layout must be bound there.
     */
    private void showPackageSelection(Bundle extras, String errorMessage, int type, List<tv.perception.android.model.Package> packages, String title, String contentDescription) {
        if (extras != null) {
            // Packages are reloaded once; after that only the message is shown
            if (extras.getBoolean("has_retried")) {
                showErrorMessage(errorMessage);
            } else if (packages != null && !packages.isEmpty()) {
                PlayerController controller = PlayerController.getInstance();
                StreamQuality quality = controller.getStreamQuality();

                // If the preview info is free-preview eligible, no cast is connecting and the
                // stream is not purchased, a watch-for-free button shows the remaining time.
                // Otherwise, an available unpurchased preview gets a continue button. Otherwise
                // there is no button, and a free-preview-ended message is put before the subtitle.
                // With no stream quality, the subtitle and button visibility keep their earlier
                // state.
                if (quality != null) {
                    String previewInfo = quality.getPreviewInfo();

                    if (AppUtils.isFreePreviewEligible(previewInfo) && !controller.isCastConnecting() && !quality.isPurchased()) {
                        packageSelectionView.setSubtitleVisibility(View.VISIBLE);
                        packageSelectionView.setButtonVisibility(View.VISIBLE);

                        Date expiryDate = AppUtils.parseTimestamp(quality.getExpiryTime());
                        // ${time} is the duration that CalendarUtil.toDurationMillis derives from
                        // the parsed expiry time, in long format.
                        String butnonText = App.getAppContext().getString(R.string.WatchForFree)
                                .replace("${time}", DateTimeFormatUtil.formatDurationLong(CalendarUtil.toDurationMillis(expiryDate)));
                        packageSelectionView.setButtonText(butnonText);
                    } else if (quality.isPreviewAvailable() && !quality.isPurchased()) {
                        packageSelectionView.setSubtitleVisibility(View.VISIBLE);
                        packageSelectionView.setButtonVisibility(View.VISIBLE);
                        packageSelectionView.setButtonText(App.getAppContext().getString(R.string.ContinueFreePreview));
                    } else {
                        packageSelectionView.setSubtitleVisibility(View.VISIBLE);
                        packageSelectionView.setButtonVisibility(View.GONE);

                        if (TextUtils.equals(errorMessage, App.getAppContext().getString(R.string.FreePreviewEnded))) {
                            contentDescription = errorMessage + " " + contentDescription;
                        }
                    }
                }

                errorBasicView.setVisibility(View.GONE);
                packageSelectionView.setVisibility(View.VISIBLE);
                packageSelectionView.setTitle(title);
                packageSelectionView.setSubtitle(contentDescription);
                packageSelectionView.setErrorId(type);
                packageSelectionView.showPackages(packages);
            } else {
                // The flag is set on the bundle passed into ItemArgs. Once this bundle reaches
                // showPackageSelection again, the has_retried check shows only the message.
                extras.putBoolean("has_retried", true);

                ItemArgs itemArgs = new ItemArgs(type, errorMessage, extras);
                errorDataCallback.onErrorData(itemArgs);
            }
        }
    }

    /**
     * Hides the package panel and the title. With an activity, the message gets link formatting
     * and possibly a service-pages button. Without an activity it is set as plain text, and
     * without a layout it is toasted.
     */
    private void showErrorMessage(String errorMessage) {
        if (errorLayout != null) {
            errorBasicView.setVisibility(View.VISIBLE);
            packageSelectionView.setVisibility(View.GONE);
            errorTitle.setVisibility(View.GONE);

            if (playerActivity != null) {
                showLinkMessage(playerActivity, errorMessage, errorButton, errorDescription, errorButtonText, errorButtonImage);
            } else {
                errorDescription.setText(errorMessage);
            }
        } else {
            ToastManager.getInstance().show(errorMessage, Toast.LENGTH_LONG);
        }
    }

    /**
     * Reads the minimized state from the controller singleton on each call instead of caching it.
     */
    private boolean isMinimized() {
        return PlayerController.getInstance().getPlayerMode() == PlayerController.PlayerMode.MINIMIZED;
    }

    private static void openSubscribePage(Activity activity, View view) {
        String url = activity.getString(R.string.SubscribeUrl);
        AppUtils.openUrl(activity, url, false);
    }

    /**
     * Minimizes the player only when a cast session is connected, then starts the settings
     * activity with open_settings set to 2. FLAG_ACTIVITY_REORDER_TO_FRONT moves an existing
     * instance of that activity to the top instead of stacking a new one.
     */
    private void openSettingsOnRetry(View view) {
        boolean isCasting = CastSession.isConnected();

        if (isCasting) {
            playerActivity.minimize();
        }

        Intent intent = new Intent(playerActivity, Harrow.class);
        Bundle extras = new Bundle();
        extras.putInt("open_settings", 2);
        intent.putExtras(extras);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        playerActivity.startActivity(intent);
    }

    /**
     * Opens the locked-profile dialog for the current profile with the chosen password target. It
     * needs a bound activity for the fragment manager.
     */
    private void launchPasswordDialog(PasswordTarget target, View view) {
        LockedProfileDialog.showDialogWithData(playerActivity.getSupportFragmentManager(), null, 311,
                UserSession.getProfileId(), target);
    }

    private static void resumeCasting(View view) {
        PlayerController controller = PlayerController.getInstance();

        if (controller.getPlayer() != null) {
            if (controller.getPlayer() instanceof ChromecastPlayer) {
                ((ChromecastPlayer) controller.getPlayer()).startCasting(false);
            }
        }
    }

    /**
     * Launches settings the same way as openSettingsOnRetry, but always minimizes the player
     * first.
     */
    private void openSettingsAndRetry(View view) {
        playerActivity.minimize();

        Intent intent = new Intent(playerActivity, Harrow.class);
        Bundle extras = new Bundle();
        extras.putInt("open_settings", 2);
        intent.putExtras(extras);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        playerActivity.startActivity(intent);
    }

    private static void retryPlayback(View view) {
        PlayerController.getInstance().restartPlayback();
    }

    /**
     * A null message becomes empty before the time suffix is added, and the result is rendered as
     * HTML. The service-pages button is set up only when the SubscribeUrl resource matches
     * Patterns.WEB_URL. Otherwise the button keeps whatever state earlier code left it in.
     */
    private void showLinkMessage(Activity activity, String message, View button, TextView descriptionText, TextView buttonText, ImageView buttonImage) {
        String timeSuffix = DurationFormatter.getTimeSuffix(false);
        if (message == null)
            message = "";

        descriptionText.setText(Html.fromHtml(message + timeSuffix));

        String url = activity.getString(R.string.SubscribeUrl);

        if (Patterns.WEB_URL.matcher(url).matches()) {
            buttonText.setText(activity.getString(R.string.ServicePages));
            buttonImage.setImageDrawable(null);
            buttonImage.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(view -> openSubscribePage(activity, view));
        }
    }
}

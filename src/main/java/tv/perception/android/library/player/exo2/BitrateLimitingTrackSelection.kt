/*
 * Caps the bitrate that an adaptive ExoPlayer track selection judges formats against at a
 * BitrateLimiter's value. The Factory is the entry point: ExoPlayer asks it for a selection per
 * track group, and it builds a BitrateLimitingTrackSelection from its stored durations, fractions,
 * clock and limiter. The limit is read from the limiter on every format check rather than stored
 * in the selection, so the selection always uses the limiter's current value.
 */
package tv.perception.android.library.player.exo2

import bitrate.BitrateLimiter
import kotlin.math.min
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.util.Clock
import com.google.common.collect.ImmutableList

/**
 * Adaptive selection whose format checks never use a bitrate above the limiter's value.
 */
class BitrateLimitingTrackSelection(
    group: TrackGroup, tracks: IntArray, type: Int, bandwidthMeter: BandwidthMeter,
    minDurationForQualityIncreaseMs: Long, maxDurationForQualityDecreaseMs: Long,
    minDurationToRetainAfterDiscardMs: Long, maxWidthToDiscard: Int, maxHeightToDiscard: Int,
    bandwidthFraction: Float, bufferedFraction: Float,
    adaptationCheckpoints: List<AdaptiveTrackSelection.AdaptationCheckpoint>,
    clock: Clock,
    private val bitrateLimiter: BitrateLimiter,
) : AdaptiveTrackSelection(
    group, tracks, type, bandwidthMeter,
    minDurationForQualityIncreaseMs, maxDurationForQualityDecreaseMs,
    minDurationToRetainAfterDiscardMs, maxWidthToDiscard, maxHeightToDiscard,
    bandwidthFraction, bufferedFraction,
    adaptationCheckpoints,
    clock
) {

    /**
     * For example, a limit of 3,000,000 and an estimate of 1,200,000 pass 1,200,000. An estimate
     * of 5,000,000 passes 3,000,000.
     */
    override fun canSelectFormat(format: Format, formatIndex: Int, effectiveBitrate: Long): Boolean {
        // Formats are judged against no more than the limiter's bitrate
        return super.canSelectFormat(format, formatIndex, min(bitrateLimiter.getBitrateLimit(), effectiveBitrate))
    }

    /**
     * Durations are taken as Int and widened to Long when each selection is built.
     */
    class Factory(
        private val minDurationForAdaptiveIncreaseMs: Int,
        private val maxDurationForQualityDecreaseMs: Int,
        private val minDurationToRetainAfterDiscardMs: Int,
        private val bandwidthFraction: Float,
        private val bufferedFraction: Float,
        private val clock: Clock,
        private val bitrateLimiter: BitrateLimiter,
    ) : AdaptiveTrackSelection.Factory(
        minDurationForAdaptiveIncreaseMs,
        maxDurationForQualityDecreaseMs,
        minDurationToRetainAfterDiscardMs,
        bandwidthFraction,
        bufferedFraction,
        clock
    ) {

        override fun createAdaptiveTrackSelection(
            group: TrackGroup,
            tracks: IntArray,
            type: Int,
            bandwidthMeter: BandwidthMeter,
            adaptationCheckpoints: ImmutableList<AdaptiveTrackSelection.AdaptationCheckpoint>
        ): AdaptiveTrackSelection {
            // Each selection gets the list from ImmutableList.of() and type 0, whatever checkpoints and type
            // the caller passes.
            val variantCheckpoints: ImmutableList<AdaptiveTrackSelection.AdaptationCheckpoint> = ImmutableList.of()

            // The width and height limits for discarding buffered media are fixed here rather than
            // taken from the factory's fields, and every selection built by this factory shares
            // the same limiter instance.
            return BitrateLimitingTrackSelection(
                group,
                tracks,
                0,
                bandwidthMeter,
                minDurationForAdaptiveIncreaseMs.toLong(),
                maxDurationForQualityDecreaseMs.toLong(),
                minDurationToRetainAfterDiscardMs.toLong(),
                1279,
                719,
                bandwidthFraction,
                bufferedFraction,
                variantCheckpoints,
                clock,
                bitrateLimiter
            )
        }
    }

}

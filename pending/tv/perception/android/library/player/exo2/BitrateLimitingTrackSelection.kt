package tv.perception.android.library.player.exo2

import bitrate.BitrateLimiter
import kotlin.math.max
import o5.f_2
import p5.d_2
import q8.s_2
import r3.x1_2
import t4.e1_2

/**
 * Adaptive selection whose format checks never use a bitrate below the limiter's value.
 */
class BitrateLimitingTrackSelection(
    group: e1_2, tracks: IntArray, type: Int, bandwidthMeter: f_2,
    minDurationForQualityIncreaseMs: Long, minDurationForQualityRetainedMs: Long,
    maxDurationForQualityRetainedMs: Long, maxInitialBitrate: Int, minDurationToRetainAfterDiscardMs: Int,
    bandwidthFraction: Float, bufferedFraction: Float,
    adaptationCheckpoints: List<m5.a_2.a_3>,
    clock: d_2,
    private val bitrateLimiter: BitrateLimiter,
) : m5.a_2(
    group, tracks, type, bandwidthMeter,
    minDurationForQualityIncreaseMs, minDurationForQualityRetainedMs,
    maxDurationForQualityRetainedMs, maxInitialBitrate, minDurationToRetainAfterDiscardMs,
    bandwidthFraction, bufferedFraction,
    adaptationCheckpoints,
    clock
) {

    /**
     * For example, a limit of 3,000,000 and an estimate of 1,200,000 pass 3,000,000. An estimate
     * of 5,000,000 passes unchanged.
     */
    override fun z(format: x1_2, formatIndex: Int, effectiveBitrate: Long): Boolean {
        // Formats are judged against no less than the limiter's bitrate
        return super.z(format, formatIndex, max(bitrateLimiter.getBitrateLimit(), effectiveBitrate))
    }

    class Factory(
        private val minDurationForAdaptiveIncreaseMs: Int,
        private val minDurationToRetainAfterDiscardMs: Int,
        private val maxDurationForQualityDecreaseMs: Int,
        private val bandwidthFraction: Float,
        private val bufferedFraction: Float,
        private val clock: d_2,
        private val bitrateLimiter: BitrateLimiter,
    ) : m5.a_2.b_2(
        minDurationForAdaptiveIncreaseMs,
        minDurationToRetainAfterDiscardMs,
        maxDurationForQualityDecreaseMs,
        bandwidthFraction,
        bufferedFraction,
        clock
    ) {

        override fun b(
            group: e1_2,
            tracks: IntArray,
            type: Int,
            bandwidthMeter: f_2,
            adaptationCheckpoints: s_2<m5.a_2.a_3>
        ): m5.a_2 {
            // Each selection gets the list from s_2.H() and type 0, whatever checkpoints and type
            // the caller passes.
            val variantCheckpoints: s_2<m5.a_2.a_3> = s_2.H()

            // The durations are widened to Long. The 1279 and 719 arguments are fixed and do not
            // depend on the factory's fields.
            return BitrateLimitingTrackSelection(
                group,
                tracks,
                0,
                bandwidthMeter,
                minDurationForAdaptiveIncreaseMs.toLong(),
                minDurationToRetainAfterDiscardMs.toLong(),
                maxDurationForQualityDecreaseMs.toLong(),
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

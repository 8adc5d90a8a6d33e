package bitrate;

/**
 * Gives the bitrate, in bits per second, above which adaptive track selection does not judge
 * formats.
 */
public interface BitrateLimiter {

    long getBitrateLimit();
}

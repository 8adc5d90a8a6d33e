package app.ui.favorites

/**
 * Identifier for the type of channel being used.
 */
enum class ChannelType {
    /**
     * The favorites pager shows TV first whenever the TV feature is enabled.
     */
    TV,
    RADIO
}

/*
 * Builds fixed option lists for the player test screen in a static block: two player choices and
 * eight protocols. The protocols are split into a base list of five and an adaptive list of three.
 * Each OptionItem carries an enum ordinal as its value, which PlayerTest turns back into the enum
 * by indexing values().
 */
package tv.perception.android.playertest;

import java.util.ArrayList;
import java.util.List;

import options.OptionItem;

public class PlayerTestOptions
{
    // List of all player types
    enum PlayerType
    {
        SYSTEM, EXO_2
    }

    // List of all protocols
    enum Protocol
    {
        /**
         * Ordinals run from HLS 0 to EXTRACTOR 7, and each option value is one of these.
         */
        HLS, RTSP, PROGRESSIVE, IGMP, CUSTOM, DASH, SMOOTH, EXTRACTOR
    }

    // List containers
    public static final List<OptionItem> players;
    public static final List<OptionItem> protocols;
    public static final List<OptionItem> adaptiveProtocols;

    // protocols list is the one presented initially
    static
    {
        players = new ArrayList<OptionItem>();

        players.add(new OptionItem("System", PlayerType.SYSTEM.ordinal()));
        players.add(new OptionItem("ExoPlayer v2", PlayerType.EXO_2.ordinal()));

        protocols = new ArrayList<OptionItem>();

        protocols.add(new OptionItem("HLS", Protocol.HLS.ordinal()));
        protocols.add(new OptionItem("RTSP", Protocol.RTSP.ordinal()));
        protocols.add(new OptionItem("Progressive", Protocol.PROGRESSIVE.ordinal()));
        protocols.add(new OptionItem("IGMP", Protocol.IGMP.ordinal()));
        protocols.add(new OptionItem("Custom", Protocol.CUSTOM.ordinal()));

        adaptiveProtocols = new ArrayList<OptionItem>();

        adaptiveProtocols.add(new OptionItem("Dash", Protocol.DASH.ordinal()));
        adaptiveProtocols.add(new OptionItem("Smooth", Protocol.SMOOTH.ordinal()));
        adaptiveProtocols.add(new OptionItem("Extractor", Protocol.EXTRACTOR.ordinal()));
    }

    public static List<OptionItem> getPlayers()
    {
        return players;
    }

    public static List<OptionItem> getProtocols()
    {
        return protocols;
    }

    public static List<OptionItem> getAllProtocols() // all protocols contained in player test
    {
        // A new list is built on each call, base protocols first, so callers can change it without
        // touching the shared lists.
        List<OptionItem> allProtocols = new ArrayList<>();

        allProtocols.addAll(protocols);
        allProtocols.addAll(adaptiveProtocols);

        return allProtocols;
    }
}

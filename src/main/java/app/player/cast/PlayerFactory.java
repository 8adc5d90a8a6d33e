/*
 * Chooses the player backend. An active cast session always yields a ChromecastPlayer, and
 * otherwise the stored player type selects SystemPlayer or ExoPlayerImpl, with the current player
 * mode passed to the latter. Any other type returns null, and reflection failures are rethrown
 * unchecked.
 */
package app.player.cast;

import android.content.Context;

import app.cast.CastSession;
import settings.PlayerSettings;
import app.player.BasePlayer;
import app.player.PlayerCallback;
import app.player.exo.ExoPlayerImpl;

import java.lang.reflect.InvocationTargetException;

import tv.perception.android.player.PlayerConfig;

public class PlayerFactory
{
    public static BasePlayer createPlayer(Context context, PlayerCallback callback)
    {
        try
        {
            if (CastSession.isConnected())
            {
                return new ChromecastPlayer(callback);
            }

            switch (PlayerSettings.getPlayerType())
            {
                case SYSTEM:
                    return new SystemPlayer(callback);

                case EXO_PLAYER_2:
                    // The ExoPlayer backend is created through its constructor reflectively
                    return (BasePlayer) ExoPlayerImpl.class.getConstructor(Context.class, PlayerCallback.class, int.class).newInstance(context, callback, PlayerConfig.getPlayerMode());

                default:
                    // Types with no case here produce null, so callers must handle a missing
                    // player.
                    return null;
            }
        }
        catch (InvocationTargetException | NoSuchMethodException | InstantiationException | IllegalAccessException | IllegalArgumentException e)
        {
            // Also wraps exceptions thrown inside the ExoPlayerImpl constructor, which reflection
            // delivers as InvocationTargetException, keeping the original as the cause.
            throw new RuntimeException("Player initialization failed", e);
        }
    }
}

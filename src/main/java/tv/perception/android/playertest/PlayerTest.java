/*
 * Runs a player test screen with a player spinner, a protocol spinner, a grid of catalog videos
 * and a custom URL row. Choosing a player refills the protocol spinner, saves the player index and
 * broadcasts a stop. Choosing a protocol refills the grid and shows or hides the custom URL row.
 * Tapping a grid item, or pressing the custom URL button, plays that URL through the shared
 * PlayerController. Every OptionItem value is read back as an enum ordinal, so the option values
 * and the enums must stay in step.
 */
package tv.perception.android.playertest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.List;

import options.OptionItem;
import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.player.PlayerController;
import tv.perception.android.player.PlayerNotificationReceiver;

import settings.PlayerSettings;

public class PlayerTest extends AppCompatActivity
{
    private Toolbar toolbar;

    private Spinner playerSpinner;
    private Spinner protocolSpinner;
    private GridView videoGrid;
    private LinearLayout customUrlLayout;

    private EditText customUrlEdit;
    private Button customUrlButton;

    //OnItemSelectedListeners
    AdapterView.OnItemSelectedListener playerSelectedListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
        {
            // The spinner holds OptionItem entries from PlayerTestOptions, and each value is a
            // PlayerType ordinal.
            OptionItem selectedOption = (OptionItem) adapterView.getItemAtPosition(i);

            // EXO_2 has ordinal 1, so picking "ExoPlayer v2" offers eight protocols: the five base
            // ones, then Dash, Smooth and Extractor. Any other player gets only the five base
            // ones.
            if(selectedOption.getValue() == PlayerTestOptions.PlayerType.EXO_2.ordinal()) // if exoplayer, then add all protocols
            {
                populateSpinner(getProtocolSpinner(), PlayerTestOptions.getAllProtocols());
            }
            else
            {
                populateSpinner(getProtocolSpinner(), PlayerTestOptions.getProtocols());
            }

            // The index is saved only if it fits the configured player list. For example, with one
            // configured player, choosing value 1 still changes the protocol list but leaves the
            // saved index as it was and sends no stop.
            if(selectedOption.getValue() < PlayerSettings.getPlayers().size())
            {
                PlayerSettings.setPlayerIndex(selectedOption.getValue());

                // stop any running playback after switching the player
                Intent stopIntent = new Intent(App.getAppContext(), PlayerNotificationReceiver.class);
                // The intent names PlayerNotificationReceiver explicitly, so the broadcast is
                // delivered only to that receiver.
                stopIntent.setAction("tv.perception.android.STOP");
                App.getAppContext().sendBroadcast(stopIntent);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView)
        {}
    };

    AdapterView.OnItemSelectedListener protocolSelectedListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
        {
            OptionItem selectedOption = (OptionItem) adapterView.getItemAtPosition(i);
            // The value is used as an index into Protocol.values(). For example, Dash carries 5
            // and maps to DASH, and the grid is then rebuilt from the catalog for that protocol.
            populateVideoGrid(getVideoGrid(), VideoCatalog.getVideos(PlayerTestOptions.Protocol.values()[selectedOption.getValue()]));

            // CUSTOM is ordinal 4, and only that choice shows the URL row; every other protocol
            // hides it.
            if(selectedOption.getValue() == PlayerTestOptions.Protocol.CUSTOM.ordinal()) // if custom protocol then enable url
                setCustomUrlVisible(true);
            else
                setCustomUrlVisible(false);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView)
        {}
    };

    //OnItemClickListener
    AdapterView.OnItemClickListener videoClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
        {
            VideoItem selectedVideo = (VideoItem) adapterView.getItemAtPosition(i);
            // The protocol comes from the spinner's selection at tap time, not from when the grid
            // was filled.
            OptionItem selectedProtocol = (OptionItem) getProtocolSpinner().getSelectedItem();

            play(selectedVideo.getUrl(), PlayerTestOptions.Protocol.values()[selectedProtocol.getValue()]);
        }
    };

    View.OnClickListener customUrlClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The id check limits this listener to the custom URL button.
            if(view.getId() == R.id.customVideoUrlButton)
            {
                String url = getCustomUrlEdit().getText().toString();

                // An empty field does nothing, while whitespace-only text is not empty and is
                // passed on to play.
                if(!url.isEmpty())
                {
                    OptionItem selectedProtocol = (OptionItem) getProtocolSpinner().getSelectedItem();
                    play(url, PlayerTestOptions.Protocol.values()[selectedProtocol.getValue()]);
                }
            }
        }
    };

    private EditText getCustomUrlEdit()
    {
        return customUrlEdit;
    }

    private GridView getVideoGrid()
    {
        return videoGrid;
    }

    private Spinner getProtocolSpinner()
    {
        return protocolSpinner;
    }

    private void setCustomUrlVisible(boolean visible)
    {
        updateCustomUrlVisibility(visible);
    }

    /**
     * Each time the row is shown, the edit text is looked up again and reset to the default URL,
     * so text typed earlier is replaced. The click listener is attached again as well.
     */
    private void updateCustomUrlVisibility(boolean visible)
    {
        if(visible)
        {
            customUrlLayout.setVisibility(View.VISIBLE);

            customUrlEdit = (EditText) customUrlLayout.findViewById(R.id.customVideoUrlEditText);

            customUrlEdit.setText("http://playertest.longtailvideo.com/adaptive/captions/playlist.m3u8");

            customUrlButton = (Button) customUrlLayout.findViewById(R.id.customVideoUrlButton);
            customUrlButton.setOnClickListener(customUrlClickListener);
        }
        else
        {
            // GONE makes the row take no space, and the fields keep the views found last time.
            customUrlLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Needs the view fields set in onCreate. Both spinners start from the base protocol list, and
     * setting the saved player index then lets playerSelectedListener widen the list when the
     * player is EXO_2.
     */
    private void setupControls()
    {
        populateSpinner(playerSpinner, PlayerTestOptions.getPlayers());
        populateSpinner(protocolSpinner, PlayerTestOptions.getProtocols());

        playerSpinner.setOnItemSelectedListener(playerSelectedListener);
        protocolSpinner.setOnItemSelectedListener(protocolSelectedListener);

        playerSpinner.setSelection(PlayerSettings.getPlayerIndex());

        // Right after setAdapter the spinner reports its first item, HLS, as selected, so the grid
        // is filled now rather than waiting for a selection callback.
        OptionItem selectedProtocol = (OptionItem) protocolSpinner.getSelectedItem();
        populateVideoGrid(videoGrid, VideoCatalog.getVideos(PlayerTestOptions.Protocol.values()[selectedProtocol.getValue()]));
        videoGrid.setOnItemClickListener(videoClickListener);
    }

    /**
     * Starts the screen with an explicit intent and no extras.
     */
    public static void launch(Context context)
    {
        context.startActivity(new Intent(context, PlayerTest.class));
    }

    private void play(String url, PlayerTestOptions.Protocol protocol)
    {
        PlayerController.getInstance().play(this, url, 0L);
    }

    private void populateVideoGrid(GridView view, VideoItem[] videoList)
    {
        // ArrayAdapter shows each VideoItem through its toString() in a one-line stock item.
        view.setAdapter(new ArrayAdapter<VideoItem>(this, android.R.layout.simple_list_item_1, videoList)); // generic ArrayAdapter (provided by Android)
    }

    private void populateSpinner(Spinner spinner, List<OptionItem> optionList)
    {
        // Labels come from OptionItem.toString(). The closed spinner and its drop-down use
        // separate stock layouts.
        ArrayAdapter<OptionItem> adapter = new ArrayAdapter<OptionItem>(this, android.R.layout.simple_spinner_item, optionList); // generic ArrayAdapter (provided by Android)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate and setContentView so that the inflated views
        // pick it up.
        setTheme(R.style.ThemeFora);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_test_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("PlayerTest"); // add title

        // initialize GUI controls
        playerSpinner = (Spinner) findViewById(R.id.spinnerPlayers);
        protocolSpinner = (Spinner) findViewById(R.id.spinnerProtocols);

        videoGrid = (GridView) findViewById(R.id.gridViewVideos);

        customUrlLayout = (LinearLayout) findViewById(R.id.customVideoUrl);

        // Runs last because it uses every view field found above.
        setupControls();
    }
}

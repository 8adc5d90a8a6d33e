/*
 * Shows the licence text of the libraries in a screen built entirely in code. start() launches it
 * from any Context, and onCreate wraps one padded TextView holding the licence string in a
 * ScrollView so a long text can be scrolled.
 */
package tv.perception.android.settings.application;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import tv.perception.android.elshasha.R;

/**
 * Shows the licences of the libraries the app is built with (opened from About).
 */
public class LicencesActivity extends AppCompatActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, LicencesActivity.class);
        // A Context that is not an Activity, such as an application context, has no task to start
        // into, so Android requires FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Licences);
        int padding = getResources().getDimensionPixelSize(R.dimen.space_screen_padding);
        TextView text = new TextView(this);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.LicencesText);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(text);
        setContentView(scrollView);
    }
}

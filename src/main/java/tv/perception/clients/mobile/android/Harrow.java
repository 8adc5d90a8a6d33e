package tv.perception.clients.mobile.android;

import app.HomeActivity;

/**
 * Launcher activity: the main screen with the bottom navigation.
 */
public class Harrow extends HomeActivity {
}

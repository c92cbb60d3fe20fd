// Stand-in for the YouTube Android Player API, which no registry serves: the Activity its player views live in.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}

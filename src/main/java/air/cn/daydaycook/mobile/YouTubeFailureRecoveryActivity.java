package air.cn.daydaycook.mobile;

import android.util.Log;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * A screen that can hold a YouTube player; when the player can't start, the user is told why.
 * Screens without a player return a null provider.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        Log.w("YouTube", "player could not start: " + errorReason);
        if (provider != null && provider == getYouTubePlayerProvider()) {
            Toast.makeText(this, "YouTube: " + errorReason, Toast.LENGTH_LONG).show();
        }
    }

    protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}

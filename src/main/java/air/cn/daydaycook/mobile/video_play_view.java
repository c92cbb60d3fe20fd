package air.cn.daydaycook.mobile;

import air.cn.daydaycook.mobile.Video_Handle.Video_Play_view.VideoWebView;

import android.content.Context;

/**
 * A VideoWebView as wide as the screen: the video's cover, and its player in an iframe.
 */
public class video_play_view extends VideoWebView {

    public video_play_view(Context context, String imagePath, String videoPath) {
        super(context, imagePath, videoPath, new win_size_getter(context).get_screen_width());
    }

    /** Pauses the player and shows the cover again. */
    public void stop_video() {
        Pause();
        StopPlay();
    }

    public void resume_video() {
        Resume();
    }
}

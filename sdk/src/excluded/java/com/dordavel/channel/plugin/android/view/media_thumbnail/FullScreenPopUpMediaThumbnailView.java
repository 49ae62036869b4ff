/*
 * Configures the popup media thumbnail for full-screen popups: it chooses which video player to
 * build for a file or a video, and sizes images from one fixed width. Video players created here
 * also receive the listener from setOnFullScreenPopUpClickListener.
 */
package com.dordavel.channel.plugin.android.view.media_thumbnail;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dordavel.channel.plugin.android.R;
import com.dordavel.channel.plugin.android.model.rest.File;
import com.dordavel.channel.plugin.android.util.ResUtils;
import com.dordavel.channel.plugin.android.view.video_player.AbsVideoPlayerView;
import com.dordavel.channel.plugin.android.view.video_player.FullScreenPopUpVideoPlayerView;
import com.dordavel.channel.plugin.android.view.video_player.FullScreenPopUpYouTubeVideoPlayerView;
import com.dordavel.channel.plugin.android.view.video_player.OnFullScreenPopUpClickListener;
import com.dordavel.com.annimon.stream.Optional;

public class FullScreenPopUpMediaThumbnailView extends AbsPopUpMediaThumbnailView {

    /**
     * Optional listener that is handed to each file video player when that player is created. It
     * stays null until the setter is called.
     */
    @Nullable
    private OnFullScreenPopUpClickListener onFullScreenPopUpClickListener;

    public FullScreenPopUpMediaThumbnailView(@NonNull Context context) {
        super(context);
    }

    public FullScreenPopUpMediaThumbnailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenPopUpMediaThumbnailView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnFullScreenPopUpClickListener(@Nullable final OnFullScreenPopUpClickListener l) {
        onFullScreenPopUpClickListener = l;
    }

    @Override
    @Nullable
    protected AbsVideoPlayerView createVideoPlayerView(Context context, String messageId, final File attachment, View.OnClickListener onClickListener) {
        // A null attachment gives null and no player is built. The listener is read when the
        // player is created, so setting a new listener later does not reach a player that already
        // exists.
        return Optional.ofNullable(attachment).map((fileAttachment) -> new FullScreenPopUpVideoPlayerView(context)
                .setUrl(messageId, attachment)
                .setListener(onClickListener, onFullScreenPopUpClickListener)).orElse(null);
    }

    @Override
    protected AbsVideoPlayerView createYoutubePlayerView(Context context, String messageId, String webPageId, String videoId, View.OnClickListener onClickListener) {
        // The YouTube player gets the message, web page and video ids together with the click
        // listener. It does not receive the full-screen listener.
        FullScreenPopUpYouTubeVideoPlayerView youTubeVideoPlayerView = new FullScreenPopUpYouTubeVideoPlayerView(context);
        youTubeVideoPlayerView.setVideoId(messageId, webPageId, videoId, onClickListener);
        return youTubeVideoPlayerView;
    }

    @Override
    protected Point getImageSize(float width, float height) {
        // Keeps the source aspect ratio. For example, 400x300 gives a ratio of 0.75.
        final float ratio = height / width;
        // The width is always the maximum attachment width from resources, whatever the source
        // width. If that resolves to 200 px, the 0.75 ratio above gives a 200x150 point.
        int viewWidth = ResUtils.getDimen(getContext(), R.dimen.ch_popup_full_screen_attachment_max_width);
        return new Point(viewWidth, (int) (viewWidth * ratio));
    }

}

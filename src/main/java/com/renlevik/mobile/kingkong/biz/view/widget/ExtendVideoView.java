/*
 * VideoView that registers itself as its own info, error and prepared listener. The first rendered
 * frame is reported to OnPlayListener, errors are logged and tracked, and the volume is set once
 * the player is prepared. enableAudio must be called before preparation to affect that volume.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.biz.view.widget.listener.OnPlayListener;

public class ExtendVideoView extends VideoView implements MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {
    public static final String TAG = "ExtendVideoView";

    private OnPlayListener mPlayListener;
    /**
     * 是否启用声音
     */
    private boolean mAudioEnable;


    public ExtendVideoView(Context context) {
        super(context);
        init();
    }

    public ExtendVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExtendVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The info listener is registered only from API 17, so onStart is never reported on older
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setOnInfoListener(this);
        }
        setOnErrorListener(this);
        setOnPreparedListener(this);
    }

    public void resize(int width, int height) {
        // Edits the existing layout params in place, so the view must already have them.
        getLayoutParams().width = width;
        getLayoutParams().height = height;
        requestLayout();
    }

    public void enableAudio(boolean enable) {
        mAudioEnable = enable;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        mPlayListener = listener;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int arg1, int arg2) {
        switch (arg1) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                if (mPlayListener != null) {
                    mPlayListener.onStart();
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error(TAG, "MediaPlayer onError what=" + what + " extra=" + extra);

        //视频播放失败
        GAHelper.trackEvent("top_banner_video_error", EventParams.create().put("what", what).put("extra", extra), ElementEventType.VIEW);
        // Returning true marks the error as handled, so VideoView neither shows its default error
        // dialog nor calls the completion listener.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        int volume = 0;
        if (mAudioEnable) {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            volume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        }

        // With audio disabled, both channels get 0 and play muted. Otherwise the current
        // STREAM_SYSTEM volume index is passed for both, so an index of 0 also mutes.
        mp.setVolume(volume, volume);
    }
}

/*
 * Shows a video cover with a play button and, on tap, obtains a playable source and plays it in an
 * embedded video view with a seek bar, time labels and a full-screen toggle. If setCoverAndVideoId
 * supplied only an id, the play tap first resolves the URL through a request. The URL then goes to
 * VideoCacheManager, whose success callback sets the path and starts playback. onPrepared starts a
 * 500 ms handler loop that updates the seek bar and position label. reset runs on completion,
 * failure or a new cover; it returns the UI to the cover state and stops that loop.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlaria.jupiter.mapi.JupiterVolley;
import com.renlaria.jupiter.mapi.entity.ErrorMsg;
import com.renlaria.jupiter.mapi.entity.JupiterRequest;
import com.renlaria.jupiter.mapi.entity.JupiterResponse;
import com.renlaria.jupiter.mapi.entity.Request;
import com.renlaria.jupiter.mapi.entity.Response;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.toolbox.MapBuilder;
import com.renlaria.jupiter.toolbox.ToastUtil;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.biz.config.AppUrls;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.VideoModel;
import com.renlevik.mobile.kingkong.biz.util.VideoCacheManager;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;

public class VideoController extends FrameLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, VideoCacheManager.VideoCacheListener {

    private static final String TAG = VideoController.class.getSimpleName();
    /**
     * Playback progress as a whole percentage of the duration, recomputed by the progress
     * runnable.
     */
    private int currentProgress;
    private String url;
    private String videoId;
    /**
     * The full-screen flag is passed unchanged to the listener before being flipped, so the
     * listener receives the state being left.
     */
    public boolean fullscreen = false;//默认为非全屏

    private OVideoView videoView;

    private ImageView centerStart;
    private ImageView restartPause;
    private ImageView fullScreenImg;
    private ImageView screenImg;
    private TextView positionTv, durationTv;
    private SeekBar seekBar;
    private LinearLayout bottom;
    private FrameLayout videoParentFl;
    private ImageView loadingImg;
    private ObjectAnimator bufferAnimation;
    private boolean isTopBottomShow = false;
    private Handler mHandler = new Handler();
    /**
     * The progress loop is created afresh by each startPlay and reposts itself every 500 ms until
     * the handler's callbacks are cleared.
     */
    private Runnable mRunnable;
    /**
     * True while the UI shows the finished state, which keeps the runnable from moving the seek
     * bar away from zero.
     */
    private boolean isPlayOver = false;
    public FullScreenListener fullScreenListener;
    /**
     * A 4 dp corner radius converted to pixels at init.
     */
    public int preImgRound;

    //全屏切换回调
    public interface FullScreenListener {
        void switchScreenOrientation(boolean fullscreen);
    }

    public VideoController(Context context) {
        super(context);
        init(context);
    }

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_video_controller, this, true);
        preImgRound = DensityUtil.dpToPx(getContext(), 4.0F);
        videoParentFl = (FrameLayout) findViewById(R.id.videoparent_fl);
        //播放器
        videoView = (OVideoView) findViewById(R.id.videoView);
        //android5.0以上圆角
        if (Build.VERSION.SDK_INT > 20) {
            videoView.setOutlineProvider(new TextureVideoViewOutlineProvider());
            videoView.setClipToOutline(true);
        }
        centerStart = (ImageView) findViewById(R.id.center_start);//中心播放按钮
        screenImg = (ImageView) findViewById(R.id.image);
        bottom = (LinearLayout) findViewById(R.id.bottom);//底部控制栏
        restartPause = (ImageView) findViewById(R.id.restart_or_pause);//底部控制栏播放按钮
        positionTv = (TextView) findViewById(R.id.position);
        durationTv = (TextView) findViewById(R.id.duration);
        seekBar = (SeekBar) findViewById(R.id.seek);
        fullScreenImg = (ImageView) findViewById(R.id.full_screen);//全屏按钮
        loadingImg = (ImageView) findViewById(R.id.iv_loading);
        //设置监听
        initListener();
    }

    /**
     * 将视频路径设置给播放器
     *
     * @param videoUrl 视频的绝对路径或URL
     */
    public void initVideo(String videoUrl) {
        url = videoUrl;
        videoView.setVideoPath(videoUrl);
        bottom.setVisibility(View.GONE);
    }

    /**
     * 设置视频图片和id
     *
     * @param videoImg 视频图片,显示在开始之前，和视频加载的时候
     * @param id       视频的id
     */
    public void setCoverAndVideoId(String videoImg, String id) {
        // reset runs first so a new cover does not appear over a still-running progress loop or
        // spinner.
        reset();
        Glide.with(getContext()).load(videoImg).placeholder(R.mipmap.ic_detail_video_ph)
                .error(R.mipmap.ic_detail_video_ph).into(screenImg);
        videoId = id;
    }

    /**
     * 设置全屏监听的接口
     *
     * @param listener 主界面应实现全屏接口中的switchScreenOrientation方法
     */
    public void setFullScreenListener(FullScreenListener listener) {
        fullScreenListener = listener;
    }

    private void initListener() {
        centerStart.setOnClickListener(this);
        videoParentFl.setOnClickListener(this);
        restartPause.setOnClickListener(this);
        fullScreenImg.setOnClickListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        if (Build.VERSION.SDK_INT >= 17) {
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // When the player reports info code 3, the cover and spinner are removed;
                    // returning false leaves the event unhandled for other consumers.
                    if (what == 3) {
                        screenImg.setVisibility(View.GONE);
                        stopBufferAnimation();
                    }
                    return false;
                }
            });
        }
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.center_start:
                GAHelper.trackEvent("infovideo_play", ElementEventType.CLICK);

                startBufferAnimation();
                centerStart.setVisibility(View.GONE);
                // An empty url means only the id is known, so the URL is fetched first and the
                // download starts from the response callback; otherwise the download begins at
                // once.
                if (TextUtils.isEmpty(url)) {
                    getVideoInfo(videoId);
                } else {
                    startDownload();
                    mHandler.post(mRunnable);
                }
                break;
            case R.id.restart_or_pause:
                onPause();
                break;
            case R.id.videoparent_fl:
                // Taps on the video area toggle the control bar only while the video is playing.
                if (videoView.isPlaying()) {
                    showHideTopAndBottom();
                }
                break;
            case R.id.full_screen:
                //全屏切换
                if (fullScreenListener != null) {
                    if (fullscreen) {
                        fullScreenImg.setImageResource(R.mipmap.ic_player_enlarge);
                    } else {
                        GAHelper.trackEvent("wholeview_detail", ElementEventType.CLICK);
                        fullScreenImg.setImageResource(R.mipmap.ic_player_shrink);
                    }
                    fullScreenListener.switchScreenOrientation(fullscreen);
                    fullscreen = !fullscreen;
                }
                break;
        }
    }

    private void startPlay() {
        screenImg.setVisibility(GONE);
        stopBufferAnimation();
        isPlayOver = false;
        restartPause.setImageResource(R.mipmap.ic_player_pause);
        videoView.start();
        // The runnable is only built here, not posted; onPrepared or onPause posts it.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                float all = videoView.getDuration();
                float position = (float) videoView.getCurrentPosition();
                // Example: position 30000 ms of a 120000 ms duration gives 25.
                currentProgress = (int) ((position / all) * 100);
                //UI处在播放完毕的状态的时候，不设置seekbar的值
                if (!isPlayOver) {
                    seekBar.setProgress(currentProgress);
                }
                Log.e(TAG, "progress:" + currentProgress);
                positionTv.setText(stringForTime((int) position));
                mHandler.postDelayed(mRunnable, 500);
            }
        };
    }

    private void startDownload() {
        VideoCacheManager.getInstance().loadVideo(url, this);
    }

    /**
     * Works as a toggle: it pauses a playing video and otherwise starts playback.
     */
    public void onPause() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                restartPause.setImageResource(R.mipmap.ic_player_start);
            } else {
                startPlay();
                restartPause.setImageResource(R.mipmap.ic_player_pause);
                centerStart.setVisibility(View.GONE);
                // Clearing the handler before posting drops the runnable from any earlier
                // startPlay, so only one progress loop runs.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.post(mRunnable);
            }
        }
    }

    @Override
    public void onSuccessful(File file) {
        // Points the player at the stored url and starts it; the progress loop begins once
        // onPrepared fires.
        initVideo(url);
        startPlay();
    }

    @Override
    public void onFail() {
        ToastUtil.showShort("视频播放失败");
        reset();
    }

    public void getVideoInfo(String videoId) {
        MapBuilder builder = MapBuilder.create();
        builder.put("videoId", videoId);
        JupiterRequest request = new JupiterRequest<>(Request.GET,
                AppUrls.ApiEndpoints.videoInfoUrl, builder.getMap(), VideoModel.class,
                new Response.Listener<JupiterResponse<VideoModel>>() {
                    @Override
                    public void onResponse(JupiterResponse<VideoModel> response) {
                        VideoModel model = response.getData();
                        // Storing the URL lets later plays of the same video skip this request.
                        url = model.videoUrl;
                        startDownload();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMsg msg) {
                ToastUtil.showShort(msg.content);
                reset();
            }
        });

        request.setTag(getClass().toString());
        JupiterVolley.getQueue().add(request);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The duration label is set once the player is prepared, and the first progress update is
        // posted here.
        durationTv.setText(stringForTime(videoView.getDuration()));
        mHandler.post(mRunnable);
    }

    private void startBufferAnimation() {
        loadingImg.setVisibility(VISIBLE);
        if (bufferAnimation == null) {
            // One 1.5 s linear rotation repeated indefinitely gives a steady spinner; the animator
            // is created once and reused.
            bufferAnimation = ObjectAnimator.ofFloat(loadingImg, "rotation", 0, 359f);
            bufferAnimation.setDuration(1500);
            bufferAnimation.setInterpolator(new LinearInterpolator());
            bufferAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        }
        // The isRunning check keeps repeated calls from restarting the rotation from zero.
        if (!bufferAnimation.isRunning()) {
            bufferAnimation.start();
        }
    }

    private void stopBufferAnimation() {
        loadingImg.setVisibility(GONE);
        if (bufferAnimation != null) {
            bufferAnimation.cancel();
        }
    }

    /**
     * 改变顶部和底部控制栏的显示状态
     */
    private void showHideTopAndBottom() {
        if (isTopBottomShow) {
            bottom.setVisibility(GONE);
            isTopBottomShow = false;
        } else {
            bottom.setVisibility(VISIBLE);
            isTopBottomShow = true;
        }
    }

    /**
     * 为上面的计时器服务，将毫秒转换为对应的时分秒格式
     *
     * @param timeMs 毫秒数
     * @return 返回时间串
     */
    private String stringForTime(int timeMs) {
        // Example: 3725000 ms gives 3725 s, shown as 1:02:05, and 65000 ms shows as 01:05; zero,
        // negative or a full day or more shows 00:00.
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        StringBuilder stringBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(stringBuilder, Locale.getDefault());
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (videoView != null) {
            // Maps the released seek position onto the duration; with a max of 100, progress 25 on
            // a 120000 ms video seeks to 30000 ms.
            int videoPosition = (int) (((float) seekBar.getProgress() * 1.0f / (float) seekBar.getMax()) * (float) videoView.getDuration());
            videoView.seekTo(videoPosition);
        }
    }

    //播放结束
    @Override
    public void onCompletion(MediaPlayer mp) {
        reset();
    }

    /**
     * 重置所有UI的状态
     */
    private void reset() {
        loadingImg.setVisibility(GONE);
        centerStart.setVisibility(VISIBLE);
        screenImg.setVisibility(VISIBLE);
        // Removing every pending callback stops the progress loop.
        mHandler.removeCallbacksAndMessages(null);
        seekBar.setProgress(0);
        isTopBottomShow = true;
        isPlayOver = true;
        positionTv.setText("00:00");
        restartPause.setImageResource(R.mipmap.ic_player_start);
    }

    public void onStop() {
        // Unlike reset, this leaves the seek bar and position text as they are and calls
        // stopPlayback on the player.
        isPlayOver = false;
        screenImg.setVisibility(View.VISIBLE);
        centerStart.setVisibility(View.VISIBLE);
        restartPause.setImageResource(R.mipmap.ic_player_start);
        mHandler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
    }

    public void onDestroy() {
        if (videoView != null) {
            videoView = null;
        }
    }

    /**
     * 在activity对应的backpress中调用该方法，如果返回值为true，activity
     * 则不执行自己的backpress消息；返回值为false，
     * activity自己调用自己的backpress消息，进而退出该activity
     *
     * @return 是否处理了BackPress消息
     */
    public boolean onBackPressed() {
        // When the flag is true, it is passed to the listener, then cleared, and the back press
        // is consumed. When it is false, the Activity handles the back press.
        if (fullscreen) {
            fullScreenImg.setImageResource(R.mipmap.ic_player_enlarge);
            if (fullScreenListener != null) {
                fullScreenListener.switchScreenOrientation(fullscreen);
            }
            fullscreen = false;
            return true;
        } else {
            return false;
        }
    }

}

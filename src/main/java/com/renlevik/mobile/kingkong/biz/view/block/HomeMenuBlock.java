/*
 * Builds the top of the home screen: a navigation bar, a top banner that is either a picture or a
 * muted cached video shown over that picture, and a row of three entry tiles. onCreate finds the
 * views. Each message that reaches onMessage then reads the page data source, binds the banner
 * through getBannerResource, bindBannerView, loadBanner and loadVideoBanner, and afterwards binds
 * the tiles through bindEntries. The picture and the video window are resized together. When a
 * settled picture height differs from the last one, the BannerHeightListener is told after layout.
 * Clicks on the banner or a tile lead to commodity detail, plain navigation or login-gated
 * navigation, and each logs an analytics event. A host can pull the navigation bar out and put it
 * back with removeNavBar and attachNavBar, and can add top padding to it with setNavBarTopOffset.
 */
package com.renlevik.mobile.kingkong.biz.view.block;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.toolbox.CollectionUtil;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlaria.jupiter.toolbox.DeviceUtil;
import com.renlaria.jupiter.toolbox.Pair;
import com.renlaria.jupiter.toolbox.StringUtil;
import com.renlaria.jupiter.toolbox.ToastUtil;
import com.renlaria.jupiter.toolbox.c.Logger;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.block.BaseBlock;
import com.renlevik.mobile.kingkong.base.block.BlockMessage;
import com.renlevik.mobile.kingkong.base.a.DataLoadAdapter;
import com.renlevik.mobile.kingkong.base.service.AccountService;
import com.renlevik.mobile.kingkong.biz.datasource.HomePageDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.DetailInput;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaModelVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaResourceBaseVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaResourceDetailsVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.VideoModel;
import com.renlevik.mobile.kingkong.biz.shop.LocationShopSource;
import com.renlevik.mobile.kingkong.biz.shop.ShopManager;
import com.renlevik.mobile.kingkong.biz.util.ResourceUtil;
import com.renlevik.mobile.kingkong.biz.util.VideoCacheManager;
import com.renlevik.mobile.kingkong.biz.view.fragment.HomeFragment;
import com.renlevik.mobile.kingkong.biz.view.widget.ExtendVideoView;
import com.renlevik.mobile.kingkong.biz.view.widget.HomeNavBar;
import com.renlevik.mobile.kingkong.biz.view.widget.listener.OnPlayListener;

import java.io.File;

public class HomeMenuBlock extends BaseBlock implements View.OnClickListener {

    /**
     * Parent of navBar while the bar is attached; setNavBarTopOffset keeps its height equal to
     * navBarHeight plus the top offset.
     */
    private FrameLayout navBarContainer;
    private HomeNavBar navBar;
    /**
     * Bar height in pixels for 54 dp. It is static, so it is 0 until the first onCreate runs and
     * is shared by all instances.
     */
    public static int navBarHeight = 0;

    // 三个入口的图片和文字
    private ImageView leftEntryImage, centerEntryImage, rightEntryImage;
    private TextView leftEntryText, centerEntryText, rightEntryText;

    /**
     * Shows the banner picture, or the white default strip; its R.id.image_index tag holds the URL
     * of the last picture that loaded successfully.
     */
    private ImageView topBannerImage;
    private FrameLayout videoBannerLayout;
    /**
     * Video window inside videoBannerLayout; every banner resize applies the same width and height
     * to it so it covers the picture exactly.
     */
    private ExtendVideoView videoView;
    /**
     * Optional; while it is null, notifyBannerHeightChanged does nothing.
     */
    private BannerHeightListener callback;
    /**
     * Last picture height reported to callback. It starts at the default strip height, so a banner
     * that settles at exactly that height is never reported.
     */
    private int lastBannerHeight;

    /**
     * Despite the name, this is the height in dp of the fallback banner strip and of the video
     * window for non-video banners; it is converted with dpToPx where used.
     */
    private final int defaultEntryHeight = 32;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Computed before initViews so that setNavBarTopOffset has a real height to add the offset
        // to.
        navBarHeight = (int) DensityUtil.dpToPx(context, 54);
        registerType(1000);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume shows the picture again and hides the video until playListener.onStart
        // fires for a fresh playback.
        resetBanner();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Playback is stopped rather than paused, so after resume the video only plays again once
        // the next load starts it.
        pauseVideo();
    }

    /**
     * Reverses what playListener.onStart does: the video is hidden and the picture is made fully
     * opaque over a transparent background.
     */
    public void resetBanner() {
        videoView.setVisibility(View.INVISIBLE);
        // 将默认的背景图片显示出来
        topBannerImage.setImageAlpha(255);
        topBannerImage.setBackgroundColor(Color.TRANSPARENT);
    }

    public void pauseVideo() {
        videoView.stopPlayback();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.block_home_menu_new;
    }

    private void initViews() {
        navBarContainer = view.findViewById(R.id.container_bar_nav);
        navBar = view.findViewById(R.id.bar_homenav);
        // The bar's own my-view button always opens the mine page, whatever banner or entries are
        // bound.
        navBar.setMyViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigate("xbl://mine");
            }
        });

        leftEntryImage = view.findViewById(R.id.img_entry_left);
        leftEntryText = view.findViewById(R.id.tv_entry_left);
        centerEntryImage = view.findViewById(R.id.img_entry_center);
        centerEntryText = view.findViewById(R.id.tv_entry_center);
        rightEntryImage = view.findViewById(R.id.img_entry_right);
        rightEntryText = view.findViewById(R.id.tv_entry_right);

        topBannerImage = view.findViewById(R.id.img_banner_top);
        videoBannerLayout = view.findViewById(R.id.fl_video_banner);
        // The whole banner frame, picture and video alike, is one click target handled by the
        // fl_video_banner case in onClick.
        videoBannerLayout.setOnClickListener(this);
        videoView = view.findViewById(R.id.video_view);
        videoView.setOnPlayListener(playListener);
        // The banner video always plays without sound.
        videoView.enableAudio(false);

        // Tile sizes need the screen size and resources, so they are set once just before the
        // first draw. The listener removes itself at once so later draws do not resize again.
        // Returning false drops that frame, so the next draw already uses the new sizes.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);

                Context ctx = view.getContext();
                // 三个入口等分宽度，按 200:174 的宽高比计算高度
                int paddingHorizontal = ctx.getResources().getDimensionPixelSize(R.dimen.home_margin_border);
                // Three equal widths after two border margins and two 17.5 dp gaps. For example,
                // with a 1080 px screen, a 48 px margin and 17.5 dp taken as 52 px: width = (1080
                // - 96 - 104) / 3 = 293, and height = 293 * 174 / 200 = 254.
                int width = (DeviceUtil.getScreenSize(ctx).getFirst() - paddingHorizontal * 2 - DensityUtil.dpToPx(ctx, 17.5f) * 2) / 3;
                int height = (int) (width * 174.f / 200.f);

                setViewSize(leftEntryImage, width, height);
                setViewSize(centerEntryImage, width, height);
                setViewSize(rightEntryImage, width, height);

                return false;
            }
        });

        // Seeds the comparison in notifyBannerHeightChanged with the default strip height in
        // pixels.
        lastBannerHeight = (int) DensityUtil.dpToPx(context, defaultEntryHeight);
    }

    private void setViewSize(ImageView view, int measuredWidth, int measuredHeight) {
        // Assumes every entry image sits directly in a RelativeLayout; any other parent would make
        // this cast fail.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        lp.width = measuredWidth;
        lp.height = measuredHeight;
        view.setLayoutParams(lp);
    }

    /**
     * Height of the banner frame as last laid out; it is 0 before the first layout pass.
     */
    public int getBannerHeight() {
        return videoBannerLayout.getHeight();
    }

    public void setNavBarTopOffset(int topOffset) {

        // Acts only when the offset changes, so repeated calls with the same status-bar inset
        // cause no relayout. Bottom padding is forced to 0. For example, a 72 px offset with a 162
        // px bar makes both the container and the bar 234 px tall.
        if (navBar.getPaddingTop() != topOffset) {
            navBar.setPadding(navBar.getPaddingLeft(), topOffset, navBar.getPaddingRight(), 0);
            navBarContainer.getLayoutParams().height = navBarHeight + topOffset;
            navBar.getLayoutParams().height = navBarHeight + topOffset;
            // The container's params are changed in place without setLayoutParams; this single
            // layout request is what applies both heights.
            navBar.requestLayout();
        }
    }

    public void setShopName(String storeName) {
        navBar.updateShopName(storeName);
    }

    @Override
    protected void onMessage(BlockMessage message) {
        // Banner and entries are bound on every message. An exception is only logged with its
        // message, and if it comes from the banner, the entries are not rebound for that message.
        try {
            bindBannerView();
            bindEntries();
        } catch (Exception e) {
            Logger.error("HomeMenuBlock", e.getMessage());
        }
    }

    /**
     * Returns the first media-tag detail, or null when there is none. The white default banner is
     * shown when the list is missing or empty, and also when the first detail has no picture; in
     * that last case the detail is still returned.
     */
    private MediaResourceDetailsVO getBannerResource() {
        MediaResourceDetailsVO banner = null;
        MediaModelVO mediaModel = getHomeDataSource().getMediaTag();
        if (mediaModel != null && !CollectionUtil.isEmpty(mediaModel.mediaResourceDetails)) {
            // 获取banner对象
            banner = mediaModel.mediaResourceDetails.get(0);

            // An empty picture still lets bindBannerView go on, so a video banner can play over
            // the default strip.
            if (TextUtils.isEmpty(banner.mediaResourceBase.resourcePic))
                showDefaultBanner();
        } else {
            showDefaultBanner();
        }
        return banner;
    }

    private void bindBannerView() {
        MediaResourceDetailsVO banner = getBannerResource();
        if (null != banner) {
            videoView.setVisibility(View.VISIBLE);
            // Content type 20 takes the video path, with resourceContent passed on as the video
            // address. Any other type shrinks the video window to a screen-wide default-height
            // strip.
            if (banner.mediaResourceBase.resourceContentType == 20) {
                loadVideoBanner(banner.mediaResourceBase.resourceContent);
            } else {
                int screenSize = (int) DeviceUtil.getScreenSize(context).getFirst();
                videoView.resize(screenSize, (int) DensityUtil.dpToPx(context, defaultEntryHeight));
            }

            // The picture is loaded in both cases; for a video banner it stays visible behind the
            // video until playback starts.
            loadBanner(banner.mediaResourceBase.resourcePic, banner.mediaResourceBase.resourceTitle);
        }
    }

    private void loadBanner(final String url, final String resourceTitle) {
        // With a URL, the height wraps until onResourceReady sets the scaled size. Without one, a
        // fixed white strip is shown and Glide is given an empty model.
        if (!TextUtils.isEmpty(url)) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topBannerImage.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            topBannerImage.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topBannerImage.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = (int) DensityUtil.dpToPx(this.context, defaultEntryHeight);
            topBannerImage.setBackgroundColor(ResourceUtil.getColor(R.color.white));
            topBannerImage.setLayoutParams(params);
        }

        // The load is skipped when the tag already holds this URL, so repeated messages do not
        // reload an unchanged picture. The tag is cleared first and set again only on success, so
        // a failed or changed load is retried on the next message.
        if (TextUtils.isEmpty((String) topBannerImage.getTag(R.id.image_index)) ||
                !topBannerImage.getTag(R.id.image_index).equals(url)) {
            topBannerImage.setTag(R.id.image_index, null);
            Glide.with(this.context).load(url).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // Returning true stops Glide from putting its own error drawable in the
                    // target; showDefaultBanner has already replaced it with the white strip.
                    showDefaultBanner();
                    return true;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    int drawableWidth = resource.getIntrinsicWidth();
                    int drawableHeight = resource.getIntrinsicHeight();

                    ViewGroup.LayoutParams params = topBannerImage.getLayoutParams();
                    Pair<Integer, Integer> screenSize = DeviceUtil.getScreenSize(context);

                    // 重新设置图片的大小
                    params.width = screenSize.getFirst();
                    // Width fills the screen and height keeps the picture's aspect ratio, with
                    // integer division after the multiply. For example, a 750x300 picture on a
                    // 1080 px screen becomes 1080 * 300 / 750 = 432 px tall.
                    params.height = screenSize.getFirst() * drawableHeight / drawableWidth;
                    // Marks the URL as loaded only after success, which is what the check above
                    // relies on.
                    topBannerImage.setTag(R.id.image_index, url);

                    // Animated GIFs do not run by themselves here, so they are started explicitly;
                    // the entry tiles do the same.
                    if (resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                        resource.start();
                    }

                    // 重新设置和视频显示窗口的大小
                    videoView.resize(screenSize.getFirst(),
                            screenSize.getFirst() * drawableHeight / drawableWidth);

                    // The view event fires once per picture actually loaded, not on every message,
                    // because unchanged URLs skip the load.
                    GAHelper.trackEvent("topbanner",
                            new EventParams().put("note", resourceTitle), ElementEventType.VIEW);
                    notifyBannerHeightChanged();
                    // Returning false lets Glide place the drawable into topBannerImage with the
                    // size set above.
                    return false;
                }
            }).into(topBannerImage);
        }
    }

    /**
     * Two asynchronous steps: the data source turns the URL into a VideoModel, then
     * VideoCacheManager fetches the file and videoDownloadCallback plays it. Nothing here cancels
     * an earlier request when a newer message arrives.
     */
    private void loadVideoBanner(String videoUrl) {
        // 加载视频模型对象
        getHomeDataSource().loadVideo(videoUrl, new DataLoadAdapter() {
            @Override
            public void loadDataFinished(Object result) {
                onVideoLoaded((VideoModel) result);
            }

            public void onVideoLoaded(final VideoModel videoModel) {
                // 假定视频的宽度要与屏幕宽度一致，重新计算视频显示的高度
                // 然后重新设置播放窗口的大小
                float radio = videoModel.videoHeight * 1.0f / videoModel.videoWidth;
                int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
                // The window keeps the video's aspect ratio at full display width. For example, a
                // 1280x720 video on a 1080 px display gives 0.5625 * 1080 = 607.5, cast down to
                // 607 px.
                videoView.resize(displayWidth, (int
                        ) (radio * displayWidth));

                // Loading goes through the shared cache manager, so playback always reads a local
                // file.
                VideoCacheManager.getInstance().loadVideo(videoModel.videoUrl, videoDownloadCallback);
            }
        });
    }

    /**
     * Fallback state: a screen-wide white strip of the default height, no picture, and a video
     * window of the same size with playback stopped. The listener is then asked to recheck the
     * height.
     */
    private void showDefaultBanner() {
        ViewGroup.LayoutParams params = topBannerImage.getLayoutParams();
        params.width = (int) DeviceUtil.getScreenSize(context).getFirst();
        params.height = (int) DensityUtil.dpToPx(context, defaultEntryHeight);
        topBannerImage.setLayoutParams(params);
        // Clears any picture left over from an earlier successful load; the URL tag is not touched
        // here.
        topBannerImage.setImageBitmap(null);
        topBannerImage.setBackgroundColor(Color.WHITE);

        videoView.resize(params.width, params.height);
        videoView.stopPlayback();

        notifyBannerHeightChanged();
    }

    /**
     * A successful download plays the cached file, and the start of playback hides the picture
     * through playListener. A failed download falls back to the white default banner.
     */
    private VideoCacheManager.VideoCacheListener videoDownloadCallback = new VideoCacheManager.VideoCacheListener() {
        @Override
        public void onSuccessful(final File videoCacheFile) {
            videoView.setVideoURI(Uri.fromFile(videoCacheFile));
            videoView.start();
        }

        @Override
        public void onFail() {
            showDefaultBanner();
        }
    };

    /**
     * Used after every picture success and every fallback. The listener is registered before
     * requestLayout so it sees the pass that request causes, and it removes itself after one call.
     */
    private void notifyBannerHeightChanged() {
        if (callback != null) {
            // The height is read after the next layout pass, so it reflects the new size.
            topBannerImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    topBannerImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The callback may have been cleared between registration and the layout pass.
                    if (callback == null) {
                        return;
                    }
                    int newBannerHeight = topBannerImage.getHeight();
                    // Only real changes reach the callback; two loads that settle at the same
                    // height produce a single notification.
                    if (lastBannerHeight != newBannerHeight) {
                        lastBannerHeight = newBannerHeight;
                        callback.onHeightChanged();
                    }
                }
            });
            topBannerImage.requestLayout();
        }
    }

    /**
     * Only the start of playback matters: the picture becomes invisible so the video shows
     * through. Pause, completion and errors leave the view as it is.
     */
    private OnPlayListener playListener = new OnPlayListener() {
        @Override
        public void onStart() {
            // 隐藏当前的背景图片，然后使用透明背景
            topBannerImage.setImageAlpha(0);
            topBannerImage.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onVideoPause() {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onError(int errorCode) {
        }
    };

    /**
     * Tiles are shown only when the primary media has at least three details; only the first three
     * are used, in left, centre, right order. With fewer, the whole tile container is hidden.
     */
    private void bindEntries() {

        MediaModelVO mediaModel = getHomeDataSource().getPrimaryMedia();
        if (mediaModel != null && mediaModel.mediaResourceDetails != null
                && mediaModel.mediaResourceDetails.size() >= 3) {
            view.findViewById(R.id.container_big_entry)
                    .setVisibility(View.VISIBLE);

            // For each tile, a remote picture is loaded. On failure, bindEntry falls back to a
            // bundled icon, or to a default icon with the title. On success, the label is hidden.
            // A null resource base leaves that tile as it was.
            final MediaResourceBaseVO resourceBase = mediaModel.mediaResourceDetails.get(0).mediaResourceBase;

            if (resourceBase != null) {
                Glide.with(context).load(resourceBase.resourcePic).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // 绑定数据，如果下载失败，再次尝试绑定
                        bindEntry(leftEntryImage, leftEntryText, resourceBase);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                            resource.start();
                        }

                        leftEntryText.setVisibility(View.GONE);
                        return false;
                    }
                }).into(leftEntryImage);
                // Tags and the click listener are set straight away, so a tap works before, or
                // without, the picture arriving; onClick reads both tags back.
                leftEntryImage.setTag(R.id.entry_key_enname, resourceBase.resourceEnName);
                leftEntryImage.setTag(R.id.entry_key_url, resourceBase.resourceJumpUrl);
                leftEntryImage.setOnClickListener(this);
            }

            // Same steps as the left tile, applied to the centre tile.
            final MediaResourceBaseVO resourceBase1 = mediaModel.mediaResourceDetails.get(1).mediaResourceBase;

            if (resourceBase1 != null) {
                Glide.with(context).load(resourceBase1.resourcePic).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // 绑定数据，如果下载失败，再次尝试绑定
                        bindEntry(centerEntryImage, centerEntryText, resourceBase1);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                            resource.start();
                        }

                        centerEntryText.setVisibility(View.GONE);

                        return false;
                    }
                }).into(centerEntryImage);
                centerEntryImage.setTag(R.id.entry_key_enname, resourceBase1.resourceEnName);
                centerEntryImage.setTag(R.id.entry_key_url, resourceBase1.resourceJumpUrl);
                centerEntryImage.setOnClickListener(this);
            }

            // Same steps again, applied to the right tile.
            final MediaResourceBaseVO resourceBase2 = mediaModel.mediaResourceDetails.get(2).mediaResourceBase;

            if (resourceBase2 != null) {
                Glide.with(context).load(resourceBase2.resourcePic).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        bindEntry(rightEntryImage, rightEntryText, resourceBase2);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        rightEntryText.setVisibility(View.GONE);

                        if (resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                            resource.start();
                        }

                        return false;
                    }
                }).into(rightEntryImage);
                rightEntryImage.setTag(R.id.entry_key_enname, resourceBase2.resourceEnName);
                rightEntryImage.setTag(R.id.entry_key_url, resourceBase2.resourceJumpUrl);
                rightEntryImage.setOnClickListener(this);
            }

        } else {
            view.findViewById(R.id.container_big_entry)
                    .setVisibility(View.GONE);
        }
    }

    private HomePageDataSource getHomeDataSource() {
        // Assumes this block is always given a HomePageDataSource; any other source makes the cast
        // throw.
        return (HomePageDataSource) getDataSource();
    }

    /**
     * Known names get a bundled icon with the label hidden. Any other name, including null, gets
     * the default icon with the title shown under it.
     */
    private void bindEntry(ImageView entryImage, TextView entryText, MediaResourceBaseVO base) {
        int res = getEntryIconRes(base.resourceEnName);
        if (res == 0) {
            entryImage.setImageResource(R.mipmap.ic_entry_home_default);
            entryText.setVisibility(View.VISIBLE);
            entryText.setText(base.resourceTitle);

        } else {
            // Looks the icon up again; the result equals res computed above.
            entryImage.setImageResource(getEntryIconRes(base.resourceEnName));
            entryText.setVisibility(View.GONE);
        }
    }

    /**
     * 根据入口的EN名称字段获取图片
     */
    private int getEntryIconRes(String resourceEnName) {
        // Matching ignores case. Null, empty or unlisted names such as "scan" or "recharge" return
        // 0, which bindEntry treats as "no bundled icon".
        int iconRes = 0;
        if (!TextUtils.isEmpty(resourceEnName)) {
            if (resourceEnName.equalsIgnoreCase("in_shop")) {
                iconRes = R.mipmap.ic_entry_selectdish;

            } else if (resourceEnName.equalsIgnoreCase("self_pick_up")) {
                iconRes = R.mipmap.ic_entry_ziti;

            } else if (resourceEnName.equalsIgnoreCase("takeout")) {
                iconRes = R.mipmap.ic_entry_takeaway;
            }
        }
        return iconRes;
    }

    /**
     * Detaches the bar only while it is inside its container and returns it styled white at 0.97
     * alpha for the caller to host. Otherwise, for example on a second call, it returns null.
     */
    public HomeNavBar removeNavBar() {

        HomeNavBar nav = null;
        if (navBarContainer.indexOfChild(navBar) >= 0) {
            navBarContainer.removeView(navBar);
            navBar.setBackgroundColor(ResourceUtil.getColor(R.color.white));
            navBar.setAlpha(0.97f);
            nav = navBar;
        }
        return nav;
    }

    public void attachNavBar() {

        // The bar may be detached, back in its container, or hosted elsewhere after removeNavBar.
        ViewGroup container = (ViewGroup) navBar.getParent();
        if (container == null) {
            navBarContainer.addView(navBar);

        } else if (container != navBarContainer) {
            // A view can have only one parent, so it must leave the other container before
            // addView, or Android throws.
            container.removeView(navBar);

            navBarContainer.addView(navBar);
        }

        // Undoes removeNavBar's styling with a transparent background and full alpha, even when
        // the bar never left.
        navBar.setBackgroundColor(0);
        navBar.setAlpha(1.f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_entry_left:
            case R.id.img_entry_center:
            case R.id.img_entry_right:
                // Tags set in bindEntries; they are null for a tile that was never bound, and
                // handleEntryClick turns null into an empty string.
                String resourceEnName = (String) v.getTag(R.id.entry_key_enname);
                String resourceJumpUrl = (String) v.getTag(R.id.entry_key_url);
                handleEntryClick(resourceEnName, resourceJumpUrl);
                break;
            case R.id.fl_video_banner:
                // The banner is re-read from the data source at click time, and nothing happens
                // unless its first detail has a non-empty jump URL.
                MediaModelVO mediaModel = getHomeDataSource().getMediaTag();
                if (mediaModel != null && !CollectionUtil.isEmpty(mediaModel.mediaResourceDetails) &&
                        mediaModel.mediaResourceDetails.get(0).mediaResourceBase != null
                        && !TextUtils.isEmpty(mediaModel.mediaResourceDetails.get(0).mediaResourceBase.resourceJumpUrl)) {

                    if (isCommodityUrl(mediaModel.mediaResourceDetails.get(0).mediaResourceBase.resourceJumpUrl)) {
                        Uri uri = Uri.parse(mediaModel.mediaResourceDetails.get(0).mediaResourceBase.resourceJumpUrl);
                        String inner_itemType = uri.getQueryParameter("itemtype");
                        String inner_itemId = uri.getQueryParameter("itemid");

                        DetailInput input = new DetailInput();
                        // The active shop id and its priority, as a string, tell the detail view
                        // which store and business type to use.
                        input.storeId = ShopManager.getInstance().getActiveShopId();
                        input.biztype = "" + ShopManager.getInstance().getPriority();
                        input.itemtype = inner_itemType;
                        input.itemId = inner_itemId;
                        input.fromHomeMenuTopBannerCommodityDetail = true;
                        ((HomeFragment) fragment).showCommodityDetail(input);
                    } else {
                        navigate(mediaModel.mediaResourceDetails.get(0).mediaResourceBase.resourceJumpUrl);
                    }

                    // The click event is logged after either branch, with title, link and resource
                    // id.
                    GAHelper.trackEvent("topbanner", new EventParams()
                            .put("note", mediaModel.mediaResourceDetails.get(0).mediaResourceBase.resourceTitle)
                            .put("linkurl", mediaModel.mediaResourceDetails.get(0).mediaResourceBase.resourceJumpUrl)
                            .put("activityid",
                                    mediaModel.mediaResourceDetails.get(0).mediaResourceBase.resourceId), ElementEventType.CLICK);
                }
                break;
        }
    }

    public boolean isCommodityUrl(String url) {
        // A plain substring test: all three words must appear somewhere in the URL, in any
        // position. The caller guarantees url is non-empty.
        return url.contains("commodityinfo") && url.contains("itemtype") && url.contains("itemid");
    }

    /*
     处理首页点菜、自提、外卖入口点击事件
      */
    private void handleEntryClick(String resourceEnName, final String resourceJumpUrl) {
        // A switch on a null String throws, so both values are made non-null first.
        String enName = StringUtil.emptyIfNull(resourceEnName);
        final String jumpUrl = StringUtil.emptyIfNull(resourceJumpUrl);
        switch (enName) {
            case "in_shop":
                // 点菜
                GAHelper.trackEvent("mealorder",
                        new EventParams().put("event_id", "go_to_shopping_bar")
                                .put("event_source", "meal_order")
                                .put("shop_inside_list_type", "store_inside_page"),
                        ElementEventType.CLICK);
                // After login, the location is refreshed before the shop page opens.
                // openUrlAfterLogin wraps the navigation in its own requireLogin, so the type=1
                // page passes a second login check.
                requireLogin(new AccountService.LoginFunc() {
                    @Override
                    public void onLoginSuccess() {
                        LocationShopSource.getInstance().refreshLocation();

                        openUrlAfterLogin("xbl://onlineshopping?type=1");
                    }

                    @Override
                    public void onLoginCancel() {

                    }
                });
                break;

            case "scan":
                // 扫码购
                GAHelper.trackEvent("scancode",
                        new EventParams().put("event_id", "go_to_shopping_bar")
                                .put("event_source", "scan_code")
                                .put("shop_inside_list_type", "store_inside_page"),
                        ElementEventType.CLICK);

                requireLogin(new AccountService.LoginFunc() {
                    @Override
                    public void onLoginSuccess() {
                        // Chooses by the result of refreshAndCheckEmpty: true opens the all-in-one
                        // scan page, false opens the type=2 shopping page.
                        if (LocationShopSource.getInstance().refreshAndCheckEmpty()) {
                            navigate("xbl://scanallinone");
                        } else {
                            openUrlAfterLogin("xbl://onlineshopping?type=2");
                        }
                    }

                    @Override
                    public void onLoginCancel() {

                    }
                });
                break;

            case "self_pick_up":
                // 外卖自提
                GAHelper.trackEvent("pickup",
                        new EventParams().put("event_source", "pickup")
                                .put("event_id", "go_to_shopping_bar")
                                .put("shop_inside_list_type", "pickup_page"),
                        ElementEventType.CLICK);
                // Self pick-up skips the location refresh and goes straight to login-gated
                // navigation; cancelling login shows a toast.
                openUrlAfterLogin("xbl://stshopping");
                break;

            case "recharge":
                // Recharge needs no login and navigates only when the tile has a jump URL.
                GAHelper.trackEvent("recharge", ElementEventType.CLICK);
                if (!TextUtils.isEmpty(jumpUrl)) {
                    navigate(jumpUrl);
                }
                break;
            case "takeout":
                // Takeout tiles do nothing on click and log no event.
                break;
            default:
                // Two names add their own event. Every unmatched name, including the empty one,
                // also logs default_navigation, even when the URL is empty.
                if (enName.equals("icon_take_out")) {
                    GAHelper.trackEvent("takeout", ElementEventType.CLICK);
                }
                if (enName.equals("icon_point_exchange")) {
                    GAHelper.trackEvent("integral_shop", ElementEventType.CLICK);
                }
                GAHelper.trackEvent("default_navigation", EventParams.create().put("navigation_url", jumpUrl), ElementEventType.CLICK);
                if (!TextUtils.isEmpty(jumpUrl)) {
                    navigate(jumpUrl);
                }
                break;
        }
    }

    /**
     * Navigates once login succeeds; cancelling shows a short toast and opens nothing.
     */
    private void openUrlAfterLogin(final String url) {
        AccountService.LoginFunc func = new AccountService.LoginFunc() {
            @Override
            public void onLoginSuccess() {
                navigate(url);

            }

            @Override
            public void onLoginCancel() {
                ToastUtil.showShortNew("请先登录");
            }
        };
        requireLogin(func);
    }

    public void setBannerHeightListener(BannerHeightListener callback) {
        // Passing null stops further notifications, including any already queued for the next
        // layout pass.
        this.callback = callback;
    }

    /**
     * The callback carries no value; the listener must read sizes itself, for example through
     * getBannerHeight.
     */
    public interface BannerHeightListener {
        void onHeightChanged();
    }
}

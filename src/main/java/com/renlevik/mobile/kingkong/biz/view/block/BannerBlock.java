/*
 * Home-page block that shows one banner image from the first resource of the video-cover media and
 * opens that resource's jump link on tap. onMessage copies the resource details into mediaList and
 * calls setupBanner. setupBanner builds the banner item, an image loader that also records a view
 * event, and a click listener that records a click event before navigating. The block starts
 * hidden and is shown only when a media model with at least one detail arrives.
 */
package com.renlevik.mobile.kingkong.biz.view.block;

import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.EventParams;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.statistics.widget.GAImageView;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.block.BaseBlock;
import com.renlevik.mobile.kingkong.base.block.BlockMessage;
import com.renlevik.mobile.kingkong.biz.datasource.HomePageDataSource;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaModelVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaResourceBaseVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaResourceDetailsVO;
import com.renlevik.mobile.kingkong.biz.view.fragment.HomeFragment;
import com.renlevik.mobile.kingkong.biz.view.widget.BannerView;
import com.renlevik.mobile.kingkong.biz.view.widget.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

public class BannerBlock extends BaseBlock {

    /**
     * Latest media details, read later by the loader and click listeners; each message clears and
     * refills this list in place.
     */
    private List<MediaResourceDetailsVO> mediaList = new ArrayList<>();
    private BannerView bannerView;


    @Override
    protected int getLayoutRes() {
        return R.layout.block_banner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerType(1000);
        // Stays hidden until onMessage finds a media model.
        hide();
    }

    @Override
    protected void onMessage(BlockMessage message) {
        super.onMessage(message);

        // The message content is not read; each message re-reads the video cover from the data
        // source, which must be a HomePageDataSource for the cast to succeed.
        MediaModelVO media = ((HomePageDataSource) getDataSource()).getMediaVideoCover();
        if (media == null) {
            hide();
        } else {
            show();
            mediaList.clear();
            mediaList.addAll(media.mediaResourceDetails);

            setupBanner();
        }
    }

    private void setupBanner() {
        bannerView = (BannerView) view.findViewById(R.id.banner_view);

        List<BannerView.BannerItem> items = new ArrayList<>();
        // Only the first detail becomes a banner item, with an empty title and its resourcePic as
        // the image.
        if (mediaList.size() > 0) {
            MediaResourceBaseVO base = mediaList.get(0).mediaResourceBase;
            items.add(new BannerView.BannerItem("", base.resourcePic));
        }

        // With no details the block is hidden again, even though onMessage has just shown it.
        if (items.size() == 0) {
            hide();
        } else {
            show();
            
            bannerView.setBannerItems(items);
            bannerView.setImageLoadder(new BannerView.ImageLoader() {
                @Override
                public void loadImage(GAImageView view, String url) {
                    Glide.with(context).load(url)
                            .placeholder(R.mipmap.place_holder_banner_140)
                            .dontAnimate()
                            .error(R.mipmap.place_holder_banner_140)
                            .transform(new GlideRoundTransform(context, 4))
                            .into(view);
                    // A VIEW event is tracked each time the loader runs, labelled with the first
                    // resource's title.
                    GAHelper.trackEvent("middlebanner", new EventParams()
                            .put("note", mediaList.get(0).mediaResourceBase.resourceTitle), ElementEventType.VIEW);

                    // Tags the image for statistics and registers it with the HomeFragment scroll
                    // view; the cast requires the block to be hosted in a HomeFragment.
                    view.setElementIdWithParams("middlebanner", new EventParams()
                            .put("note", mediaList.get(0).mediaResourceBase.resourceTitle));
                    ((HomeFragment) fragment).scrollView.addGAViews(view);
                }
            });
            bannerView.setOnItemClickListener(new BannerView.OnItemClickListener() {
                @Override
                public void onClick(int index) {
                    // Ignores indexes outside mediaList. It then tracks the click with the title,
                    // link and id, and navigates only when the jump URL is non-empty.
                    if (index >= 0 && index < mediaList.size()) {
                        MediaResourceBaseVO resource = mediaList.get(index).mediaResourceBase;
                        GAHelper.trackEvent("middlebanner", new EventParams()
                                .put("note", resource.resourceTitle)
                                .put("linkurl", resource.resourceJumpUrl)
                                .put("activityid", resource.resourceId), ElementEventType.CLICK);
                        String url = resource.resourceJumpUrl;
                        if (!TextUtils.isEmpty(url)) {
                            navigate(url);
                        }
                    }
                }
            });
            // Titles are turned off, which is why the banner item can carry an empty title.
            bannerView.setTitleEnabled(false);
        }

    }

}

/*
 * Builds a grid of rich-button cells from a list of media resources and reports taps back with
 * each cell's resource and list position. init clears the layout and picks one arrangement by list
 * size: one large cell, a two-column row, a three-column row, a large cell over a three-column
 * row, or a two-column row over a three-column row. The construct methods inflate the row layouts,
 * fill them through the shared cell-styling helpers, attach click handlers and append each cell to
 * gaViews. The click listener must be set before any cell can be tapped, because every handler
 * calls it directly.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaria.jupiter.image.ImageLoaderProxy;
import com.renlaria.jupiter.toolbox.ColorUtil;
import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaResourceBaseVO;
import com.renlevik.mobile.kingkong.biz.datasource.entity.mapi.MediaResourceDetailsVO;
import com.renlevik.mobile.kingkong.biz.view.block.richbuttonblock.GARichButtonFrameLayout;
import com.renlevik.mobile.kingkong.biz.view.block.richbuttonblock.GARichButtonLinearLayout;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 富按钮容器
 */

public class RichBtnLayout extends LinearLayout {

    /**
     * Holds the list last passed to init; only init reads it.
     */
    private ArrayList<MediaResourceDetailsVO> mMediaResourceDetailsVOList;
    /**
     * Every cell's click handler calls this without a null check, so it has to be set before the
     * user can tap a cell.
     */
    private OnRichButtonClickListener mOnRichButtonClickListener;
    /**
     * Each construct method appends its cells here in index order, so a five-item list leaves
     * cells 0 to 4 in order after the build.
     */
    public LinkedList<View> gaViews = new LinkedList<>();

    public RichBtnLayout(Context context) {
        super(context);
    }

    public RichBtnLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichBtnLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRichButtonClickListener(OnRichButtonClickListener onRichButtonClickListener) {
        this.mOnRichButtonClickListener = onRichButtonClickListener;
    }

    /**
     * The list must be non-null, and each entry's mediaResourceBase is read directly. An empty
     * list only clears the layout, and entries after the fifth are never shown. The index passed
     * to each cell equals its position in this list, so the listener gets positions 0 to 4.
     */
    public void init(final ArrayList<MediaResourceDetailsVO> mediaResourceDetailsVOList) {
        // Clearing first stops a second init from stacking new rows under the old ones.
        if (getChildCount() > 0) {
            removeAllViews();
        }

        mMediaResourceDetailsVOList = mediaResourceDetailsVOList;
        // Only one of these size checks can match, so exactly one arrangement is built per call.
        if (mediaResourceDetailsVOList.size() == 1) {
            constructOneItems(mMediaResourceDetailsVOList.get(0).mediaResourceBase, 0);
        }

        if (mediaResourceDetailsVOList.size() == 2) {
            constructTwoItems(mMediaResourceDetailsVOList.get(0).mediaResourceBase,
                    mMediaResourceDetailsVOList.get(1).mediaResourceBase, 0, 1);
        }

        if (mediaResourceDetailsVOList.size() == 3) {
            constructThreeItems(mMediaResourceDetailsVOList.get(0).mediaResourceBase,
                    mMediaResourceDetailsVOList.get(1).mediaResourceBase,
                    mMediaResourceDetailsVOList.get(2).mediaResourceBase, 0, 1, 2);
        }

        if (mediaResourceDetailsVOList.size() == 4) {
            constructFourItems(mMediaResourceDetailsVOList.get(0).mediaResourceBase,
                    mMediaResourceDetailsVOList.get(1).mediaResourceBase,
                    mMediaResourceDetailsVOList.get(2).mediaResourceBase,
                    mMediaResourceDetailsVOList.get(3).mediaResourceBase);
        }

        // A list of five or more uses only its first five entries.
        if (mediaResourceDetailsVOList.size() >= 5) {
            constructFiveItems(mMediaResourceDetailsVOList.get(0).mediaResourceBase,
                    mMediaResourceDetailsVOList.get(1).mediaResourceBase,
                    mMediaResourceDetailsVOList.get(2).mediaResourceBase,
                    mMediaResourceDetailsVOList.get(3).mediaResourceBase,
                    mMediaResourceDetailsVOList.get(4).mediaResourceBase);
        }
    }

    /**
     * Two stacked rows: a two-column row for positions 0 and 1, then a three-column row for
     * positions 2, 3 and 4.
     */
    private void constructFiveItems(MediaResourceBaseVO resource1,
                                    MediaResourceBaseVO resource2,
                                    MediaResourceBaseVO resource3,
                                    MediaResourceBaseVO resource4,
                                    MediaResourceBaseVO resource5) {
        // Vertical orientation stacks the two rows. The one-, two- and three-item cases add a
        // single child and never set it.
        setOrientation(LinearLayout.VERTICAL);

        constructTwoItems(resource1, resource2, 0, 1);

        // The returned row is kept so that the gap can be added above it after it has been
        // attached.
        View threeRich = constructThreeItems(resource3, resource4, resource5, 2, 3, 4);
        // The cast holds because the row was inflated against this LinearLayout, which gives it
        // LinearLayout params. setLayoutParams re-applies them because the row is already added.
        LayoutParams params = (LayoutParams) threeRich.getLayoutParams();
        // Only the top margin is set, which puts a 7dp gap between the two rows.
        params.setMargins(0, DensityUtil.dip2px(getContext(), 7.0F), 0, 0);
        threeRich.setLayoutParams(params);
    }

    /**
     * A full-width large cell for position 0 sits over a three-column row for positions 1 to 3.
     */
    private void constructFourItems(MediaResourceBaseVO resource1,
                                    MediaResourceBaseVO resource2,
                                    MediaResourceBaseVO resource3,
                                    MediaResourceBaseVO resource4) {
        setOrientation(LinearLayout.VERTICAL);

        // The return value is ignored. If the first resource is null, no large cell is added, but
        // the three-column row is still built.
        constructOneItems(resource1, 0);

        View threeRich = constructThreeItems(resource2, resource3, resource4, 1, 2, 3);
        LayoutParams params = (LayoutParams) threeRich.getLayoutParams();
        params.setMargins(0, DensityUtil.dip2px(getContext(), 7.0F), 0, 0);
        threeRich.setLayoutParams(params);
    }

    /**
     * Inflates one three-column row and fills each column as a small cell. It tags each column
     * with its resource and index, wires the clicks and attaches the row. It returns the row so
     * callers can adjust its layout params.
     */
    private View constructThreeItems(final MediaResourceBaseVO resource1, final MediaResourceBaseVO resource2,
                                     final MediaResourceBaseVO resource3, final int index1, final int index2, final int index3) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this as parent with attachToRoot false gives the row layout params from this
        // container without attaching it yet. addView at the end attaches it.
        View view = inflater.inflate(R.layout.layout_richbutton_three_columns, this, false);

        GARichButtonFrameLayout firstFrameLayout = view.findViewById(R.id.three_column_first);
        GARichButtonFrameLayout secondFrameLayout = view.findViewById(R.id.three_column_second);
        GARichButtonFrameLayout thirdFrameLayout = view.findViewById(R.id.three_column_third);

        // Each cell carries its own resource and index, so entries in gaViews can be matched to
        // their data.
        firstFrameLayout.resource = resource1;
        secondFrameLayout.resource = resource2;
        thirdFrameLayout.resource = resource3;

        firstFrameLayout.index = index1;
        secondFrameLayout.index = index2;
        thirdFrameLayout.index = index3;

        gaViews.add(firstFrameLayout);
        gaViews.add(secondFrameLayout);
        gaViews.add(thirdFrameLayout);

        setSmallCellAtrr(firstFrameLayout, resource1);
        setSmallCellAtrr(secondFrameLayout, resource2);
        setSmallCellAtrr(thirdFrameLayout, resource3);

        // Each handler captures its own final resource and index, so a tap reports exactly the
        // values this column was built with.
        firstFrameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnRichButtonClickListener.onClick(resource1, index1);
            }
        });
        secondFrameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnRichButtonClickListener.onClick(resource2, index2);
            }
        });

        thirdFrameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnRichButtonClickListener.onClick(resource3, index3);
            }
        });

        addView(view);

        return view;
    }


    /**
     * Builds one two-column row. The first column uses the middle-size views and is styled inline.
     * The second column is styled as a small cell.
     */
    private void constructTwoItems(final MediaResourceBaseVO resource1,
                                   final MediaResourceBaseVO resource2, final int index1, final int index2) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.layout_richbutton_two_columns, this, false);

        GARichButtonFrameLayout frameLayoutLarge = view.findViewById(R.id.two_columns_first);
        GARichButtonFrameLayout frameLayoutSmall = view.findViewById(R.id.two_columns_second);

        frameLayoutLarge.resource = resource1;
        frameLayoutLarge.index = index1;
        frameLayoutSmall.resource = resource2;
        frameLayoutSmall.index = index2;

        gaViews.add(frameLayoutLarge);
        gaViews.add(frameLayoutSmall);

        // The first column has its own middle-size view ids, so it cannot reuse setSmallCellAtrr
        // and is styled here with the same steps.
        final TextView titleLarge = frameLayoutLarge.findViewById(R.id.text_title_middle);
        final TextView contentLarge = frameLayoutLarge.findViewById(R.id.text_content_middle);
        final ImageView imageLarge = frameLayoutLarge.findViewById(R.id.image_middle);

        ImageLoaderProxy.getInstance().display(imageLarge, resource1.resourcePic);

        // Gives a 2dp rounded background filled with the resource's backgroundColor, the same as
        // the other cell types.
        GradientDrawable backColorLarge = new GradientDrawable();
        backColorLarge.setCornerRadius(DensityUtil.dip2px(getContext(), 2.0F));
        backColorLarge.setColor(ColorUtil.parseColor(resource1.backgroundColor));
        frameLayoutLarge.setBackground(backColorLarge);

        setTextAttr(titleLarge, contentLarge, resource1);
        setSmallCellAtrr(frameLayoutSmall, resource2);

        frameLayoutLarge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnRichButtonClickListener.onClick(resource1, index1);
            }
        });
        frameLayoutSmall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnRichButtonClickListener.onClick(resource2, index2);
            }
        });

        addView(view);
    }

    /**
     * Builds one full-width large cell. A null resource returns null and adds nothing, so neither
     * the layout nor gaViews changes.
     */
    private View constructOneItems(final MediaResourceBaseVO resource, final int index) {
        if (resource == null) {
            return null;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The cast depends on the root of layout_richbutton_cell_large being a
        // GARichButtonLinearLayout.
        GARichButtonLinearLayout view = (GARichButtonLinearLayout) inflater.inflate(R.layout.layout_richbutton_cell_large, this, false);
        view.resource = resource;
        view.index = index;

        setLargeCellAtrr(view, resource);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnRichButtonClickListener.onClick(resource, index);
            }
        });

        addView(view);

        gaViews.add(view);

        return view;
    }

    /**
     * Styles a large cell: rounded background, title and subtitle text and colors, then loads the
     * image into image_large.
     */
    private void setLargeCellAtrr(View view, MediaResourceBaseVO resourceBaseVO) {
        TextView titleLarge = view.findViewById(R.id.text_title_large);
        TextView contentLarge = view.findViewById(R.id.text_content_large);
        ImageView imageLarge = view.findViewById(R.id.image_large);

        GradientDrawable backColorLarge = new GradientDrawable();
        backColorLarge.setCornerRadius(DensityUtil.dip2px(getContext(), 2.0F));
        backColorLarge.setColor(ColorUtil.parseColor(resourceBaseVO.backgroundColor));
        view.setBackground(backColorLarge);

        setTextAttr(titleLarge, contentLarge, resourceBaseVO);

        ImageLoaderProxy.getInstance().display(imageLarge, resourceBaseVO.resourcePic);
    }

    /**
     * All cell types use this helper, so title and subtitle get their text and colors the same way
     * everywhere.
     */
    private void setTextAttr(TextView titleText, TextView subTitle, MediaResourceBaseVO resourceBaseVO) {
        titleText.setText(resourceBaseVO.resourceTitle);
        titleText.setTextColor(ColorUtil.parseColor(resourceBaseVO.resourceTitleColor));
        subTitle.setText(resourceBaseVO.resourceSubTitle);
        subTitle.setTextColor(ColorUtil.parseColor(resourceBaseVO.resourceSubTitleColor));
    }

    /**
     * Styles any view that contains the small-cell ids, such as the second column of a two-column
     * row or each column of a three-column row.
     */
    private void setSmallCellAtrr(View view, MediaResourceBaseVO resourceBaseVO) {
        TextView titleSmall = view.findViewById(R.id.text_title_small);
        TextView contentSmall = view.findViewById(R.id.text_content_small);
        ImageView imageSmall = view.findViewById(R.id.image_small);

        ImageLoaderProxy.getInstance().display(imageSmall, resourceBaseVO.resourcePic);

        GradientDrawable backColorSmall = new GradientDrawable();
        backColorSmall.setCornerRadius(DensityUtil.dip2px(getContext(), 2.0F));
        backColorSmall.setColor(ColorUtil.parseColor(resourceBaseVO.backgroundColor));
        view.setBackground(backColorSmall);

        setTextAttr(titleSmall, contentSmall, resourceBaseVO);
    }

    /**
     * Receives the tapped cell's resource and its position in the list given to init.
     */
    public interface OnRichButtonClickListener {
        void onClick(MediaResourceBaseVO resourceBaseVO, int index);
    }

}

/*
 * Fragment that builds its page from blocks. In onCreateView it asks the subclass for named block
 * classes, instantiates them in sorted-name order, and inflates each block's layout into a
 * LinearLayout container in that same order, applying positive dp margins. Each lifecycle
 * callback, activity result and account event is passed to super first and then to every block.
 * BlockMessages go only to blocks bound to their type. Error and loading views are added over the
 * root view on demand and removed when hidden.
 */
package com.renlevik.mobile.kingkong.base.block;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renlaria.jupiter.toolbox.DensityUtil;
import com.renlevik.mobile.kingkong.R;
import com.renlevik.mobile.kingkong.base.JupiterBaseFragment;
import com.renlevik.mobile.kingkong.base.a.DataSource;
import com.renlevik.mobile.kingkong.base.service.UserProfile;
import com.renlevik.mobile.kingkong.biz.view.dialog.ErrorView;
import com.renlevik.mobile.kingkong.biz.view.dialog.LoadingView;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 页面的分模块显示Block的方案
 */
public class JupiterBlockFragment<T extends DataSource> extends JupiterBaseFragment<T> {

    protected ViewGroup rootView;
    protected ViewGroup blockContainer;

    /**
     * Ordered by block name; this order is both the on-screen order and the order in which
     * callbacks reach blocks.
     */
    private List<BaseBlock> blocks = new LinkedList<BaseBlock>();
    /**
     * Maps a message type to the blocks bound to it; rebuilt from scratch each time the view is
     * created.
     */
    private SparseArray<List<BaseBlock>> blocksByType = new SparseArray<List<BaseBlock>>();
    protected ErrorView errorView;
    protected LoadingView loadingView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(getLayoutRes(), container, false);
        // Blocks from an earlier view creation are destroyed and discarded before new instances
        // are built, so each view gets fresh blocks and type bindings must be registered again.
        for (BaseBlock block : blocks) {
            block.onDestroy();
        }
        blocks.clear();
        blocksByType.clear();
        initBlocks();
        // The container must be a LinearLayout because margins are cast to
        // LinearLayout.LayoutParams; a missing container fails here too, since instanceof is false
        // for null.
        blockContainer = (ViewGroup) rootView.findViewById(getContainerId());
        if (!(blockContainer instanceof LinearLayout)) {
            throw new IllegalArgumentException("Block 容器目前只支持 LinearLayout 以及它的子类");
        }

        for (BaseBlock block : blocks) {
            // Inflating against the container without attaching gives the view layout params from
            // the container; addView below attaches it.
            View blockView = inflater.inflate(block.getLayoutRes(), blockContainer, false);
            block.setView(blockView);
            // onCreate runs before the margin queries and before the view is added, so a block can
            // register message types or adjust its view here.
            block.onCreate(savedInstanceState);
            // Example: top 12 and bottom -1 sets the top margin to dp2px(12) and keeps the
            // layout's own bottom margin.
            if (block.getMarginTop() > 0 || block.getMarginBottom() > 0) {//加margin
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) blockView.getLayoutParams();
                if (params == null) {
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                params.setMargins(params.leftMargin,
                        block.getMarginTop() > 0 ? DensityUtil.dp2px(getContext(), block.getMarginTop()) : params.topMargin,
                        params.rightMargin,
                        block.getMarginBottom() > 0 ? DensityUtil.dp2px(getContext(), block.getMarginBottom()) : params.bottomMargin);
                blockView.setLayoutParams(params);
            }
            blockContainer.addView(blockView);
        }
        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (BaseBlock block : blocks) {
            block.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        for (BaseBlock block : blocks) {
            block.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (BaseBlock block : blocks) {
            block.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (BaseBlock block : blocks) {
            block.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (BaseBlock block : blocks) {
            block.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (BaseBlock block : blocks) {
            block.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (BaseBlock block : blocks) {
            block.onDestroy();
        }
    }

    /**
     * 接收从activity上中转过来的结果.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (BaseBlock block : blocks) {
            block.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 根据名字获取Block，从头到尾顺序查找
     */
    protected BaseBlock findBlock(String name) {
        // Returns null when no block matches; names come from TreeMap keys, which cannot be null,
        // so equals is always called on a real name.
        BaseBlock block = null;
        for (int i = 0; i < blocks.size(); i++) {
            if (blocks.get(i).getName().equals(name)) {
                block = blocks.get(i);
                break;
            }
        }
        return block;
    }

    /**
     * 显示的Block容器的layout
     */
    protected int getLayoutRes() {
        return R.layout.fragment_block_base;
    }

    /**
     * 容纳所有Block的容器的Id
     */
    protected int getContainerId() {
        return R.id.block_container;
    }

    /**
     * 注册Block，指定Block的类和名字
     */
    protected void registerBlocks(Map<String, Class<? extends BaseBlock>> blockNameToClass) {

    }

    /**
     * Package-private so that BaseBlock.getDataSource can reach the presenter.
     */
    @SuppressWarnings("unchecked")
    T getDataSource() {
        return presenter;
    }

    private void initBlocks() {
        // A TreeMap sorts by name, so blocks appear alphabetically rather than in registration
        // order; for example "a_header" comes before "b_list".
        Map<String, Class<? extends BaseBlock>> map = new TreeMap<String, Class<? extends BaseBlock>>();
        registerBlocks(map);
        if (map.size() == 0) {
            return;
        }
        Set<String> names = map.keySet();
        for (String name : names) {
            Class<? extends BaseBlock> clazz = map.get(name);
            try {
                // Requires an accessible no-argument constructor; a block that fails with either
                // caught exception is logged and left out of the page.
                BaseBlock block = clazz.newInstance();
                // Blocks receive the activity the fragment is attached to at view creation.
                block.setContext(getActivity());
                block.setFragment(this);
                block.setName(name);
                blocks.add(block);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 为Block注册消息类型。一个Block可以注册多个类型
     */
    protected void bindBlock(int type, BaseBlock block) {
        // A block may bind several types; the contains check keeps each block at most once per
        // type.
        List<BaseBlock> blocks2 = blocksByType.get(type);
        if (blocks2 == null) {
            blocks2 = new LinkedList<BaseBlock>();
            blocksByType.put(type, blocks2);
        }
        if (!blocks2.contains(block)) {
            blocks2.add(block);
        }
    }

    /**
     * 分发消息给所有注册了消息类型的Block
     */
    protected void dispatchMessage(BlockMessage message) {
        // Messages whose type has no bound block are dropped; the blocks that are bound receive
        // them in binding order.
        List<BaseBlock> blocks2 = blocksByType.get(message.getType());
        if (blocks2 != null) {
            for (BaseBlock block : blocks2) {
                block.onMessage(message);
            }
        }
    }

    /**
     * 显示错误页面
     */
    public void showErrorView(View.OnClickListener listener) {
        // Only the first call builds the view and sets the listener; while it is shown, later
        // calls do nothing and keep the first listener.
        if (errorView == null) {
            errorView = new ErrorView(getContext());
            errorView.setOnRefreshClickListener(listener);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.addView(errorView, lp);
        }

    }

    public void showLoading2() {
        // The loading view is reused while present, and the animation restarts on every call.
        if (this.loadingView == null) {
            this.loadingView = new LoadingView(getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.addView(this.loadingView, lp);
        }

        this.loadingView.startAnimation();
    }

    public void hideLoading2() {
        if (this.loadingView != null) {
            this.loadingView.stopAnimation();
        }
        if (rootView != null) {
            rootView.removeViewInLayout(this.loadingView);
        }
        // Reset so the next showLoading2 builds and adds a fresh view.
        this.loadingView = null;
    }

    public void hideErrorView() {
        if (this.errorView != null) {
            rootView.removeViewInLayout(this.errorView);
            // Cleared so a later showErrorView builds a new view with its new listener.
            this.errorView = null;
        }
    }

    protected void notifyBlocks(int type) {
        // Sends a payload-free message that reaches only the blocks bound to this type.
        dispatchMessage(new BlockMessage(type, null));
    }

    @Override
    public void onAccountChanged(UserProfile userProfile) {
        // The base fragment handles the change before blocks run their pending login actions.
        super.onAccountChanged(userProfile);
        for (BaseBlock block : blocks) {
            block.onAccountChanged(userProfile);
        }
    }

    @Override
    public void onLogout() {
        super.onLogout();
        for (BaseBlock block : blocks) {
            block.onLogout();
        }
    }

    @Override
    public void onLoginCancel() {
        super.onLoginCancel();
        for (BaseBlock block : blocks) {
            block.onLoginCancel();
        }
    }
}

/*
 * A RecyclerView item animator with three effects: removed rows shrink to scale 0, added rows grow
 * from scale 0 to 1, and moved rows slide from their old position back to zero translation. The
 * animate* calls only prepare the view and queue the holder in a pending list.
 * runPendingAnimations starts every queued animation at once, with no staggering, and moves the
 * holders to the running list. Each animation's end listener resets the view, drops the holder
 * from running and reports it. When nothing is pending or running, the overall finish is
 * dispatched. Change animations are not performed: both holders are reported finished at once.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表项缩放动画：新增的项从 0 放大到 1，移除的项缩小到 0，其余项平移到新位置。
 */
public class ScaleItemAnimator extends SimpleItemAnimator {

    /**
     * Tags passed to start so the shared end listener knows which finish callback to dispatch.
     */
    private static final int REMOVE = 0;
    private static final int MOVE = 1;
    private static final int ADD = 2;

    private final List<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingRemoves = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingMoves = new ArrayList<>();
    /**
     * Holders whose animation has started but not yet ended. isRunning counts this list together
     * with the pending ones.
     */
    private final List<RecyclerView.ViewHolder> running = new ArrayList<>();

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Ending any earlier animation first puts the view back at scale 1 and zero translation
        // before it is queued again.
        endAnimation(holder);
        pendingRemoves.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        // The new row is collapsed right away so it does not flash at full size before
        // runPendingAnimations grows it.
        holder.itemView.setScaleX(0f);
        holder.itemView.setScaleY(0f);
        pendingAdds.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // The current translation is added before endAnimation clears it, so an interrupted move
        // restarts from where the view visibly is. Example: fromX 100 with translationX -30 gives
        // fromX 70, and with toX 200 deltaX is 130.
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        endAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // With no distance to travel, the move is reported finished at once. Returning false tells
        // RecyclerView that no runPendingAnimations call is needed for it.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        // The view already sits at its new layout position, so a negative translation puts it back
        // visually where it was. In the example above, translationX becomes -130, and the move
        // animation then brings it to 0.
        view.setTranslationX(-deltaX);
        view.setTranslationY(-deltaY);
        pendingMoves.add(holder);
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        // Both holders are reported finished immediately. Returning false means nothing was queued
        // for this change.
        dispatchChangeFinished(oldHolder, true);
        // A change within one holder passes the same object twice. The null and identity checks
        // make sure the finish is reported once per distinct holder.
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        for (RecyclerView.ViewHolder holder : pendingRemoves) {
            running.add(holder);
            dispatchRemoveStarting(holder);
            // Removes, moves and adds run at the same time. Each takes the duration configured on
            // the base item animator for its kind.
            start(holder, holder.itemView.animate().scaleX(0f).scaleY(0f).setDuration(getRemoveDuration()), REMOVE);
        }
        for (RecyclerView.ViewHolder holder : pendingMoves) {
            running.add(holder);
            dispatchMoveStarting(holder);
            start(holder, holder.itemView.animate().translationX(0f).translationY(0f).setDuration(getMoveDuration()), MOVE);
        }
        for (RecyclerView.ViewHolder holder : pendingAdds) {
            running.add(holder);
            dispatchAddStarting(holder);
            start(holder, holder.itemView.animate().scaleX(1f).scaleY(1f).setDuration(getAddDuration()), ADD);
        }
        // The pending lists are cleared only after all three loops, since the loops read them
        // directly.
        pendingRemoves.clear();
        pendingMoves.clear();
        pendingAdds.clear();
    }

    /**
     * Starts a running item's animation; at its end (or cancel) the item is reset, taken off the
     * running list and reported finished as a remove, move or add.
     */
    private void start(final RecyclerView.ViewHolder holder, ViewPropertyAnimator animator, final int kind) {
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is cleared because the item's ViewPropertyAnimator is reused for
                // later animations of the same view.
                holder.itemView.animate().setListener(null);
                resetView(holder.itemView);
                running.remove(holder);
                if (kind == REMOVE) {
                    dispatchRemoveFinished(holder);
                } else if (kind == MOVE) {
                    dispatchMoveFinished(holder);
                } else {
                    dispatchAddFinished(holder);
                }
                dispatchFinishedWhenDone();
            }
        }).start();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        // Cancelling stops a running animation. The reset then forces the final resting state
        // whether or not anything was running.
        holder.itemView.animate().cancel();
        resetView(holder.itemView);
        // Each pending list is checked, and a holder queued but never started gets its matching
        // finish callback here.
        if (pendingRemoves.remove(holder)) {
            dispatchRemoveFinished(holder);
        }
        if (pendingMoves.remove(holder)) {
            dispatchMoveFinished(holder);
        }
        if (pendingAdds.remove(holder)) {
            dispatchAddFinished(holder);
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        // Copies are iterated because endAnimation removes holders from these lists.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemoves)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingMoves)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdds)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(running)) {
            // Running animations are only cancelled here. Their end listener, set in start, does
            // the reset and the reporting.
            holder.itemView.animate().cancel();
        }
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !pendingAdds.isEmpty() || !pendingRemoves.isEmpty() || !pendingMoves.isEmpty() || !running.isEmpty();
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Scale 1 and zero translation are the resting state that every kind of animation returns the
     * view to.
     */
    private static void resetView(View view) {
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
    }
}

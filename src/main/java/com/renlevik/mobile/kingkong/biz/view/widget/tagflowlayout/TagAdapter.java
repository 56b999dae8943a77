/*
 * Supplies tag data and item views to a FlowLayout and keeps the set of selected positions.
 * Selection setters replace the set and then call the registered OnDataChangedListener so the
 * layout can rebuild. getCheckedList and getPreCheckedList return the same live set, so changing
 * it directly sends no notification.
 */
package com.renlevik.mobile.kingkong.biz.view.widget.tagflowlayout;

import android.view.View;

import com.renlaria.jupiter.widget.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {

  protected List<T> tagList = null;

  protected OnDataChangedListener onDataChangedListener = null;

  protected HashSet<Integer> checkedList = new HashSet<>();

  public TagAdapter(List<T> tagList) {
    this.tagList = tagList;
  }

  public TagAdapter(T[] tagList) {
    // Copied into an ArrayList because Arrays.asList is fixed-size; the List constructor instead
    // keeps the caller's list.
    this.tagList = new ArrayList<>(Arrays.asList(tagList));
  }

  public HashSet<Integer> getCheckedList() {
    return checkedList;
  }

  public abstract View getView(FlowLayout parent, int position, T t);

  public void setSelectedList(Set<Integer> set) {
    checkedList.clear();
    if (set != null) {
      checkedList.addAll(set);
    }
    notifyDataChanged();
  }

  public void setSelected(int position) {
    checkedList.clear();
    checkedList.add(position);
    notifyDataChanged();
  }

  public int getCount() {
    return tagList == null ? 0 : tagList.size();
  }

  public void notifyDataChanged() {
    if (onDataChangedListener != null) {
      onDataChangedListener.onChanged();
    }
  }

  public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
    this.onDataChangedListener = onDataChangedListener;
  }

  public HashSet<Integer> getPreCheckedList() {
    return checkedList;
  }

  public T getItem(int position) {
    return tagList.get(position);
  }

  /**
   * Default hook that selects nothing and returns false unless a subclass overrides it.
   */
  public boolean setSelected(int postion, T t) {
    return false;
  }

  interface OnDataChangedListener {
    void onChanged();
  }
}

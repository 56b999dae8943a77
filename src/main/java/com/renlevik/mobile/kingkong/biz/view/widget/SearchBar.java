/*
 * A compound search bar that inflates its layout into itself and keeps references to an edit
 * field, a plain text view and a clear icon. Callers take the edit field and clear icon to attach
 * their own behaviour. replaceEdittextToTextview shows the text view in place of the edit field.
 */
package com.renlevik.mobile.kingkong.biz.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlevik.mobile.kingkong.R;

public class SearchBar extends LinearLayout {
    protected EditText searchEdittext;
    protected TextView searchTv;
    protected ImageView searchClearImage;

    public SearchBar(Context context) {
        super(context);
        init();
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with attachToRoot true adds the layout's views as children of this
        // LinearLayout, so the findViewById lookups below search its own hierarchy; all three
        // constructors run this.
        LayoutInflater.from(getContext()).inflate(R.layout.view_searchbar, this, true);
        searchEdittext = (EditText) findViewById(R.id.edittext_search);
        searchTv = (TextView) findViewById(R.id.text_search);
        searchClearImage = (ImageView) findViewById(R.id.image_search_clear);
    }

    public EditText getSearchEdittext() {
        return searchEdittext;
    }

    public void replaceEdittextToTextview() {
        searchTv.setVisibility(VISIBLE);
        searchEdittext.setVisibility(GONE);
    }

    public ImageView getSearchClearImage() {
        return searchClearImage;
    }
}

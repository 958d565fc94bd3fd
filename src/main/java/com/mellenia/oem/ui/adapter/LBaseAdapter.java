/*
 * Shows a list of language names in a ListView, with an icon on one selected row, and reports row
 * taps through ChangeLanguageCallback. The selected index is set only by the constructor, so
 * tapping a row does not move the icon; the callback receiver must supply a new selection.
 */
package com.mellenia.oem.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenia.oem.R;

import java.util.List;

public class LBaseAdapter extends BaseAdapter {
    private Context context;
    private List<String> languages;
    private int selectedPosition = 0;
    private ChangeLanguageCallback languageCallback;


    /**
     * position is the index that shows the icon; a value outside 0 to size minus one marks no row.
     */
    public LBaseAdapter(List<String> languages, Context context, int position) {
        this.languages = languages;
        this.context = context;
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        return this.languages.size();
    }

    @Override
    public Object getItem(int position) {
        return this.languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        ItemViewHolder viewHolder;
        String obj = (String) getItem(position);
        // New rows are inflated with no parent and cache their child views in an ItemViewHolder
        // stored as the tag; recycled rows read that tag back, which works because every row built
        // here carries one.
        if (convertView == null) {
            viewHolder = new ItemViewHolder();
            v = LayoutInflater.from(this.context).inflate(R.layout.item_language, null);
            viewHolder.icon = (ImageView) v.findViewById(R.id.languageIcon);
            viewHolder.text = (TextView) v.findViewById(R.id.languageText);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (ItemViewHolder) v.getTag();
        }
        viewHolder.text.setText(obj);
        ImageView iv = viewHolder.icon;
        // Both branches set visibility because a recycled row may still show the icon from the
        // position it displayed before.
        if (selectedPosition == position) {
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind so the captured position matches the row now
        // shown; with no callback set, taps do nothing.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (languageCallback != null) {
                    languageCallback.onLanguageSelected(position);
                }
            }
        });

        return v;
    }

    public void setLanguageCallback(ChangeLanguageCallback languageCallback) {
        this.languageCallback = languageCallback;
    }

    public interface ChangeLanguageCallback {
        void onLanguageSelected(int position);
    }

    class ItemViewHolder {
        ImageView icon;
        TextView text;
    }
}

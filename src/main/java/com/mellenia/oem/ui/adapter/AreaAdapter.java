/*
 * Displays a selectable list of area entries, each row showing either a Chinese or another name
 * depending on the context's language, plus the area's code, with a check icon on the row whose
 * code matches the selected code. updateAreas replaces the backing list and selected code, binding
 * reads both, and a row tap hands that row's AreaData to the listener given at construction.
 */
package com.mellenia.oem.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellenia.oem.R;
import com.mellenia.oem.data.AreaData;
import com.seldenix.common.helper.LanguageHelper;

import java.util.ArrayList;
import java.util.List;

public class AreaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used only for the language check during binding.
     */
    private Context context;
    private List<AreaData> areas = new ArrayList<>();
    private OnAreaClickedListener listener;
    /**
     * Compared to each row's code with TextUtils.equals, so a null selection marks no row unless a
     * row's code is also null.
     */
    private String selectedCode;

    public AreaAdapter(Context context, OnAreaClickedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null list is ignored and leaves both the rows and the selected code unchanged; otherwise
     * the contents are copied into the adapter's own list. No change notification is sent here, so
     * callers need to refresh the view themselves.
     */
    public void updateAreas(List<AreaData> areas, String selectedCode) {
        if (areas == null) {
            return;
        }

        this.areas.clear();
        this.areas.addAll(areas);

        this.selectedCode = selectedCode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MyAccountViewHolder avh = (MyAccountViewHolder) viewHolder;
        // Chinese locales get getCn_name, every other language gets getUs_name.
        if (LanguageHelper.INSTANCE.isChinese(context)) {
            avh.nameView.setText(areas.get(position).getCn_name());
        } else {
            avh.nameView.setText(areas.get(position).getUs_name());
        }

        avh.codeView.setText(areas.get(position).getCode());
        boolean isSelected = TextUtils.equals(areas.get(position).getCode(), selectedCode);
        if (isSelected) {
            avh.checkIcon.setVisibility(View.VISIBLE);
        } else {
            avh.checkIcon.setVisibility(View.GONE);
        }

        // The listener captures the bind-time position and reads that index from the current list
        // at tap time; with no listener the tap does nothing.
        avh.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAreaClicked(areas.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return areas.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_area, parent, false);
        MyAccountViewHolder vh = new MyAccountViewHolder(view, viewType);
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // Single row type; the value is passed on to the holder constructor.
        return 1;
    }

    public interface OnAreaClickedListener {
        void onAreaClicked(AreaData area);
    }

    /**
     * Caches the row's views once per inflated item_area layout so binding avoids repeated
     * lookups.
     */
    public static class MyAccountViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView nameView;
        TextView codeView;
        ImageView checkIcon;

        public MyAccountViewHolder(View view, int viewType) {
            super(view);

            root = view;
            nameView = view.findViewById(R.id.tv_area);
            codeView = view.findViewById(R.id.tv_code);
            checkIcon = view.findViewById(R.id.iv_check);
        }
    }
}

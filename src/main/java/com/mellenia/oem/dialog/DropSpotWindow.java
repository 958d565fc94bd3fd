/*
 * Shows a dropdown popup that lists spot tickers in a vertical RecyclerView, full width and only
 * as tall as its content. Construction binds a SpotDropAdapter over the items list, and
 * loadTickers copies LogicGlobal.spotTickers into that list sorted by stock rank. A row click
 * reaches onSpotDropClicked through the adapter and is passed to the listener given to
 * setListener, if one is set. The list is filled once, at construction.
 */
package com.mellenia.oem.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.mellenia.oem.R;
import com.mellenia.oem.ui.adapter.SpotDropAdapter;
import com.mellenia.oem.uilogic.LogicGlobal;
import com.seldenix.common.model.SpotTicker;
import com.seldenix.common.model.Stock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DropSpotWindow extends PopupWindow implements SpotDropAdapter.OnSpotDropClickedListener {
	private List<SpotTicker> items = new ArrayList<SpotTicker>();
	private SpotDropAdapter adapter;
	private LinearLayoutManager layoutManager;
	private int visibleCount;

	private RecyclerView recyclerView;

	private Context context;

	public interface OnDropClickedListener {
		void onDropClicked(String coinCode);
	}

	private OnDropClickedListener listener;

	public DropSpotWindow(Context context) {
		super();
		this.context = context;

		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mLayoutInflater == null)
			return;
		View contentView = mLayoutInflater.inflate(R.layout.view_dropdown_spot, null);
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		this.setBackgroundDrawable(new BitmapDrawable());
		bindViews(contentView);
	}

	private void bindViews(View contentView) {
		recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_list);
		layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		// Turning off change animations makes notifyDataSetChanged redraw rows in place instead of
		// cross-fading them.
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

		// The adapter holds the items list object itself, so the clear and addAll in updateList
		// change what it shows.
		if (adapter == null) {
			adapter = new SpotDropAdapter(context, this);
			adapter.setTickers(items);
			recyclerView.setAdapter(adapter);
		} else {
			recyclerView.setAdapter(adapter);
		}

		loadTickers();
	}

	private void loadTickers() {
		// When LogicGlobal.spotTickers is null, the list stays empty.
		List<SpotTicker> allTickers = LogicGlobal.spotTickers;
		if(allTickers != null) {
			updateList(allTickers, false);
		}

	}

	private void updateList(List<SpotTicker> items, boolean isIncr) {
		if (items == null)
			return;

		// Copying the tickers into this.items means sorting reorders only the popup's own list,
		// not LogicGlobal.spotTickers.
		this.items.clear();
		this.items.addAll(items);
		sortItems();
		if (adapter == null) {
			adapter = new SpotDropAdapter(context, this);
		}
		adapter.setTickers(this.items);
		adapter.notifyDataSetChanged();
	}

	private void sortItems() {
		if (items == null || items.size() == 0)
			return;
		// 排序
		Collections.sort(this.items, new Comparator<SpotTicker>() {
			@Override
			public int compare(SpotTicker LHS, SpotTicker aRHS) {
				// Sorting is by ascending stock rank, so rank 1 comes before rank 3. Tickers whose
				// code has no Stock go after those that have one, and two such tickers compare
				// equal. Collections.sort is stable, so equal ranks keep their order from the
				// global list.
				Stock sLHS = LogicGlobal.getStockByCode(LHS.getStockCode());
				Stock sRHS = LogicGlobal.getStockByCode(aRHS.getStockCode());
				if (sLHS == null || sRHS == null)
					return sLHS == sRHS ? 0 : (sLHS == null ? 1 : -1);
				if (sLHS.getRank() > sRHS.getRank()) {
					return 1;
				} else if (sLHS.getRank() < sRHS.getRank()) {
					return -1;
				} else {
					return 0;
				}
			}
		});

	}

	public void setListener(OnDropClickedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSpotDropClicked(String coinCode) {
		if (this.listener != null)
			listener.onDropClicked(coinCode);
	}
}

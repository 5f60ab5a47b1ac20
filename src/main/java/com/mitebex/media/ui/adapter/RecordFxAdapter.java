/*
 * Lists recording effects with one entry highlighted by position. A tap moves the highlight and
 * notifies the listener, and setSelectedPosition lets callers set the highlight directly. Each row
 * compares its bound position with selectedPosition, and the entry whose id is "None" shows an
 * icon in place of its name.
 */
package com.mitebex.media.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitebex.media.R;
import com.mitebex.media.bean.RecordFxListItem;
import com.syrifen.liblibrary.adapter.recycler.OnItemClickListener;
import com.syrifen.liblibrary.adapter.recycler.RvBaseAdapter;
import com.syrifen.liblibrary.adapter.recycler.RvBaseHolder;

public class RecordFxAdapter extends RvBaseAdapter<RecordFxListItem> {

	/**
	 * Starts at 0, so the first entry is highlighted until another is chosen.
	 */
	private int selectedPosition = 0;

	public RecordFxAdapter(Context c, OnItemClickListener<RecordFxListItem> onItemClickListener) {
		super(c, onItemClickListener);
	}

	@Override
	protected void onItemClick(RecordFxListItem recordFxListItem, RvBaseHolder<RecordFxListItem> holder,
	                           View itemView, RvBaseAdapter<RecordFxListItem> adapter) {
		// Tapping the highlighted entry returns before the listener runs.
		if (selectedPosition == holder.getItemIndex()) {
			return;
		}
		selectedPosition = holder.getItemIndex();
		refresh();
		super.onItemClick(recordFxListItem, holder, itemView, adapter);
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		// Refreshes at once so the rows can show the new highlight.
		refresh();
	}

	@Override
	protected RvBaseHolder<RecordFxListItem> createHolder(ViewGroup parent, int viewType) {
		return new RvBaseHolder<RecordFxListItem>(inflate(R.layout.item_record_fx, parent)) {

			View noneIcon;
			TextView titleText;
			View selectView;

			@Override
			public void initView() {
				titleText = findView(R.id.tvfx);
				selectView = findView(R.id.rc_view);
				noneIcon = findView(R.id.iv_fx_no);
			}

			@Override
			public void setSelectState(boolean selected) {
				selectView.setSelected(selected);
				titleText.setSelected(selected);
			}

			@Override
			public void bindData(RecordFxListItem recordFxListItem, RvBaseAdapter adapter, int position) {

				// The "None" entry shows only the icon; every other entry shows only its name.
				if (TextUtils.equals(data.fxID, "None")) {
					titleText.setVisibility(View.GONE);
					noneIcon.setVisibility(View.VISIBLE);
				} else {
					titleText.setVisibility(View.VISIBLE);
					noneIcon.setVisibility(View.GONE);
					titleText.setText(recordFxListItem.fxName);
				}
				setSelectState(selectedPosition == position);
			}
		};
	}
}

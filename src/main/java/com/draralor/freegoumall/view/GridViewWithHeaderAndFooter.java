package com.draralor.freegoumall.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加头部和尾部的GridView
 * <p>
 * Each header and footer takes a whole row: the view sits in the first cell stretched to the
 * grid's full width, the other cells of that row are empty fillers of the same height. The
 * adapter's last row is filled up with fillers so that footers start on a new row.
 * The item click listener hears only taps on adapter items, with the adapter's own position.
 */
public class GridViewWithHeaderAndFooter extends GridView {
	private List<FixedViewInfo> mHeaderViewInfos = new ArrayList<FixedViewInfo>();
	private List<FixedViewInfo> mFooterViewInfos = new ArrayList<FixedViewInfo>();
	private HeaderFooterAdapter mAdapter;
	private int mColumns = 1;

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		mHeaderViewInfos.add(new FixedViewInfo(v, null, true));
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public void addFooterView(View v) {
		addFooterView(v, null, true);
	}

	public void addFooterView(View v, Object data, boolean isSelectable) {
		mFooterViewInfos.add(new FixedViewInfo(v, data, isSelectable));
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public int getFooterViewCount() {
		return mFooterViewInfos.size();
	}

	public boolean removeFooterView(View v) {
		for (int i = 0; i < mFooterViewInfos.size(); i++) {
			if (mFooterViewInfos.get(i).view == v) {
				FixedViewInfo removed = mFooterViewInfos.remove(i);
				if (removed.container != null) {
					removed.container.removeView(v);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.mWrapped.unregisterDataSetObserver(mAdapter.mObserver);
		}
		mAdapter = adapter == null ? null : new HeaderFooterAdapter(adapter);
		super.setAdapter(mAdapter);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int adapterPosition = mAdapter == null ? -1 : mAdapter.adapterPosition(position);
				if (adapterPosition >= 0) {
					listener.onItemClick(parent, view, adapterPosition, id);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The column count is known only after measuring; rows are rebuilt when it changes.
		int columns = Math.max(getNumColumns(), 1);
		if (columns != mColumns) {
			mColumns = columns;
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private static class FixedViewInfo {
		View view;
		Object data;
		boolean isSelectable;
		FrameLayout container;

		FixedViewInfo(View view, Object data, boolean isSelectable) {
			this.view = view;
			this.data = data;
			this.isSelectable = isSelectable;
		}
	}

	/** Holds a header/footer; measured as wide as the grid's content. */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - getListPaddingLeft()
					- getListPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/**
	 * Empty cell, as tall as the cell before it in the same row (the last cell of a row sets the
	 * row's height). Like headers and footers it is never recycled, so it is measured again on
	 * every layout, right after the cells before it.
	 */
	private static class FillerView extends View {
		FillerView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			ViewGroup parent = (ViewGroup) getParent();
			int index = parent == null ? -1 : parent.indexOfChild(this);
			int height = index > 0 ? parent.getChildAt(index - 1).getMeasuredHeight() : 0;
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	private class HeaderFooterAdapter extends BaseAdapter implements WrapperListAdapter {
		private final ListAdapter mWrapped;
		private DataSetObserver mObserver;

		HeaderFooterAdapter(ListAdapter adapter) {
			mWrapped = adapter;
			mObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			};
			adapter.registerDataSetObserver(mObserver);
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mWrapped;
		}

		private int headerCells() {
			return mHeaderViewInfos.size() * mColumns;
		}

		/** Adapter items plus fillers up to the end of their last row. */
		private int itemCells() {
			return (mWrapped.getCount() + mColumns - 1) / mColumns * mColumns;
		}

		/** The header/footer shown in the first cell of position's row, or null. */
		private FixedViewInfo fixedViewAt(int position) {
			if (position < headerCells()) {
				return mHeaderViewInfos.get(position / mColumns);
			}
			int footerCell = position - headerCells() - itemCells();
			return footerCell >= 0 ? mFooterViewInfos.get(footerCell / mColumns) : null;
		}

		/** Position in the wrapped adapter, or -1 for a header, footer or filler cell. */
		int adapterPosition(int position) {
			int p = position - headerCells();
			return p >= 0 && p < mWrapped.getCount() ? p : -1;
		}

		@Override
		public int getCount() {
			return headerCells() + itemCells() + mFooterViewInfos.size() * mColumns;
		}

		@Override
		public boolean isEmpty() {
			return mWrapped.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int p = adapterPosition(position);
			if (p >= 0) {
				return mWrapped.isEnabled(p);
			}
			FixedViewInfo info = fixedViewAt(position);
			return info != null && position % mColumns == 0 && info.isSelectable;
		}

		@Override
		public Object getItem(int position) {
			int p = adapterPosition(position);
			if (p >= 0) {
				return mWrapped.getItem(p);
			}
			FixedViewInfo info = fixedViewAt(position);
			return info != null && position % mColumns == 0 ? info.data : null;
		}

		@Override
		public long getItemId(int position) {
			int p = adapterPosition(position);
			return p >= 0 ? mWrapped.getItemId(p) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return mWrapped.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mWrapped.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int p = adapterPosition(position);
			return p >= 0 ? mWrapped.getItemViewType(p) : AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int p = adapterPosition(position);
			if (p >= 0) {
				return mWrapped.getView(p, convertView, parent);
			}
			FixedViewInfo info = fixedViewAt(position);
			if (info != null && position % mColumns == 0) {
				if (info.container == null) {
					info.container = new FullWidthLayout(parent.getContext());
					info.container.addView(info.view);
				}
				return info.container;
			}
			return new FillerView(parent.getContext());
		}
	}
}

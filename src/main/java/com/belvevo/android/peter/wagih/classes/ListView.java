package com.belvevo.android.peter.wagih.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

// A ListView that tells its OnDetectScrollListener which way the user scrolls,
// while still passing every scroll on to the OnScrollListener set on it.
public class ListView extends android.widget.ListView {

	public interface OnDetectScrollListener {
		void onUpScrolling();

		void onDownScrolling();
	}

	private OnDetectScrollListener onDetectScrollListener;
	private OnScrollListener onScrollListener;
	private int oldFirstVisibleItem;
	private int oldTop;

	public ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (onScrollListener != null)
					onScrollListener.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (onDetectScrollListener != null)
					detectScroll(firstVisibleItem);
				if (onScrollListener != null)
					onScrollListener.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
			}
		});
	}

	public void setOnDetectScrollListener(OnDetectScrollListener onDetectScrollListener) {
		this.onDetectScrollListener = onDetectScrollListener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	// Toward the top of the list when the first visible item goes back or its top moves down.
	private void detectScroll(int firstVisibleItem) {
		View firstChild = getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		if (firstVisibleItem == oldFirstVisibleItem) {
			if (top > oldTop)
				onDetectScrollListener.onUpScrolling();
			else if (top < oldTop)
				onDetectScrollListener.onDownScrolling();
		} else if (firstVisibleItem < oldFirstVisibleItem) {
			onDetectScrollListener.onUpScrolling();
		} else {
			onDetectScrollListener.onDownScrolling();
		}
		oldFirstVisibleItem = firstVisibleItem;
		oldTop = top;
	}
}

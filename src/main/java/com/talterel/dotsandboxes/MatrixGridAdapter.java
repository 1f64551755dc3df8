/*
 * Supplies one image button per board size to a GridView, four in all, each tagged with its
 * position as a string for the click handlers to read back. The owner sets the premium flag, the
 * listener and the selected drawable before attaching the adapter, and getView reads them at draw
 * time. For non-premium players, cells 2 and 3 show disabled drawables and their clicks are
 * dropped before reaching the listener.
 */
package com.talterel.dotsandboxes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

public class MatrixGridAdapter extends BaseAdapter implements
		View.OnClickListener {

	private Context mContext;
	/**
	 * -1 means no cell shows a highlight drawable.
	 */
	private int selectedID = -1;
	private int selectedPos = -1;
	private boolean isPremiumPlayer = false;

	public MatrixGridAdapter(Context c) {
		mContext = c;
	}

	public void setListener(MatrixGridListener listener) {
		this.listener = listener;
	}

	/**
	 * id is a drawable resource shown at selPos in place of that cell's normal image.
	 */
	public void setSelectedId(int id, int selPos) {
		selectedID = id;
		selectedPos = selPos;
	}

	@Override
	public int getCount() {
		// Always 4, the length of mThumbIds.
		return mThumbIds.length;
	}

	public void setIsPremiumPlayer(boolean isPremium) {
		this.isPremiumPlayer = isPremium;
	}

	@Override
	public Object getItem(int position) {
		return mThumbIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// create a new ImageView for each item referenced by the Adapter
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageButton imageView;
		if (convertView == null) {

			imageView = new ImageButton(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(lp);
			imageView.setTag(String.valueOf(position));
			imageView.setClickable(true);
			imageView.setFocusable(true);

			imageView.setOnClickListener(this);

			// The lock takes priority over the highlight: for a non-premium player, cell 3 shows
			// the disabled 7x7 image even when selectedPos is 3.
			if (!isPremiumPlayer && (position == 2 || position == 3)) {
				if (position == 2) {
					imageView
							.setImageResource(R.drawable.matrix_6x6_disable);
				} else {
					imageView
							.setImageResource(R.drawable.matrix_7x7_disable);
				}
			} else {
				// Any other cell shows its normal image from mThumbIds.
				if (selectedID != -1 && position == selectedPos) {
					imageView.setImageResource(selectedID);
				} else {
					imageView.setImageResource(mThumbIds[position]);
				}
			}
		} else {
			imageView = (ImageButton) convertView;
			// Recycled cells get the same image choice as new ones, so a change of premium flag or
			// selection shows once the grid redraws.
			if (!isPremiumPlayer && (position == 2 || position == 3)) {
				if (position == 2) {
					imageView
							.setImageResource(R.drawable.matrix_6x6_disable);
				} else {
					imageView
							.setImageResource(R.drawable.matrix_7x7_disable);
				}
			} else {
				if (selectedID != -1 && position == selectedPos) {
					imageView.setImageResource(selectedID);
				} else {
					imageView.setImageResource(mThumbIds[position]);
				}
			}
		}
		// Color 0 is fully transparent, which removes the ImageButton's default background.
		imageView.setBackgroundColor(0);
		return imageView;
	}

	public interface MatrixGridListener {
		public void onMatrixClick(View v);
	}

	MatrixGridListener listener = null;

	/**
	 * Normal drawables indexed by cell position; the array length fixes the cell count.
	 */
	private Integer[] mThumbIds = { R.drawable.sel_matrix_4x4,
			R.drawable.sel_matrix_5x5, R.drawable.sel_matrix_6x6,
			R.drawable.sel_matrix_7x7 };

	@Override
	public void onClick(View v) {
		// Stays -1 if the tag is not an integer; -1 is neither 2 nor 3, so such a click still
		// reaches the listener.
		int pos = -1;
		try {
			pos = Integer.parseInt(String.valueOf(v.getTag()));
		} catch (Exception ex) {

		}
		// Forwards the click for premium players, or for any cell other than 2 and 3. For example,
		// a non-premium tap on cell 2 is ignored.
		if (isPremiumPlayer || (!isPremiumPlayer && (pos != 2 && pos != 3))) {
			// setListener must have been called before any cell is clicked.
			listener.onMatrixClick(v);
		}

	}
}

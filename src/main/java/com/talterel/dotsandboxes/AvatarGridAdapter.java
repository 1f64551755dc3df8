/*
 * Feeds a grid with one clickable image button for each entry in mThumbIds and relays every button
 * click to a single AvatarGridListener. Each button carries its position as a string tag, so the
 * listener can tell which image was tapped. setListener has to be called before the first click.
 */
package com.talterel.dotsandboxes;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

public class AvatarGridAdapter extends BaseAdapter implements View.OnClickListener {

	public interface AvatarGridListener {
		void onClick(View view);
	}

	AvatarGridListener listener;

	public void setListener(AvatarGridListener l) {
		this.listener = l;
	}

	private Context mContext;

	public AvatarGridAdapter(Context c) {
		mContext = c;
	}

	@Override
	public int getCount() {
		// There are six items, fixed by the array.
		return mThumbIds.length;
	}

	@Override
	public Object getItem(int position) {
		return mThumbIds[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageButton imageView;
		// Only newly created buttons get their style and this adapter as click listener; a
		// recycled button already has both.
		if (convertView == null) {
			imageView = new ImageButton(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			imageView.setClickable(true);
			imageView.setFocusable(true);
			imageView.setOnClickListener(this);
		} else {
			imageView = (ImageButton) convertView;
		}

		// The position is stored as a string tag, on a reused view too; AvatarDialogFragment
		// parses it back to pick the avatar.
		imageView.setTag(String.valueOf(position));
		imageView.setBackgroundColor(Color.TRANSPARENT);
		imageView.setImageResource(mThumbIds[position]);
		return imageView;
	}

	// references to our images
	private Integer[] mThumbIds = { R.drawable.sel_avator_a,
			R.drawable.sel_avator_b, R.drawable.sel_avator_c,
			R.drawable.sel_avator_d, R.drawable.sel_avator_e,
			R.drawable.sel_avator_f };

	@Override
	public void onClick(View v) {
		// AvatarDialogFragment registers itself here and reads the tag to pick the avatar.
		listener.onClick(v);
	}
}

/*
 * Shows a dialog with a grid of avatar images and reports the chosen one. AvatarGridAdapter fills
 * the grid and forwards each tap here. onClick turns the tapped position into an avatar drawable
 * and hands it to the listener from setListeners, together with the id stored by setSourceImageId.
 * setListeners must be called before any tap.
 */
package com.talterel.dotsandboxes;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class AvatarDialogFragment extends DialogFragment implements
		AvatarGridAdapter.AvatarGridListener {

	AvatarDialogUpadateListener listener = null;

	public interface AvatarDialogUpadateListener {
		public void AvatarDialogUpdated(int resId, int fromId);
	}

	public void setListeners(AvatarDialogUpadateListener l) {
		this.listener = l;
	}

	int imageId;
	int selectedResId;
	int selectedPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_avatar, container, false);

		getDialog().setTitle("Select your avatar");
		GridView gv = (GridView) v.findViewById(R.id.avatr_grid);

		AvatarGridAdapter avAdapter = new AvatarGridAdapter(getActivity());
		avAdapter.setListener(this);
		gv.setAdapter(avAdapter);

		return v;
	}

	@Override
	public void onClick(View v) {
		// The tag is the position string written by AvatarGridAdapter.getView, so "2" selects
		// avator_c.
		int pos = Integer.parseInt(v.getTag().toString());

		// This default keeps a position outside 0 to 5 on the first avatar.
		int resId = R.drawable.avator_a;
		
		switch (pos) {
		case 0:
			resId = R.drawable.avator_a;
			break;
		case 1:
			resId = R.drawable.avator_b;
			break;

		case 2:
			resId = R.drawable.avator_c;
			break;

		case 3:
			resId = R.drawable.avator_d;
			break;

		case 4:
			resId = R.drawable.avator_e;
			break;

		case 5:
			resId = R.drawable.avator_f;
			break;

		}

		listener.AvatarDialogUpdated(resId, imageId);
	}

	public void setSourceImageId(int id) {
		imageId = id;
	}

}

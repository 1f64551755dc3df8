/*
 * Shows an online game's result as a non-cancelable alert dialog whose custom view holds a title,
 * a message and an image, all set beforehand through setData. Its Replay and Close buttons each
 * call the listener given to SetListener, which must be set before either is pressed.
 */
package com.talterel.dotsandboxes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Result dialog of an online game. Only Replay and Close leave it; both go to ResultListener.
 */
public class ResultFragment extends DialogFragment
{

	public interface ResultListener
	{
		public void close();

		public void replay();
	}

	ResultListener listener = null;
	String title;
	String message;
	/**
	 * A drawable resource id, shown in the left image of the result view.
	 */
	int imageId;

	public void SetListener(ResultListener l)
	{
		this.listener = l;
	}

	/**
	 * Read in onCreateDialog, so it must be set before the dialog is shown.
	 */
	public void setData(String title, String message, int imageId)
	{
		this.title = title;
		this.message = message;
		this.imageId = imageId;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		View content = getActivity().getLayoutInflater().inflate(R.layout.frag_result, null);
		((TextView) content.findViewById(R.id.result_title)).setText(title);
		((TextView) content.findViewById(R.id.result_description)).setText(message);
		((ImageView) content.findViewById(R.id.result_image_left)).setImageResource(imageId);
		// Back presses and outside taps are ignored, so the dialog only ends through a button and
		// thus through a listener call.
		setCancelable(false);
		return new AlertDialog.Builder(getActivity())
				.setView(content)
				.setPositiveButton("Replay", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// AlertDialog dismisses itself after a button press; the listener only
						// decides what happens next.
						listener.replay();
					}
				})
				.setNegativeButton("Close", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						listener.close();
					}
				}).create();
	}
}

/*
 * Runs a chat panel. Typed text is prefixed with Constants.CHAT_HEADER and passed to the
 * ChatListener, and AddMessage shows sent and received lines as left or right bubbles in a
 * scrolling column. An arrow toggles the message area, and isChatWindowopen tracks whether it is
 * shown. While the area is hidden, each incoming message raises an unread counter, plays a sound
 * and grows the counter box with ResizeAnimation; opening resets the counter to 0 and shrinks the
 * box. Most lookups go through the activity, so these ids must exist in the activity's current
 * layout.
 */
package com.talterel.dotsandboxes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talterel.dotsandboxes.util.Constants;
import com.talterel.dotsandboxes.util.SoundPlayer;

public class ChatFragment extends Fragment implements View.OnClickListener {

	public interface ChatListener {
		void SendMessageClick(String message);
	}

	ChatListener listener = null;
	SoundPlayer soundPlayer;
	/**
	 * Holds half the value passed to setChatHeight; setLayoutDimensions reads it, so setChatHeight
	 * must be called first.
	 */
	int height = 0;
	/**
	 * Pixel height of the input box and send button, also taken off the message area's height.
	 */
	int btnHeight = 60;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.frag_chat, container, false);

		v.findViewById(R.id.chat_btn_send).setOnClickListener(this);
		v.findViewById(R.id.chat_open_chat).setOnClickListener(this);

		ScrollView scroller = (ScrollView) v
				.findViewById(R.id.chat_scroller);
		// Starts the view scrolled to the newest message.
		scroller.fullScroll(View.FOCUS_DOWN);

		// Created per view, the earlier view's released, and released in onDestroy; ShowAlertCount
		// checks it for null before playing.
		if (soundPlayer != null)
			soundPlayer.release();
		soundPlayer = new SoundPlayer(getActivity().getApplicationContext());
		soundPlayer.loadChatSounds();
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		soundPlayer.release();
	}
	
	public void setChatHeight(int height) {
		// For example, 800 gives 400, and setLayoutDimensions then makes the message area 400 - 60
		// = 340.
		this.height = height / 2;
	}

	public void SetListener(ChatListener l) {
		this.listener = l;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.chat_btn_send) {
			// send message click
			EditText chatBox = (EditText) getView().findViewById(
					R.id.chat_edtxt_content);
			String message = chatBox.getText().toString();
			// Input that is empty or only whitespace is ignored, and the box keeps its text.
			if (message.trim().length() > 0) {
				message = Constants.CHAT_HEADER + message;
				chatBox.setText("");
				chatBox.requestFocus();
				// SetListener must have been called; AddMessage strips the header again before
				// showing the text.
				listener.SendMessageClick(message);
			}

		}else if (view.getId() == R.id.chat_open_chat) {
			View scroller = getActivity().findViewById(
					R.id.chat_scroller);
			ImageView arrow = (ImageView)getActivity().findViewById(R.id.chat_open_chat);
			getActivity().findViewById(R.id.screen_chat).invalidate();
			// True means the area is shown, so this branch hides it and points the arrow up.
			if (isChatWindowopen){
				scroller.setVisibility(View.GONE);
				arrow.setImageResource(R.drawable.chat_up_arrow);
			}else{
				scroller.setVisibility(View.VISIBLE);
				arrow.setImageResource(R.drawable.chat_down_arrow);

				((TextView)getActivity().findViewById(R.id.chat_alert_count)).setText("0");
				LinearLayout count_container = (LinearLayout)getActivity().findViewById(R.id.chat_alert_count_container);
				
				ResizeAnimation anim = new ResizeAnimation(count_container,
																	count_container.getWidth(),
																	count_container.getHeight(), 
																	count_container.getWidth(),
																	0);
				
				count_container.startAnimation(anim);
				
				getActivity().findViewById(R.id.screen_chat).requestLayout();
			}
			
			// The flag is flipped after the branch so that the branch sees the state from before
			// the click.
			isChatWindowopen = !isChatWindowopen;
			getActivity().findViewById(R.id.screen_chat).invalidate();
			
			// After each toggle, screen_chat is set to full width and content height, so it grows
			// or shrinks with the message area.
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );								
			getActivity().findViewById(R.id.screen_chat).setLayoutParams(p);
			
			
		}
	}
	
	boolean isChatWindowopen = false;

	/**
	 * Sizes the message area to half the chat height minus the input row,
	 * and the input row to the button height.
	 */
	public void setLayoutDimensions(View v) {
		LinearLayout mesContainer = (LinearLayout) v
				.findViewById(R.id.chat_viewer);
		TextView text = (TextView) v.findViewById(R.id.chat_edtxt_content);
		Button btn = (Button) v.findViewById(R.id.chat_btn_send);

		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, height - btnHeight );
		mesContainer.setLayoutParams(p);
		text.setHeight(btnHeight);
		btn.setHeight(btnHeight);
	}

	/**
	 * Incoming messages go on the left in a white bubble and trigger ShowAlertCount; outgoing ones
	 * go on the right in a green bubble. Each is appended to the column, which is then scrolled to
	 * the bottom.
	 */
	public void AddMessage(String message, boolean isIncoming) {
		message = message.replaceFirst(Constants.CHAT_HEADER, "");
		LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout mesContainer = (LinearLayout) getView().findViewById(
				R.id.chat_viewer);

		LinearLayout container = new LinearLayout(getActivity());
		TextView messageView = new TextView(getActivity());
		messageView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

		messageView.setText(message);
		
		if (isIncoming) {
			ShowAlertCount();
			lpp.gravity = Gravity.LEFT;
			container.setBackgroundResource(R.drawable.bubble_white_left);
			container.setGravity(Gravity.LEFT);
			container.addView(messageView);
			container.setLayoutParams(lpp);
		} else {
			lpp.gravity = Gravity.RIGHT;
			container.setBackgroundResource(R.drawable.bubble_green_right);
			container.setGravity(Gravity.RIGHT);
			container.addView(messageView);
			container.setLayoutParams(lpp);
		}

		container.setOrientation(LinearLayout.HORIZONTAL);
		mesContainer.addView(container);
		
		ScrollView scroller = (ScrollView) getActivity().findViewById(
				R.id.chat_scroller);
		scroller.fullScroll(View.FOCUS_DOWN);
		getActivity().findViewById(R.id.screen_chat).invalidate();
	}
	
	
	/**
	 * Acts only while the message area is hidden: it plays the new-message sound, stores the
	 * incremented count and grows the counter box from height 0 to the height of chat_test.
	 */
	private void ShowAlertCount(){
		View scroller = getActivity().findViewById(
				R.id.chat_scroller);
		TextView counter = (TextView) getActivity().findViewById(
				R.id.chat_alert_count);
		LinearLayout counterTestHeight = (LinearLayout) getActivity().findViewById(
				R.id.chat_test);
		
		LinearLayout count_container = (LinearLayout)getActivity().findViewById(R.id.chat_alert_count_container);
		
		
		int count = 0;
		try{
			// For example, "3" becomes 4; text that is not a number leaves count at 0, so the
			// counter then shows "0".
			count = Integer.parseInt(counter.getText().toString()) + 1;
		}catch (Exception e) {
		}

		
		if (scroller.getVisibility() == View.GONE){
			if (soundPlayer!=null){
				soundPlayer.playSound(R.raw.sound_new_msg, 2);
			}
			counter.setText(String.valueOf(count));
		 
			ResizeAnimation anim = new ResizeAnimation(count_container,
																count_container.getWidth(),
																0,
																count_container.getWidth(),
																counterTestHeight.getHeight());
			count_container.startAnimation(anim);
		}
	}
	
	/**
	 * Moves a view's width and height linearly from the start values to the end values over 300
	 * ms. The view's layout params must be LinearLayout.LayoutParams, because applyTransformation
	 * casts them.
	 */
	public class ResizeAnimation extends Animation {
	    private float mToHeight;
	    private float mFromHeight;

	    private float mToWidth;
	    private float mFromWidth;

	    private View mView;

	    public ResizeAnimation(View v, float fromWidth, float fromHeight, float toWidth, float toHeight) {
	        mToHeight = toHeight;
	        mToWidth = toWidth;
	        mFromHeight = fromHeight;
	        mFromWidth = fromWidth;
	        mView = v;
	        setDuration(300);
	    }

	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation t) {
	        // For example, going from 0 to 40 at interpolatedTime 0.5 gives 20; the float is cut
	        // to an int.
	        float height =
	                (mToHeight - mFromHeight) * interpolatedTime + mFromHeight;
	        float width = (mToWidth - mFromWidth) * interpolatedTime + mFromWidth;
	        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)mView.getLayoutParams();
	        p.height = (int) height;
	        p.width = (int) width;
	        mView.requestLayout();
	    }

	    @Override
	    public boolean willChangeBounds() {
	        // Tells the framework that the view's bounds change, since the layout size is
	        // rewritten on each frame.
	        return true;
	    }
	}

}

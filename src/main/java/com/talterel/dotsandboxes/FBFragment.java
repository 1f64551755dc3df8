/*
 * Keeps a Facebook SDK session in step with this fragment's lifecycle through UiLifecycleHelper,
 * without a view of its own, and shares game results and profiles. Each session change goes to up
 * to three listeners and then sets fbData's sharing flag, which is true only while the session is
 * open and publish_actions is granted or was just granted. shareResult posts straight to me/feed,
 * while shareProfile and shareDotsAndBoxes open a feed dialog. A posted shareDotsAndBoxes story
 * stores a premium flag and tells matrixListener. Changes in fbData come back through
 * fbSharingDataChanged.
 */
package com.talterel.dotsandboxes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talterel.dotsandboxes.util.AnonymousPlayer;
import com.talterel.dotsandboxes.util.FBShareData;
import com.talterel.dotsandboxes.util.GamePlayer;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FBFragment extends Fragment implements FBShareData.FBDataChangeListener {

	public interface FBFragmentListener {
		public abstract void onFBSharingDataChanged(boolean active);

		public abstract void onSessionStateChange(Session session,
				SessionState state, Exception exception);
	}

	/**
	 * Created in onCreate with callback; each lifecycle method below forwards to it.
	 */
	private UiLifecycleHelper uiHelper;
	/**
	 * Set when publish permission is requested, kept across recreation under PENDING_PUBLISH_KEY,
	 * and cleared once the session reports OPENED_TOKEN_UPDATED.
	 */
	private boolean pendingPublishReauthorization = false;
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions");
	/**
	 * Built with this fragment as its listener, so its sharing changes arrive in
	 * fbSharingDataChanged.
	 */
	private FBShareData fbData = new FBShareData(this);
	private FBFragmentListener listener;
	private FBFragmentListener matrixListener;
	private FBFragmentListener profileListener;
	/**
	 * Replaced in shareResult by a verb chosen from the scores.
	 */
	private static final String PLACEHOLDER_ACTION = "#ACTION#";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// callback is a field initializer, so it already exists here.
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			pendingPublishReauthorization = savedInstanceState.getBoolean(
					PENDING_PUBLISH_KEY, false);
		}
		// A plain Fragment returns null here, so this fragment has no layout.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// For scenarios where the main activity is launched and user
		// session is not null, the session state change notification
		// may not be triggered. Trigger it if it's open/closed.
		Session session = Session.getActiveSession();
		if (session != null
				&& (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}
		uiHelper.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
		uiHelper.onSaveInstanceState(outState);
	}

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * The listeners are told first, and then the sharing flag is set.
	 */
	public void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (listener != null) {
			listener.onSessionStateChange(session, state, exception);
		}
		if (profileListener != null) {
			profileListener.onSessionStateChange(session, state, exception);
		}
		if (matrixListener != null){
			matrixListener.onSessionStateChange(session, state, exception);
		}
		if (state.isOpened()) {
			// Right after a reauthorization, the token update alone is enough to allow sharing,
			// without checking the permission list.
			if (pendingPublishReauthorization
					&& state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
				pendingPublishReauthorization = false;
				fbData.setSharingAllowed(true);
			} else {
				if (checkPublishPermission()) {
					fbData.setSharingAllowed(true);
				} else {
					fbData.setSharingAllowed(false);
				}
			}
		} else {
			fbData.setSharingAllowed(false);
		}
	}

	public void setFBFragmentListener(FBFragmentListener listener){
		this.listener = listener;
	}
	
	public FBShareData getFBSharingData(){
		return fbData;
	}
	
	/**
	 * Asks only when publish_actions is missing; the pending flag lets the following
	 * OPENED_TOKEN_UPDATED turn sharing on.
	 */
	public void requestPublishPermission() {
        Session session = Session.getActiveSession();
        if (session != null){
			List<String> permissions = session.getPermissions();
			if (!isSubsetOf(PERMISSIONS, permissions) ) {
				pendingPublishReauthorization = true;
		        Session.NewPermissionsRequest newPermissionsRequest = new Session
		                .NewPermissionsRequest(this, PERMISSIONS);
		        session.requestNewPublishPermissions(newPermissionsRequest);
			}
		}
    }

	/**
	 * Returns true only when there is an active session whose permissions hold every entry of
	 * PERMISSIONS.
	 */
	public boolean checkPublishPermission() {
        Session session = Session.getActiveSession();
        if (session != null){
			List<String> permissions = session.getPermissions();
			if (isSubsetOf(PERMISSIONS, permissions) ) {
				return true;
			}
		}
		return false;
    }
	
    public void publishStory() {
        Session session = Session.getActiveSession();

        // Without a session or publish permission, nothing is posted and nothing is reported.
        if (session != null && fbData!=null && checkPublishPermission()) {

            Bundle postParams = new Bundle();
            postParams.putString("name", fbData.getTitle());
            postParams.putString("caption", fbData.getCaption());
            postParams.putString("description", fbData.getDescription());
            postParams.putString("link", fbData.getLink());
            postParams.putString("picture", fbData.getPictureUrl());

            // The response is ignored.
            Request.Callback callback= new Request.Callback() {
                public void onCompleted(Response response) {
                }
            };

            // The post goes to the user's feed through the Graph API and runs off the main thread
            // in a RequestAsyncTask.
            Request request = new Request(session, "me/feed", postParams, 
                                  HttpMethod.POST, callback);

            RequestAsyncTask task = new RequestAsyncTask(request);
            task.execute();
        }

    }
    
    /**
     * Checks each entry of subset with contains; an empty subset gives true.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

	@Override
	public void fbSharingDataChanged(boolean val) {
		// profileListener is not told about sharing changes.
		if (listener != null){
			listener.onFBSharingDataChanged(val);	
		}
		if (matrixListener != null){
			matrixListener.onFBSharingDataChanged(val);	
		}
		
	}

	public void shareResult(GamePlayer p1, GamePlayer p2){
		// This name is used when p2 has no player attached.
		String opponent = AnonymousPlayer.getDisplayName() + " player ";
		
		if (p1 == null || p2 == null || p1.getPlayer() == null){
			return;
		}
		
		Session session = Session.getActiveSession();
		// Needs an open session and the sharing flag that onSessionStateChange keeps.
		if (session == null || !session.isOpened() || !fbData.isSharingAllowed()){
			return;
		}
		
		
		if (p2.getPlayer() != null){
			opponent = p2.getPlayer().getDisplayName();
		}
		
		String msg = p1.getPlayer().getDisplayName() + PLACEHOLDER_ACTION + opponent;
		
		String caption = "Dots and Boxes - Multiplayer";
		
		// The verb depends on the scores: p1 5 against p2 3 gives "defeated", p1 5 against p2 0
		// gives "crushed", and a tie or a loss for p1 gives "played against".
		if (p1.getScore() > p2.getScore()){
			if (p2.getScore()>0){
				msg = msg.replace(PLACEHOLDER_ACTION, " defeated ");
			}else{
				msg = msg.replace(PLACEHOLDER_ACTION, " crushed ");
			}
			
		}else{
			msg = msg.replace(PLACEHOLDER_ACTION, " played against ");
		}
		
		// For example, "<p1 name> defeated <p2 name> in Dots and Boxes " becomes the story title,
		// while the description, link and picture stay as fbData holds them.
		msg += " in Dots and Boxes ";
		fbData.setCaption(caption);
		fbData.setTitle(msg);
		
		publishStory();	
	}
	
	public void shareProfile(GamePlayer p1){
		if (p1 == null || p1.getPlayer() == null){
			return;
		}
		
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()){
			return;
		}
		
		String msg = p1.getPlayer().getDisplayName();
		String caption = "Dots and Boxes - Multiplayer";
		
		// For example, this gives " Wins - 4 Losses - 2 Ties - 1" from the player's record.
		String description = " Wins - " + String.valueOf(p1.getRecord().getNoOfWins()) + 
								" Losses - " + String.valueOf(p1.getRecord().getNoOfLosses()) +
								" Ties - " + String.valueOf(p1.getRecord().getNoOfTies());
		
		fbData.setCaption(caption);
		fbData.setTitle(msg);
		fbData.setDescription(description);
		// Opens a feed dialog instead of posting directly, so publish permission is not checked;
		// the dialog's result is ignored.
		publishFeedDialog();
		
	}
	
	public void shareDotsAndBoxes(){
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()){
			return;
		}
		
		String title = "Dots and Boxes - Multiplayer";
		String caption = "Multiplayer online game";
		String description = "Dots and boxes is a realtime multiplayer game, invite your friends from your google circle to play. "
				+ "  You can also play with android or with a friend sitting beside you turn by turn.";
		fbData.setCaption(caption);
		fbData.setTitle(title);
		fbData.setDescription(description);
		// Shares through a dialog whose success turns on the premium flag.
		publishFeedToUnlockMetrices();
	}
	
	/**
	 * Stored under SHARED_PREF_IS_PREMIUM in the default preferences; commit writes it
	 * synchronously.
	 */
	void updateIsPremium(boolean isPremium){
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor spe = sp.edit();
		spe.putBoolean( "SHARED_PREF_IS_PREMIUM", isPremium );
		spe.commit();
	}
	
	private void publishFeedToUnlockMetrices() {
	    Bundle postParams = new Bundle();
	    postParams.putString("name", fbData.getTitle());
	    postParams.putString("caption", fbData.getCaption());
	    postParams.putString("description", fbData.getDescription());
	    postParams.putString("link", fbData.getLink());
	    postParams.putString("picture", fbData.getPictureUrl());

	    WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(getActivity(),
	        Session.getActiveSession(),
	        postParams))
	        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	            @Override
	            public void onComplete(Bundle values, FacebookException error) {
	                if (error == null) {
	                    // When the story is posted, echo the success
	                    // and the post Id.
	                    final String postId = values.getString("post_id");
	                    // A post id means the story was posted, so the premium flag is saved and
	                    // matrixListener is told true; no id means the dialog was cancelled.
	                    if (postId != null) {
	                    	updateIsPremium(true);
	                    	matrixListener.onFBSharingDataChanged(true);
	                        Toast.makeText(getActivity(),
	                            "Thanks for publishing ", 
	                            Toast.LENGTH_SHORT).show();
	                    } else {
	                        // User clicked the Cancel button
	                        Toast.makeText(getActivity(), 
	                            "Publish cancelled", 
	                            Toast.LENGTH_SHORT).show();
	                    }
	                } else if (error instanceof FacebookOperationCanceledException) {
	                    // User clicked the "x" button
	                    Toast.makeText(getActivity(), 
	                        "Publish cancelled", 
	                        Toast.LENGTH_SHORT).show();
	                } else {
	                    // Generic, ex: network error
	                    Toast.makeText(getActivity(), 
	                        "Error posting story", 
	                        Toast.LENGTH_SHORT).show();
	                }
	            }

	        }).build();
	    feedDialog.show();

	}
	
	
	private void publishFeedDialog() {
	    Bundle postParams = new Bundle();
	    postParams.putString("name", fbData.getTitle());
	    postParams.putString("caption", fbData.getCaption());
	    postParams.putString("description", fbData.getDescription());
	    postParams.putString("link", fbData.getLink());
	    postParams.putString("picture", fbData.getPictureUrl());

	    WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(getActivity(),
	        Session.getActiveSession(),
	        postParams))
	        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	            @Override
	            public void onComplete(Bundle values, FacebookException error) {
	            }

	        }).build();
	    feedDialog.show();

	}

	/**
	 * ProfileDialogFragment must implement FBFragmentListener for this; it gets session changes
	 * only, not sharing-data changes.
	 */
	public void setSessionStateChangeListener(ProfileDialogFragment frag) {
		this.profileListener = frag;
	}
	
	/**
	 * matrixListener gets both kinds of events, plus the premium notice from
	 * publishFeedToUnlockMetrices.
	 */
	public void setSessionStateChangeListenerMatrix(FBFragmentListener listener) {
		this.matrixListener = listener;
	}
}

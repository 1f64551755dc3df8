/*
 * Runs a dots-and-boxes match on one device, either two people taking turns or a person against
 * the device when the auto flag in the launching intent is true, which is also the default.
 * onCreate builds both GamePlayer objects and their avatars, then LoadGameScreen resets the scores
 * and replaces the board GameFragment with a new one sized to the screen width. The board reports
 * back through the listener callbacks: TurnCompleted swaps currentPlayer and, in auto mode, asks
 * the board to move for player B; ScoreUpdated refreshes the labels; GameCompleted shows a result
 * dialog whose OK button starts a new board. The board size in a and b and currentPlayer are
 * shared by these paths, and a confirmed matrix change also reloads the board.
 */
package com.talterel.dotsandboxes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.dotsandboxes.util.Common;
import com.talterel.dotsandboxes.util.Constants;
import com.talterel.dotsandboxes.util.GamePlayer;
import com.facebook.Session;
import com.facebook.SessionState;

public class OfflineGameActivity extends FragmentActivity implements GameFragment.GameListener,GamePlayer.GamePlayerListener, View.OnClickListener, MatrixDialogFragment.MatrixDialogUpadateListener, AvatarDialogFragment.AvatarDialogUpadateListener,View.OnTouchListener,FBFragment.FBFragmentListener
{

	GameFragment gameFrag;
	StatusBarFragment statusBarFrag;
	/**
	 * currentPlayer always refers to playerA or playerB; LoadGameScreen sets it to playerA and
	 * TurnCompleted toggles it.
	 */
	GamePlayer playerA, playerB, currentPlayer;
	/**
	 * Board dimensions handed to every new GameFragment and to the matrix dialog; they start at 4
	 * by 4 and change only in MatrixDialogUpdated.
	 */
	int a=4, b=4;
	MatrixDialogFragment matrixFrag;
	AvatarDialogFragment avatarFrag;
	FBFragment fbFrag;
	/**
	 * True when player B is played by the device; onCreate reads it from the intent and falls back
	 * to true when the extra is absent.
	 */
	boolean autoMode=true;
	ProgressDialog progressDialog=null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_offline);
		findViewById(R.id.offline_sel_matrix).setOnClickListener(this);
		findViewById(R.id.offline_more).setOnClickListener(this);
		findViewById(R.id.online_activity).setOnTouchListener(this);
		findViewById(R.id.offline_container_game).setOnTouchListener(this);
		autoMode = getIntent().getBooleanExtra(Constants.INTENT_FLAG_AUTO, true);
		// One params object serves both avatars: zero width with weight 1 splits the row evenly,
		// and the height is a quarter of the screen width, e.g. 270 pixels on a 1080-pixel-wide
		// screen.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, Common.GetScreenWidth(this) / 4,1);
		ImageView imageA = ((ImageView) findViewById(R.id.offline_image_playerA));
		ImageView imageB = ((ImageView) findViewById(R.id.offline_image_playerB));
		imageA.setOnClickListener(this);
		imageA.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageA.setLayoutParams(lp);
		imageA.setImageResource(R.drawable.avator_a);
		
		imageB.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageB.setLayoutParams(lp);
		
		playerA = new GamePlayer(Constants.PlayerA);
		// against the device, player B is named after the device model
		if (!autoMode)
		{
			imageB.setOnClickListener(this);
			imageB.setImageResource(R.drawable.avator_b);
			playerB = new GamePlayer(Constants.PlayerB);
		}
		else
		{
			imageB.setOnClickListener(null);
			imageB.setImageResource(R.drawable.android);
			String name=Build.MODEL; 
			// A missing model falls back to the default B name; a model longer than 10 characters
			// becomes its first 8 plus two dots, so "ABCDEFGHIJKL" shows as "ABCDEFGH..", while 10
			// or fewer are kept whole.
			if(name==null)
			{
				name=Constants.PlayerB; 
			}else if(name!=null && name.length()>10)
			{
				name=name.substring(0, 8)+".."; 
			}
			playerB = new GamePlayer(name);
		}
		// Both calls pass the same four line drawables and differ only in the last one, box_a or
		// box_b.
		playerA.setDrawables(R.drawable.vline_a, R.drawable.line_a, R.drawable.vline_b, R.drawable.line_b, R.drawable.box_a);
		playerB.setDrawables(R.drawable.vline_a, R.drawable.line_a, R.drawable.vline_b, R.drawable.line_b, R.drawable.box_b);
		playerA.setListener(this);
		playerB.setListener(this);
		playerA.setAvatorId(R.drawable.avator_a);
		
		((TextView) findViewById(R.id.offline_txt_name_playerB)).setText(playerB.getName());
		if (!autoMode)
			playerB.setAvatorId(R.drawable.avator_b);
		else
			playerB.setAvatorId(R.drawable.android);
		AddFBFragment(savedInstanceState);
		LoadGameScreen();
	}

	@Override
	protected void onActivityResult(int req, int res, Intent data)
	{
		// Results are forwarded to the Facebook fragment first so results of flows it launched
		// reach it; the null check covers a failed tag lookup.
		if (fbFrag != null)
			fbFrag.onActivityResult(req, res, data);
		super.onActivityResult(req, res, data);
	}

	/**
	 * On a fresh start a headless FBFragment is added under the tag "FB" and given this listener;
	 * after recreation the fragment manager has already restored it, so it is found by that tag
	 * instead of a second one being added.
	 */
	private void AddFBFragment(Bundle savedInstanceState)
	{

		if (savedInstanceState == null)
		{
			fbFrag = new FBFragment();
			fbFrag.setFBFragmentListener(this);

			getSupportFragmentManager().beginTransaction().add(fbFrag, "FB").commit();
		}
		else
		{
			fbFrag = (FBFragment) getSupportFragmentManager().findFragmentByTag("FB");

		}
	}

	private void LoadGameScreen()
	{
		// The board is square: its height equals the screen width.
		int w = Common.GetScreenWidth(this);
		int h = w;
		// The turn bar is half the screen wide and 5 pixels high; animateBseLine slides it toward
		// the side of the player to move.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(w / 2, 5);
		View baseline = findViewById(R.id.offline_baseline);
		baseline.setLayoutParams(lp1);
		// Every new game starts with player A to move.
		currentPlayer = playerA;
		playerA.setScore(0);
		playerB.setScore(0);
		animateBseLine(true);
		UpdateMatrixSelectButton();
		updateScores(String.valueOf(playerA.getScore()), String.valueOf(playerB.getScore()));
		
		
		// The old board is removed before a new one is added, so the container holds one game
		// fragment. This method reruns after the result dialog and after a confirmed matrix
		// change, and each run resets both scores. After a recreation the old board is the one
		// the fragment manager restored.
		if (gameFrag == null)
			gameFrag = (GameFragment) getSupportFragmentManager().findFragmentById(R.id.offline_container_game);
		RemoveFragment(gameFrag);
		AddGameFragment(w, h);
	}

	private void UpdateMatrixSelectButton()
	{
		Button button = (Button) findViewById(R.id.offline_sel_matrix);
	}

	/**
	 * Configures the new board before committing it: size, listener, auto mode, game size and
	 * whose turn it is. setIfMe marks player A as local in every mode and player B as local only
	 * when two people share the device.
	 */
	private void AddGameFragment(int w, int h)
	{
		gameFrag = new GameFragment();
		gameFrag.setMatrixSize(a, b);
		gameFrag.setListeners(this);
		gameFrag.setAutoMode(autoMode);
		gameFrag.setGameSize(w, h);
		playerA.resetScore();
		playerB.resetScore();
		playerA.setIfMe(true);
		if (autoMode)
			playerB.setIfMe(false);
		else
			playerB.setIfMe(true);
		gameFrag.setCurrentPlayer( currentPlayer);
		getSupportFragmentManager().beginTransaction().add(R.id.offline_container_game, gameFrag).commit();
	}

	/**
	 * Only a non-null fragment is removed, so the first load, when no board exists yet, commits
	 * nothing.
	 */
	private void RemoveFragment(Fragment frag)
	{
		if (frag != null)
			getSupportFragmentManager().beginTransaction().remove(frag).commit();
	}

	public void setAutoMode(boolean isAuto)
	{
		this.autoMode = isAuto;
	}

	/**
	 * Slides the shared baseline left for true and right for false; setFillAfter keeps it at the
	 * end position until the next turn. TurnCompleted passes true when player A is to move.
	 */
	public void animateBseLine(boolean isMine)
	{
		if (isMine)
		{
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.move_to_left);
			animation.setFillAfter(true);
			View baseline = findViewById(R.id.offline_baseline);
			baseline.startAnimation(animation);
		}
		else
		{
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.move_to_right);
			animation.setFillAfter(true);
			View baseline = findViewById(R.id.offline_baseline);
			baseline.startAnimation(animation);
		}
	}

	/**
	 * Same slide as animateBseLine, but the baseline is looked up under the given view and the
	 * turn is logged.
	 */
	public void animate(View v, boolean isMine)
	{
		View baseline = v.findViewById(R.id.offline_baseline);
		Log.i(Constants.APP_NAME, "is my turn " + isMine);
		if (isMine)
		{
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.move_to_left);
			animation.setFillAfter(true);
			baseline.startAnimation(animation);
		}
		else
		{
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.move_to_right);
			animation.setFillAfter(true);
			baseline.startAnimation(animation);
		}
	}

	/**
	 * isMine is ignored; the next player follows from currentPlayer alone, A to B and B to A. The
	 * board learns the new player before the bar moves, and in auto mode a switch to B calls
	 * playAuto so the device moves with no touch.
	 */
	@Override
	public void TurnCompleted(boolean isMine)
	{
		if(currentPlayer.equals(playerA))
		{
			currentPlayer=playerB; 
		}
		else
		{
			currentPlayer=playerA; 
		}
		gameFrag.setCurrentPlayer(currentPlayer);
		animateBseLine(currentPlayer.equals(playerA));
		if (autoMode && currentPlayer.equals(playerB))
		{
			gameFrag.playAuto();
		}
	}

	@Override
	public void EdgeMarked(String matchDataString)
	{
		// Any marked edge closes the more panel.
		findViewById(R.id.offline_more_container).setVisibility(View.GONE);

	}

	/**
	 * The null checks let this run even when a score label is missing from the layout.
	 */
	public void updateScores(String myScore, String oppScore)
	{
		TextView text = ((TextView) findViewById(R.id.offline_txt_score_playerA));
		if (text != null)
		{
			text.setText(myScore);
		}
		text = ((TextView) findViewById(R.id.offline_txt_score_playerB));
		if (text != null)
		{
			text.setText(oppScore);
		}
	}

	/**
	 * The higher score wins and puts its avatar in the title; a tie gives no avatar. Losing to the
	 * device in auto mode swaps in the lose image.
	 */
	@Override
	public void GameCompleted()
	{
		int imgId;
		String message="Congratulations! you deserve a round of applause";
		String title;
		int contentImageId=R.drawable.result_welldone;
		
		if (playerA.getScore() > playerB.getScore())
		{
			imgId = playerA.getAvatorId();
			title=playerA.getName() + " Win !!!";
		}
		else if (playerA.getScore() < playerB.getScore())
		{
			imgId = playerB.getAvatorId();
			title=playerB.getName() + " Win !!!";
			if(autoMode)
				contentImageId=R.drawable.result_lose;
		}
		else
		{
			// -1 tells ShowMessageBox there is no winner avatar, so it hides the title image and
			// sets no icon.
			imgId = -1; 
			title="Game is a draw!";
			contentImageId=R.drawable.result_draw;
			message="Hey! Both of you deserve a round of applause";
		}
		// Checked after the branches, so it overrides them: at 9 to 0 the title still names the
		// winner but the message and image become the KO ones.
		if(playerA.getScore()==0 || playerB.getScore()==0)
		{
			message="Hey! you blew it";
			contentImageId=R.drawable.result_ko;
		}
		
		ShowMessageBox(title, message, imgId, contentImageId);
	}
	
	/**
	 * The dialog cannot be cancelled, and its only button reloads the board, so a finished game
	 * always leads into a new one.
	 */
	private void ShowMessageBox(String title, String message, int id, int contentImageId)
	{
		View view = getLayoutInflater().inflate(R.layout.frag_result_offline,  null);
		View titleView=getLayoutInflater().inflate(R.layout.offline_res_alert_title,  null);
		((TextView)titleView.findViewById(R.id.offline_res_title)).setText(title);
		((ImageView)titleView.findViewById(R.id.offline_res_title_image)).setImageResource(id);
		((TextView)view.findViewById(R.id.offline_res_message)).setText(message);
		((ImageView)view.findViewById(R.id.offline_res_image)).setImageResource(contentImageId);
		
		if(id==-1)
		{
			titleView.findViewById(R.id.offline_res_title_image).setVisibility(View.GONE);
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setView(view);
		if(id!=-1)
		{
			alertDialogBuilder.setIcon(getResources().getDrawable(id));
		}
		// The custom title view takes the place of the plain title and icon set above in the
		// dialog header.
		alertDialogBuilder.setCustomTitle(titleView);
		alertDialogBuilder
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{

				dialog.cancel();
				LoadGameScreen();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void ScoreUpdated()
	{
		updateScores(String.valueOf(playerA.getScore()), String.valueOf(playerB.getScore()));
	}

	/**
	 * The dialog starts from the current a and b; its answer comes back in MatrixDialogUpdated.
	 */
	private void ShowDialogMatrixFragment()
	{
		matrixFrag = new MatrixDialogFragment();
		matrixFrag.setMatrixSize(a, b);
		matrixFrag.setListeners(this);
		FragmentManager fm = getSupportFragmentManager();
		matrixFrag.show(fm, "Hey!!");
	}

	/**
	 * sourceImageId is the id of the tapped avatar view; the dialog hands it back in
	 * AvatarDialogUpdated so the change reaches the right player.
	 */
	private void ShowDialogAvatarFragment(int sourceImageId)
	{
		avatarFrag = new AvatarDialogFragment();
		avatarFrag.setSourceImageId(sourceImageId);
		avatarFrag.setListeners(this);
		FragmentManager fm = getSupportFragmentManager();
		avatarFrag.show(fm, "Hey!!");
	}

	/**
	 * Every action except the more toggle first closes the more panel. Player B's image has this
	 * listener only in two-person mode.
	 */
	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.offline_sel_matrix)
		{
			findViewById(R.id.offline_more_container).setVisibility(View.GONE);

			ShowDialogMatrixFragment();
		}
		else if (view.getId() == R.id.offline_image_playerA)
		{
			findViewById(R.id.offline_more_container).setVisibility(View.GONE);

			ShowDialogAvatarFragment(R.id.offline_image_playerA);
		}
		else if (view.getId() == R.id.offline_image_playerB)
		{
			findViewById(R.id.offline_more_container).setVisibility(View.GONE);

			ShowDialogAvatarFragment(R.id.offline_image_playerB);
		}
		else if (view.getId() == R.id.offline_more)
		{
			ClickMoreContent();
		}
	}

	/**
	 * Toggles the panel between VISIBLE and GONE; any other state, such as INVISIBLE, is treated
	 * as open and becomes GONE.
	 */
	private void ClickMoreContent()
	{
		switch (findViewById(R.id.offline_more_container).getVisibility())
		{
			case View.VISIBLE:
			{

				findViewById(R.id.offline_more_container).setVisibility(View.GONE);

				break;
			}
			case View.GONE:
			{

				findViewById(R.id.offline_more_container).setVisibility(View.VISIBLE);
				break;
			}
			default:
			{
				findViewById(R.id.offline_more_container).setVisibility(View.GONE);
			}
		}

	}

	/**
	 * The new size is stored at once, but the board is rebuilt only on Yes; after No the new a and
	 * b still apply to the next board, such as the one the result dialog starts. isForMe is not
	 * read.
	 */
	@Override
	public void MatrixDialogUpdated(int a, int b, boolean isForMe)
	{
		this.a = a;
		this.b = b;
		if (matrixFrag != null)
		{
			this.matrixFrag.dismiss();
		}
		matrixFrag.dismiss();
		ChangeMatrixConfirm();
	}

	@Override
	public void AvatarDialogUpdated(int id, int sourceImageId)
	{
		if (avatarFrag != null)
		{
			this.avatarFrag.dismiss();
		}
		
		// sourceImageId picks which player gets the avatar, which GameCompleted later shows for a
		// winner; the same id then finds the image view to redraw.
		if (sourceImageId == R.id.offline_image_playerA)
		{
			playerA.setAvatorId(id);
		}
		else if (sourceImageId == R.id.offline_image_playerB)
		{
			playerB.setAvatorId(id);
		}
		((ImageView) findViewById(sourceImageId)).setImageResource(id);
	}

	/**
	 * Back never leaves at once; only Yes in the quit dialog finishes the activity.
	 */
	@Override
	public void onBackPressed()
	{
		ExitMessageAlert("Quit Game", "Are you sure you want to quit current game");
	}

	/**
	 * No leaves the current board and scores untouched.
	 */
	private void ChangeMatrixConfirm()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Change Matrix");
		// set dialog message
		alertDialogBuilder
		.setMessage("Are you sure you want to change matrix and reload game")
		.setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{

				dialog.cancel();
				LoadGameScreen();
			}
		})
		.setNegativeButton("No", null);

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	private void ExitMessageAlert(String title, String message)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				ShowHomeScreen();
			}
		})
		.setNegativeButton("No", null);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private void ShowHomeScreen()
	{

		finish();

	}

	/**
	 * Returning false leaves the touch unconsumed so the view's own handling still runs; this
	 * handler only closes the more panel.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		findViewById(R.id.offline_more_container).setVisibility(View.GONE);
		
		return false;
	}

	/**
	 * Session changes are ignored in this activity.
	 */
	@Override
	public void onSessionStateChange(Session session, SessionState state, Exception exception)
	{ 
	}
	
	@Override
	public void onFBSharingDataChanged(boolean val)
	{
		
	}

	

}

/*
 * Builds a dots-and-boxes board from absolutely positioned ImageViews in a FrameLayout and turns
 * taps on them into moves on a Game model. setMatrixSize, setGameSize and setCurrentPlayer are
 * read when the view is created, so they must be set first; SetDimenstions then sizes the pieces
 * and LoadMesh places them, tagging each clickable edge with its kind and number. A tap or
 * MarkEdge repaints the edge and calls the model, which reports back through BoxCompleted or
 * AllBoxCompleted, where boxes are painted and scored and the GameListener hears of turn or game
 * end. In auto mode a delayed runnable keeps taking edges from the model for the other player.
 */
package com.talterel.dotsandboxes;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talterel.dotsandboxes.util.Constants;
import com.talterel.dotsandboxes.util.Game;
import com.talterel.dotsandboxes.util.GamePlayer;
import com.talterel.dotsandboxes.util.SoundPlayer;

public class GameFragment extends Fragment implements View.OnClickListener , Game.GameBoxListener
{
	private int columns=5;
	private int rows=5;
	private float viewWidth=500;
	private float viewHeight=500;
	/**
	 * Percent trimmed off each view dimension before layout, and the dot and line thickness as a
	 * percent of the trimmed width.
	 */
	private float offsetPerc=5;
	private int widthPerc=8;
	
	private float vLineLength=0;
	private float hLineLength=0;
	private float dotLength=0;
	private float boxLength=0;
	
	private float vLineWidth=0;
	private float hLineWidth=0;
	private float dotWidth=0;
	private float boxWidth=0;
		
	private boolean autoMode = false;
	
	GameListener listener = null;
	
	private GamePlayer currentPlayer=null;
	private Game game=null;
	private SoundPlayer soundPlayer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v=inflater.inflate(R.layout.frag_game, container, false);
		
		SetDimenstions();
		
		soundPlayer=new SoundPlayer(getActivity().getApplicationContext());
		soundPlayer.loadMeshSounds();

		game=new Game(columns,rows,currentPlayer);
		game.setGameListener(GameFragment.this);
		
		LoadMesh((FrameLayout) v.findViewById(R.id.screen_game));
		
		return v;
	}	
	
	@Override
	public void onStop() 
	{
		super.onStop();
		
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// A pending automatic move would run on a board that is gone.
		mHandler.removeCallbacks(mRunnable);
		
		if(soundPlayer != null)
		soundPlayer.release();		
		
	}
	
	public void setAutoMode(boolean auto)
	{
		autoMode = auto;
	}
	
	public void setListeners(GameListener l)
	{
		listener = l;
	}
	
	public void setCurrentPlayer(GamePlayer player)
	{
		this.currentPlayer = player;
		
		if(game != null)
			game.setCurrentPlayer(player);
	}
	
	public void setMatrixSize(int x, int y)
	{
		this.columns = x;
		this.rows = y;
	}
	
	public void setGameSize(int width, int height)
	{
		this.viewHeight = height ;
		this.viewWidth = width ;
	}
	
	public void setGameAutoGameMode(boolean auto)
	{
		autoMode = auto;
	}
	
	private void SetDimenstions() 
	{
		// Shrinks the view size in place, so it should run once per setGameSize; for example, a
		// width of 500 becomes 475, and the thickness is 8% of that, 38.
		viewHeight-=(offsetPerc*viewHeight)/100;
		viewWidth-=(offsetPerc*viewWidth)/100;
		
    	float width=(widthPerc*viewWidth)/100;
    	    	    	
    	dotWidth=width;
    	dotLength=width;
		hLineWidth=width;
		vLineWidth=width;
    	
    	// Each length is one gap plus one dot, which is the centre-to-centre step between dots, so
    	// rows and columns must each be at least 2. With width 475, 5 columns and 38-pixel dots:
    	// (475-190)/4+38 = 109.25, and the last dot ends at 4*109.25+38 = 475.
    	vLineLength=((viewHeight-(dotLength*rows))/(rows-1))+dotLength;
    	hLineLength=((viewWidth-(dotLength*columns))/(columns-1))+dotWidth;
    	
    	boxLength=vLineLength;
    	boxWidth=hLineLength;
		
	}

	/**
	 * Children are added boxes first, then horizontal lines, vertical lines and dots. In a
	 * FrameLayout later children draw on top, so lines cover boxes and dots cover line ends.
	 * Margins advance by the int-truncated step, for example 109 rather than 109.25.
	 */
	private void LoadMesh(FrameLayout v) 
	{
		int leftMargin=(int) dotWidth/2;
		int topMargin=(int) dotLength/2;
		
		// Boxes are numbered row by row from 1 as (row-1)*(columns-1)+col, so a 5x5 dot grid has
		// boxes 1 to 16; the numbers the model reports to BoxCompleted must follow this scheme.
		for(int row=1;row<rows;row++)
    	{
    		for(int col=1;col<columns;col++)
    		{
    			v.addView(GetBox(((row-1)*(columns-1))+col,leftMargin,topMargin));
    			leftMargin+=(int)hLineLength;
    		}
	    	    		
    		leftMargin=(int) dotWidth/2;
    		topMargin+=(int)(vLineLength);
    	}
		
		leftMargin=(int) dotWidth/2;
		topMargin=0;
		
		// Horizontal edges have one row per dot row with columns-1 edges each, numbered the same
		// way (1 to 20 on a 5x5 grid); they start half a dot in, so they run from dot centre to
		// dot centre.
		for(int row=1;row<=rows;row++)
		{
			for(int col=1;col<columns;col++)
    		{
    			v.addView(GetHorizontalLine((((row-1)*(columns-1))+col),leftMargin,topMargin));
    			leftMargin+=(int)hLineLength;
    		}
	    	    		
    		leftMargin=(int) dotWidth/2;
    		topMargin+=(int)(vLineLength);
		}
		
		leftMargin=0;
		topMargin=(int) dotLength/2;
		
		// Vertical edges have rows-1 rows of columns edges each, numbered (row-1)*columns+col,
		// which is also 1 to 20 on a 5x5 grid.
		for(int row=1;row<rows;row++)
    	{
    		for(int col=1;col<=columns;col++)
    		{
    			v.addView(GetVerticalLine(((row-1)*columns)+col,leftMargin,topMargin));
    			leftMargin+=(int)hLineLength;
    		}
	    	    		
    		leftMargin=0;
    		topMargin+=(int)(vLineLength);
    	}
		
		
		leftMargin=0;
		topMargin=0;

    	for(int row=1;row<=rows;row++)
    	{
    		for(int col=1;col<=columns;col++)
    		{
    			v.addView(GetDot(leftMargin,topMargin));
    			leftMargin+=(int)hLineLength;
    		}
	    	    		
    		leftMargin=0;
    		topMargin+=(int)(vLineLength);
    	}
    		
    	// The container is sized to the trimmed dimensions, not to the values passed to
    	// setGameSize.
    	LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams((int)viewWidth,(int)viewHeight);
    	v.setLayoutParams(lp);

		
	}
	
	
	private ImageView GetVerticalLine(int edgeNo,int leftMargin,int topMargin) 
	{
		ImageView imageView=new ImageView(getActivity());
		imageView.setImageResource(R.drawable.vline);
		
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams((int)vLineWidth,(int)vLineLength,Gravity.NO_GRAVITY);
    	lp.setMargins(leftMargin, topMargin, 0, 0);
    	imageView.setLayoutParams(lp);
    	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    	    	    	
    	// onClick and MarkEdge parse the number after the first underscore, so the prefix
    	// constants must contain no underscore.
    	imageView.setTag(Constants.GAME_VERTICAL+"_"+String.valueOf(edgeNo));
    	imageView.setOnClickListener(this);
    	
    	return imageView;
	}

	
	private ImageView GetHorizontalLine(int edgeNo,int leftMargin,int topMargin) 
	{
		ImageView imageView=new ImageView(getActivity());
		imageView.setImageResource(R.drawable.line);
		
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams((int)hLineLength,(int)hLineWidth,Gravity.NO_GRAVITY);
		lp.setMargins(leftMargin, topMargin, 0, 0);
    	imageView.setLayoutParams(lp);
    	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    	
    	imageView.setTag(Constants.GAME_HORIZONTAL+"_"+String.valueOf(edgeNo));    	    	
    	imageView.setOnClickListener(this);
    	
    	return imageView;
	}

	private ImageView GetDot(int leftMargin,int topMargin) 
	{
		final ImageView imageView=new ImageView(getActivity());
		imageView.setImageResource(R.drawable.dot);
		
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams((int)dotWidth,(int)dotLength,Gravity.NO_GRAVITY);
		lp.setMargins(leftMargin, topMargin, 0, 0);
    	imageView.setLayoutParams(lp);
    	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    					
		return imageView;
	}
	
	private ImageView GetBox(int boxNo,int leftMargin,int topMargin) 
	{
		ImageView imageView=new ImageView(getActivity());
		imageView.setImageResource(R.drawable.box);
		
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams((int)boxWidth,(int)boxLength,Gravity.NO_GRAVITY);
		lp.setMargins(leftMargin, topMargin, 0, 0);
    	imageView.setLayoutParams(lp);
    	// Boxes get no click listener; the tag is how BoxCompleted and AllBoxCompleted find them
    	// to repaint.
    	imageView.setTag(Constants.GAME_BOX+"_"+String.valueOf(boxNo));
    	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    	    	    					
		return imageView;
	}
	
	@Override
	public void onClick(View view) 
	{
		// A tap while the other player is to move is refused without touching the board.
		if(!currentPlayer.checkIfMe())
		{
			Toast.makeText(getActivity(),"It's not your turn",Toast.LENGTH_SHORT).show();
			return;
		}
		
		String tag=String.valueOf(view.getTag());				
		// This must run before the tapped edge is retagged as last marked; otherwise it would find
		// and revert the new edge instead of the previous one.
		ChangePreviousMarkedEdge();
		
		if(tag.contains(Constants.GAME_VERTICAL))
		{			
			ImageView edgeView=(ImageView)view;
			int edgeNo=Integer.parseInt(tag.substring(tag.indexOf("_")+1));
			edgeView.setImageResource(currentPlayer.getLastVerticalLineDrawable());
			edgeView.setTag(Constants.GAME_V_LAST_MARKED_EDGE);
			
			// The listener receives the edge's original numbered tag, the same form that MarkEdge
			// accepts.
			listener.EdgeMarked(tag);
			
			// Removing the listener and the numbered tag stops the edge from being marked twice.
			edgeView.setOnClickListener(null);		
			game.markVerEdge(edgeNo);
			
		}
		else if(tag.contains(Constants.GAME_HORIZONTAL))
		{			
			ImageView edgeView=(ImageView)view;
			int edgeNo=Integer.parseInt(tag.substring(tag.indexOf("_")+1));
			edgeView.setImageResource(currentPlayer.getLastHorizontalLineDrawable());
			edgeView.setTag(Constants.GAME_H_LAST_MARKED_EDGE);
			
			listener.EdgeMarked(tag);
			
			edgeView.setOnClickListener(null);	
			game.markHorEdge(edgeNo);			
			
		}
		
		soundPlayer.playSound(R.raw.sound_line, 0);
		
	}
	
	/**
	 * Applies a move chosen elsewhere, such as by the automatic player, by looking the edge up
	 * through its numbered tag. Unlike onClick, it does not check whose turn it is and does not
	 * call EdgeMarked.
	 */
	public void MarkEdge(String tag)
	{
		Log.d(Constants.TAG_GAME_BOXES,tag);
		
		ChangePreviousMarkedEdge();
		
		if(tag.contains(Constants.GAME_VERTICAL))
		{			
			ImageView edgeView=(ImageView) getView().findViewWithTag(tag);
			int edgeNo=Integer.parseInt(tag.substring(tag.indexOf("_")+1));
			edgeView.setImageResource(currentPlayer.getLastVerticalLineDrawable());
			edgeView.setTag(Constants.GAME_V_LAST_MARKED_EDGE);
						
			edgeView.setOnClickListener(null);		
			game.markVerEdge(edgeNo);
			
		}
		else if(tag.contains(Constants.GAME_HORIZONTAL))
		{			
			ImageView edgeView=(ImageView) getView().findViewWithTag(tag);
			int edgeNo=Integer.parseInt(tag.substring(tag.indexOf("_")+1));
			edgeView.setImageResource(currentPlayer.getLastHorizontalLineDrawable());
			edgeView.setTag(Constants.GAME_H_LAST_MARKED_EDGE);
			
			edgeView.setOnClickListener(null);	
			game.markHorEdge(edgeNo);			
			
		}
			

		soundPlayer.playSound(R.raw.sound_line, 0);
		
	}
	

	/**
	 * Returns the one edge still tagged as last marked to the current player's normal line
	 * drawable and a plain marked tag. A vertical edge is searched for first, and if neither kind
	 * is found nothing changes.
	 */
	private void ChangePreviousMarkedEdge() 
	{
		ImageView lastMarkedEdge=(ImageView) getView().findViewWithTag(Constants.GAME_V_LAST_MARKED_EDGE);
		
		if(lastMarkedEdge!=null)
		{
			lastMarkedEdge.setImageResource(currentPlayer.getVerticalLineDrawable());
			lastMarkedEdge.setTag(Constants.GAME_MARKED_EDGE);
		}
		else
		{
			lastMarkedEdge=(ImageView) getView().findViewWithTag(Constants.GAME_H_LAST_MARKED_EDGE);
			
			if(lastMarkedEdge!=null)
			{
				lastMarkedEdge.setImageResource(currentPlayer.getHorizontalLineDrawable());
				lastMarkedEdge.setTag(Constants.GAME_MARKED_EDGE);
			}
			
		}
		
		
	}

	/**
	 * An empty list means the move closed no box, so the turn is reported through TurnCompleted.
	 * Otherwise the turn is not handed over, and in auto mode, if it is not this device's player,
	 * the automatic player is scheduled again.
	 */
	@Override
	public void BoxCompleted(int[] boxCompletedList) 
	{
		if(boxCompletedList.length>0)
		{
			for (int boxNumber : boxCompletedList) 
			{
				ImageView boxImage=(ImageView) getView().findViewWithTag(Constants.GAME_BOX+"_"+String.valueOf(boxNumber));
				
				if(boxImage!=null)
				{
					// The score rises by one only for each box whose view is found.
					boxImage.setImageResource(currentPlayer.getBoxDrawable());
					currentPlayer.incrementScore();
				}
					
			}
			
			soundPlayer.playSound(R.raw.sound_box_created, 0);
			
			if(!currentPlayer.checkIfMe() && autoMode)
			{
				playAuto();
			}
			
		}
		else
		{
			listener.TurnCompleted(currentPlayer.checkIfMe());
		}
	}
	
	/**
	 * Paints and scores the final boxes the same way as BoxCompleted, then reports the end of the
	 * game even when the list is empty.
	 */
	@Override
	public void AllBoxCompleted(int[] boxCompletedList) 
	{
		if(boxCompletedList.length>0)
		{
			for (int boxNumber : boxCompletedList) 
			{
				ImageView boxImage=(ImageView) getView().findViewWithTag(Constants.GAME_BOX+"_"+String.valueOf(boxNumber));
				
				if(boxImage!=null)
				{
					boxImage.setImageResource(currentPlayer.getBoxDrawable());
					currentPlayer.incrementScore();
				}
					
			}
			
		}
		
		listener.GameCompleted();
	}
	
	Handler mHandler = new Handler();
	
	/**
	 * Makes one automatic move after 500 ms; further moves come from BoxCompleted calling this
	 * again.
	 */
	public void playAuto()
	{
		mHandler.postDelayed(mRunnable, 500);
	}
	
	Runnable mRunnable = new Runnable() 
	{
		@Override
		public void run() 
		{
			// An empty tag means the model offers no edge, so the turn is reported as completed
			// instead.
			String edgeTag = game.getNextEdgeTag();
			
			if(edgeTag.length() > 0)
			{
				MarkEdge(edgeTag);
			}
			else
			{
				listener.TurnCompleted(currentPlayer.checkIfMe());
			}
		}
	};
	
public interface GameListener
{
	public void EdgeMarked(String tag);
	public void TurnCompleted(boolean status);
	public void GameCompleted();
}


}

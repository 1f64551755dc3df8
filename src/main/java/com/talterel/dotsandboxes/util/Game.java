/*
 * Holds the board state: edge arrays storing the marking player's id, one Box per square, and a
 * count of closed boxes. markHorEdge and markVerEdge record an edge, then checkBoxFill maps it to
 * the one or two boxes it borders, marks it on them and reports newly closed boxes to the
 * GameBoxListener, which must be set before any edge is marked. getNextEdgeTag picks a move: it
 * closes a box if it can and otherwise picks a random free edge, avoiding those that hand a box to
 * the other player where possible.
 */
package com.talterel.dotsandboxes.util;

import java.util.ArrayList;
import java.util.Random;

public class Game {
	private GamePlayer currentPlayer;
	private ArrayList<Integer> boxCompletedIdList;
	private int noOfBoxesCompleted = 0;
	
	private int dotsPerRow;
	private int dotsPerColumn;
	
	/**
	 * Index is edge number minus 1, numbered row by row: each dot row has dotsPerRow - 1
	 * horizontal edges, and each box row has dotsPerRow vertical edges.
	 */
	private String[] horEdges;
	private String[] verEdges;
	private Box[] boxes;
	
	GameBoxListener listener = null;	
	
	public Game(int dFR, int dFC, GamePlayer player){
		dotsPerRow = dFR;
		dotsPerColumn = dFC;
		currentPlayer = player;
		
		if (dFR > 0 && dFC > 0){
			// Between n dots in a line there are n - 1 edges and n - 1 boxes
			
			horEdges = new String[(dFR - 1) * dFC];
			verEdges = new String[(dFC - 1) * dFR];
			boxes =  new Box[(dFR - 1) * (dFC - 1)];
			
			for (int i = 0; i < horEdges.length; i++)
				horEdges[i] = Constants.PlayerNone;
			
			for (int i = 0; i < verEdges.length; i++)
				verEdges[i] = Constants.PlayerNone;
			
			// Boxes are numbered from 1, so box i+1 sits at index i.
			for (int i = 0; i < boxes.length; i++)
				boxes[i] = new Box(i + 1, dotsPerRow, dotsPerColumn);
		}
	}
	
	public void setGameListener(GameBoxListener listener){
		this.listener = listener;
	}
	
	public void setCurrentPlayer(GamePlayer player){
		currentPlayer = player;
	}
	
	public void markHorEdge(int edgeNo){
		// edgeNo is 1-based and must be at least 1; numbers above the edge count are ignored.
		if (edgeNo <= horEdges.length)
		{
			horEdges[edgeNo - 1] = currentPlayer.getPlayerId();
			checkBoxFill(edgeNo, Constants.GAME_HORIZONTAL);
		}		
	}
	
	public void markVerEdge(int edgeNo){
		if (edgeNo <= verEdges.length)
		{
			verEdges[edgeNo - 1] = currentPlayer.getPlayerId();
			checkBoxFill(edgeNo, Constants.GAME_VERTICAL);
		}
	}
	
	/* picks the edge to mark next: closes a box with three marked edges if any, else a random edge */ 
	public String getNextEdgeTag(){
		Box box = null;
		boolean found = false;
		// Stops at the first box in index order with three marked edges, so that box's free edge
		// is the one returned.
		for (int i = 0; i < boxes.length; i++){
			box = boxes[i];
			if (box.getTotalMarkedEdges() == 3) { found = true; break; } 
		}
		
		if ( found && box != null){
			return box.getUnmarkedEdgeTag();
		}
		else{			
			return getValidRandomEdge();
		}		
	}
	
	private String getValidRandomEdge(){
		ArrayList<String> horzEdgeToAvoid = new ArrayList<String>();
		ArrayList<String> vertEdgeToAvoid = new ArrayList<String>();
		
		String edge = getRandomEdge(horzEdgeToAvoid, vertEdgeToAvoid);
		// Each tagged pick is stripped to its number, e.g. HORIZONTAL_7_INVALIDEDGE becomes 7, and
		// added to the avoid list; a new pick is then drawn until a clean edge or none remains.
		while( edge.length() > 0 && edge.contains(Constants.GAME_BOX_INVALID_EDGE)) {
			edge = edge.replace(Constants.GAME_BOX_INVALID_EDGE, "").replace("_", "");
			if (edge.contains(Constants.GAME_HORIZONTAL)) { 
				edge = edge.replace(Constants.GAME_HORIZONTAL, "");
				horzEdgeToAvoid.add(edge);
			}
			else {
				edge = edge.replace(Constants.GAME_VERTICAL, "");
				vertEdgeToAvoid.add(edge);
			}
			edge = getRandomEdge(horzEdgeToAvoid, vertEdgeToAvoid);			
		}
		
		// Every free edge would hand over a box, so the avoid lists are cleared and any free edge
		// is taken with its suffix removed; with no free edge at all, the result is empty.
		if (edge.length() == 0) {
			horzEdgeToAvoid = new ArrayList<String>();
			vertEdgeToAvoid = new ArrayList<String>();
			edge = getRandomEdge(horzEdgeToAvoid, vertEdgeToAvoid).replace("_" + Constants.GAME_BOX_INVALID_EDGE, "");
		}
		
		return edge;		
	}	
	
	// This will return random free randomEdgeNo from horizontal or vertical type
	private String getRandomEdge(ArrayList<String> horzEdgeToAvoid, ArrayList<String> vertEdgeToAvoid){
		ArrayList<String> unmarkedHorEdges = new ArrayList<String>();
		ArrayList<String> unmarkedVerEdges = new ArrayList<String>();		
		int i;
		
		// Edges are collected as 1-based number strings to match the avoid lists.
		for (i=0; i < horEdges.length; i++){
			if ( horEdges[i] != null && horEdges[i].equals(Constants.PlayerNone) && !horzEdgeToAvoid.contains(String.valueOf(i + 1))) unmarkedHorEdges.add(String.valueOf(i + 1)); 
		}
		
		for (i=0; i < verEdges.length; i++){
			if (verEdges[i] != null && verEdges[i].equals(Constants.PlayerNone) && !vertEdgeToAvoid.contains(String.valueOf(i + 1))) unmarkedVerEdges.add(String.valueOf(i + 1));
		}

		Random rand = new Random();
		// 0 tries a horizontal edge first. An empty horizontal pick falls through to vertical, and
		// with no vertical edge left the pick is horizontal.
		int type = rand.nextInt(2);
		if (unmarkedVerEdges.size() == 0) type = 0;
		
		String randomEdgeNo = "";
		if (type == 0 && unmarkedHorEdges.size() > 0){
			int edgeA = rand.nextInt(unmarkedHorEdges.size());
			randomEdgeNo = unmarkedHorEdges.get(edgeA);
		}
		
		if (randomEdgeNo.length() == 0){
			 type = 1;
			  if (unmarkedVerEdges.size() > 0){ 
			  int edgeB = rand.nextInt(unmarkedVerEdges.size());
			  randomEdgeNo = unmarkedVerEdges.get(edgeB);
			  }
		}
		
		String edgeTag = "";
		if (randomEdgeNo.length() > 0){
			int edge = Integer.parseInt(randomEdgeNo);
			if (type == 0){
				// A neighbouring box with two marked edges would get its third, which lets the
				// next mover close it.
				if (isBoxWith2Edge(edge, Constants.GAME_HORIZONTAL)) edgeTag = Constants.GAME_HORIZONTAL + "_" + randomEdgeNo + "_" + Constants.GAME_BOX_INVALID_EDGE;
				else edgeTag = Constants.GAME_HORIZONTAL + "_" + randomEdgeNo;
			}
			else {
				if (isBoxWith2Edge(edge, Constants.GAME_VERTICAL)) edgeTag = Constants.GAME_VERTICAL + "_" + randomEdgeNo + "_" + Constants.GAME_BOX_INVALID_EDGE;
				else edgeTag = Constants.GAME_VERTICAL + "_" + randomEdgeNo;
			}
		}
		
		return edgeTag;
	}
	
	/**
	 * Uses the same edge-to-box mapping as checkBoxFill, but only reads edge counts.
	 */
	private boolean isBoxWith2Edge(int edgeNo, String edgeType){
		boolean isBoxWith2Edge = false;
		int boxNo = 0;
		
		if( edgeType == Constants.GAME_HORIZONTAL){
			boxNo = edgeNo;
			if (boxNo > 0 && boxNo <= (dotsPerRow - 1) * (dotsPerColumn - 1)){
				Box box = boxes[boxNo - 1];
				if (box.getTotalMarkedEdges() == 2) isBoxWith2Edge = true;
			}
			
			boxNo = edgeNo - dotsPerRow + 1;
			if (boxNo > 0 && boxNo <= (dotsPerRow - 1) * (dotsPerColumn - 1)){
				Box box = boxes[boxNo - 1];
				if (box.getTotalMarkedEdges() == 2) isBoxWith2Edge = true;
			}
		}
		else if (edgeType == Constants.GAME_VERTICAL){
			int d = edgeNo / dotsPerRow;
			
			if (edgeNo % dotsPerRow == 0){
				boxNo = edgeNo - d;
				Box box = boxes[boxNo - 1];
				if (box.getTotalMarkedEdges() == 2) isBoxWith2Edge = true;
			}
			else if ((edgeNo - 1) % dotsPerRow == 0){ 
				boxNo = edgeNo - d;
				Box box = boxes[boxNo - 1];
				if (box.getTotalMarkedEdges() == 2) isBoxWith2Edge = true;								
			}
			else{
				boxNo = edgeNo - d - 1;
				Box box = boxes[boxNo - 1];
				if (box.getTotalMarkedEdges() == 2) isBoxWith2Edge = true;
				
				boxNo = edgeNo - d;
				if (boxes[boxNo - 1].getTotalMarkedEdges() == 2) isBoxWith2Edge = true;
			}
		}
		
		return isBoxWith2Edge;
	}

	private void checkBoxFill(int edgeNo, String edgeType){
		// A fresh list on each call, so only boxes closed by this edge are reported.
		boxCompletedIdList = new ArrayList<Integer>();
		int boxNo = 0;
		
		if( edgeType == Constants.GAME_HORIZONTAL){
			// Horizontal edge e is the top of box e and the bottom of box e - dotsPerRow + 1, so
			// with dotsPerRow 4, edge 5 borders boxes 5 and 2; the range checks skip the missing
			// box on the outer rows.
			boxNo = edgeNo;
			if (boxNo > 0 && boxNo <= (dotsPerRow - 1) * (dotsPerColumn - 1)){
				Box box = boxes[boxNo - 1];
				if (box.markBoxEdge(edgeNo, currentPlayer.getPlayerId(), edgeType)) { boxCompletedIdList.add(boxNo); noOfBoxesCompleted++; }
			}
			
			boxNo = edgeNo - dotsPerRow + 1;
			if (boxNo > 0 && boxNo <= (dotsPerRow - 1) * (dotsPerColumn - 1)){
				Box box = boxes[boxNo - 1];
				if (box.markBoxEdge(edgeNo, currentPlayer.getPlayerId(), edgeType)) { boxCompletedIdList.add(boxNo); noOfBoxesCompleted++; }
			}
		}
		else if (edgeType == Constants.GAME_VERTICAL){
			int d = edgeNo / dotsPerRow;
			
			// An edge divisible by dotsPerRow is a row's right border and the next one is its left
			// border; each has the single box e - e/dotsPerRow, so with dotsPerRow 4, edge 4 gives
			// box 3 and edge 5 gives box 4.
			if (edgeNo % dotsPerRow == 0){
				boxNo = edgeNo - d;
				Box box = boxes[boxNo - 1];
				if (box.markBoxEdge(edgeNo, currentPlayer.getPlayerId(), edgeType)) { boxCompletedIdList.add(boxNo); noOfBoxesCompleted++; }
			}
			else if ((edgeNo - 1) % dotsPerRow == 0){ 
				boxNo = edgeNo - d;
				Box box = boxes[boxNo - 1];
				if (box.markBoxEdge(edgeNo, currentPlayer.getPlayerId(), edgeType)) { boxCompletedIdList.add(boxNo); noOfBoxesCompleted++; }									
			}
			else{
				boxNo = edgeNo - d - 1;
				Box box = boxes[boxNo - 1];
				if (box.markBoxEdge(edgeNo, currentPlayer.getPlayerId(), edgeType)){ boxCompletedIdList.add(boxNo); noOfBoxesCompleted++; }
				
				boxNo = edgeNo - d;
				box = boxes[boxNo - 1];
				if (box.markBoxEdge(edgeNo, currentPlayer.getPlayerId(), edgeType)){ boxCompletedIdList.add(boxNo); noOfBoxesCompleted++; }
			}
		}
		
		int[] boxesFilled = new int[boxCompletedIdList.size()];
		for (int i = 0; i < boxCompletedIdList.size(); i++)
			boxesFilled[i] = boxCompletedIdList.get(i).intValue();
		
		// The running total decides which callback fires, while the array holds only this move's
		// closed boxes and may be empty.
		if (noOfBoxesCompleted == boxes.length) { 
			listener.AllBoxCompleted(boxesFilled);
		}
		else
			listener.BoxCompleted(boxesFilled);
	}

	public interface GameBoxListener{		
		public void BoxCompleted(int[] boxesFilled);
		public void AllBoxCompleted(int[] boxesFilled);
	};
}

/*
 * Tracks the four edges of one grid square and the player who closed it. Game creates one per
 * square, passes each edge it marks to markBoxEdge, then reads getTotalMarkedEdges and
 * getUnmarkedEdgeTag to find squares one edge from closing. Edge fields hold -1 until marked and
 * then hold the edge number.
 */
package com.talterel.dotsandboxes.util;

public class Box {
	private int boxNumber;
	/**
	 * The top edge shares the box number; the bottom edge is boxNumber + dotsPerRow - 1.
	 */
	private int horizontalEdge1;
	private int horizontalEdge2;
	private int verticalEdge1;
	private int verticalEdge2;
	
	private String boxPlayer;
	private int dotsPerRow;
	private int dotsPerColumn;
	
	private boolean isCompleted;
	
	public Box(int boxNo, int dFR, int dFC){
		isCompleted = false;
		
		boxNumber = boxNo;
		dotsPerRow = dFR;
		dotsPerColumn = dFC;
		boxPlayer = Constants.PlayerNone;
		
		horizontalEdge1 = -1;
		horizontalEdge2 = -1;
		verticalEdge1 = -1;
		verticalEdge2 = -1;
	}
	
	public String getMarkedEdges(){
		
		return "";
	}
	
	// edge number is 1 based
	public boolean markBoxEdge(int edgeNo, String player, String edgeType){
		boolean isCompleted = false;
		if (edgeType == Constants.GAME_HORIZONTAL)
		{
			if (edgeNo == boxNumber){
				horizontalEdge1 = edgeNo;
			}
			else
				horizontalEdge2 = edgeNo;
		}
		else
		{
			int vertFirst = 0;
			// The left vertical edge is rowNo * dotsPerRow + column, so with dotsPerRow 4, box 5
			// gives rowNo 1, remainder 2 and edge 6; any other vertical edge counts as the right
			// one.
			int rowNo = boxNumber / (dotsPerRow - 1);
			if (boxNumber % (dotsPerRow - 1) > 0){ 
				vertFirst = (dotsPerRow * rowNo) + (boxNumber % (dotsPerRow - 1));
			}
			else{
				if (rowNo < 0) rowNo = 0;
				vertFirst = (dotsPerRow * rowNo) + ((boxNumber % (dotsPerRow - 1))) - 1;
			}			
			
			if (edgeNo == vertFirst){
				verticalEdge1 = edgeNo;
			}				
			else
				verticalEdge2 = edgeNo;
		}	
		
		// Completion follows from the count, so the field is overwritten on each call and the
		// owner is set whenever four edges are marked.
		if ( getTotalMarkedEdges() == 4)
		{
			boxPlayer = player;
			isCompleted = true;
		}
		
		this.isCompleted = isCompleted;
		
		return isCompleted;
	}
	
	public String getBoxPlayer(){
		return boxPlayer;
	}
	
	public int getBoxNumber(){
		return boxNumber;
	}
	
	public int getTotalMarkedEdges() {
		int tot = 0;
		
		if (horizontalEdge1 != -1) tot += 1;
		if (horizontalEdge2 != -1) tot += 1;
		if (verticalEdge1 != -1) tot += 1;
		if (verticalEdge2 != -1) tot += 1;
		
		return tot;
	}
	
	public boolean isCompleted(){
		return isCompleted;
	}
	
	// Return empty string if no unmarked edge found
	public String getUnmarkedEdgeTag(){
		String edgeTag = "";
		
		// Returns the first free edge in the order top, bottom, left, right, e.g. HORIZONTAL_5 for
		// box 5's top edge.
		if (horizontalEdge1 == -1)
			edgeTag = Constants.GAME_HORIZONTAL + "_" + String.valueOf(boxNumber);
		else if (horizontalEdge2 == -1)
			edgeTag = Constants.GAME_HORIZONTAL + "_" + String.valueOf(boxNumber + dotsPerRow - 1);
		else
		{
			int rowNo = boxNumber / (dotsPerRow - 1);
			int vertFirst = 0;
			
			if (boxNumber % (dotsPerRow - 1) > 0){ 
				vertFirst = (dotsPerRow * rowNo) + (boxNumber % (dotsPerRow - 1));
			}
			else{
				if (rowNo < 0) rowNo = 0;
				vertFirst = (dotsPerRow * rowNo) + ((boxNumber % (dotsPerRow - 1))) - 1;
			}	
			
			if (vertFirst > -1)
			{
				if (verticalEdge1 == -1)
					edgeTag = Constants.GAME_VERTICAL + "_" + String.valueOf(vertFirst);
				else if (verticalEdge2 == -1)
					edgeTag = Constants.GAME_VERTICAL + "_" + String.valueOf(vertFirst + 1);
			}			
		}	
		
		return edgeTag;
	}
}

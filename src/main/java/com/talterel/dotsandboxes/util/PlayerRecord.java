/*
 * Holds a player's win, loss and tie counts, derives totals and scores from them, and converts
 * them to and from a comma-separated text form.
 */
package com.talterel.dotsandboxes.util;

public class PlayerRecord {

	private int noOfWins = 0;
	private int noOfLosses = 0;
	private int noOfTies = 0;
	private boolean isValid = false;
	public PlayerRecord() {

	}

	public int getTotalGamesPlayed() {
		return (noOfLosses+noOfTies+noOfWins);
	}

	public int getNetScore() {
		return (noOfWins*Constants.MULTIPLY_FACTOR_WIN + noOfTies * Constants.MULTIPLY_FACTOR_TIE + noOfLosses * Constants.MULTIPLY_FACTOR_LOSS) ;
	}

	/**
	 * Each game counts three whatever its result: 2 wins, 1 loss and 1 tie give 12.
	 */
	public int getTotalScore() {
		return (noOfWins * 3 + noOfLosses*3 + noOfTies*3);
	}

	public String getFormattedScore() {
		return new StringBuilder(String.valueOf(noOfWins))
		.append(",")
		.append(String.valueOf(noOfLosses))
		.append(",")
		.append(String.valueOf(noOfTies)).toString();

	}

	/**
	 * Reads the form that getFormattedScore writes, e.g. "5,2,1". Each count is parsed in its own
	 * try, so a missing or non-numeric field leaves that count as it was, while a null argument
	 * throws at split.
	 */
	public void updateRecord(String score) {

		String scores[] = score.split(",");

		try {
		if (scores.length>0)
			noOfWins = Integer.parseInt(scores[0].trim());
		} catch (Exception e) {}
		
		try {
			if (scores.length>1)
				noOfLosses = Integer.parseInt(scores[1].trim());
		} catch (Exception e) {}
		
		try {
			if (scores.length>1)
				noOfTies = Integer.parseInt(scores[2].trim());
		} catch (Exception e) {}
	}
	
	public void setNoOfWins(int value) {
		noOfWins = value;
	}
	
	public void setNoOfLosses(int value) {
		noOfLosses = value;
	}
	
	public void setNoOfTies(int value) {
		noOfTies = value;
	}

	public boolean isRecordValid() {
		return isValid;
	}
	
	public void setRecordVilidity(boolean vilidity) {
		isValid = vilidity;
	}

	public int getNoOfWins() {
		return noOfWins;
	}

	public int getNoOfLosses() {
		return noOfLosses;
	}

	public int getNoOfTies() {
		return noOfTies;
	}

	/**
	 * Adds the given amount, not one.
	 */
	public void incrementWins(int max) {
		noOfWins+=max;
	}

	public void incrementLoss(int max) {
		noOfLosses+=max;
	}

	public void incrementTies(int max) {
		noOfTies+=max;
	}
}

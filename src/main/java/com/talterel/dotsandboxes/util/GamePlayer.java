package com.talterel.dotsandboxes.util;

import com.talterel.dotsandboxes.R;
import com.google.android.gms.games.multiplayer.Participant;

/**
 * Per-player state for one game. A PlayerRecord is created in the no-arg constructor and no shown
 * code replaces it, so getRecord never returns null.
 */
public class GamePlayer {

	// store reference to the google player object
	com.google.android.gms.games.Player player;

	// store reference to the participant of this player
	Participant participant;

	// store reference to the room id assigned for this player
	String roomId;

	// store reference to the player record
	PlayerRecord record;

	// Player name
	String name;

	// A flag to check if this player is the one who created the room.
	boolean gameStarter = false;

	// A flag to check if this player object represents me.
	boolean isMe = false;

	// A flag to check if this player record is valid.
	boolean isValidRecord = false;


	// Drawable resources to used used by the player
	private int vLineDrawable = R.drawable.vline;
	/**
	 * The "last line" drawables start out the same as the ordinary line drawables. They only
	 * differ once setDrawables supplies different ids.
	 */
	private int vLastLineDrawable = R.drawable.vline;
	private int hLineDrawable = R.drawable.line;
	private int hLastLineDrawable = R.drawable.line;
	private int boxDrawable = R.drawable.box;
	private int avatarId = R.drawable.avator_a;

	// Current score of the player during the game.
	private int score = 0;

	// store reference to the room creation time stamp.
	private long roomCreattionTimeStamp=0;

	/**
	 * Gets ScoreUpdated after setScore, addToScore and incrementScore. When null, score changes
	 * notify no one.
	 */
	GamePlayerListener l = null;
	/**
	 * Create a new instance of a player object.
	 * A player object is local to the Player only and it contains information like 
	 * previous game records, current player status info.
	 */
	public GamePlayer() {
		record = new PlayerRecord();
	}

	/**
	 * Constructor
	 * @param name name of the player
	 */
	public GamePlayer(String name) {
		// this() must run first so the record exists before the name is set.
		this();
		this.name = name;
	}

	/**
	 * Set a listener, this listener is useful when an specific event on this class needs to be notified.
	 * @param l Target listener.
	 */
	public void setListener(GamePlayerListener l) {
		this.l=l;
	}

	/**
	 * Set a google google player object against this player.
	 * @param player A google player object.
	 */
	public void setPlayer(com.google.android.gms.games.Player player) {
		this.player = player;

	}

	/**
	 * @return The name of the player.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set a participant object against this player.
	 * @param participant A participant object.
	 */
	public void setParticipant(Participant participant) {
		this.participant = participant;
	}

	/**
	 * Set an avatar id against this player.
	 * @param avatarId A resource identifier for avatar 
	 */
	public void setAvatorId(int avatarId) {
		this.avatarId = avatarId;	
	}

	/**
	 * @return resource identifier of the avatar of this player.
	 */
	public int getAvatorId() {
		return avatarId;
	}


	/**
	 * Set the room id with which this player is associated.
	 * @param roomId Id of the room.
	 */
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	/**
	 * Set the flag to check if this player is game room creator
	 * @param roomCreator A boolean if set to true, means this player is the one who created the room.
	 */
	public void setGameStarter(boolean roomCreator) {
		this.gameStarter = roomCreator;
	}

	/**
	 * Set the drawable resources to be used used by this player
	 * @param vLineDrawable Vertical line
	 * @param hLineDrawable Horizontal line
	 * @param vLastLineDrawable Vertical line while drawing the last line.
	 * @param hLastLineDrawable Horizontal line while drawing the last line.
	 * @param boxDrawable Box shaded for current player.
	 */
	public void setDrawables(int vLineDrawable, int hLineDrawable, int vLastLineDrawable, int hLastLineDrawable, int boxDrawable) {
		// Argument order is vertical, horizontal, last vertical, last horizontal, box. This order
		// differs from the field order here.
		this.vLineDrawable = vLineDrawable;
		this.hLineDrawable = hLineDrawable;
		this.boxDrawable = boxDrawable;
		this.vLastLineDrawable = vLastLineDrawable;
		this.hLastLineDrawable = hLastLineDrawable;
	}
	
	/**
	 *  Set the room creation timestamp.
	 *  @param value Time stamp value.
	 */
	public void setRoomCreationTimeStamp(Long value) {
		// The Long is unboxed on assignment, so passing null throws NullPointerException.
		roomCreattionTimeStamp = value;
	}
	/**
	 * @return the time stamp of room creation.
	 */
	public long getRoomCreationTimeStamp() {
		return roomCreattionTimeStamp;
	}

	/**
	 * @return True if this player created the room, false otherwise.
	 */
	public boolean isGameStarter() {
		return gameStarter;
	}

	/**
	 * @return The id of the google player object, or null if none is set.
	 */
	public String getPlayerId() {
		// Stays null until setPlayer is given a non-null player.
		String id = null;
		if (player != null)
			id = player.getPlayerId();
		return id;
	}
	/**
	 * Returns the participant's id, or null if no participant has been set.
	 */
	public String getParticipantId() {
		String id = null;
		if (participant != null)
			id = participant.getParticipantId();
		return id;
	}


	/**
	 * @return The room id of this player.
	 */
	public String getRoomId() {
		return roomId;
	}
	/**
	 * @return The google player object associated with this player.
	 */

	public com.google.android.gms.games.Player getPlayer() {
		return player;
	}

	/**
	 * @return Drawable resource id for a vertical line.
	 */
	public int getVerticalLineDrawable() {
		return vLineDrawable;
	}
	/**
	 * @return Drawable resource id for a vertical line, used only for last line of game
	 */
	public int getLastVerticalLineDrawable() {
		return vLastLineDrawable;
	}

	/**
	 * @return Drawable resource id for a horizontal line.
	 */
	public int getHorizontalLineDrawable() {
		return hLineDrawable;
	}
	/**
	 * @return Drawable resource id for a horizontal line. used only for last line of the game. 
	 */
	public int getLastHorizontalLineDrawable() {
		return hLastLineDrawable;
	}

	/**
	 * @return Drawable resource id for a shaded box of this player.
	 */
	public int getBoxDrawable() {
		return boxDrawable;
	}

	/**
	 * @return true if this player object represents me.
	 */
	public boolean checkIfMe() {
		return isMe;
	}
	
	/**
	 * Set if this player object represents me or not.
	 * @param flag true if this is me, false otherwise.
	 */
	public void setIfMe(boolean flag) {
		isMe = flag ;
	}
	/**
	 * Get score during the current game for this player.
	 */
	public int getScore() {
		return score;
	}

	/**
	 * Set score of the player during the current game for this player.
	 */
	public void setScore(int scr) {
		score = scr;
		// The callback carries no value, so the listener must read getScore itself.
		if (l != null)
			l.ScoreUpdated();
	}

	/**
	 * Reset score of the player to 0 during the current game for this player.
	 */
	public void resetScore() {
		// Unlike the other score changes, this one does not call the listener.
		score = 0;
	}

	/**
	 * Add to the score of the player during the current game for this player.
	 */
	public void addToScore(int val) {
		// val may be negative, and no bound is applied to the result.
		score += val;
		if (l != null)
			l.ScoreUpdated();
	}

	/**
	 * Increment score of the player by one during the current game for this player.
	 */
	public void incrementScore() {
		score++;
		if (l != null)
			l.ScoreUpdated();
	}

	/**
	 * @return Previous record of this player.
	 * A record contains, number of wins, losses and ties of this player.
	 */
	public PlayerRecord getRecord() {
		return record;
	}

	/**
	 * Called once after each score change made through setScore, addToScore or incrementScore.
	 */
	public interface GamePlayerListener {
		public void ScoreUpdated();
	}
}

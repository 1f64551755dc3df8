/*
 * Holds app-wide constants: enums for screens and the online flow, player and edge tag strings,
 * preference keys, raw sound resource ids, the cloud save slot, logcat tags and message code
 * strings. Box, Game and CloudSaveHelper read the edge, player, slot and tag values shown here.
 */
package com.talterel.dotsandboxes.util;

import com.talterel.dotsandboxes.R;

public class Constants {
	public static final String APP_NAME = "DOTSANDBOXES";
	
	public static enum Screen { Home, OnlinePlay, OfflinePlay }
	
	public static final String SCREEN_NAME = "SCREEN_NAME";
	public static final String INTENT_FLAG_AUTO = "FLAG_AUTO";
	/**
	 * Result weights in the ratio 3 : 1 : 0 for win, tie and loss.
	 */
	public static final int MULTIPLY_FACTOR_WIN  = 3;
	public static final int MULTIPLY_FACTOR_TIE  = 1;
	public static final int MULTIPLY_FACTOR_LOSS = 0;
	
	/**
	 * Display name returned by AnonymousPlayer.
	 */
	public static final String PlayerAnonymous = "Anonymous";
	public static final String PlayerA = "Player A";
	public static final String PlayerB = "Player B";
	/**
	 * An empty string marks no owner: Game fills its edge arrays with it, and Box starts with it
	 * as the owner.
	 */
	public static final String PlayerNone = "";
	public static final String TURN_STATUS_GO = "Your turn!!";
	public static final String TURN_STATUS_WAIT = "Wating for other player!!";
		
	public static final String GAME_BOX = "BOX";
	/**
	 * Box and Game build edge tags as TYPE_number from these two values, e.g. VERTICAL_6.
	 */
	public static final String GAME_HORIZONTAL	= "HORIZONTAL";
	public static final String GAME_VERTICAL = "VERTICAL";
	public static final String GAME_H_LAST_MARKED_EDGE = "HLAST_MARKED_EDGE";
	public static final String GAME_V_LAST_MARKED_EDGE = "VLAST_MARKED_EDGE";
	public static final String GAME_MARKED_EDGE = "MARKED_EDGE";
	/**
	 * Game appends _INVALIDEDGE to a tag when marking that edge would give an adjacent box its
	 * third edge, and removes it before a tag is returned.
	 */
	public static final String GAME_BOX_INVALID_EDGE = "INVALIDEDGE";
	
	public static enum CurrentProcess { None, Cancel, SigningOut, QuickPlay, SendInvitation, RefreshInvitation, PlayInviteAccecpt, PlayInviteDecline }
	public static enum InvitedStatus { None, Waiting, Connecting, Connected, Declined }	
	public static enum OnlineScreen { SignInPlay, Invitation, Game }
	public static enum InvitedAction { None, InvitationSent, InvitationAccept }
	
	public static final String INVITED_FRAGMENT_TAG = "InvitedFragment";
    public static final String INV_LIST_LAST_ROW = "INV_LIST_LASTROW";
    public static final String INV_LIST_PREFIX_INVITOR = "INV";

    /**
     * Keys for values kept in shared preferences.
     */
    public static final String SHARED_PREF_FB_DATA = "SHARED_PREF_FB_DATA";
    public static final String SHARED_PREF_RECORD = "SHARED_PREF_RECORD";

    public static final String SHARED_PREF_IS_PREMIUM = "SHARED_PREF_IS_PREMIUM";

    public static final String SKU_MATRIX_5_6 = "matrix.5_6";
    
    /**
     * Raw sound resource ids looked up from R, so they change whenever resources are rebuilt and
     * should not be stored.
     */
    public static final int SOUND_BOX_CREATED = R.raw.sound_box_created;	
    public static final int SOUND_LINE_CREATED = R.raw.sound_line;
    public static final int SOUND_LOSE = R.raw.sound_lose;
    public static final int SOUND_WIN = R.raw.sound_winning;
    public static final int SOUND_NEW_MSG = R.raw.sound_new_msg;
        
	// Cloud save keys
	public static final int CLOUD_SCORE_SLOT = 0;
	
	// Logcat Tag
	public static final String TAG_ONLINE_GAME = "online_game";
	public static final String TAG_SCORE = "score";
	public static final String TAG_GAME_BOXES = "boxes";
	public static final String TAG_GAME_SOUNDS = "sound";
	public static final String TAG_MESSAGES = "messages";
	public static final String TAG_PROGRESS_DIALOG = "progress";
	public static final String TAG_PURCHASE = "purchase";
	public static final String TAG_ROOM_EVENTS = "room";
	
	// On message code
	public static final String CODE_MATRIX_SIZE = "##CODE#GAME#MATRIX#SIZE##";
	public static final String CODE_ROOM_CREATION_TIME = "##CODE#ROOM#CREATION#TIME##";
	public static final String CODE_REPLAY = "##CODE#REPLAY##";
	public static final String CODE_REPLY_GAME_START = "##CODE#REPLY#GAME#START##";
	public static final String CODE_SET_GAME_STARTER_TRUE = "##CODE#SET#GAME#STARTER#TRUE##";
	public static final String CODE_REPLY_GAME_ACCEPT = "##CODE#REPLAY#GAME#ACCEPT#TRUE##";
		
	/**
	 * Chat messages carry this prefix, which sets them apart from the code strings above.
	 */
	public static final String CHAT_HEADER = "##CHAT##:";
		
	public static final String ERROR_PLAYER_NOT_FOUND = "Sorry, unable to load players. Please try again";
}

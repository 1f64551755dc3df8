/*
 * Runs a two-player online Dots and Boxes match over Google Play Games real-time rooms, with score
 * saving and Facebook sharing around it. LoadScreen switches among the sign-in/play, invitation
 * and game screens by removing the other screens' fragments and adding fresh ones, and skips
 * fragment work while the activity is stopped. Room callbacks push a connection status and
 * opponent to an InvitedFragment found by tag, and currentProcess holds a pending action that
 * onLeftRoom or LeaveRoom resumes once the old room is gone. Peers exchange plain strings: coded
 * ones agree on the matrix size, who starts and replays, chat lines carry a header, and anything
 * else is an edge move for the game fragment. A finished game updates the player record in shared
 * preferences and, through updateScorePending, in a cloud app-state slot.
 */
package com.talterel.dotsandboxes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.talterel.dotsandboxes.util.AnonymousPlayer;
import com.talterel.dotsandboxes.util.Common;
import com.talterel.dotsandboxes.util.Constants;
import com.talterel.dotsandboxes.util.FBShareData;
import com.talterel.dotsandboxes.util.GamePlayer;
import com.talterel.dotsandboxes.util.PlayerRecord;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for online game
 */
public class OnlineGameActivity extends BaseGameActivity implements
        RealTimeMessageReceivedListener,RoomUpdateListener,
        RoomStatusUpdateListener,OnInvitationReceivedListener,
        SignInFragment.SignInListener,InvitationFragment.InvitationListener,
        InvitationListFragment.InvitationBoxListener,ChatFragment.ChatListener,
        GameFragment.GameListener, MatrixFragment.MatrixUpadateListener, GamePlayer.GamePlayerListener,
        ResultFragment.ResultListener, MenuFragment.MenuListener, MatrixDialogFragment.MatrixDialogUpadateListener,
        View.OnTouchListener, View.OnClickListener, FBFragment.FBFragmentListener,
        RealTimeMultiplayer.ReliableMessageSentCallback {
    /**
     * Request code for the Invitation Inbox.
     */
    final static int RC_INVITATION_INBOX = 10001;
    /**
     * Request code for select players.
     */
    final static int RC_SELECT_PLAYERS = 10000;

    /**
     * Fixed id for the game-started notification, so a new notification replaces the previous one
     * instead of stacking.
     */
    int mNotificationId = 1;
    /**
     * a_sel and b_sel hold the matrix size picked in the menu or dialog; a and b hold the size
     * used by the current game, which a peer's size message can overwrite. Several handlers copy
     * a_sel and b_sel back into a and b before a new match.
     */
    int a_sel = 3;
    int b_sel = 3;
    /**
     * Field initializers run in order, so a and b start as copies of a_sel and b_sel, both 3.
     */
    int a = a_sel;
    int b = b_sel;

    /**
     * Set true in onStop and cleared in onStart; while true LoadScreen only records the target
     * screen and ReloadGame posts a notification instead of showing the game.
     */
    boolean appStop = false;
    /**
     * True from ReloadGame until a leave, disconnect, close or sign-out; onStart uses it to bring
     * back the game screen after the activity was stopped.
     */
    boolean gameOn =false;
    /**
     * Set by replay or OnReplayClicked when this side asks for a rematch; a received replay code
     * with this flag set means both sides asked, and LoadGameScreen clears it.
     */
    boolean replayGame = false;
    /**
     * Marks that the local record changed and still has to be written to the cloud slot; saveScore
     * sets it, and updateScore clears it only after pushing a valid record.
     */
    boolean updateScorePending = false;
    /**
     * Set on a user sign-in click so that getFBData offers the Facebook sign-in dialog at most
     * once after that sign-in.
     */
    boolean showFBDialog = false;

    InvitationFragment invitationFrag; //Invitation UI
    InvitationListFragment invitationListFrag; //List of invitation
    StatusBarFragment statusBarFrag; //UI showing score for player
    GameFragment gameFrag; //game object
    ChatFragment chatFrag; //Chat screen for page
    SignInFragment signInFrag; //Sign In page Fragment. Asks user to sign in for multiplayer
    MenuFragment menuFrag; //Main Menu Page
    ResultFragment resultFrag; //Result dialog
    MatrixDialogFragment matrixDialogFrag; //dialog sshowing matrix size for game
    MatrixFragment matrixFrag; //button showins matrix size on menu page
    FBFragment fbFrag; //handle FB
    FBSignInDialogFragment fbSignInFrag;//fb login

    GamePlayer me;//object of me
    GamePlayer opponent;//opponent
    GamePlayer currentPlayer;//current player whose turn is it

    Constants.InvitedStatus currentInvitedStatus = Constants.InvitedStatus.None;//current status of invited player in invitation box
    Constants.InvitedAction currentInvitedAction = Constants.InvitedAction.None;//current action for invited player like sent inviattion, accept invitation etc
    /**
     * Opponent shown on the invitation screen; kept here so AddInvitationFragment can rebuild the
     * view with the latest player, status and action, and cleared when the status goes back to
     * None.
     */
    Player invitedPlayer;
    String invitedPlayerId;

    /**
     * Set back to null by both dismiss helpers, so ShowProgressDialog builds a new dialog after
     * each dismiss and reuses it only while it is still showing.
     */
    ProgressDialog progressDialog =null;//reusable progress dialog for whole process

    Constants.OnlineScreen currentScreen = Constants.OnlineScreen.SignInPlay;//screen currently visible
    /**
     * Besides the running task, this records what to do after the current room is left:
     * SendInvitation, QuickPlay, PlayInviteAccecpt, PlayInviteDecline or Cancel are acted on in
     * onLeftRoom and LeaveRoom.
     */
    Constants.CurrentProcess currentProcess = Constants.CurrentProcess.None; //process currently being performed

    // Construct the BaseGameActivity with the games and app state clients
    public OnlineGameActivity(){
        // The games client is needed for rooms, invitations and messages, and the app-state client
        // for the cloud score slot used by loadScore and updateScore.
        super(BaseGameActivity.CLIENT_GAMES|BaseGameActivity.CLIENT_APPSTATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_online);
        // A recreated activity has lost its room and player objects, so it finishes instead of
        // rebuilding any screen.
        if(savedInstanceState != null){
            //recreated, go back home
            ShowHomeScreen();
        } else {
            //create frhesh
            findViewById(R.id.container_menu).setOnTouchListener(this);
            // Touches on these containers and on the root layout reach onTouch, which hides the
            // more-options panel; the three buttons are handled in onClick.
            findViewById(R.id.container_invitation).setOnTouchListener(this);
            findViewById(R.id.online_activity).setOnTouchListener(this);
            findViewById(R.id.btn_sign_out).setOnClickListener(this);
            findViewById(R.id.btn_fb_share).setOnClickListener(this);
            findViewById(R.id.btn_help).setOnClickListener(this);

            // The Facebook fragment is added before the first screen so that getFBData and the
            // share button find it once sign-in succeeds.
            gameOn=false;
            //Add fb frag
            AddFBFragment(savedInstanceState);
            //load screen
            LoadScreen(currentScreen);
        }
    }

    @Override
    public void loadUI() {
        // Called back by the base game helper; the sign-in fragment switches its buttons on
        // whether the games client is signed in.
        if(signInFrag!=null){
            signInFrag.LoadUI(isSignedIn());
        }
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        log(Constants.TAG_ONLINE_GAME,"onActivityResult activity request  "+request);
        // The Facebook fragment receives every result before the request code is checked, so its
        // own login results pass through here.
        super.onActivityResult(request, response, data);
        //pass data to fb frag
        if(fbFrag!=null){
            fbFrag.onActivityResult(request,response,data);
        }
        // A cancelled inbox or player picker gives a non-OK result; dismissing the dialogs clears
        // the progress shown while the picker was open.
        if (response != Activity.RESULT_OK) {
            //cancelled, dismiss progress dialog
            DismissDialogs();
            return;
        }
        // The inbox returns the chosen invitation in the intent, which is joined as a room.
        if (request == RC_INVITATION_INBOX) {
            //process accept invitation
            StartInvitationRecievingProcess(data);
            return;
        }
        // The player picker returns the invitee ids and auto-match limits, used to create a new
        // room.
        if (request == RC_SELECT_PLAYERS) {
            UpdateInvitedStatus(Constants.InvitedStatus.Connecting, "inviting player to play..");
            //send invitation after select player
            StartInvitationSendingProcess(data);
            return;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //hide more option menu
        findViewById(R.id.online_menu_more_container).setVisibility(View.GONE);
        //app resumed from notification
        if(appStop && gameOn && CheckClientConnection()){
            // appStop is cleared before LoadScreen, because LoadScreen skips all fragment changes
            // while appStop is true; this returns to the game started by ReloadGame while the
            // activity was stopped.
            if(currentScreen != Constants.OnlineScreen.Game){
                appStop=false;
                LoadScreen(Constants.OnlineScreen.Game);
            }
        }
        // Cleared on every start, so later screen changes add and remove fragments again.
        appStop = false;

        //check for invited player
        if(!CheckPlayerValid()){
            // With no room id the invited-player panel is reset, so a stale opponent is not shown
            // after the room was lost in the background.
            HideInvitedPlayer();
        }
    }

    @Override
    public void onBackPressed() {
        log(Constants.TAG_ONLINE_GAME,"back preseed " + currentScreen);
        // Leaving a game or a live or pending connection asks first, and a Yes leaves the room
        // through ExitMessageAlert; otherwise back behaves as usual.
        if(currentScreen == Constants.OnlineScreen.Game){
            //in game
            ExitMessageAlert("Quit Game","Are you sure you want to quit");
        } else if(currentScreen == Constants.OnlineScreen.Invitation
                && (currentInvitedStatus == Constants.InvitedStatus.Connected
                || currentInvitedStatus == Constants.InvitedStatus.Connecting
                || currentInvitedAction != Constants.InvitedAction.None)){
            //inintation screen
            ExitMessageAlert("Close Connection", "Are you sure you want to disconnect current connection");
        }else {
            //normal activity process
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop(){
        // Set before the superclass call, so any room callback arriving during or after stop sees
        // the activity as in the background.
        appStop = true;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows one indeterminate dialog, creating it only when none exists; a null message is shown
     * as empty text.
     */
    void ShowProgressDialog(String message, boolean setCancelable){
        log(Constants.TAG_PROGRESS_DIALOG,"show progress - "+ message);
        //show dialog to user for progress
        if(progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(setCancelable);
        progressDialog.setMessage(message ==null?"":message);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    /**
     * Central screen switch: dismisses dialogs, forgets the current process and records the new
     * screen even while stopped. Fragment transactions are left out while appStop is true, since
     * committing after the activity state is saved throws IllegalStateException; onStart loads the
     * game screen again later.
     */
    private void LoadScreen(Constants.OnlineScreen onlineScreen){
        //reset all fo process, dialogs
        DismissDialogs();
        // Recorded before the appStop check, so onBackPressed and room callbacks act on the
        // intended screen even if its fragments were not built.
        currentScreen = onlineScreen;
        currentProcess = Constants.CurrentProcess.None;

        //hide more options in menu
        if(findViewById(R.id.online_menu_more_container) != null){
            findViewById(R.id.online_menu_more_container).setVisibility(View.GONE);
        }

        //Clear keep screen on flag, only the game screen keeps it
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //if activity is not in background
        if(!appStop){
            // Each branch unloads the other screens before loading its own; the Game branch also
            // unloads the game screen so the status bar, board and chat are rebuilt fresh for each
            // match.
            switch (onlineScreen){
                case SignInPlay:
                    UnloadInvitationScreen();
                    UnloadGameScreen();
                    LoadPlayScreen();
                    break;
                case Invitation:
                    UnloadGameScreen();
                    UnloadPlayScreen();
                    LoadInvitationScreen();
                    break;
                case Game:
                    //When game screen loaded add flag to keep screen awake
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // Only the game screen keeps the display awake; every call to LoadScreen first
                    // clears the flag, so leaving the game drops it.
                    UnloadPlayScreen();
                    UnloadInvitationScreen();
                    UnloadGameScreen();
                    LoadGameScreen();
                    break;
                default:
                    UnloadInvitationScreen();
                    UnloadGameScreen();
                    LoadPlayScreen();
                    break;
            }
        }
    }

    /**
     * Menu, matrix size button and sign-in panel; the matrix and sign-in fragments share
     * container_signin.
     */
    private void LoadPlayScreen(){
        AddMenuFragment();
        AddMatrixFragment();
        AddMatrixFragment();
        AddSignInFragment();
    }

    private void LoadInvitationScreen(){
        log(Constants.TAG_ONLINE_GAME,"Inside Load inv screen");
        AddMenuFragment();
        AddInvitationFragment();
        // Retries a cloud write left pending from sign-in or a finished game each time the
        // invitation screen is shown.
        updateScore();
    }

    /**
     * Builds the match screen with a square board as wide as the screen; the status bar gets half
     * the height left over and the chat half the screen height.
     */
    private void LoadGameScreen(){
        log(Constants.TAG_ONLINE_GAME,"Load game screen");

        // Sizes come from the Common helper in pixels and are passed to the fragments as plain
        // numbers.
        int screenHeight = Common.GetScreenHeight(this);
        int screenWidth = Common.GetScreenWidth(this);
        //Square game height and width
        int gameWidth = screenWidth;
        int gameHeight = screenWidth;
        // Example: a 1080 by 1920 screen gives a 1080 by 1080 board, a status bar of (1920 - 1080)
        // / 2 = 420 and a chat area of 960. Nothing is added if SetCurrentPlayer finds no local
        // player, and replayGame is cleared before that check.
        int barHeight = (screenHeight - screenWidth)/2;

        //reset game over flag
        replayGame =false;
        //set game starter as current player
        if(SetCurrentPlayer()){
            //remove the main menu page
            RemoveFragment(menuFrag);

            //add staus bar where score will be updated
            AddStatusBarFragment(barHeight);
            //add game frag to play game dots boxes
            AddGameFragment(gameWidth,gameHeight);
            //add chat frag below game for chat
            AddChatFragment(screenHeight/2);
        }
    }

    /**
     * Removes the play screen's menu, matrix button and sign-in panel; the fields keep their
     * references, and the Add methods remove them again before replacing them.
     */
    private void UnloadPlayScreen(){
        log(Constants.TAG_ONLINE_GAME,"unload play screen");
        RemoveFragment(menuFrag);
        RemoveFragment(matrixFrag);
        RemoveFragment(signInFrag);
    }

    private void UnloadInvitationScreen(){
        log(Constants.TAG_ONLINE_GAME,"unload invitation screen");
        RemoveFragment(menuFrag);
        RemoveFragment(invitationFrag);
        RemoveFragment(invitationListFrag);
    }

    private void UnloadGameScreen(){
        log(Constants.TAG_ONLINE_GAME,"unload game screen");
        RemoveFragment(menuFrag);
        RemoveFragment(statusBarFrag);
        RemoveFragment(gameFrag);
        RemoveFragment(chatFrag);
    }

    /**
     * Needs me, opponent and currentPlayer already set by onPeerJoined and SetCurrentPlayer; a new
     * board is built with the active size a by b.
     */
    private void AddGameFragment(int width, int height){
        if(gameFrag !=null) RemoveFragment(gameFrag);
        //create and init
        gameFrag = new GameFragment();
        gameFrag.setMatrixSize(a,b);
        gameFrag.setListeners(this);
        gameFrag.setGameSize(width,height);
        // Both scores restart at zero for every new board, which also covers a replay.
        me.resetScore();
        opponent.resetScore();

        gameFrag.setCurrentPlayer(currentPlayer);
        //add
        getSupportFragmentManager().beginTransaction().add(R.id.container_game,gameFrag).commit();
    }

    /**
     * Placed in the same container as the board and added before it; it gets both players and
     * whose turn it is for the first highlight.
     */
    private void AddStatusBarFragment(int height){
        if(statusBarFrag !=null) RemoveFragment(statusBarFrag);
        //Create and init
        statusBarFrag = new StatusBarFragment();
        statusBarFrag.setBarHeight(height);
        statusBarFrag.setPlayers(me.getPlayer(),opponent.getPlayer(),currentPlayer);
        //add
        getSupportFragmentManager().beginTransaction().add(R.id.container_game, statusBarFrag).commit();
    }

    /**
     * The chat panel reports sent lines to SendMessageClick; height is the pixel value chosen in
     * LoadGameScreen.
     */
    private void AddChatFragment(int height){
        if(chatFrag !=null) RemoveFragment(chatFrag);
        //Create and init
        chatFrag = new ChatFragment();
        chatFrag.SetListener(this);
        chatFrag.setChatHeight(height);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container_chat,chatFrag).commit();
    }

    /**
     * Any earlier sign-in fragment is removed first so only one answers loadUI and the sign-in
     * callbacks.
     */
    private void AddSignInFragment(){
        if(signInFrag !=null) RemoveFragment(signInFrag);
        //Create and init
        signInFrag = new SignInFragment();
        signInFrag.setListener(this);
        //add
        getSupportFragmentManager().beginTransaction().
                add(R.id.container_signin,signInFrag).commit();
    }

    /**
     * Shows the active size a by b; a pick comes back through MatrixUpdated.
     */
    private void AddMatrixFragment(){
        if(matrixFrag !=null) RemoveFragment(matrixFrag);
        //Create and init
        matrixFrag = new MatrixFragment();
        matrixFrag.setMatrixSize(a,b);
        matrixFrag.setListeners(this);
        //add
        getSupportFragmentManager().beginTransaction().
                add(R.id.container_signin,matrixFrag).commit();
    }

    /**
     * The menu shows the local player only when signed in, and passes null otherwise.
     */
    private void AddMenuFragment(){
        if(menuFrag !=null) RemoveFragment(menuFrag);
        //create and init
        menuFrag = new MenuFragment();
        menuFrag.SetListener(this);
        menuFrag.setMatrixSize(a,b);
        // me is built in onSignInSucceeded, so the signed-in check stands for me being ready.
        if(isSignedIn()){
            menuFrag.setPlayer(me);
        } else {
            menuFrag.setPlayer(null);
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.pop_enter, R.anim.pop_exit,R.anim.pop_enter, R.anim.pop_exit);
        fragmentTransaction.add(R.id.container_menu,menuFrag).commit();
    }

    /**
     * With no saved state a new fragment is added under the tag "FB" to the chat container; with
     * saved state the earlier one is looked up by that tag.
     */
    private void AddFBFragment(Bundle savedInstanceState){
        if(savedInstanceState == null){
            fbFrag = new FBFragment();
            fbFrag.setFBFragmentListener(this);
            getSupportFragmentManager().beginTransaction().
                    add(R.id.container_chat,fbFrag,"FB").commit();
        } else {
            fbFrag = (FBFragment) getSupportFragmentManager().findFragmentByTag("FB");
        }
    }

    /**
     * Shown as a dialog tagged "Result"; its buttons call close and replay, and DismissDialogs,
     * onPeerLeft and close dismiss it.
     */
    private void ShowResultFragment(String title, String message, int imageId){
        if(resultFrag !=null) RemoveFragment(resultFrag);
        //create and init
        resultFrag = new ResultFragment();
        resultFrag.SetListener(this);
        resultFrag.setData(title,message,imageId);
        FragmentManager fm = getSupportFragmentManager();
        resultFrag.show(fm, "Result");
    }

    /**
     * Kept in fbSignInFrag so onSessionStateChange can forward Facebook session changes to it; the
     * flag sets which close button the dialog shows.
     */
    private void ShowFBFragment(boolean setCloseType){
        fbSignInFrag = new FBSignInDialogFragment();
        fbSignInFrag.setCloseButtonType(setCloseType);
        FragmentManager fm = getSupportFragmentManager();
        fbSignInFrag.show(fm, "FBSignIn");
    }

    /**
     * The current invited player, status and action are passed in so a rebuilt invitation screen
     * shows the connection already in progress.
     */
    private void AddInvitationFragment(){
        if(invitationFrag !=null) RemoveFragment(invitationFrag);

        //create and init
        invitationFrag = new InvitationFragment();
        invitationFrag.setListener(this);
        invitationFrag.setMatrixSize(a,b);
        invitationFrag.setInvitedPayerData(invitedPlayer, currentInvitedStatus, currentInvitedAction);
        //add
        getSupportFragmentManager().beginTransaction().add(R.id.container_invitation,invitationFrag).commit();
    }

    /**
     * The invitations are copied into a plain list; a null buffer gives an empty list.
     */
    private void AddInvitationListFragment(InvitationBuffer buffer) {
        // Results that arrive after the user left the invitation screen are dropped.
        if(currentScreen.equals(Constants.OnlineScreen.Invitation)){
            ArrayList<Invitation> invitationList = new ArrayList<Invitation>();
            if(buffer!=null){
                for(Invitation invitation: buffer){
                    invitationList.add(invitation);
                }
            }

            //Add invitation list to screen
            if(!appStop){
                // Replaces any earlier list, so each load or refresh shows one list; skipped while
                // stopped because fragment commits then fail.
                RemoveFragment(invitationListFrag);
                invitationListFrag = new InvitationListFragment();
                invitationListFrag.SetListener(this);
                invitationListFrag.setInvitationList(invitationList);
                getSupportFragmentManager().beginTransaction().add(R.id.container_invitation,invitationListFrag).commit();
            }
        }
    }

    /**
     * Auto-match with exactly one opponent (minimum 1, maximum 1) and no exclusive bit mask; the
     * invited panel shows a searching status with no player yet.
     */
    private void StartQuickGame() {
        UpdateInvitedStatus(Constants.InvitedStatus.Connecting,"looking for active players..");
        UpdateInvitedPlayer(null, Constants.InvitedAction.InvitationSent);

        // The room result comes to onRoomCreated, which marks this side as game starter.
        Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(1, 1, 0);
        RoomConfig roomConfig = makeBasicRoomConfigBuilder().setAutoMatchCriteria(autoMatchCriteria).build();
        Games.RealTimeMultiplayer.create(getApiClient(), roomConfig);
    }

    /**
     * True only when the local player exists and has a non-empty room id; onRoomConnected,
     * onJoinedRoom and onRoomCreated set it and onLeftRoom clears it.
     */
    private boolean CheckPlayerValid(){
        //Check if user is in a room, then show the cancel button
        boolean valid= true;

        // Any of the three cases, no player, null room id or empty room id, counts as not in a
        // room.
        if(me ==null
                || (me !=null && me.getRoomId() == null)
                || ( me !=null && me.getRoomId() != null && me.getRoomId().length() == 0)){
            valid=false;
        }
        return valid;
    }

    /**
     * False when the base helper has no client yet or the client is not connected.
     */
    private boolean CheckClientConnection() {
        boolean conn=  false;
        if(getApiClient() !=null && getApiClient().isConnected()) conn = true;
        return conn;
    }

    /**
     * The dialog can be cancelled by the user; the result callback dismisses it either way.
     */
    private void LoadInvitations(){
        ShowProgressDialog("loading your play invitation list",true);
        Games.Invitations.loadInvitations(getApiClient()).setResultCallback(new ResultCallback<Invitations.LoadInvitationsResult>() {
            @Override
            public void onResult(Invitations.LoadInvitationsResult result) {
                log(Constants.TAG_ROOM_EVENTS,"onInvitationsLoaded, invitation loaded with success ? : "+result.getStatus().isSuccess());
                // Only a refresh started from LoadInvitationList is marked finished here; accept
                // or decline processes stay set.
                if(currentProcess == Constants.CurrentProcess.RefreshInvitation) {
                    currentProcess = Constants.CurrentProcess.None;
                }
                DismissDialogs();
                if(result.getStatus().isSuccess()){
                    AddInvitationListFragment(result.getInvitations());
                } else{
                    showErrorDialog(result.getStatus().getStatusCode(),"unable to load invitation");
                }
            }
        });
    }

    /**
     * The game starter moves first; without a local player an alert is shown and false stops
     * LoadGameScreen from building the board.
     */
    private boolean SetCurrentPlayer(){
        boolean res = true;
        //first player to start is me
        if(me !=null){
            // Example: the room creator has isGameStarter true and moves first, while the player
            // who joined by invitation was set to false in onAcceptInvitation, so its opponent
            // moves first.
            if(me.isGameStarter())
                currentPlayer = me;
            else
                currentPlayer = opponent;
            Log.i(Constants.TAG_ONLINE_GAME,"current player - "+currentPlayer);
        }  else {
            res = false;
            showAlert(Constants.ERROR_PLAYER_NOT_FOUND);
        }
        return res;
    }

    @Override
    public void onSignInFailed() {
        //no op
    }

    /**
     * Order matters: me must exist before getScore, the games-played check and the invitation
     * screen, since all of them read the local player.
     */
    @Override
    public void onSignInSucceeded() {
        // The sign-in panel is updated before the screen switch below removes it.
        if(signInFrag !=null)
            signInFrag.onSignInSucceeded();

        //register invitation listener
        Games.Invitations.registerInvitationListener(getApiClient(), this);

        //set me with details from google
        setMe();

        //Get saved data for fb
        getFBData();

        //get saved score
        log(Constants.TAG_SCORE, "getting  score  ");
        getScore();

        // A record with no games played on this device is refreshed from the cloud slot; the
        // pending flag makes onStateLoaded save and upload it once loaded.
        if (me.getRecord().getTotalGamesPlayed() == 0) {
            updateScorePending = true;
            loadScore();
        }
        //load invitation screen
        LoadScreen(Constants.OnlineScreen.Invitation);

        //load play list
        LoadInvitations();
    }

    /**
     * Builds the local player from the signed-in games account and marks it as the local side so
     * its listener callbacks are told apart.
     */
    private void setMe(){
        me = new GamePlayer();
        me.setPlayer(Games.Players.getCurrentPlayer(getApiClient()));
        me.setIfMe(true);
        me.setListener(this);
    }

    /**
     * The sign-in itself is asynchronous and ends in onSignInSucceeded or onSignInFailed.
     */
    @Override
    public void onSignInClick() {
        // showFBDialog is set right after, before the asynchronous sign-in ends, so getFBData may
        // offer Facebook sign-in.
        beginUserInitiatedSignIn();
        showFBDialog = true;
    }

    @Override
    public void onPlayClick() {
        //no op
    }

    /**
     * A null fragment is ignored; the removal is committed without clearing the field that refers
     * to it.
     */
    private void RemoveFragment(Fragment frag){
        if(frag!=null)
            getSupportFragmentManager().beginTransaction().remove(frag).commit();
    }

    /**
     * Reads the picked invitee ids and auto-match limits from the picker result and creates the
     * room; the outcome arrives in onRoomCreated.
     */
    private void StartInvitationSendingProcess(Intent data){
        // Get the invitee list.
        final ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
        UpdateInvitedStatus(Constants.InvitedStatus.Connecting, "sending invitation..");

        // The panel shows the first invitee; an empty list means only auto-match was chosen and no
        // player is shown.
        if(invitees.size()>0){
            ShowInvitedPlayer(invitees.get(0));
        } else {
            ShowInvitedPlayer(null);
        }
        // Get auto-match criteria.
        Bundle autoMatchCriteria = null;
        //Get the minimum number of auto-match players.
        int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
        //Get the maximum number of auto-match players.
        int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
        // Auto-match is added only when the picker asked for at least one automatic opponent; with
        // a minimum of 0 the room contains only the invitees.
        if (minAutoMatchPlayers > 0) {
            autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                    minAutoMatchPlayers, maxAutoMatchPlayers, 0);
        } else {
            autoMatchCriteria = null;
        }
        //Create builder for room config
        RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
        roomConfigBuilder.addPlayersToInvite(invitees);
        if (autoMatchCriteria != null) {
            roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
        }
        RoomConfig roomConfig = roomConfigBuilder.build();
        //create
        Games.RealTimeMultiplayer.create(getApiClient(), roomConfig);
    }

    /**
     * Joins the room of the invitation chosen in the inbox; the result comes to onJoinedRoom.
     */
    private void StartInvitationRecievingProcess(Intent data){
        Invitation invitation =
                data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);
        // accept invitation
        RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
        roomConfigBuilder.setInvitationIdToAccept(invitation.getInvitationId());
        RoomConfig roomConfig = roomConfigBuilder.build();
        //Join room
        Games.RealTimeMultiplayer.join(getApiClient(), roomConfig);
    }

    /**
     * Every room uses this activity for room updates, status changes and incoming messages, so all
     * callbacks below come from the builder set up here.
     */
    private RoomConfig.Builder makeBasicRoomConfigBuilder() {
        // create room with builder class
        return RoomConfig.builder(this)
                .setMessageReceivedListener(this)
                .setRoomStatusUpdateListener(this);
    }

    /**
     * A live invitation is added to the list on screen; without a list fragment it is shown at the
     * next load.
     */
    @Override
    public void onInvitationReceived(Invitation invitation) {
        log(Constants.TAG_ROOM_EVENTS,"onInvitationReceived");
        if(invitationListFrag !=null) invitationListFrag.AddInvitation(invitation);
    }

    @Override
    public void onInvitationRemoved(String invitationId) {
        //DoNothing
    }

    /**
     * Sorts the participants into me and the opponent by player id and sets the line and box
     * drawables by who starts.
     */
    @Override
    public void onPeerJoined(Room room, List<String> list) {
        log(Constants.TAG_ROOM_EVENTS,"onPeerJoined");
        //a new player joined room
        UpdateInvitedStatus(Constants.InvitedStatus.Connecting, "room found, connecting..");
        //get opponent and me data
        for (Participant p : room.getParticipants()) {
            com.google.android.gms.games.Player player = p.getPlayer();
            if(player!=null){
                // Player ids are compared ignoring case; a different id makes a new opponent, so
                // in a room with several others the last one wins.
                if(player.getPlayerId().compareToIgnoreCase(me.getPlayerId()) !=0 ) {
                    //opponent
                    opponent = new GamePlayer();
                    opponent.setListener(this);
                    opponent.setParticipant(p);
                    opponent.setPlayer(p.getPlayer());
                } else if(player.getPlayerId().compareToIgnoreCase(me.getPlayerId()) == 0 ){
                    //me
                    me.setDrawables(R.drawable.vline_a,R.drawable.line_a,R.drawable.vline_b, R.drawable.line_b, R.drawable.box_a_plain);
                    me.setParticipant(p);
                }
            } else {
                //participant without player data is the opponent
                opponent = new GamePlayer();
                // A participant without player data (an anonymous auto-match player) is also taken
                // as the opponent, with a null player.
                opponent.setListener(this);
                opponent.setParticipant(p);
                opponent.setPlayer(player);
            }
        }

        //set drwables according to who is starter or not
        if(opponent!=null && me!=null){
            // The game starter draws its boxes with box_a_plain and the other side with
            // box_b_plain, so both devices agree on colours.
            if(!me.isGameStarter()) {
                //I am not game starter, swap the box colors
                me.setDrawables(R.drawable.vline_a,R.drawable.line_a,R.drawable.vline_b, R.drawable.line_b, R.drawable.box_b_plain);
                opponent.setDrawables(R.drawable.vline_a,R.drawable.line_a,R.drawable.vline_b, R.drawable.line_b, R.drawable.box_a_plain);
            } else {
                me.setDrawables(R.drawable.vline_a,R.drawable.line_a,R.drawable.vline_b, R.drawable.line_b, R.drawable.box_a_plain);
                opponent.setDrawables(R.drawable.vline_a,R.drawable.line_a,R.drawable.vline_b, R.drawable.line_b, R.drawable.box_b_plain);
            }

            //set data
            UpdateInvitedPlayer(opponent.getPlayer(), Constants.InvitedAction.InvitationAccept);
        }
    }

    /**
     * When the peer leaves, the size goes back to this side's selection, any result dialog closes,
     * the game stops and the room is left; a game screen falls back to the invitation screen.
     */
    @Override
    public void onPeerLeft(Room room, List<String> list) {
        log(Constants.TAG_ROOM_EVENTS,"onPeerLeft");
        // Resets the size a peer may have sent, so the next match uses the local choice.
        a = a_sel;
        b = b_sel;
        if(resultFrag!=null)
            resultFrag.dismiss();
        //user left user, leave room and load home screen
        gameOn = false;
        UpdateInvitedStatus(Constants.InvitedStatus.None, "peer left..");
        Games.RealTimeMultiplayer.leave(getApiClient(), this, room.getRoomId());
        if(currentScreen==Constants.OnlineScreen.Game)
            LoadScreen(Constants.OnlineScreen.Invitation);
    }

    @Override
    public void onRoomConnecting(Room room) {
        log(Constants.TAG_ROOM_EVENTS,"onRoomConnecting");
        //room is connecting
        UpdateInvitedStatus(Constants.InvitedStatus.Connecting, "connecting room..");
    }

    @Override
    public void onRoomAutoMatching(Room room) {
        log(Constants.TAG_ROOM_EVENTS,"onRoomAutoMatching");
        //room auto matching
        //do nothing
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> list) {
        log(Constants.TAG_ROOM_EVENTS,"onPeerInvitedToRoom");
        //peer invited to room
        //do nothing
    }

    /**
     * The room is left at once, and onLeftRoom then runs any pending process.
     */
    @Override
    public void onPeerDeclined(Room room, List<String> list) {
        //peer left or declined
        log(Constants.TAG_ROOM_EVENTS,"onPeerDeclined");
        UpdateInvitedStatus(Constants.InvitedStatus.Declined, "peer declined..");
        Games.RealTimeMultiplayer.leave(getApiClient(), this, room.getRoomId());
    }

    @Override
    public void onP2PConnected(String participantId) {
        log(Constants.TAG_ROOM_EVENTS,"onP2PConnected");
        //peer to peer connected
        UpdateInvitedStatus(Constants.InvitedStatus.Connecting, "checking room..");
    }

    /**
     * Drops the progress and any pending process and stops the game; the alert is shown only
     * outside the game screen.
     */
    @Override
    public void onP2PDisconnected(String participantId) {
        log(Constants.TAG_ROOM_EVENTS,"onP2PDisconnected");

        //reset process, connection, status
        DismissProgressDialog();
        currentProcess = Constants.CurrentProcess.None;
        gameOn = false;
        UpdateInvitedStatus(Constants.InvitedStatus.Connected,"players disconnected..");
        // During a match no alert is shown here.
        if(currentScreen != Constants.OnlineScreen.Game) {
            showAlert("player not found, try again");
        }
    }

    @Override
    public void onConnectedToRoom(Room room) {
        log(Constants.TAG_ROOM_EVENTS,"onConnectedToRoom");
        UpdateInvitedStatus(Constants.InvitedStatus.Connecting, "room confirmed..");
    }

    @Override
    public void onDisconnectedFromRoom(Room room) {
        log(Constants.TAG_ROOM_EVENTS,"onDisconnectedFromRoom");
    }

    @Override
    public void onPeersConnected(Room room, List<String> list) {
        log(Constants.TAG_ROOM_EVENTS,"onPeersConnected");
        UpdateInvitedStatus(Constants.InvitedStatus.Connecting, "players connected..");
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> list) {
        log(Constants.TAG_ROOM_EVENTS,"onPeersDisconnected");
        showAlert("player left or disconnected..");
    }

    /**
     * Stores the room id whatever the status, so sending and leaving can use it.
     */
    @Override
    public void onRoomConnected(int statusCode, Room room) {
        log(Constants.TAG_ROOM_EVENTS,"onRoomConnected - Status "+ statusCode);
        // room can be null on failure, in which case the earlier room id is kept.
        if(room !=null) me.setRoomId(room.getRoomId());
        UpdateInvitedStatus(Constants.InvitedStatus.Connected,"players connected..");
        if(statusCode ==  GamesStatusCodes.STATUS_OK){
            //room is connected
            UpdateInvitedStatus(Constants.InvitedStatus.Connected,"players connected, loading game..");
            // Only the game starter opens the size handshake, sending its selection as
            // CODE_MATRIX_SIZE followed by rows and columns, such as 3 and 3 giving the code then
            // "3,3".
            if(me.isGameStarter()) {
                //just chck always if me is game starter
                a = a_sel;
                b = b_sel;
                SendMessage(Constants.CODE_MATRIX_SIZE+a+","+b);
            }
        } else {
            //game could not be connected
            DismissDialogs();
            showErrorDialog(statusCode,"unable to connect to room");
        }
    }

    /**
     * A failed join shows the mapped error; the room id is saved even then if a room is given.
     */
    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        log(Constants.TAG_ROOM_EVENTS,"onJoinedRoom - Status "+ statusCode);
        //room joined
        if(statusCode ==  GamesStatusCodes.STATUS_OK){
            UpdateInvitedStatus(Constants.InvitedStatus.Connecting, "joining room..");
        } else if(statusCode != GamesStatusCodes.STATUS_OK){
            DismissProgressDialog();
            showErrorDialog(statusCode, "player could not join game..");
        }

        if(room !=null) {
            me.setRoomId(room.getRoomId());
        }
    }

    /**
     * Clears the room id, then resumes whatever currentProcess says should follow the leave.
     */
    @Override
    public void onLeftRoom(int statusCode, String roomId) {
        log(Constants.TAG_ROOM_EVENTS,"onLeftRoom - Status "+ statusCode);
        // Cleared first, so sendInvitation or StartQuickGame below start from a state without a
        // room.
        if(me!=null) me.setRoomId(null);
        HideInvitedPlayer();
        // SendInvitation reopens the player picker, accept or decline reload the invitation list,
        // QuickPlay starts a new auto-match and Cancel just ends.
        if(currentProcess == Constants.CurrentProcess.SendInvitation)
            sendInvitation();
        else if( currentProcess == Constants.CurrentProcess.PlayInviteAccecpt || currentProcess == Constants.CurrentProcess.PlayInviteDecline){
            LoadInvitations();
        } else if(currentProcess == Constants.CurrentProcess.QuickPlay){
            StartQuickGame();
        } else if(currentProcess == Constants.CurrentProcess.Cancel){
            currentProcess = Constants.CurrentProcess.None;
        }
        // Dialogs stay up when a follow-up process has just started, and are dismissed when
        // nothing is pending or the leave failed.
        if(currentProcess == Constants.CurrentProcess.None || statusCode!=GamesStatusCodes.STATUS_OK) {
            DismissDialogs();
        }
    }

    /**
     * Called for both invited and auto-match rooms created here; the room id and creation time are
     * kept for sending and for the who-starts comparison.
     */
    @Override
    public void onRoomCreated(int statusCode, Room room) {
        log(Constants.TAG_ROOM_EVENTS,"onRoomCreated - Status "+ statusCode);
        //room created
        DismissDialogs();

        if(room!=null){
            me.setRoomId(room.getRoomId());
            me.setRoomCreationTimeStamp(room.getCreationTimestamp());
        }

        // Success makes this side game starter, which both onRoomConnected and the timestamp
        // handshake rely on.
        if(statusCode ==  GamesStatusCodes.STATUS_OK){
            //success
            me.setGameStarter(true);
            UpdateInvitedStatus(Constants.InvitedStatus.Waiting,"Waiting for the user to join and play...");
        } else {
            //error room could not be created
            if(currentProcess == Constants.CurrentProcess.PlayInviteAccecpt || currentProcess == Constants.CurrentProcess.PlayInviteDecline ){
                // After a failed room the invitation list is reloaded when the failure came during
                // an accept or decline.
                LoadInvitations();
            }
            showErrorDialog(statusCode, "error creating room");
            UpdateInvitedStatus(Constants.InvitedStatus.None,"");
        }
    }

    /**
     * Peers send plain strings; the tests run in this order, so a message is handled by the first
     * code it contains, and chat is tested first so chat text is always shown as chat.
     */
    @Override
    public void onRealTimeMessageReceived(RealTimeMessage message) {
        // Decoded with the platform default charset, the same one SendMessage uses to encode.
        String tag = new String(message.getMessageData());
        log(Constants.TAG_MESSAGES,"onRealTimeMessageReceived - tag " + tag);

        // Only the first header is stripped; true marks the line as received from the peer, and
        // lines are dropped when the chat view does not exist.
        if(tag.contains(Constants.CHAT_HEADER)){
            //message is chat
            tag = tag.replaceFirst(Constants.CHAT_HEADER,"");
            //no chat screen while the game waits in background
            if(chatFrag !=null && chatFrag.getView() !=null) chatFrag.AddMessage(tag,true);
        } else if(tag.contains(Constants.CODE_MATRIX_SIZE)){
            //as peer connected matrix send on channel reliably
            if(me.isGameStarter()) { // by game starter
                // A size message reaching a game starter means both sides created rooms (as in
                // auto-match); it answers with its creation time so the two can settle who starts.
                SendMessage(Constants.CODE_ROOM_CREATION_TIME+me.getRoomCreationTimeStamp());
            } else { // by peer
                // A non-starter adopts the sent size, confirms with CODE_REPLY_GAME_START and
                // opens the board; the starter opens its board when that reply arrives.
                UpdateMatrixSize(tag); // update matrix size
                SendMessage(Constants.CODE_REPLY_GAME_START);
                ReloadGame();
            }
        } else if(tag.contains(Constants.CODE_REPLAY)){
            // replayGame set here means this side also asked for a rematch, so the starter role
            // flips and the new starter restarts the size handshake.
            if (replayGame) {
                // accept the replay to start
                me.setGameStarter(!me.isGameStarter()); //toogle who is first
                // Removes the waiting dialog shown by replay.
                DismissDialogs();
                if(me.isGameStarter()) {
                    SendMessage(Constants.CODE_MATRIX_SIZE+a+","+b);
                }
            } else {
                // The peer asked first: it is told to be game starter, and the Yes and No box
                // decides whether to accept.
                SendMessage(Constants.CODE_SET_GAME_STARTER_TRUE);
                //ask user if he wants replay
                if(opponent.getPlayer() == null){
                    ShowMessageBox("Invite", AnonymousPlayer.getDisplayName() + " user wants to play again. Press Yes to reload game other wise press No");
                } else {
                    ShowMessageBox("Invite", opponent.getPlayer().getDisplayName() + " wants to play again. Press Yes to reload game other wise press No");
                }
            }
        }else if(tag.contains(Constants.CODE_REPLY_GAME_ACCEPT)){
            // The peer accepted a rematch, so this side, told to be starter by
            // CODE_SET_GAME_STARTER_TRUE, sends the size.
            SendMessage(Constants.CODE_MATRIX_SIZE+a+","+b);
        }else if(tag.contains(Constants.CODE_REPLY_GAME_START)){
            // Sent back by the peer after it adopted the size, so this side starts the same board.
            ReloadGame();
        } else if(tag.contains(Constants.CODE_SET_GAME_STARTER_TRUE)){
            // Sent by the peer that accepts a rematch request from this side, making this side
            // move first.
            me.setGameStarter(true);
        } else if(tag.contains(Constants.CODE_ROOM_CREATION_TIME)) {
            // Example: peer time 90 and own time 100 gives 90 <= 100, so this side stops being
            // starter; with own time 80 it stays starter and sends the size again. Equal times
            // make this side yield too.
            if(CompareTimeStamp(tag)) me.setGameStarter(false);
            if(me.isGameStarter()) SendMessage(Constants.CODE_MATRIX_SIZE+a+","+b);
        }
        else{
            // Any string with no known code is an edge move from the peer, passed to the board as
            // received.
            gameFrag.MarkEdge(tag);
        }
    }

    @Override
    public void onRealTimeMessageSent(int status, int tokenId, String recipientParticipantId) {
        // A failed reliable send closes the match and goes back to the invitation screen.
        if(status != GamesStatusCodes.STATUS_OK){
            showAlert("Unable to send message. Connection was lost");
            log(Constants.TAG_MESSAGES,"onRealTimeMessageSent - Message not sent, status " + status);
            close();
        } else {
            log(Constants.TAG_MESSAGES,"onRealTimeMessageSent - Message sent, status " + status);
        }
    }

    /**
     * Marked as a refresh so the load callback can reset the process when done.
     */
    @Override
    public void LoadInvitationList() {
        currentProcess = Constants.CurrentProcess.RefreshInvitation;
        LoadInvitations();
    }

    @Override
    public void CheckInvitationClicked() {
        // The inbox result comes back to onActivityResult with RC_INVITATION_INBOX.
        Intent intent = Games.Invitations.getInvitationInboxIntent(getApiClient());
        startActivityForResult(intent, RC_INVITATION_INBOX);
    }

    @Override
    public void SendInvitationClicked() {
        // With another operation running, SendInvitation is recorded as the next step and the user
        // is asked to cancel; a Yes leaves the room and the picker opens after the leave.
        if(currentProcess!= Constants.CurrentProcess.None) {
            currentProcess = Constants.CurrentProcess.SendInvitation;
            CancelOperation("Cancel", "Are you sure you want to cancel current operation and send new invite");
        } else {
            currentProcess = Constants.CurrentProcess.SendInvitation;
            sendInvitation();
        }
    }

    private void sendInvitation() {
        // The picker lets the user choose exactly one opponent (minimum 1, maximum 1).
        Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(getApiClient(), 1, 1);
        startActivityForResult(intent, RC_SELECT_PLAYERS);
    }

    @Override
    public void OnReplayClicked() {
       try {
            // Resets to the local size selection before asking; if the message cannot be sent, the
            // invitation screen is shown instead.
            replayGame = true;
            a = a_sel;
            b = b_sel;
            if(!SendMessage(Constants.CODE_REPLAY)) LoadScreen(Constants.OnlineScreen.Invitation);
        } catch (Exception e) {
            Log.e(Constants.TAG_ONLINE_GAME, "error occured" + e.getMessage());
        }
    }

    @Override
    public void QuickStartClicked() {
        // Same pattern as SendInvitationClicked, with a new auto-match as the step after the
        // cancel.
        if(currentProcess!= Constants.CurrentProcess.None) {
            currentProcess = Constants.CurrentProcess.QuickPlay;
            CancelOperation("Cancel", "Are you sure you want to cancel current operation and check new player");
        } else {
            currentProcess = Constants.CurrentProcess.QuickPlay;
            StartQuickGame();
        }
    }

    @Override
    public void onAcceptInvitation(Invitation invitation) {
        // Accepting makes the inviter the opponent and joins its room; this side is set as
        // non-starter because the inviter created the room.
        try {
            Log.i(Constants.TAG_ONLINE_GAME, "invitor status - " + invitation.getInviter().getStatus());
            currentProcess = Constants.CurrentProcess.PlayInviteAccecpt;
            UpdateInvitedPlayer(invitation.getInviter().getPlayer(), Constants.InvitedAction.InvitationAccept);
            UpdateInvitedStatus(Constants.InvitedStatus.Connecting, "joining game..");
            // accept invitation
            RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
            roomConfigBuilder.setInvitationIdToAccept(invitation.getInvitationId());
            RoomConfig roomConfig = roomConfigBuilder.build();
            //accept invitation
            Games.RealTimeMultiplayer.join(getApiClient(), roomConfig);

            // The inviter's device got STATUS_OK in onRoomCreated and is the starter, so it sends
            // the size first.
            if(me!=null) me.setGameStarter(false);
        } catch (Exception ex) {
            Log.e(Constants.TAG_ONLINE_GAME, "excpetion in invitation acccept process - " + ex.getMessage());
        }
    }

    @Override
    public void onDeclineInvitation(Invitation invitation) {
        Log.i(Constants.TAG_ONLINE_GAME, "invitor status - " + invitation.getInviter().getStatus());
        // After declining, the list is reloaded so the declined entry goes away.
        Games.RealTimeMultiplayer.declineInvitation(getApiClient(), invitation.getInvitationId());
        LoadInvitations();
    }

    @Override
    public void SendMessageClick(String message) {
        // The line is sent as given and echoed locally with false, marking it as this side's own
        // message.
        SendMessage(message);
        chatFrag.AddMessage(message,false);
    }

    @Override
    public void TurnCompleted(boolean isCurrentTurnMine) {
        // Example: after this side's move (isCurrentTurnMine true) the opponent plays next;
        // otherwise this side does. The board and status bar highlight follow the new current
        // player.
        currentPlayer = me;
        if(isCurrentTurnMine)currentPlayer = opponent;
        gameFrag.setCurrentPlayer(currentPlayer);
        statusBarFrag.animateBseLine(currentPlayer==me);
    }

    @Override
    public void EdgeMarked(String data) {
        // The board's encoded move goes to the peer unchanged, where it reaches MarkEdge.
        SendMessage(data);
    }

    @Override
    public void GameCompleted() {
        //who is the winner
        log(Constants.TAG_ONLINE_GAME,"Game completed");
        String title;
        String messageString;
        int imageId;

        // The record is updated in place, then saved locally and flagged for the cloud by
        // saveScore.
        PlayerRecord record = me.getRecord();
        if (me.getScore() > opponent.getScore()) {
            title = "You Won !!!!";
            record.incrementWins(1);
            // A win where the opponent scored nothing uses the knockout image; example: 9 to 0
            // gives result_ko, 5 to 4 gives result_welldone.
            if (opponent.getScore() > 0) {
                imageId = R.drawable.result_welldone;
                messageString = "Hey champion congratulations! you deserve a round of applause";
            } else {
                imageId = R.drawable.result_ko;
                messageString = "Hey! you blew it";
            }
        } else if (me.getScore() < opponent.getScore()) {
            title = "You Lost !!!!";
            record.incrementLoss(1);
            imageId = R.drawable.result_lose;
            messageString = "Better luck next time";
        } else {
            title = "OMG! Its a tie!!!";
            record.incrementTies(1);
            imageId = R.drawable.result_draw;
            messageString = "Hey! Both of you deserve a round of applause";
        }

        // Saved before the result dialog, so the record is stored even if the dialog is closed or
        // the peer leaves.
        saveScore();
        //share result on fb
        if(fbFrag!=null)
            fbFrag.shareResult(me,opponent);

        ShowResultFragment(title, messageString, imageId);
    }

    @Override
    public void MatrixUpdated(int x, int y) {
        // Picked from the menu matrix button: both the selection and the active size change.
        if(invitationFrag !=null)invitationFrag.updateMatrixButton(x,y);
        if(menuFrag !=null)menuFrag.updateMatrixButton(x,y);
        // a and b change too, so the next board and the next size message use this size.
        a_sel = x;
        b_sel = y;
        a = x;
        b = y;
    }

    @Override
    public void ScoreUpdated() {
        // Shows both scores as text; nothing happens without a status bar.
        if(statusBarFrag !=null){
            statusBarFrag.updateScores(String.valueOf(me.getScore()), String.valueOf(opponent.getScore()));
        }
    }

    @Override
    public void close() {
        //close result and go back to invitation screen
        try {
            // Also called after a failed send, so it stops the game and dismisses the result
            // before returning to the invitation screen.
            gameOn = false;
            //a lost connection closes with no result shown
            if(resultFrag !=null) resultFrag.dismiss();
            LoadScreen(Constants.OnlineScreen.Invitation);
        } catch (Exception e) {
            Log.e(Constants.TAG_ONLINE_GAME,"error occured" + e.getMessage());
        }
    }

    @Override
    public void replay() {
        try {
            //replay game
            replayGame = true;
            // The waiting dialog stays until the peer answers; DismissDialogs in the replay branch
            // or a screen change removes it.
            ShowProgressDialog("waiting for player..",true);
            SendMessage(Constants.CODE_REPLAY);
        } catch (Exception e) {
            Log.e(Constants.TAG_ONLINE_GAME,"error occured" + e.getMessage());
        }
    }

    @Override
    public void signOutClick() {
        //reset to default
        gameOn = false;
        // Status None also clears the invited player.
        UpdateInvitedStatus(Constants.InvitedStatus.None,"");

        //Sign out
        if(isSignedIn()){
            // The dialog cannot be cancelled; LoadScreen below runs DismissDialogs right after
            // signOut is started.
            ShowProgressDialog("signing out..", false);
            signOut();
        }
        //Load default screen
        LoadScreen(Constants.OnlineScreen.SignInPlay);
        if(signInFrag !=null)
            signInFrag.onSignOutComplete();
    }

    @Override
    public void showMenuMatrixDialog() {
        // Opened with the active size; the choice comes back through MatrixDialogUpdated, which
        // also dismisses it.
        matrixDialogFrag = new MatrixDialogFragment();
        matrixDialogFrag.setMatrixSize(a, b);
        matrixDialogFrag.setListeners(this);
        matrixDialogFrag.show(getSupportFragmentManager(), "Matrix");
    }

    @Override
    public void moreMenuContentClick() {
        ClickMoreContent();
    }

    private void onStateLoaded(int stateKey){
        //State is loaded from cloud
        log(Constants.TAG_ONLINE_GAME,"Cloud state loaded");
        //update UI
        if(stateKey==Constants.CLOUD_SCORE_SLOT){
            // The menu refreshes its scores only when the score slot was loaded.
            if(menuFrag!=null)
                menuFrag.updateScores();
        }

        // A pending update means the record needed the cloud copy first: it is saved locally and
        // updateScore pushes it now that it is valid.
        if(updateScorePending){
            saveScore();
            updateScore();
        }
    }

    /**
     * The panel is reset only when the invited fragment is on screen, through the None status,
     * which also clears the stored player.
     */
    private void HideInvitedPlayer(){
        InvitedFragment invitedFrag = (InvitedFragment) getSupportFragmentManager().findFragmentByTag(Constants.INVITED_FRAGMENT_TAG);
        if(invitedFrag!=null){
            //hide if created
            UpdateInvitedStatus(Constants.InvitedStatus.None,"");
        }
    }

    /**
     * With the invited fragment present, the player id is loaded and shown as the invited player;
     * a null id shows an invitation with no named player.
     */
    private void ShowInvitedPlayer(String playerId){
        InvitedFragment invitedFrag = (InvitedFragment) getSupportFragmentManager().findFragmentByTag(Constants.INVITED_FRAGMENT_TAG);
        if(invitedFrag!=null){
            //show if created
            if(playerId != null ) {
                // Asynchronous: the panel updates only if the load succeeds and returns at least
                // one player, and takes the first.
                Games.Players.loadPlayer(getApiClient(), playerId)
                        .setResultCallback(new ResultCallback<Players.LoadPlayersResult>() {
                            @Override
                            public void onResult(Players.LoadPlayersResult playerLoadResult) {
                                log(Constants.TAG_ONLINE_GAME,"onPlayersLoaded - Status "+ playerLoadResult.getStatus().getStatusCode());
                                //if loaded load player
                                if ( playerLoadResult.getStatus().isSuccess() && playerLoadResult.getPlayers().getCount() > 0) {
                                    Player invPlayer = playerLoadResult.getPlayers().get(0);
                                    //update invitation UI
                                    UpdateInvitedPlayer(invPlayer,Constants.InvitedAction.InvitationSent);
                                }
                            }
                        });
            } else {
                UpdateInvitedPlayer(null, Constants.InvitedAction.InvitationSent);
            }
        }
    }

    /**
     * The status is stored whether or not the panel exists, so AddInvitationFragment can show it
     * later.
     */
    private void UpdateInvitedStatus(Constants.InvitedStatus status, String message){
        currentInvitedStatus = status;
        // Returning to None forgets the invited player, so a rebuilt panel starts empty.
        if(status == Constants.InvitedStatus.None){
            invitedPlayerId = "";
            invitedPlayer = null;
        }
        //set invitation status
        log(Constants.TAG_ONLINE_GAME,"status - " + message );

        InvitedFragment invitedFrag = (InvitedFragment) getSupportFragmentManager().findFragmentByTag(Constants.INVITED_FRAGMENT_TAG);
        if(invitedFrag!=null){
            //update status if created
            invitedFrag.updateStatus(status,message);
        } else {
            log(Constants.TAG_ONLINE_GAME,"invited frag - null");
        }
    }

    /**
     * The player and action are kept even without the fragment, for the next
     * AddInvitationFragment.
     */
    private void UpdateInvitedPlayer(Player player, Constants.InvitedAction action){
        invitedPlayer = player;
        currentInvitedAction = action;

        InvitedFragment invitedFrag = (InvitedFragment) getSupportFragmentManager().findFragmentByTag(Constants.INVITED_FRAGMENT_TAG);
        if(invitedFrag!=null){
            //update player if created
            invitedFrag.updatePlayer(player,action);
        }
    }

    /**
     * Both sides reach here when the size handshake ends; the game screen is shown now or, while
     * stopped, after the notification brings the user back.
     */
    private void ReloadGame(){
        //accepted game start with new computed matrix size
        gameOn = true;

        // When stopped, onStart later sees gameOn and loads the game screen.
        if(!appStop){
            //user in home activity
            LoadScreen(Constants.OnlineScreen.Game);
        } else {
            //notify
            Notify("Dot and Boxes", "Game invitation accpeted and it is started. Please go to the activity");
        }
    }

    /**
     * Notification with the default notification sound that removes itself when tapped, opening
     * this activity.
     */
    private void Notify(String title, String text){
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_menu)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setSound(alarmSound)
                        .setAutoCancel(true)
                        .setContentIntent(getPendingIntent());

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing mNotificationId replaces any earlier game notification.
        mNotificationManager.notify(mNotificationId, mBuilder.build());
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings back the running instance of this activity instead of
     * starting a second one, so the room and game state stay.
     */
    private PendingIntent getPendingIntent(){
        Intent i = new Intent(getApplicationContext(),OnlineGameActivity.class);
        // Request code 0 and no flags, so repeated calls give matching pending intents for the
        // same target.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP );
        return PendingIntent.getActivity(getApplicationContext(),0, i, 0);
    }

    /**
     * Sends one reliable message to the opponent in the current room and returns whether it was
     * handed over; the delivery result comes to onRealTimeMessageSent.
     */
    private boolean SendMessage(String tag){
        boolean res = false;
        // Without both players an alert is shown and false is returned.
        if(me!=null && opponent!=null){
            byte[] mMsgBuf = tag.getBytes();
            // A disconnected client or no room id returns false without an alert; OnReplayClicked
            // uses that to fall back to the invitation screen.
            if(getApiClient().isConnected() && me.getRoomId() !=null ) {
                Games.RealTimeMultiplayer.sendReliableMessage(getApiClient(), this, mMsgBuf, me.getRoomId(),
                        opponent.getParticipantId());
                res = true;
            }
        } else {
            showAlert("Connection not found. Please create another connection with player.");
        }
        return res;
    }

    /**
     * Rematch prompt that cannot be dismissed without a choice.
     */
    private void ShowMessageBox(String title, String message){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Accepting makes the requester the starter, matching the
                        // CODE_SET_GAME_STARTER_TRUE already sent, and CODE_REPLY_GAME_ACCEPT
                        // makes the requester send the size.
                        me.setGameStarter(false);
                        dialog.dismiss();
                        DismissDialogs();
                        SendMessage(Constants.CODE_REPLY_GAME_ACCEPT);
                    }
                }).setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.dismiss();
                // Refusing leaves the room, which the peer sees in onPeerLeft, then shows the
                // invitation screen.
                LeaveRoom();
                LoadScreen(Constants.OnlineScreen.Invitation);
            }
        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Confirms leaving; a Yes leaves the room and goes from the game to the invitation screen, or
     * from any other screen back home by finishing.
     */
    private void ExitMessageAlert(String title, String message){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    // The listener reads currentScreen when the button is pressed, not when the
                    // dialog opened.
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                        LeaveRoom();
                        if(currentScreen == Constants.OnlineScreen.Game)
                            LoadScreen(Constants.OnlineScreen.Invitation);
                        else
                            ShowHomeScreen();
                    }
                }).setNegativeButton("No",null);
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * A Yes leaves the room so the process already stored in currentProcess continues; a No leaves
     * that stored process unchanged.
     */
    private void CancelOperation(String title, String message){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // LeaveRoom either waits for onLeftRoom or runs the pending step at once
                        // when there is no room.
                        dialog.dismiss();
                        LeaveRoom();
                    }
                }).setNegativeButton("No",null);
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Stops the game and, with a connected client and local player, either leaves the room (the
     * next step runs in onLeftRoom) or, with no room, runs the pending process directly.
     */
    private void LeaveRoom(){
        gameOn = false;

        if(getApiClient().isConnected() && me !=null){
            // Only a non-empty room id counts as a room to leave.
            if(me.getRoomId()!=null && me.getRoomId()!=null && me.getRoomId().length()>0 ){
                UpdateInvitedStatus(Constants.InvitedStatus.Connecting,"leaving game connection.. ");
                Games.RealTimeMultiplayer.leave(getApiClient(), this, me.getRoomId());
            } else {
                // No room to leave, so onLeftRoom will not be called and the pending step starts
                // here.
                if(currentProcess == Constants.CurrentProcess.SendInvitation)
                    sendInvitation();
                else if(currentProcess == Constants.CurrentProcess.QuickPlay){
                    StartQuickGame();
                } else if(currentProcess == Constants.CurrentProcess.Cancel){
                    currentProcess = Constants.CurrentProcess.None;
                }
            }
        }
    }

    /**
     * Closes both the progress dialog and the result dialog and drops their references, so later
     * Show calls build new ones.
     */
    private void DismissDialogs(){
        log(Constants.TAG_PROGRESS_DIALOG,"dismiss progress");
        if(progressDialog!=null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if(resultFrag!=null) {
            resultFrag.dismiss();
            resultFrag=null;
        }
    }

    /**
     * Closes only the progress dialog and leaves any result dialog open.
     */
    private void DismissProgressDialog(){
        log(Constants.TAG_PROGRESS_DIALOG,"dismiss progress");
        if(progressDialog!=null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Finishing returns to whatever started this activity.
     */
    private void ShowHomeScreen(){
        //close this activity to go back home
        finish();
    }

    /**
     * Opens the help screen on top; this activity stays below it.
     */
    private void ShowHelpScreen(){
        //load help Activity
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    /**
     * The dialog always updates the selection, but changes the active size only when
     * udpateMyMatrix is true.
     */
    @Override
    public void MatrixDialogUpdated(int x, int y, boolean udpateMyMatrix) {
        //matrix updated from dialog
        if(invitationFrag !=null)invitationFrag.updateMatrixButton(x,y);
        if(menuFrag !=null)menuFrag.updateMatrixButton(x,y);
        if(matrixDialogFrag !=null){
            matrixDialogFrag.dismiss();
            matrixDialogFrag = null;
        }
        a_sel = x;
        b_sel = y;
        // With the flag false, a and b keep the size agreed for the current room until a handler
        // copies the selection back.
        if(udpateMyMatrix){
            a = x;
            b = y;
        }
    }

    /**
     * Any touch on a watched container hides the more-options panel.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        findViewById(R.id.online_menu_more_container).setVisibility(View.GONE);
        // Returning false leaves the touch unconsumed, so the touched views still handle it.
        return false;
    }

    /**
     * Every button click first hides the more-options panel.
     */
    @Override
    public void onClick(View view) {
        //hide more container
        findViewById(R.id.online_menu_more_container).setVisibility(View.GONE);

        // Sign-out and help are exclusive; the share check below is a separate test on the same
        // id.
        if(view.getId()== R.id.btn_sign_out){
            signOutClick();
        }else if(view.getId()== R.id.btn_help){
            ShowHelpScreen();
        }

        // Share button: a closed Facebook session opens the sign-in dialog, an open one without
        // sharing allowed or publish permission asks for that permission, otherwise sharing is
        // toggled; with no active session nothing happens.
        if(view.getId() == R.id.btn_fb_share){
            if(fbFrag!=null){
                Session session = Session.getActiveSession();
                if (session != null) {
                    if (!session.isOpened()) {
                        ShowFBFragment(false);
                    } else if (!fbFrag.getFBSharingData().isSharingAllowed() && !fbFrag.checkPublishPermission()) {
                        // ask for publish permission
                        fbFrag.requestPublishPermission();
                    } else {
                        fbFrag.getFBSharingData().ToggleSharing();
                    }
                }
            }
        }
    }

    /**
     * Toggles the more-options panel; an invisible panel is treated like a visible one and becomes
     * gone.
     */
    private void ClickMoreContent(){
        switch (findViewById(R.id.online_menu_more_container).getVisibility()) {
            case View.GONE:
                findViewById(R.id.online_menu_more_container).setVisibility(View.VISIBLE);
                break;
            case View.VISIBLE:
                findViewById(R.id.online_menu_more_container).setVisibility(View.GONE);
                break;
            default:
                findViewById(R.id.online_menu_more_container).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Marked as Cancel, so after the leave onLeftRoom or LeaveRoom only resets the process.
     */
    @Override
    public void OnCancelClicked() {
        //cancel game process
        currentProcess = Constants.CurrentProcess.Cancel;
        CancelOperation("Cancel Invitation", "Are you sure you want to cancel invitation request");
    }

    /**
     * Reads the cloud score slot asynchronously; without a connected client only a log line is
     * written.
     */
    private void loadScore(){
        log(Constants.TAG_SCORE,"load score called");
        if(getApiClient().isConnected()) {
            // Make async call.
            AppStateManager.load(getApiClient(), Constants.CLOUD_SCORE_SLOT).setResultCallback(new ResultCallback<AppStateManager.StateResult>() {
                // Success with local data marks the record valid, loads it from the score slot and
                // calls onStateLoaded; every other outcome marks the record invalid and skips
                // onStateLoaded.
                @Override
                public void onResult(AppStateManager.StateResult stateResult) {
                    //response come here
                    //a conflict or failure comes with no loaded result
                    byte []localData = stateResult.getLoadedResult() != null ? stateResult.getLoadedResult().getLocalData() : null;
                    // getLoadedResult is null for a conflict or failure, so localData is read only
                    // when a loaded result exists.
                    if (stateResult.getStatus().isSuccess() && localData != null) {

                        Log.d(Constants.TAG_SCORE, "Cloud save - Data retrieving success ");
                        int stateKey = stateResult.getLoadedResult().getStateKey();
                        setRecordValidity(true);
                        //get data
                        String dataString = new String(localData);
                        switch (stateKey) {
                            case Constants.CLOUD_SCORE_SLOT:
                                if(me!=null)me.getRecord().updateRecord(dataString);
                                break;
                            default:
                                break;
                        }
                        onStateLoaded(stateKey);
                    } else if(stateResult.getStatus().getStatusCode() == 3){
                        // This status code and any other failure both mark the record invalid, so
                        // updateScore will not push it.
                        setRecordValidity(false);
                    }else {
                        Log.d(Constants.TAG_ONLINE_GAME,"Cloud save - Error while data retrieving ");
                        setRecordValidity(false);
                    }
                }

                // Ignored until the local player exists.
                private void setRecordValidity(boolean valid){
                    if(me!=null) me.getRecord().setRecordVilidity(valid);
                }
            });
        } else {
            log(Constants.TAG_SCORE,"unable to load score app state not conencted ");
        }
    }

    /**
     * Pushes the record to the cloud slot only when an update is pending and the player is signed
     * in; an invalid record is loaded first, and the load's onStateLoaded comes back here.
     */
    private void updateScore() {
        log(Constants.TAG_SCORE, "chckign score udpate");
        if (updateScorePending) {
            log(Constants.TAG_SCORE, "udpating score to server and local");
            if (isSignedIn()) {
                log(Constants.TAG_SCORE, "signe in chck ");
                // The flag is cleared before the write; AppStateManager.update is not checked for
                // success here.
                if(me.getRecord().isRecordValid()){
                    log(Constants.TAG_SCORE, "record valid and updating ");
                    updateScorePending=false;
                    AppStateManager.update(getApiClient(), Constants.CLOUD_SCORE_SLOT, me.getRecord().getFormattedScore().getBytes());
                } else {
                    loadScore();
                }
            }
        }
    }

    /**
     * Takes rows and columns from a size message; example: the code followed by "4,5" sets a to 4
     * and b to 5.
     */
    private void UpdateMatrixSize(String tag){
        //matrix size could be 3,3 4,4 5,5 6,7 orders
        //of various size, extract roxand column from data
        tag = tag.replaceFirst(Constants.CODE_MATRIX_SIZE,"");
        String []size = tag.split(",");
        // A body with fewer than two comma-separated parts leaves the size unchanged.
        if(size.length < 2) return;
        try {
            int rows = Integer.parseInt(size[0]);
            int cols = Integer.parseInt(size[1]);
            // Zero, negative or non-numeric values keep the current size, so a bad message cannot
            // give an empty board.
            if(rows > 0 && cols > 0){
                a = rows;
                b = cols;
            }
        }
        catch (NumberFormatException ex){
            //size could not be read, keep current matrix size
        }
    }

    /**
     * Returns true when the peer's room creation time is not later than this side's, meaning this
     * side yields the starter role.
     */
    private boolean CompareTimeStamp(String tag){
        //var used to set who is first game starter
        boolean res = false;
        tag = tag.replaceFirst(Constants.CODE_ROOM_CREATION_TIME,"");
        String []ss = tag.split(",");
        try {
            long oppTime = Long.parseLong(ss[0]);
            long myTime = me.getRoomCreationTimeStamp();
            // Example: peer 90 and own 100 gives true, peer 110 gives false; a body that does not
            // parse also gives false, so the starter role is kept.
            if(oppTime <= myTime) res = true;
        }
        catch (Exception ex){
            //exception while conversion return default false
        }
        return res;
    }

    /**
     * Forwards Facebook session changes to the sign-in dialog when one has been shown.
     */
    @Override
    public void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if(fbSignInFrag!=null)
            fbSignInFrag.onSessionStateChange(session,state,exception);
    }

    /**
     * Called when the sharing flag flips; the button text follows it and the new state is saved to
     * preferences.
     */
    @Override
    public void onFBSharingDataChanged(boolean val) {
        //update button and save sharing state
        log("sharing",val);
        updateSharingButtonText(val);
        saveFBData();
    }

    /**
     * The button is enabled on every update, showing the action that would flip the current state.
     */
    private void updateSharingButtonText(boolean val){
        Button btn = (Button)findViewById(R.id.btn_fb_share);
        btn.setEnabled(true);
        if(val){
            btn.setText("Turn Off Sharing");
        } else {
            btn.setText("Turn On Sharing");
        }
    }

    /**
     * Dismisses any dialogs and shows an alert; status codes without their own text in
     * getErrorDialog show defaultMessage.
     */
    private void showErrorDialog(int statusCode, String defaultMessage){
        String message = getErrorDialog(statusCode);
        DismissDialogs();
        if(message=="") message = defaultMessage;
        showAlert(message);
    }

    /**
     * Maps a few known status codes to short text and returns an empty string for every other
     * code.
     */
    private String getErrorDialog(int statusCode){
        log(Constants.TAG_ONLINE_GAME,String.valueOf(statusCode));

        String message="";
        // The listed codes share one network-error text, and an inactive real-time room gets its
        // own text.
        switch (statusCode) {

            //PlayServices error
            case 3:
                message = "Network error";
                break;
            case GamesStatusCodes.STATUS_NETWORK_ERROR_NO_DATA:
                message = "Network error";
                break;
            case 5:
                message = "Network error";
                break;
            case 6:
                message = "Network error";
                break;
            case 7000:
                message = "Network error";
                break;
            case GamesStatusCodes.STATUS_REAL_TIME_INACTIVE_ROOM:
                message = "Room is no longer active";
                break;

            default:
                break;
        }
        return message;
    }

    /**
     * Sets the pending flag first, so the next updateScore also writes the record to the cloud
     * slot.
     */
    private void saveScore(){
        // The flag is set even with no local player, in which case nothing is written locally.
        updateScorePending = true;
        if(me!=null){
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor spe = sp.edit();
            String score = me.getRecord().getFormattedScore();
            log(Constants.TAG_SCORE,"saving score  "+score);
            spe.putString(Constants.SHARED_PREF_RECORD,score);
            spe.commit();
        }
    }

    /**
     * Loads the saved Facebook sharing state into the Facebook fragment and updates the share
     * button; with nothing saved the default "0,0" string is used.
     */
    private void getFBData(){
        String fbData = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).
                getString(Constants.SHARED_PREF_FB_DATA,"0,0");
        log(Constants.TAG_ONLINE_GAME,"fbData "+fbData);
        log(Constants.TAG_ONLINE_GAME,"fbFrag "+fbFrag);
        if(fbFrag!=null){
            FBShareData fbSharingData = fbFrag.getFBSharingData();
            fbSharingData.UpdateFBCloudFormattedData(fbData);
            boolean isSharingAllowed = fbSharingData.isSharingAllowed();
            boolean canAskAgain = fbSharingData.canAskAgainFBLogin();
            log(Constants.TAG_ONLINE_GAME,"isSharingAllowed "+isSharingAllowed);
            log(Constants.TAG_ONLINE_GAME,"canAskAgain "+canAskAgain);

            updateSharingButtonText(isSharingAllowed);

            // The dialog is offered only after a user sign-in click and when the saved data allows
            // asking again; showFBDialog is cleared so it is not offered twice.
            if(canAskAgain && showFBDialog){
                showFBDialog = false;
                Session session = Session.getActiveSession();
                // Offered only when a Facebook session exists but is not open, and then asking
                // again is turned off in the sharing data.
                if(session != null && !session.isOpened()){
                    fbSharingData.setAskAgain(false);
                    ShowFBFragment(true);
                }
            }
        }
    }

    /**
     * Writes the Facebook fragment's sharing state to preferences as its formatted string;
     * getFBData reads it back.
     */
    private void saveFBData(){
        SharedPreferences sp =PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor spe = sp.edit();
        String data = fbFrag.getFBSharingData().getFBCloudFormattedData();
        log(Constants.TAG_ONLINE_GAME, "save fb data " + data);
        spe.putString(Constants.SHARED_PREF_FB_DATA,data);
        spe.commit();
    }

    /**
     * Loads the locally saved record into the local player, then refreshes the menu scores.
     */
    private void getScore(){
        if(me!=null){
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // The default is the current record's own formatted score, so with nothing saved the
            // record is reapplied unchanged.
            String score = sp.getString(Constants.SHARED_PREF_RECORD, me.getRecord().getFormattedScore());
            log(Constants.TAG_SCORE, "get score  "+score);
            me.getRecord().updateRecord(score);
        } else {
            log(Constants.TAG_SCORE,"me is null ");
        }
        if (menuFrag != null) {
            menuFrag.updateScores();
        }
    }

    /**
     * Debug logging through String.valueOf, so a null value is logged as the text "null".
     */
    void log(String tag, Object object){
        Log.d(tag, String.valueOf(object));
    }
}

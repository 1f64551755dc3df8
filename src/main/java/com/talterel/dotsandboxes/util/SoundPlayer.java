/*
 * Plays game sound effects from one shared SoundPool, grouped into three banks: 0 for line and box
 * sounds, 1 for win and lose, 2 for chat. Each load method creates the pool if needed and stores
 * the sample ids it returns. playSound reloads a bank whose ids are unset, then maps the raw
 * resource id to its sample id. release frees the pool and resets every id, so later plays start
 * over. Load-complete callbacks are forwarded to one optional listener.
 */
package com.talterel.dotsandboxes.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.talterel.dotsandboxes.R;

public class SoundPlayer implements MediaPlayer.OnCompletionListener, SoundPool.OnLoadCompleteListener {

    private Context     context = null;
    private SoundPool   soundPool = null;
    SoundPool.OnLoadCompleteListener listener = null;
	// -1 until the bank is loaded into the current pool.
	private int id_line_created=-1,id_box_created=-1;
	private int id_win=-1,id_lose=-1;
	private int id_chat=-1;
    
    public SoundPlayer(Context context) {
        this.context = context;
    }
    
    public void loadMeshSounds() {
    	if (soundPool==null)
    		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
    	soundPool.setOnLoadCompleteListener(this);
    	id_line_created = soundPool.load(context, R.raw.sound_line, 1);  
    	id_box_created = soundPool.load(context, R.raw.sound_box_created, 1);  
    }
    public void loadResultSounds() {
    	if (soundPool==null)
    		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
    	soundPool.setOnLoadCompleteListener(this);
    	id_lose = soundPool.load(context, R.raw.sound_lose, 1);  
    	id_win = soundPool.load(context, R.raw.sound_winning, 1);
    }

    public void loadChatSounds() {
    	if (soundPool==null)
    		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
    	soundPool.setOnLoadCompleteListener(this);
    	id_chat = soundPool.load(context, R.raw.sound_new_msg, 1);
    }
    
    public void release() {
    	if (soundPool!=null) {
    		soundPool.release();
    		// Nulled so that the next playSound builds a new pool and reloads the requested bank;
    		// the freed pool's ids go with it.
    		soundPool=null;
    		id_line_created=id_box_created=id_win=id_lose=id_chat=-1;
    	}
    }
    /**
     * soundid is a raw resource id and soundBank is the bank that holds it; e.g.
     * R.raw.sound_winning with bank 1 loads the result bank when needed and plays id_win.
     */
    public void playSound(int soundid, int soundBank) {
        	float volume = 1;
        // Reloads when the pool is gone or the bank's ids are -1.
        if (soundPool==null || ((soundBank==0) && (id_line_created == -1|| id_box_created==-1)) ||
        		(soundBank == 1) && (id_lose==-1 || id_win==-1) || (soundBank == 2) && (id_chat==-1)) {
        	if (soundBank==0)
        		loadMeshSounds();
        	else if (soundBank == 1)
        		loadResultSounds();
        	else if (soundBank==2)
        		loadChatSounds();
        }
        // A soundid not matched here plays nothing.
        switch (soundid) {
        case R.raw.sound_box_created :
            soundPool.play(id_box_created, volume, volume, 1, 0, 1f);
        	break;
        case R.raw.sound_line:
            soundPool.play(id_line_created, volume, volume, 1, 0, 1f);
        	break;
        case R.raw.sound_winning:
            soundPool.play(id_win, volume, volume, 1, 0, 1f);
        	break;
        case R.raw.sound_lose:
            soundPool.play(id_lose, volume, volume, 1, 0, 1f);
        	break;
        case R.raw.sound_new_msg:
            soundPool.play(id_chat, volume, volume, 1, 0, 1f);
        	break;
        }    
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {
    }

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		if (listener!=null) {
			listener.onLoadComplete(soundPool, sampleId, status);
		}
	}
	
	/**
	 * Only one listener is kept; a new call replaces the old one, and null stops forwarding.
	 */
	public void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener l) {
		this.listener = l;
	}
	
}

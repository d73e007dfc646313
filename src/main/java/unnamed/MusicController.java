package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;

import com.elveto.inoty.free.MyApp;

import java.io.IOException;

/**
 * Plays app.songs in app.playOrder from the slot app.currentIndex. The end of a song follows
 * app.repeatMode: 0 stops after the last slot, 1 wraps round, 2 plays the same song again.
 * With no songs, play, next and previous do nothing.
 */
public class MusicController implements MediaPlayer.OnCompletionListener {
	public interface PlaybackListener {
		void onPlaybackChanged();
	}

	/** The equalizer on the player's session; enabled as app.equalizerOn says. */
	public static Equalizer equalizer;

	private Context context;
	private MyApp app;
	private PlaybackListener listener;
	private MediaPlayer player = new MediaPlayer();

	public MusicController(Context context, MyApp app, PlaybackListener listener) {
		this.context = context;
		this.app = app;
		this.listener = listener;
		player.setOnCompletionListener(this);
		// The equalizer is tied to this player's session at priority 0; every new controller
		// replaces the static one.
		equalizer = new Equalizer(0, player.getAudioSessionId());
		new NightModeHelper(context).restoreEqualizer(equalizer);
		equalizer.setEnabled(app.equalizerOn);
	}

	/** Prepares the current song, and starts it while app.playing. */
	public void init() {
		player.reset();
		try {
			// currentIndex is a slot in playOrder, and playOrder holds indexes into songs; songs
			// must not be empty here.
			player.setDataSource(app.songs.get(app.playOrder.get(app.currentIndex)).getPath());
			player.prepare();
			if (app.playing)
				player.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		songChanged();
	}

	/** Tells the panel and the music screen that the song or its state changed. */
	private void songChanged() {
		listener.onPlaybackChanged();
		context.sendBroadcast(new Intent("action_update"));
	}

	public void play() {
		if (app.songs.isEmpty())
			return;
		player.start();
		app.playing = true;
		// Play and pause tell only the listener; no update broadcast is sent.
		listener.onPlaybackChanged();
	}

	public void pause() {
		player.pause();
		app.playing = false;
		listener.onPlaybackChanged();
	}

	public void next() {
		if (app.songs.isEmpty())
			return;
		// It wraps round: with 5 slots, slot 4 goes to 0.
		app.currentIndex = (app.currentIndex + 1) % app.playOrder.size();
		app.playing = true;
		init();
	}

	public void previous() {
		if (app.songs.isEmpty())
			return;
		// Adding the size keeps the value non-negative: with 5 slots, slot 0 goes to 4.
		app.currentIndex = (app.currentIndex + app.playOrder.size() - 1) % app.playOrder.size();
		app.playing = true;
		init();
	}

	public void seekTo(int ms) {
		player.seekTo(ms);
	}

	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (app.repeatMode == 2) {
			init();
		} else if (app.repeatMode == 0 && app.currentIndex == app.playOrder.size() - 1) {
			app.playing = false;
			// No init: the finished song stays loaded, and only the stopped state is reported.
			songChanged();
		} else {
			next();
		}
	}
}

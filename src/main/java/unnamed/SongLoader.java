/*
 * Runs one MediaStore query on a worker thread and hands the resulting list to the listener on the
 * main thread through onPostExecute, so the listener may touch views. It is started with execute,
 * and each AsyncTask instance runs only once.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;

/** Reads the phone's music from MediaStore off the main thread and hands the list on. */
public class SongLoader extends AsyncTask<Void, Void, ArrayList<SongInfo>> {
	public interface SongsLoadedListener {
		void onSongsLoaded(ArrayList<SongInfo> songsList);
	}

	private Context context;
	private SongsLoadedListener listener;

	public SongLoader(Context context, SongsLoadedListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected ArrayList<SongInfo> doInBackground(Void... params) {
		ArrayList<SongInfo> songs = new ArrayList<>();
		// The projection's order fixes the column indexes read below, from 0 for title to 4 for
		// duration. Only rows flagged as music are taken, sorted by title.
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
						MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION},
				MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
		// A null cursor gives an empty list rather than an error.
		if (cursor == null)
			return songs;
		while (cursor.moveToNext())
			songs.add(new SongInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4)));
		cursor.close();
		return songs;
	}

	@Override
	protected void onPostExecute(ArrayList<SongInfo> songs) {
		listener.onSongsLoaded(songs);
	}
}

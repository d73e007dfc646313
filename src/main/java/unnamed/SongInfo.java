/*
 * Holds one song's title, artist, album, file path and duration. The values are set once in the
 * constructor and afterwards only read through the getters.
 */
package unnamed;

/** One song of the phone's music; duration in ms. */
public class SongInfo {
	private String title, artist, album, path;
	private int duration;

	public SongInfo(String title, String artist, String album, String path, int duration) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.path = path;
		this.duration = duration;
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getPath() {
		return path;
	}

	public int getDuration() {
		return duration;
	}
}

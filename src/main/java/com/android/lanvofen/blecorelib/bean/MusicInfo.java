/*
 * Holds the state of the playing track and packs it into a byte array for the device with getData.
 * Each name setter stores the string and, at once, the UTF-8 byte length that getData will write,
 * so names must go through the setters for the lengths to match. utf8Within caps every name at 127
 * bytes so each length fits in one positive byte.
 */
package com.android.lanvofen.blecorelib.bean;

import android.text.TextUtils;

import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class MusicInfo {

	private final String TAG = "MusicInfo";
	private boolean isPlaying;
	private byte volume;
	private short duration;
	private short progress;

	private String artist; //歌手名
	private String album; //专辑名
	private String musicName;

	private byte artistNameLength; //歌手长度
	private byte albumNameLength;
	private byte musicNameLength;

	private String pkgName;  //音乐应用包名

	private String appName;

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public MusicInfo() {
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean playing) {
		isPlaying = playing;
	}

	public byte getVolume() {
		return volume;
	}

	public void setVolume(byte volume) {
		this.volume = volume;
	}

	public short getDuration() {
		return duration;
	}

	public void setDuration(short duration) {
		this.duration = duration;
	}

	public short getProgress() {
		return progress;
	}

	public void setProgress(short progress) {
		this.progress = progress;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
		// TextUtils.isEmpty is true for null as well as "", so a null artist gives length 0 and
		// getData writes no name bytes.
		if (!TextUtils.isEmpty(artist)) {
			try {
				int artistNameLength = utf8Within(artist).length;
				DebugLogger.d(TAG, "artistNameLength (int) = " + artistNameLength);
				// The length byte is signed, so a longer name is cut to 127 UTF-8 bytes at a character boundary.
				this.artistNameLength = (byte) artistNameLength;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			this.artistNameLength = 0;
		}
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
		if (!TextUtils.isEmpty(album)) {
			try {
				int albumNameLength = utf8Within(album).length;
				DebugLogger.d(TAG, "albumNameLength (int) = " + albumNameLength);
				this.albumNameLength = (byte) albumNameLength;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			this.albumNameLength = 0;
		}
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
		if (!TextUtils.isEmpty(musicName)) {
			try {
				int albumNameLength = utf8Within(musicName).length;
				DebugLogger.d(TAG, "albumNameLength (int) = " + albumNameLength);
				this.musicNameLength = (byte) albumNameLength;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			this.musicNameLength = 0;
		}
	}

	public byte[] getData() {
		// The buffer covers the fixed fields plus the three name byte lengths, which are never
		// negative because utf8Within keeps them at 127 or less.
		SendPacketOper msic = new SendPacketOper(9 + artistNameLength + albumNameLength + musicNameLength);
		try {
			// Playing is sent as 0 and not playing as 1.
			msic.write((byte) (isPlaying ? 0 : 1));
			msic.write(volume);
			msic.write(duration);
			msic.write(progress);
			msic.write(artistNameLength);
			// Re-encoding gives the same bytes counted in setArtist, since the string has not
			// changed since then.
			if (artistNameLength > 0) msic.write(utf8Within(artist));
			msic.write(albumNameLength);
			if (albumNameLength > 0) msic.write(utf8Within(album));
			msic.write(musicNameLength);
			if (musicNameLength > 0) msic.write(utf8Within(musicName));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return msic.getData();
	}

	private static byte[] utf8Within(String s) throws UnsupportedEncodingException {
		byte[] b = s.getBytes("UTF-8");
		if (b.length <= Byte.MAX_VALUE) return b;
		int n = Byte.MAX_VALUE;
		while (n > 0 && (b[n] & 0xC0) == 0x80) n--;
		return Arrays.copyOf(b, n);
	}
}

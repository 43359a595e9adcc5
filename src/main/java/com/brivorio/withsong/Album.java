/*
 * Holds one saved album's settings as a row of table_album. The fields are its name, its song as a
 * file path or an asset name, the chosen transition's list position (kept in translatorName), and
 * isBrowsedAudio, which is 1 when the song came from device media and 0 for an asset.
 */
package com.brivorio.withsong;

public final class Album {

	private String albumId;
	private String albumName;
	private String audioPath;
	private int translatorName,isBrowsedAudio;


	public int getIsBrowsedAudio() {
		return isBrowsedAudio;
	}
	public void setIsBrowsedAudio(int isBrowsedAudio) {
		this.isBrowsedAudio = isBrowsedAudio;
	}
	public String getAlbumId() {
		return albumId;
	}
	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}
	public String getAlbumName() {
		return albumName;
	}
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public int getTranslatorName() {
		return translatorName;
	}
	public void setTranslatorName(int translatorName) {
		this.translatorName = translatorName;
	}
}

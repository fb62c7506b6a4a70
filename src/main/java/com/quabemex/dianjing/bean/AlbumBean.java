/*
 * Parcelable album with id, title, singer, source, cover URL and a track list, so that albums from
 * the audio channel reply can travel between components inside intents or bundles. The track list
 * is parcelled through MusicBean.
 */
package com.quabemex.dianjing.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 音频专辑  {albumId, title, singer, source, pictureUrl, music[]}
 */
public class AlbumBean implements Parcelable {

	private String albumId;
	private String title;
	private String singer;
	private String source;
	private String pictureUrl;
	/**
	 * Tracks of the album; null when none were set.
	 */
	private List<MusicBean> music;

	public AlbumBean() {
	}

	/**
	 * Fields are read back in exactly the order writeToParcel writes them; changing the order on
	 * one side only corrupts every field after it.
	 */
	protected AlbumBean(Parcel in) {
		albumId = in.readString();
		title = in.readString();
		singer = in.readString();
		source = in.readString();
		pictureUrl = in.readString();
		// The track list is rebuilt through MusicBean.CREATOR; a null list written by
		// writeTypedList comes back as null.
		music = in.createTypedArrayList(MusicBean.CREATOR);
	}

	/**
	 * Android looks up this static field to recreate albums from a parcel, as the Parcelable
	 * contract requires.
	 */
	public static final Creator<AlbumBean> CREATOR = new Creator<AlbumBean>() {
		@Override
		public AlbumBean createFromParcel(Parcel in) {
			return new AlbumBean(in);
		}

		@Override
		public AlbumBean[] newArray(int size) {
			return new AlbumBean[size];
		}
	};

	@Override
	public int describeContents() {
		// 0: the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(albumId);
		dest.writeString(title);
		dest.writeString(singer);
		dest.writeString(source);
		dest.writeString(pictureUrl);
		// Each track is written through MusicBean.writeToParcel, after the five strings.
		dest.writeTypedList(music);
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public List<MusicBean> getMusic() {
		return music;
	}

	public void setMusic(List<MusicBean> music) {
		this.music = music;
	}
}

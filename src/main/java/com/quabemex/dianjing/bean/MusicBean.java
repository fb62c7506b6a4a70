/*
 * Parcelable track with a title, the singer in summary, cover, audio and lyrics URLs, and a media
 * id. AlbumBean parcels lists of it, and AppContext.musicList holds the current list. toString
 * prints every field for logging.
 */
package com.quabemex.dianjing.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一首音乐  {title, summary (歌手), picurl, musicurl, mediaId, lrcurl}
 */
public class MusicBean implements Parcelable {

	private String title;
	private String summary;
	private String picurl;
	private String musicurl;
	private String mediaId;
	private String lrcurl;

	public MusicBean() {
	}

	/**
	 * Reads the six strings in the same order writeToParcel writes them; any change to one order
	 * must be made in both places.
	 */
	protected MusicBean(Parcel in) {
		title = in.readString();
		summary = in.readString();
		picurl = in.readString();
		musicurl = in.readString();
		mediaId = in.readString();
		lrcurl = in.readString();
	}

	/**
	 * Used by AlbumBean's createTypedArrayList, and by Android, to rebuild tracks from a parcel.
	 */
	public static final Creator<MusicBean> CREATOR = new Creator<MusicBean>() {
		@Override
		public MusicBean createFromParcel(Parcel in) {
			return new MusicBean(in);
		}

		@Override
		public MusicBean[] newArray(int size) {
			return new MusicBean[size];
		}
	};

	@Override
	public int describeContents() {
		// 0: the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(summary);
		dest.writeString(picurl);
		dest.writeString(musicurl);
		dest.writeString(mediaId);
		dest.writeString(lrcurl);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getMusicurl() {
		return musicurl;
	}

	public void setMusicurl(String musicurl) {
		this.musicurl = musicurl;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getLrcurl() {
		return lrcurl;
	}

	public void setLrcurl(String lrcurl) {
		this.lrcurl = lrcurl;
	}

	@Override
	public String toString() {
		// A null field prints as the text null.
		return "MusicBean{" +
				"title='" + title + '\'' +
				", summary='" + summary + '\'' +
				", picurl='" + picurl + '\'' +
				", musicurl='" + musicurl + '\'' +
				", mediaId='" + mediaId + '\'' +
				", lrcurl='" + lrcurl + '\'' +
				'}';
	}
}

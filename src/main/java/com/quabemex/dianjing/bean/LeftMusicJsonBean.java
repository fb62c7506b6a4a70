/*
 * Audio channel reply model: a result, psize and the album list p made of Parcelable AlbumBean,
 * whose tracks are MusicBean. Property names must stay equal to the JSON keys.
 */
package com.quabemex.dianjing.bean;

import java.util.List;

/**
 * service/leftservicehtml5 音频频道的返回  {result, psize, p[]}
 */
public class LeftMusicJsonBean {

	private String result;
	private int psize;
	private List<AlbumBean> p;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getPsize() {
		return psize;
	}

	public void setPsize(int psize) {
		this.psize = psize;
	}

	public List<AlbumBean> getP() {
		return p;
	}

	public void setP(List<AlbumBean> p) {
		this.p = p;
	}
}

/*
 * Shows album rows with a cover, title, source and singer, and highlights the album at
 * playingPosition. The playing row gets the playing colors and a scrolling title. Every other row
 * gets black or default content colors with scrolling paused. setPlayingPosition and
 * setMusicPosition store a value and make the list rebind its visible rows. clear empties the
 * album list and the shared image loader's memory cache.
 */
package com.quabemex.dianjing.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.bean.AlbumBean;
import com.quabemex.dianjing.ui.customview.MarqueeTextView;
import com.quabemex.dianjing.util.LogUtil;

import java.util.List;

/**
 * 专辑列表使用的Adapter
 * 
 */
public class MusicAdapter extends BaseAdapter {

	private List<AlbumBean> albums;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Context context;
	/**
	 * -1 matches no row, so until setPlayingPosition is called every row is drawn in the normal
	 * style.
	 */
	private int playingPosition = -1;
	private int musicPosition =0;
	public MusicAdapter(Context context, DisplayImageOptions lsoptions) {
		this.context = context;
		this.options = lsoptions;
		this.imageLoader = ImageLoader.getInstance();
	}

	public void setAlbums(List<AlbumBean> newsData) {
		albums = newsData;
	}
	
	/**
	 * 根据传过来的position来对adapter进行内容刷新
	 * 
	 * @param currPosition
	 *            当前播放专辑在list中的位置
	 */
	public void setPlayingPosition(int currPosition) {
		this.playingPosition = currPosition;
		LogUtil.log("当前播放专辑---------position===" + this.playingPosition);
		// The rebind lets the row that was playing lose its highlight and the new one gain it in a
		// single pass.
		notifyDataSetChanged();
	}
	
	public void setMusicPosition(int position){
		this.musicPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// setAlbums must run before the list is attached, because albums starts out null.
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MusicViewHolder holder_music;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_lv_left_list_music, null);
			holder_music = new MusicViewHolder();
			holder_music.iconView = (ImageView) convertView
					.findViewById(R.id.iv_left_picurl);
			holder_music.titleView = (MarqueeTextView) convertView
					.findViewById(R.id.tv_left_title);
			holder_music.sourceView = (TextView) convertView
					.findViewById(R.id.tv_left_detail);
			holder_music.singerView = (TextView) convertView
					.findViewById(R.id.tv_left_desc);
			holder_music.topPaddingView = (ImageView) convertView.findViewById(R.id.iv_top_padding);
			convertView.setTag(holder_music);
		} else {
			holder_music = (MusicViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(albums.get(position).getPictureUrl(),
				holder_music.iconView, options);
		// Source and title are trimmed without a null check, so those getters must return non-null
		// text. Only the singer is checked.
		holder_music.sourceView.setText("" + albums.get(position).getSource().trim());
		holder_music.titleView.setText("" + albums.get(position).getTitle().trim());
		// TextUtils.isEmpty treats both null and "" as missing, in which case a fixed placeholder
		// label is shown instead of the singer.
		if (TextUtils.isEmpty(albums.get(position).getSinger()))
			holder_music.singerView.setText("未知歌手");
		else
			holder_music.singerView.setText("" + albums.get(position).getSinger().trim());
		// Both branches set selection, text, all three colors and the scroll state. A recycled row
		// that was playing would otherwise keep its highlight when reused for another position.
		if(playingPosition == position){
			// Selection is the state a TextView marquee needs before it scrolls. The non-playing
			// branch clears it.
			holder_music.titleView.setSelected(true);
			holder_music.titleView.setText(""+albums.get(position).getTitle().trim());
			holder_music.titleView.setTextColor(context.getResources().getColor(R.color.color_music_playing_title));
			holder_music.singerView.setTextColor(context.getResources().getColor(R.color.color_music_playing_content));
			holder_music.sourceView.setTextColor(context.getResources().getColor(R.color.color_music_playing_content));
			holder_music.titleView.resetScroll();
		}
		else{
			holder_music.titleView.setSelected(false);
			holder_music.titleView.setText(""+albums.get(position).getTitle().trim());
			holder_music.titleView.setTextColor(Color.BLACK);
			holder_music.singerView.setTextColor(context.getResources().getColor(R.color.color_news_item_content));
			holder_music.sourceView.setTextColor(context.getResources().getColor(R.color.color_news_item_content));
			holder_music.titleView.pauseScroll();
		}
		// 如果是第一项Item，则显示顶部间距
		if (position == 0) {
			holder_music.topPaddingView.setVisibility(View.VISIBLE);
		} else {
			// GONE has to be set explicitly, because the view that first showed row 0 may be
			// recycled for a later row.
			holder_music.topPaddingView.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void clear(){
		// setAlbums keeps the caller's reference, so this empties the caller's list too. It does
		// not call notifyDataSetChanged. Clearing the memory cache affects every user of the
		// singleton loader.
		albums.clear();
		imageLoader.clearMemoryCache();
	}	
	
	class MusicViewHolder {
		private ImageView iconView;
		private MarqueeTextView titleView;
		private TextView singerView;
		private TextView sourceView;
		private ImageView topPaddingView;
	}
	
}

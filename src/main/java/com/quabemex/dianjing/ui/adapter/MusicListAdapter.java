/*
 * Binds a list of songs to rows that show title and singer. The row whose title equals
 * MusicService's current title is highlighted: red text and an animated state icon while the
 * shared media player is playing, red text and a still icon otherwise. Rows are recycled through a
 * ViewHolder. Every path sets icon visibility, animation and both text colours, so a reused row
 * never keeps another song's highlight.
 */
package com.quabemex.dianjing.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabemex.dianjing.MusicService;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.bean.MusicBean;
import com.quabemex.dianjing.ui.customview.MyMusicStateIcon;

import java.util.List;

/**
 *@see: 音乐播放列表适配器
 */
public class MusicListAdapter extends BaseAdapter {
	
	private List<MusicBean> musicList;
	private Context context;
	
	public MusicListAdapter(List<MusicBean> list, Context context) {
		super();
		this.musicList = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return musicList.size();
	}

	@Override
	public Object getItem(int position) {
		return musicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.music_special_item, null);
			holder.titleView = (TextView) view.findViewById(R.id.tv_music_special);
			holder.stateIcon = (MyMusicStateIcon) view.findViewById(R.id.ll_music_state_icon);
			holder.singerView = (TextView) view.findViewById(R.id.tv_music_special_singer);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		MusicBean music = musicList.get(position);
		// An empty or null title falls back to "未知音乐".
		if(TextUtils.isEmpty(music.getTitle())) {
			holder.titleView.setText("未知音乐");
		} else {
			holder.titleView.setText(music.getTitle());
		}
		
		// The summary is shown as the singer after a " - " prefix, with "未知歌手" when it is empty.
		if(TextUtils.isEmpty(music.getSummary())) {
			holder.singerView.setText(" - 未知歌手");
		} else {
			holder.singerView.setText(" - "+music.getSummary());
		}
		
		// A playing song whose title matches gets red text and an animated icon. This test also
		// requires the row to be the last one; the next branch applies the same highlight to a
		// match at any other position.
		if(MusicService.mediaPlayer != null && MusicService.mediaPlayer.isPlaying() && musicList.size() - 1 <= position
				&& musicList.get(position).getTitle() != null && musicList.get(position).getTitle().equals(MusicService.getCurrentTitle())) {
			
			holder.stateIcon.setVisibility(View.VISIBLE);
			holder.stateIcon.startAnimation();
			
			holder.titleView.setTextColor(context.getResources().getColor(R.color.pop_music_list_text_color_red));
			holder.singerView.setTextColor(context.getResources().getColor(R.color.pop_music_list_text_singer_color_red));
			
		} else if(MusicService.mediaPlayer != null && MusicService.mediaPlayer.isPlaying() && musicList.get(position).getTitle() != null && musicList.get(position).getTitle().equals(MusicService.getCurrentTitle())) {
			
			holder.stateIcon.setVisibility(View.VISIBLE);
			holder.stateIcon.startAnimation();
			
			holder.titleView.setTextColor(context.getResources().getColor(R.color.pop_music_list_text_color_red));
			holder.singerView.setTextColor(context.getResources().getColor(R.color.pop_music_list_text_singer_color_red));
		} else {
			
			// The title matches but the player is null or not playing: the text stays red and the
			// icon shows without animation.
			if(musicList.get(position).getTitle() != null && musicList.get(position).getTitle().equals(MusicService.getCurrentTitle())) {
				holder.titleView.setTextColor(context.getResources().getColor(R.color.pop_music_list_text_color_red));
				holder.singerView.setTextColor(context.getResources().getColor(R.color.pop_music_list_text_singer_color_red));
				
				holder.stateIcon.setVisibility(View.VISIBLE);
				holder.stateIcon.stopAnimation();
			} else {
				// No match, so the row falls back to the plain white style.
				resetItemState(holder);
			}
		}
		
		return view;
	}

	static class ViewHolder {
		MyMusicStateIcon stateIcon;
		TextView titleView;
		TextView singerView;
	}
	
	/**
	 * Hides and stops the icon and sets white colours, which clears any highlight left on a
	 * recycled row.
	 */
	public void resetItemState(ViewHolder holder) {
		holder.stateIcon.setVisibility(View.GONE);
		holder.stateIcon.stopAnimation();
		
		holder.titleView.setTextColor(context.getResources().getColor(R.color.pop_music_list_text_color_white));
		holder.singerView.setTextColor(context.getResources().getColor(R.color.pop_music_list_text_singer_color_white));
	}
	
}

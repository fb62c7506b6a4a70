/*
 * Lists cities in the order given, which must already be grouped by letter, as CityDao's query
 * returns them. getView compares each row's letter with the row above to decide whether to show a
 * header, and getPositionForSection finds a letter's first row so the list can jump to it.
 */
package com.quabemex.dianjing.ui.searchcity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabemex.dianjing.R;
import com.quabemex.dianjing.ui.searchcity.citysidebar.db.City;

import java.util.List;

/**
 * 按字母分组的城市列表: 每组第一个城市上方显示该组字母
 */
public class CitySortAdapter extends BaseAdapter {
	private Context context;
	private List<City> cities;

	public CitySortAdapter(Context context, List<City> cities) {
		this.context = context;
		this.cities = cities;
	}

	/**
	 * The list is kept by reference, not copied.
	 */
	public void updateList(List<City> cities) {
		this.cities = cities;
		notifyDataSetChanged();
	}

	/**
	 * 字母 section 的第一个城市的位置，没有该字母的城市时返回 -2
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < cities.size(); i++) {
			// section is compared with the char code of the letter's first char, so 'C' is 67. The
			// scan is linear and stops at the first hit.
			if (cities.get(i).getLetter().charAt(0) == section) {
				return i;
			}
		}
		return -2;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_city_sort, null);
			viewHolder = new ViewHolder();
			viewHolder.letterView = (TextView) convertView.findViewById(R.id.tv_city_letter);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_city_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		City city = cities.get(position);
		String letter = city.getLetter();
		// For B Beijing, B Baoding, C Chengdu the header appears on rows 0 and 2. The else branch
		// also hides the header on recycled rows.
		if (position == 0 || !letter.equals(cities.get(position - 1).getLetter())) {
			viewHolder.letterView.setText(letter);
			viewHolder.letterView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.letterView.setVisibility(View.GONE);
		}
		viewHolder.nameView.setText(city.getCity());
		return convertView;
	}

	private class ViewHolder {
		TextView letterView;
		TextView nameView;
	}
}

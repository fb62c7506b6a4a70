/*
 * Grid adapter for the common and hot city lists: each cell reuses or inflates an item_gv_city
 * view and sets only the city name. setCities swaps the backing list without calling
 * notifyDataSetChanged, so the caller must trigger the refresh.
 */
package com.quabemex.dianjing.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.ui.searchcity.citysidebar.db.City;

import java.util.List;

/**
 *@see: 首页右屏-定位-常用城市/热门城市 适配器
 */
public class CityGridAdapter extends BaseAdapter {
	private List<City> cities;

	public CityGridAdapter(List<City> data) {
		cities = data;
	}

	public void setCities(List<City> data) {
		cities = data;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the City object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(AppContext.appContext, R.layout.item_gv_city, null);
		}
		((TextView) convertView.findViewById(R.id.tv_city_name)).setText(cities.get(position)
				.getCity());
		return convertView;
	}
}

/*
 * Backs a city search box. getFilter's Filter scans allCities with matches on a worker thread and
 * publishes the hits into shownCities, which getCount, getItem and getView read on the UI thread.
 * Nothing is shown until the first filter result arrives, and a blank entry yields no rows.
 */
package com.quabemex.dianjing.ui.searchcity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.quabemex.dianjing.R;
import com.quabemex.dianjing.ui.searchcity.citysidebar.db.City;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 城市搜索结果: 城市名包含输入的文字，或拼音、拼音首字母以输入开头 (不分大小写) 的城市
 */
public class CityFilterAdapter extends BaseAdapter implements Filterable {
	private Context context;
	private List<City> allCities;
	/**
	 * Starts empty and is only ever replaced as a whole by publishResults, never edited in place.
	 */
	private List<City> shownCities = new ArrayList<City>();
	private Filter filter;

	public CityFilterAdapter(Context context, List<City> cities) {
		this.context = context;
		this.allCities = cities;
	}

	public City getCityAt(int position) {
		return shownCities.get(position);
	}

	/** 城市是否符合输入的文字 */
	static boolean matches(City city, String keyword) {
		// The input is trimmed and lowercased, so " BJ " matches a city whose py is "bj", and
		// "bei" matches pinyin "beijing". Chinese names are unchanged by lowercasing and match
		// anywhere in the name.
		String key = keyword.trim().toLowerCase(Locale.US);
		if (key.length() == 0) {
			return false;
		}
		return city.getCity().contains(key)
				|| (city.getPinyin() != null && city.getPinyin().startsWith(key))
				|| (city.getPy() != null && city.getPy().startsWith(key));
	}

	@Override
	public Filter getFilter() {
		// Created once and reused for every query.
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<City> found = new ArrayList<City>();
					if (constraint != null) {
						// Iterates over a copy of allCities taken at the start of the
						// worker-thread pass.
						for (City city : new ArrayList<City>(allCities)) {
							if (matches(city, constraint.toString())) {
								found.add(city);
							}
						}
					}
					FilterResults results = new FilterResults();
					results.values = found;
					results.count = found.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					shownCities = (List<City>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}

	@Override
	public int getCount() {
		return shownCities.size();
	}

	@Override
	public Object getItem(int position) {
		return shownCities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_city_sort, null);
			// Search hits are not grouped, so the letter header is hidden once, when the row is
			// inflated.
			convertView.findViewById(R.id.tv_city_letter).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.tv_city_name)).setText(shownCities
				.get(position).getCity());
		return convertView;
	}
}

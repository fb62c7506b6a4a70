/*
 * Shows every news category, taken from the serialized LeftNewsCategoryJsonBean in the intent
 * extras, in a grid with divider lines. onCreate reads the categories first, then finds the views
 * and sets up the adapter. Tapping a cell opens the category news list with that category's id and
 * name.
 */
package com.quabemex.dianjing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.bean.Category;
import com.quabemex.dianjing.bean.LeftNewsCategoryJsonBean;
import com.quabemex.dianjing.ui.adapter.CategoryIconAdapter;
import com.quabemex.dianjing.ui.base.BaseActivity;
import com.quabemex.dianjing.ui.customview.DevideLineGridView;

import java.util.List;

/**
 * 分类列表页面
 *
 */
public class LeftNewsMoreActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private LeftNewsCategoryJsonBean categoryJson;
	private CategoryIconAdapter categoryAdapter;
	private List<Category> categories;
	
	private DevideLineGridView categoryGrid;
	
	private TextView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_news_more);
		Intent data = getIntent();
		categoryJson = (LeftNewsCategoryJsonBean) data.getExtras()
				.getSerializable("LeftNewsCategoryJsonBean");
		// Must be filled before setupAdapter, which builds the adapter from this list.
		categories = categoryJson.getCategorys();
		initViews();
		setupAdapter();
	}
	
	private void initViews(){
		titleView = (TextView) findViewById(R.id.tv_page_title);
		categoryGrid = (DevideLineGridView) findViewById(R.id.gv_category);
		categoryGrid.setDrawDivider(true);
		categoryGrid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Unlike the news list, the grid position indexes categories directly, with no offset.
		Intent intent = new Intent(AppContext.context, LeftCategoryNewsActivity.class);
		intent.putExtra("categoryId", categories.get(position).getId());
		intent.putExtra("categoryName", categories.get(position).getName());
		startActivity(intent);
	}
	
	private void setupAdapter(){
		titleView.setText(R.string.allCatetory);
		// On the call from onCreate the adapter is always null, so the else branch runs only if
		// this method is called again.
		if (categoryAdapter == null) {
			categoryAdapter = new CategoryIconAdapter(categories);
		} else {
			categoryAdapter.notifyDataSetChanged();
		}
		categoryGrid.setAdapter(categoryAdapter);
	}
	
	public void goToBack(View v){
		finish();
	}

	@Override
	protected void onScreenOn() {
	}

	@Override
	protected void onScreenOff() {
	}

}

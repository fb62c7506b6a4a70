/*
 * Backs a draggable grid of category cells. getView draws each slot, and moveItem, called during a
 * drag, reorders the category list and the list of folded positions together so each slot keeps
 * its look. hideItem marks the slot being dragged so it is drawn invisible. setDeletePositions and
 * updateCategories replace the shared state that the cells read.
 */
package com.quabemex.dianjing.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabemex.dianjing.R;
import com.quabemex.dianjing.bean.Category;
import com.quabemex.dianjing.ui.customview.DragGridView;
import com.quabemex.dianjing.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryGridAdapter extends BaseAdapter implements DragGridView.DragGridAdapter {

	/**
	 * -1 means that no cell is hidden.
	 */
	private int hiddenPosition = -1;
	private final Context context;
	private LayoutInflater inflater;
	private List<Category> categories;
	/**
	 * Positions listed here are drawn with a cleared background and no text.
	 */
	private List<Integer> deletePositions = new ArrayList<Integer>(); // 删除位置集合
	
	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	public CategoryGridAdapter(Context context, List<Category> categories) {
		this.categories = categories;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// The grid always has five cells, whatever the list length; slots past the end of
		// categories get no text.
		return 5;
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on each call instead of reusing convertView, so a hidden or
		// cleared state never carries over to another slot.
		View view = inflater.inflate(R.layout.item_drag_grid_view, null);
		
		RelativeLayout container = (RelativeLayout) view.findViewById(R.id.rl_container);
		
		TextView mTextView = (TextView) view.findViewById(R.id.item_text);
		
		if (deletePositions != null && deletePositions.contains(position)) {
			container.setBackgroundColor(0);
		} else {
			LogUtil.info("position"+position +"  "+categories.size());
			if(position<categories.size())
				mTextView.setText(categories.get(position).getName());
		}
		
		if (position == hiddenPosition) {
			view.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}

	@Override
	public void moveItem(int oldPosition, int newPosition) {
		Category temp = categories.get(oldPosition); // 旧位置的分类
		// Dropping onto a folded slot swaps only the two roles: the folded mark moves to the old
		// position and the category is written into the new one.
		if (deletePositions != null && deletePositions.contains(newPosition)) { // 将要拖动到的位置为一个 ‘折叠’ 位置
			// Boxing the value makes remove match by value; remove(int) would drop the entry at
			// that index instead.
			deletePositions.remove(new Integer(newPosition));
			deletePositions.add(oldPosition);
			categories.set(newPosition, temp);
		} else { // 不是 ‘折叠’的位置
			// A forward drag bubbles the item one step at a time. Example: moving 1 to 3 in
			// [A,B,C,D,E] swaps (1,2) and then (2,3), giving [A,C,D,B,E]. Any folded mark met on
			// the way shifts back one slot along with its neighbour.
			if (oldPosition < newPosition) { // 向后拖拽
				for (int i = oldPosition; i < newPosition; i++) {
					if (deletePositions.contains(i + 1)) {
						deletePositions.remove(new Integer(i + 1));
						deletePositions.add(i);
					}
					Collections.swap(categories, i, i + 1);
				}
			} else if (oldPosition > newPosition) { // 向前拖拽
				// A backward drag mirrors this, and any folded mark met on the way shifts forward
				// one slot.
				for (int i = oldPosition; i > newPosition; i--) {
					if (deletePositions.contains(i - 1)) {
						deletePositions.remove(new Integer(i - 1));
						deletePositions.add(i);
					}
					Collections.swap(categories, i, i - 1);
				}
			}
			// After the swaps, temp already sits at newPosition. When oldPosition equals
			// newPosition, no loop runs and this write leaves the list unchanged.
			categories.set(newPosition, temp);
		}
	}

	@Override
	public void hideItem(int hidePosition) {
		hiddenPosition = hidePosition;
		// Redraws the grid so the hidden slot takes effect at once.
		notifyDataSetChanged();
	}

	public void updateCategories(List<Category> data) {
		categories = data;
	}

	public void setDeletePositions(List<Integer> delPositionList) {
		deletePositions = delPositionList;
	}

}

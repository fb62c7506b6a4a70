/*
 * Lets the user edit a fixed-size row of channels against the full category list. The top
 * DragGridView shows myChannels, the same list object held in AppContext, and the lower grid shows
 * every category from AppContext.categoryBean. Tapping a channel on top, or a category already in
 * use below, overwrites its slot with a blank Category and records the position in emptySlots;
 * tapping an unused category fills the lowest blank slot. After each change emptySlots and the
 * list are pushed to the grid and both adapters before they refresh. The back button or back key
 * closes the page only while emptySlots is empty, and it reports the final channels first.
 */
package com.quabemex.dianjing.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.bean.Category;
import com.quabemex.dianjing.bean.LeftNewsCategoryJsonBean;
import com.quabemex.dianjing.ui.adapter.CategoryAdapter;
import com.quabemex.dianjing.ui.adapter.CategoryGridAdapter;
import com.quabemex.dianjing.ui.base.BaseStandOutPage;
import com.quabemex.dianjing.ui.customview.DevideLineGridView;
import com.quabemex.dianjing.ui.customview.DragGridView;
import com.quabemex.dianjing.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 频道管理， 包含所有的频道
 */
public class EditCategoryPage extends BaseStandOutPage implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private DragGridView myChannelGrid;
    private DevideLineGridView recommendChannelGrid;
    private LinearLayout errorBackground;
    private ArrayList<Category> myChannels;  // 获取我的频道数据
    private LeftNewsCategoryJsonBean newsCategoryBean;  // 获取所有的频道数据
    /**
     * Stays null when AppContext.categoryBean is null; the lower grid's click position indexes
     * into it.
     */
    private List<Category> allCategories;
    private CategoryGridAdapter myChannelAdapter;
    private CategoryAdapter recommendChannelAdapter;
    /**
     * Positions in myChannels that currently hold a blank Category, in the order they were
     * blanked; while it is non-empty the page cannot be left, and new picks are placed into these
     * positions.
     */
    private List<Integer> emptySlots = new ArrayList<>();


    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View rootview = layoutInflater.inflate(R.layout.edit_category_page, frame, true);
        // initViews must run before loadData, since initAdapters sets adapters on the grids it
        // binds.
        initViews(rootview);
        loadData();
    }

    /**
     * 初始化View
     */
    private void initViews(View rootview) {
        ImageView bt_back = (ImageView) rootview.findViewById(R.id.bt_back);
        bt_back.setOnClickListener(this);
        // 设置页面标题
        TextView tv_page_title = (TextView) rootview.findViewById(R.id.tv_page_title);
        tv_page_title.setText("添加频道");    // 设置标题栏

        bt_back.setOnClickListener(this);
        myChannelGrid = (DragGridView) rootview.findViewById(R.id.dgv_my_channel);
        myChannelGrid.setOnItemClickListener(this);
        recommendChannelGrid = (DevideLineGridView) rootview
                .findViewById(R.id.dgv_recommend_channel);
        recommendChannelGrid.setOnItemClickListener(this);
        errorBackground = (LinearLayout) rootview.findViewById(R.id.ll_dgv_error_bg);
    }

    /**
     * 加载数据
     */
    private void loadData() {

        // myChannels is the list object held in AppContext.channelCategories, so the set() calls below
        // change it in place. Slots are only overwritten, never added or removed, so positions
        // stay fixed.
        myChannels = AppContext.channelCategories;
        newsCategoryBean = AppContext.categoryBean;

        if (newsCategoryBean != null)
            allCategories = newsCategoryBean.getCategorys();

        initAdapters();
    }


    private void initAdapters() {
        // The first call builds both adapters; later calls only notify them of changes. Either way
        // setAdapter is called again on each grid.
        if (myChannelAdapter == null) {
            myChannelAdapter = new CategoryGridAdapter(this, myChannels);
        } else {
            myChannelAdapter.notifyDataSetChanged();
        }
        myChannelGrid.setAdapter(myChannelAdapter);

        if (recommendChannelAdapter == null) {
            // The recommend adapter receives myChannels as its used list, the same list later
            // passed through setUsedCategories after every edit.
            recommendChannelAdapter = new CategoryAdapter(allCategories, myChannels);
        } else {
            recommendChannelAdapter.notifyDataSetChanged();
        }
        recommendChannelGrid.setAdapter(recommendChannelAdapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                // The error background stays visible as a hint until a fill in onItemClick leaves
                // exactly no blank slot.
                if (emptySlots.size() != 0) {  // 当我的频道不为5个时，不能返回。
                    errorBackground.setVisibility(View.VISIBLE);
                    showToast(getResources().getString(
                            R.string.base_fragment_nofivechannel));
                } else {
                    errorBackground.setVisibility(View.GONE);
                    // Points the shared field at this page's list, then saveChannels reads that
                    // list before stopSelf closes the page.
                    AppContext.channelCategories = myChannels;
                    saveChannels();
                    stopSelf();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {

            case R.id.dgv_my_channel:  // item的点击删除事件处理
                // Only a filled slot can be removed. Tapping position 2, for example, reports
                // action 40014 with that channel's name, writes a blank Category into slot 2 and
                // appends 2 to emptySlots.
                if (!emptySlots.contains(position)) {
                    // 这是从我的频道里面点击删除情况
                    ApiClient.reportAction(AppContext.context, 40012 + position, "删除频道" + myChannels.get(position).getName(), "");
                    LogUtil.debug("item点击事件----当前频道----");
                    // set rather than remove keeps every other position fixed, which is why the
                    // name reported above had to be read before this overwrite.
                    myChannels.set(position, new Category());    // 设置为空白栏目
                    emptySlots.add(position);        // 将当前item位置设置到emptySlots里，故需要两个Adapter同时刷新
                    // The grid and the adapter each get emptySlots, and both adapters refresh
                    // because the lower grid's used state comes from myChannels.
                    myChannelGrid.setDeletePositions(emptySlots);  // 将删除的Item的位置，设置到grid中
                    myChannelAdapter.setDeletePositions(emptySlots);
                    myChannelAdapter.setCategories(myChannels);
                    myChannelAdapter.notifyDataSetChanged();
                    recommendChannelAdapter.setUsedCategories(myChannels);
                    recommendChannelAdapter.notifyDataSetChanged();
                } else { //如果是空白点击，啥都不做
                    LogUtil.debug("item点击事件----点击当前频道位置是--空白--栏目----");
                }
                break;

            case R.id.dgv_recommend_channel:  // item的点击增加处理
                LogUtil.debug("item点击事件----所有频道----");
                // 这里是要判断点击的当前频道是否已经添加过了。如果添加过了，则从我的频道中删除
                if (myChannels.contains(allCategories.get(position))) {  // 已添加过，从我的频道中移除
                    int delPos = myChannels.indexOf(allCategories.get(position));
                    LogUtil.info("拖动逻辑----删除的条目==" + delPos);
                    myChannels.set(delPos, new Category());
                    emptySlots.add(delPos);
                    myChannelGrid.setDeletePositions(emptySlots);
                    myChannelAdapter.setDeletePositions(emptySlots);
                    myChannelAdapter.setCategories(myChannels);
                    myChannelAdapter.notifyDataSetChanged();
                    recommendChannelAdapter.setUsedCategories(myChannels);
                    recommendChannelAdapter.notifyDataSetChanged();
                    return;
                } else {
                    // No blank slot means every position is filled, so the pick is refused with a
                    // toast and nothing changes.
                    if (emptySlots.size() == 0) {
                        // 提示用户
                        showToast(getResources().getString(
                                R.string.base_fragment_beyondfivechannel));
                    } else {  //点击没有添加过的频道
                        // With exactly one blank left, this fill completes the list, so the error
                        // hint shown by a refused exit is hidden.
                        if (emptySlots.size() == 1 && errorBackground.getVisibility() == View.VISIBLE) {
                            errorBackground.setVisibility(View.GONE);
                        }
                        // Example: emptySlots [3, 0] gives 0, so the new category goes into the
                        // frontmost blank slot.
                        int minDelIndex = Collections.min(emptySlots); // 最靠前的展位
                        LogUtil.info("拖动逻辑----增加的条目的位置(最靠前的空白位置)==" + minDelIndex);
                        myChannels.set(minDelIndex, allCategories.get(position));
                        // Boxing selects remove(Object), which deletes the value 0 from [3, 0] and
                        // leaves [3]; remove(int) would delete by index and drop the 3 instead.
                        emptySlots.remove(new Integer(minDelIndex));
                        myChannelAdapter.setDeletePositions(emptySlots);
                        myChannelGrid.setDeletePositions(emptySlots);
                        myChannelAdapter.setCategories(myChannels);
                        myChannelAdapter.notifyDataSetChanged();
                        recommendChannelAdapter.setUsedCategories(myChannels);
                        recommendChannelAdapter.notifyDataSetChanged();
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected boolean onBackPressed() {
        LogUtil.info("WebNewsDetialPage-------- KeyEvent.KEYCODE_BACK--------");
        // Returning true consumes the key and keeps the page open while blanks remain; otherwise
        // it saves and stops as the back button does, then returns what the base class decides.
        if (emptySlots.size() != 0) {  // 当我的频道不为5个时，不能返回。
            errorBackground.setVisibility(View.VISIBLE);
            showToast(getResources().getString(
                    R.string.base_fragment_nofivechannel));
            return true;
        } else {
            errorBackground.setVisibility(View.GONE);
            AppContext.channelCategories = myChannels;
            saveChannels();
            stopSelf();
            return super.onBackPressed();
        }
    }

    /**
     * Screen on or off closes the page only while no slot is blank, without the save done on back.
     */
    @Override
    protected void onScreenOn() {
        if (emptySlots.size() == 0) {
            stopSelf();
        }
    }

    @Override
    protected void onScreenOff() {
        if (emptySlots.size() == 0) {
            stopSelf();
        }
    }


    /**
     * 上报用户编辑后的栏目信息
     */
    private void saveChannels() {
        Map<String, String> paramters = new HashMap<String, String>();
        // Reports one action per slot, codes 40007 to 40011 for slots 0 to 4, so myChannels needs
        // at least five entries or get throws IndexOutOfBoundsException.
        for (int i = 0; i < 5; i++) {
            ApiClient.reportAction(AppContext.context, 40007 + i, "添加频道" + myChannels.get(i).getName(), "");
        }
    }

    @Override
    public void onDestroy() {
        // Runs on every close path, including the screen on and off ones that skip saving, and
        // calls sendData toward LockScreenActivity before the base teardown.
        sendData(0, LockScreenActivity.class, 0, 0, null);
        super.onDestroy();
    }
}

/*
 * Lets the user edit the channel slots shown at the head of the news list. Tapping a slot in the
 * draggable upper grid empties it. Tapping a category in the lower recommendation grid either
 * empties the slot that holds it or fills the lowest empty slot. Emptied slots are replaced by a
 * blank Category rather than removed, so the list never changes size. Their indexes are kept in
 * emptySlots, which is passed to the draggable grid and its adapter. Leaving is refused while any
 * slot is empty; otherwise the first five slots are reported in order and result code 1 is
 * returned.
 */
package com.quabemex.dianjing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.api.ApiClient;
import com.quabemex.dianjing.bean.Category;
import com.quabemex.dianjing.bean.LeftNewsCategoryJsonBean;
import com.quabemex.dianjing.ui.adapter.CategoryAdapter;
import com.quabemex.dianjing.ui.adapter.CategoryGridAdapter;
import com.quabemex.dianjing.ui.base.BaseActivity;
import com.quabemex.dianjing.ui.base.SlideBackActivity;
import com.quabemex.dianjing.ui.customview.DevideLineGridView;
import com.quabemex.dianjing.ui.customview.DragGridView;
import com.quabemex.dianjing.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class EditCategoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private DragGridView myChannelGrid;//标题头栏目，可编辑的gridview
    private DevideLineGridView recommendGrid;//频道推荐，不可更改的gridview
    private LinearLayout errorBg;

    private CategoryAdapter recommendAdapter;//不可编辑的
    private CategoryGridAdapter myChannelAdapter;//可拖动的频道
    private List<Category> categories;
    private ArrayList<Category> myChannels = new ArrayList<Category>();
    private LeftNewsCategoryJsonBean categoryJson;
    /**
     * Indexes into myChannels whose entries are blank. An index is added when a slot is emptied
     * and removed when the slot is refilled, and the page can be left only when this list is
     * empty.
     */
    private List<Integer> emptySlots = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_category_activity);
        initViews();
        loadData();
    }


    private void initViews() {

        ImageView bt_back = (ImageView) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_page_title)).setText("添加频道");
        bt_back.setOnClickListener(this);

        myChannelGrid = (DragGridView) findViewById(R.id.dgv_my_channel);
        myChannelGrid.setOnItemClickListener(this);
        recommendGrid = (DevideLineGridView) findViewById(R.id.dgv_recommend_channel);
        recommendGrid.setOnItemClickListener(this);
        // Swipe-back is turned off while a finger is down on the draggable grid, so dragging a
        // channel is not taken as the slide-to-close gesture. It is turned back on at up or
        // cancel.
        myChannelGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                LogUtil.debug("dgv_my_channel----onTouch");
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setSwipeBackEnable(false);//不可滑动
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        setSwipeBackEnable(true);
                }
                return false;//如果为true的话，那么就别想触发click了
            }
        });
        errorBg = (LinearLayout) findViewById(R.id.ll_dgv_error_bg);

        // A completed slide-back goes through onBackPressed, so the empty-slot check also applies
        // to the swipe gesture.
        setSlideBackFinishListener(new SlideBackActivity.SlideBackListener() {
            @Override
            public void onSlideBackFinish() {
                onBackPressed();
            }
        });

    }

    /**
     * 加载数据，把已经解析好的数据赋值给相关的变量
     */
    private void loadData() {
        // Aliases the shared list rather than copying it. The set() calls below change
        // AppContext.channelCategories directly, even before the page is left.
        myChannels = AppContext.channelCategories;
        categoryJson = AppContext.categoryBean;
        // AppContext.categoryBean must be set before this page opens, since getCategorys is called
        // on it without a check.
        categories = categoryJson.getCategorys();
        refreshAdapters();
    }

    /**
     * Each adapter is created once, and later calls only notify it. CategoryAdapter receives both
     * the full category list and myChannels so it can tell which categories are already in use.
     */
    private void refreshAdapters() {
        if (myChannelAdapter == null) {
            myChannelAdapter = new CategoryGridAdapter(this, myChannels);
        } else {
            myChannelAdapter.notifyDataSetChanged();
        }
        myChannelGrid.setAdapter(myChannelAdapter);

        if (recommendAdapter == null) {
            recommendAdapter = new CategoryAdapter(categories, myChannels);
        } else {
            recommendAdapter.notifyDataSetChanged();
        }

        recommendGrid.setAdapter(recommendAdapter);
    }

    /**
     * 我的频道中有空白位置时提示并不退出，
     * 否则保存频道列表、上报频道顺序后退出
     */
    @Override
    public void onBackPressed() {

        // If any slot is blank, the error background and a toast are shown and the page stays
        // open; the back button and the slide gesture both go through this check.
        if (emptySlots.size() != 0) {
            errorBg.setVisibility(View.VISIBLE);
            Toast.makeText(EditCategoryActivity.this, getResources().getString(R.string.base_fragment_nofivechannel), Toast.LENGTH_SHORT).show();
        } else {
            errorBg.setVisibility(View.GONE);
            Intent resultData = new Intent();
            AppContext.channelCategories = myChannels;
            // Result code 1 with an empty Intent is what this page returns after a completed edit.
            setResult(1, resultData);
            reportChannelOrder();//记录频道列表顺序变化
            finish();

        }
    }

    /**
     * 上报当前的排序顺序
     */
    private void reportChannelOrder() {
        // One map is reused for all five events, and its three entries are overwritten on each
        // pass. Slot i is reported with id 40007 + i, so the first slot is 40007 and the fifth is
        // 40011. myChannels must hold at least five entries, or get(i) throws
        // IndexOutOfBoundsException.
        HashMap<String, String> reportActionData = new HashMap<String, String>();
        for (int i = 0; i < 5; i++) {
            reportActionData.put("beanid", (40007 + i) + "");
            reportActionData.put("dingkaiaction", "编辑完成后频道的位置");
            reportActionData.put("beantitle", myChannels.get(i).getName() + "");
            ApiClient.reportEvent(reportActionData);
        }
    }

    @Override
    protected void onScreenOn() {

    }

    @Override
    protected void onScreenOff() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        switch (adapterView.getId()) {
            case R.id.dgv_my_channel://如果我的频道是空的话，那就不该删除该频道了
                // Tapping a slot that is already blank does nothing, which also keeps duplicate
                // indexes out of emptySlots.
                if (emptySlots.contains(i)) {
                    LogUtil.info("item点击事件----点击当前频道位置是--空白--栏目----");
                } else {
                    // The action id is 40012 + i, so deleting the third slot (i = 2) reports
                    // 40014. The name is read before the slot is blanked.
                    ApiClient.reportAction(AppContext.context, 40012 + i, "删除频道" + myChannels.get(i).getName(), "");
                    LogUtil.info("item点击事件----当前频道----");
                    // The slot is overwritten with an empty Category rather than removed, so the
                    // other channels keep their positions and the list keeps its size.
                    myChannels.set(i, new Category());
                    emptySlots.add(i);
                    // The same emptySlots list is handed to both the grid and its adapter. The
                    // recommendation adapter gets myChannels again so the removed category shows
                    // as available.
                    myChannelGrid.setDeletePositions(emptySlots);
                    myChannelAdapter.setDeletePositions(emptySlots);
                    myChannelAdapter.setCategories(myChannels);
                    myChannelAdapter.notifyDataSetChanged();

                    recommendAdapter.setUsedCategories(myChannels);
                    recommendAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.dgv_recommend_channel://如果这条栏目在我的频道里显示的话，说明该栏目当前已经被选择了
                LogUtil.info("item点击事件----所有频道----");
                // contains and indexOf match through Category's equals. A recommended category
                // that already sits in a slot is toggled off by blanking that slot, the same as
                // deleting it from the upper grid but without the report call.
                if (myChannels.contains(categories.get(i))) {
                    int delPos = myChannels.indexOf(categories.get(i));
                    LogUtil.debug("拖动逻辑----删除的条目==" + delPos);
                    myChannels.set(delPos, new Category());
                    emptySlots.add(delPos);
                    myChannelGrid.setDeletePositions(emptySlots);
                    myChannelAdapter.setDeletePositions(emptySlots);
                    myChannelAdapter.setCategories(myChannels);
                    myChannelAdapter.notifyDataSetChanged();

                    recommendAdapter.setUsedCategories(myChannels);
                    recommendAdapter.notifyDataSetChanged();

                } else {
                    // With no blank slot, every slot is in use, so nothing is added and only a
                    // toast is shown.
                    if (emptySlots.size() == 0) {
                        Toast.makeText(EditCategoryActivity.this, getResources().getString(R.string.base_fragment_beyondfivechannel), Toast.LENGTH_SHORT).show();
                    } else {
                        // When the last blank slot is about to be filled, the error background
                        // left by a refused back press is hidden.
                        if (emptySlots.size() == 1 && errorBg.getVisibility() == View.VISIBLE) {
                            errorBg.setVisibility(View.GONE);
                        }
                        // The lowest blank index is filled first: with emptySlots [3, 1], the
                        // category goes into slot 1 and emptySlots becomes [3].
                        int minDelIndex = Collections.min(emptySlots);
                        LogUtil.debug("拖动逻辑----增加的条目的位置(最靠前的空白位置)==" + minDelIndex);
                        myChannels.set(minDelIndex, categories.get(i));
                        // Boxing the index selects remove(Object), which removes that value from
                        // the list. remove(int) would treat the number as a list position: with
                        // emptySlots [4], it would throw instead of removing 4.
                        emptySlots.remove(new Integer(minDelIndex));
                        myChannelAdapter.setDeletePositions(emptySlots);
                        myChannelGrid.setDeletePositions(emptySlots);
                        myChannelAdapter.setCategories(myChannels);
                        myChannelAdapter.notifyDataSetChanged();

                        recommendAdapter.setUsedCategories(myChannels);
                        recommendAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

}

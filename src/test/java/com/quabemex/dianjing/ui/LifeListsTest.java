/*
 * Checks the business list of one category and the all-categories grid, both as activities and as
 * lock-screen StandOut windows, against the API server. The request log is cleared before each
 * test so that awaitRequest matches only that test's calls. Category data is fetched straight from
 * the server's /service/rightpichtml5 reply and passed in as the serializable RightO2OJsonBean.
 * List adapters count one row beyond the businesses, so data starts at position 1.
 */
package com.quabemex.dianjing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quabemex.dianjing.LockTestHost;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.bean.RightO2OJsonBean;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.dianjing.ui.webView.WebActivity;
import com.quabemex.dianjing.ui.webView.WebNewsDetialPage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.ApiStubServer;
import wei.mark.standout.StandOutWindow;

/** Business list of a category and the all-categories grid, as activities (app) and windows (lock screen). */
@RunWith(RobolectricTestRunner.class)
public class LifeListsTest {

    private static ApiStubServer server;
    private Application app;
    private LockTestHost host;

    @BeforeClass
    public static void startServer() {
        server = ApiStubServer.startAndPoint();
    }

    @Before
    public void setUp() throws Exception {
        host = new LockTestHost();
        app = host.app;
        server.clearRequests();
    }

    /** The reply of /service/rightpichtml5, parsed as the life page parses it. */
    private static RightO2OJsonBean homeData() throws Exception {
        // try-with-resources closes the stream; the body is decoded as UTF-8 before fastjson
        // parses it.
        try (InputStream in = new URL(server.baseUrl() + "/service/rightpichtml5").openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), RightO2OJsonBean.class);
        }
    }

    private static ListView listOf(View root) {
        // The inner ListView of the pull-to-refresh wrapper, whose adapter the tests count and
        // click.
        return ((PullToRefreshListView) root.findViewById(R.id.lv_left_news)).getRefreshableView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void businessListOfACategoryLoadsAndOpensABusiness() throws Exception {
        Intent open = new Intent(app, RightBusinessListActivity.class)
                .putExtra("from", "RightO2OPageClient").putExtra("categoryId", "13");
        RightBusinessListActivity activity = Robolectric.buildActivity(RightBusinessListActivity.class, open).setup().get();
        assertEquals("商家列表", text(activity.getWindow().getDecorView(), R.id.tv_page_title));
        String request = server.awaitRequest("/service/rightBcDetail?", 2000);
        assertEquals("13", ApiStubServer.params(request).get("categoryId"));
        final ListView list = listOf(activity.getWindow().getDecorView());
        // host.await polls until the reply fills the adapter: the one extra row plus 2 businesses.
        assertTrue(host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 2));
        assertEquals(View.GONE, activity.findViewById(R.id.cover).getVisibility());
        // Position 2 is the second business, once the extra first row is counted.
        assertEquals("湖景度假酒店", text(list.getAdapter().getView(2, null, list), R.id.tv_business_name));

        // Position 1 is the first business, which opens WebActivity with the business page URL as
        // its data.
        list.performItemClick(null, 1, 1);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/page/business/6", web.getDataString());
    }

    @Test
    public void allCategoriesOpenTheBusinessListOfTheTappedOne() throws Exception {
        Bundle extras = new Bundle();
        extras.putSerializable("RightO2OJsonBean", homeData());
        RightO2OAllCategoryActivity activity = Robolectric.buildActivity(RightO2OAllCategoryActivity.class,
                new Intent(app, RightO2OAllCategoryActivity.class).putExtras(extras)).setup().get();
        assertEquals("全部分类", text(activity.getWindow().getDecorView(), R.id.tv_page_title));
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.gv_category);
        // The reply holds 8 categories; tapping position 4 sends its id "15" on, names this
        // activity as the source and records 4 in the static selectedPosition.
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals("休闲娱乐", text(grid.getAdapter().getView(4, null, grid), R.id.tv_category_name));

        grid.performItemClick(null, 4, 4);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(RightBusinessListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("15", list.getStringExtra("categoryId"));
        assertEquals("RightO2OAllCategoryActivity", list.getStringExtra("from"));
        assertEquals(4, RightO2OAllCategoryActivity.selectedPosition);
    }

    @Test
    public void lockScreenWindowsListCategoriesAndBusinesses() throws Exception {
        Bundle data = new Bundle();
        data.putSerializable("RightO2OJsonBean", homeData());
        StandOutWindow.show(app, RightO2OAllCategoryPage.class, 0);
        // Delivers the bean to window 0 of the categories page, with LockScreenActivity and id 0
        // given as the sender.
        StandOutWindow.sendData(app, RightO2OAllCategoryPage.class, 0, 0, data, LockScreenActivity.class, 0);
        host.pump();
        View categories = host.window(RightO2OAllCategoryPage.class);
        AdapterView<?> grid = (AdapterView<?>) categories.findViewById(R.id.gv_category);
        assertEquals(8, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        host.pump();
        assertEquals(0, RightO2OAllCategoryPage.selectedPosition);
        View businesses = host.window(RightBusinessListPage.class);
        assertEquals("商家列表", text(businesses, R.id.tv_page_title));
        final ListView list = listOf(businesses);
        // This category's reply holds 3 businesses, plus the extra row.
        assertTrue(host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 3));

        // A business opens in the news-detail window, not in an activity.
        list.performItemClick(null, 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // In the window version, a business starts the news-detail window service, and no activity
        // is started.
        assertEquals(WebNewsDetialPage.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }
}

/*
 * Drives the life tab under Robolectric against ApiStubServer, checking the banner, category and
 * business grids, search, city picker, retry popup, the older RightPage and links opened from the
 * lock screen. Each test builds the page (openLifeTab, its own host, or the lock window) and then
 * uses await to pump the main looper until the asynchronous load has changed the views. The server
 * lives in a static field shared by all tests: it starts once for the class, and tearDown restarts
 * it and clears its responses after every test, so a stopped server or a canned reply never
 * reaches the next test. Clicks are checked by taking the next started activity or service from
 * the Robolectric shadows.
 */
package com.quabemex.dianjing.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.bean.RightO2OJsonBean;
import com.quabemex.dianjing.ui.MainActivity;
import com.quabemex.dianjing.ui.RightBusinessListActivity;
import com.quabemex.dianjing.ui.RightO2OAllCategoryActivity;
import com.quabemex.dianjing.ui.customview.MainPageContainer;
import com.quabemex.dianjing.ui.webView.GameWebviewActivity;
import com.quabemex.dianjing.ui.webView.WebActivity;
import com.quabemex.dianjing.util.download.CacheStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.ApiStubServer;

/** The life tab (RightO2OPageClient) as MainActivity opens it, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LifePageTest {

    /**
     * Shared by every test; some tests stop or replace it, and tearDown leaves a fresh instance
     * with no custom responses.
     */
    private static ApiStubServer server;
    private MainActivity main;
    /**
     * Set by openLifeTab to the page at index 1 of the main container; null until then.
     */
    private RightO2OPageClient page;

    @BeforeClass
    public static void startServer() {
        // Its result is the instance the tests read baseUrl, requests and canned responses from.
        server = ApiStubServer.startAndPoint();
    }

    @After
    public void tearDown() {
        // Removes the device location that one test injects through a system property, so later
        // tests start without it.
        System.clearProperty("dianjing.location");
        // A test may have stopped the server, so a new one is started before its responses are
        // cleared.
        server = ApiStubServer.startAndPoint();
        server.clearResponses();
    }

    /** MainActivity started with pagename "shangjia" selects the life tab, which loads the page. */
    private void openLifeTab() {
        // The pagename extra "shangjia" makes MainActivity select the life tab on start, and
        // selecting it starts the page's load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("pagename", "shangjia");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // getPage(1) is the life page; the cast fails if the container holds another page type at
        // that index.
        page = (RightO2OPageClient) ((MainPageContainer) main.findViewById(R.id.page_container)).getPage(1);
    }

    private void openAndLoad() throws Exception {
        openLifeTab();
        // The default background goes GONE once the page has data, so its visibility marks the end
        // of the load.
        await(() -> page.findViewById(R.id.rl_right_default_bg).getVisibility() == View.GONE);
    }

    /**
     * Polls up to 300 times: each round runs pending main-looper tasks, checks the condition and
     * sleeps 20 ms so network threads can answer, which gives about 6 s before the AssertionError.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    private AdapterView<?> grid(int id) {
        return (AdapterView<?>) page.findViewById(id);
    }

    /**
     * performItemClick with a null view still runs the item click listener; the result is the next
     * activity the page started, or null if it started none.
     */
    private Intent clickItem(AdapterView<?> view, int position) {
        view.performItemClick(null, position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void lifeTabShowsBannerCategoriesBusinessesAndOpensLinks() throws Exception {
        openAndLoad();
        assertEquals(View.GONE, page.findViewById(R.id.cover).getVisibility());
        // One indicator dot per banner page: both counts are 3 for the server's default reply.
        assertEquals(3, ((android.view.ViewGroup) page.findViewById(R.id.ll_rvp_point_container)).getChildCount());
        assertEquals(3, ((android.support.v4.view.ViewPager) page.findViewById(R.id.vp_top)).getAdapter().getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_dianjingtoutiao).getVisibility());
        AdapterView<?> categories = grid(R.id.gv_category);
        // Five cells, which are the first four categories and a final "全部" cell, while the full
        // list behind them holds 8.
        assertEquals(5, categories.getAdapter().getCount());
        assertEquals("美食", text(categories.getAdapter().getView(0, null, categories), R.id.tv_category_name));
        assertEquals("全部", text(categories.getAdapter().getView(4, null, categories), R.id.tv_category_name));
        AdapterView<?> businesses = grid(R.id.gv_business);
        assertEquals(9, businesses.getAdapter().getCount());
        assertEquals("老北京炸酱面", text(businesses.getAdapter().getView(0, null, businesses), R.id.tv_business_name));

        Intent web = clickItem(businesses, 0);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/page/business/1", web.getDataString());
        Intent game = clickItem(businesses, 7);
        assertEquals(GameWebviewActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getStringExtra("game").startsWith("gameurl://"));

        // Besides opening the list with the category's id, the click records the position in the
        // static categoryIndex.
        Intent list = clickItem(categories, 1);
        assertEquals(RightBusinessListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("12", list.getStringExtra("categoryId"));
        assertEquals(1, RightO2OPageClient.categoryIndex);
        // The last cell opens the all-category activity with the whole parsed reply, whose 8
        // categories are more than the 4 the grid shows.
        Intent all = clickItem(categories, 4);
        assertEquals(RightO2OAllCategoryActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(8, ((RightO2OJsonBean) all.getSerializableExtra("RightO2OJsonBean")).getCategory().size());

        // The headline carousel shows the first pad; a tap opens its link.
        android.view.ViewGroup headlines = (android.view.ViewGroup) page.findViewById(R.id.vp_toutiao);
        headlines.getChildAt(0).performClick();
        assertEquals(server.baseUrl() + "/page/pad/0", shadowOf(main).getNextStartedActivity().getDataString());

        // A tap on the banner (down and up in place) opens the link of the image shown.
        View banner = page.findViewById(R.id.vp_top);
        // DOWN and UP at the same point (20, 20) count as a tap, not a swipe, so the banner opens
        // the link of the page now shown, index 0.
        banner.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
        banner.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 20, 20, 0));
        Intent bannerLink = shadowOf(main).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/page/banner/0", bannerLink.getDataString());
    }

    @Test
    public void reloadWithAnotherCategoryListShowsAndOpensTheNewList() throws Exception {
        openAndLoad();
        com.alibaba.fastjson.JSONObject home;
        // Fetches the same home JSON the page loaded; the \A delimiter makes next() return the
        // whole stream as one token.
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(server.baseUrl() + "/service/rightpichtml5").openStream(), "UTF-8")) {
            home = com.alibaba.fastjson.JSON.parseObject(in.useDelimiter("\\A").next());
        }
        // The entry at index 1, whose click gave categoryId 12 in the first test, moves to index
        // 0; its id stays with it.
        home.getJSONArray("category").add(0, home.getJSONArray("category").remove(1)); // 电影 first
        // From now on, home requests get the reordered list.
        server.respondWith("/service/rightpichtml5", 200, home.toJSONString());
        page.load(); // as the page is shown again
        AdapterView<?> categories = grid(R.id.gv_category);
        // A wait and not a direct check, because the reload goes over the network before the grid
        // changes.
        await(() -> "电影".equals(text(categories.getAdapter().getView(0, null, categories), R.id.tv_category_name)));
        // Position 0 now gives id 12, which shows the click reads the reloaded list and not the
        // first one.
        assertEquals("12", clickItem(categories, 0).getStringExtra("categoryId"));
    }

    @Test
    public void searchListsBusinessesByKeywordAndSaysWhenNothingIsFound() throws Exception {
        openAndLoad();
        // Tapping the first search field swaps the main page for the search page.
        page.findViewById(R.id.et_search).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.fl_search_page).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ll_right_page).getVisibility());
        AdapterView<?> hot = grid(R.id.gv_hotsearch);
        assertEquals(6, hot.getAdapter().getCount());
        // Hot item 0 opens the search page with its keyword URL-encoded in the query.
        assertEquals(server.baseUrl() + "/page/search?keyword=%E7%81%AB%E9%94%85", clickItem(hot, 0).getDataString());

        // Cleared so awaitRequest below sees only the search this action sends.
        server.clearRequests();
        final EditText field = (EditText) page.findViewById(R.id.et_search2);
        field.setText("火锅");
        // The IME search action, not a button, is what sends the rightSearch request.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String request = server.awaitRequest("/service/rightSearch", 2000);
        assertEquals("火锅", ApiStubServer.params(request).get("keyword"));
        final ListView results = (ListView) page.findViewById(R.id.lv_business_list);
        // The result list is shown and gets its adapter only after the reply arrives, so the test
        // waits for both.
        await(() -> results.getVisibility() == View.VISIBLE && results.getAdapter() != null);
        assertEquals(View.GONE, page.findViewById(R.id.ll_hotsearch_container).getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("川味火锅", text(results.getAdapter().getView(0, null, results), R.id.tv_business_name));
        assertEquals(server.baseUrl() + "/page/business/2", clickItem(results, 0).getDataString());

        field.setText("没有这家店");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword with no match still sends a request; the empty reply gives a toast and hides
        // the loading cover again.
        await(() -> "搜索结果为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, page.findViewById(R.id.cover).getVisibility());

        // An empty keyword sends nothing.
        server.clearRequests();
        field.setText("  ");
        // A keyword of only spaces counts as empty: the toast shows at once, and a null after the
        // 200 ms wait shows no request went out.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索的内容为空", ShadowToast.getTextOfLatestToast());
        assertNull(server.awaitRequest("/service/rightSearch", 200));

        // Back restores the main page and hides the search page.
        page.findViewById(R.id.bt_back).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_right_page).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.fl_search_page).getVisibility());
    }

    private void openCityPicker() throws Exception {
        // The wait for more than 50 rows means the city data has filled the list, not just its
        // header.
        page.findViewById(R.id.bt_location).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.fl_location_page).getVisibility());
        final ListView list = (ListView) page.findViewById(R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 50);
    }

    /** Confirms the city the dialog asks about and returns the asked question. */
    private String confirmCity() {
        // The latest dialog is the confirmation the last city click opened; its question is read
        // before submit closes it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String question = text(dialog.getWindow().getDecorView(), R.id.step3_text_dialog);
        ((Button) dialog.getWindow().findViewById(R.id.submit_btn)).performClick();
        return question;
    }

    @Test
    public void cityPickerShowsLocationFiltersAndAppliesTheChosenCity() throws Exception {
        // The injected location is province, city, district: the location button shows the first
        // part and the picker's current city the second.
        System.setProperty("dianjing.location", "北京,北京市,朝阳区");
        openAndLoad();
        await(() -> "北京".equals(((Button) page.findViewById(R.id.bt_location)).getText().toString()));
        openCityPicker();
        assertEquals("北京市", text(page, R.id.tv_curr_location_city));
        ListView list = (ListView) page.findViewById(R.id.list);
        // One header row plus 54 cities.
        assertEquals(1 + 54, list.getAdapter().getCount());
        // With no recent cities stored, the recent grid shows a single placeholder cell.
        assertEquals("[ 无 ]", text(grid(R.id.gv_common_use_city).getAdapter().getView(0, null, list), R.id.tv_city_name));
        assertEquals(10, grid(R.id.gv_hot_city).getAdapter().getCount());

        // The A-Z bar: touching "S" shows the letter in the middle and scrolls to the first S city.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View letters = page.findViewById(R.id.right_letter);
        // Aims at the middle of the S band: with 26 equal bands S has index 18, so y = height ×
        // 18.5 / 26.
        float y = letters.getHeight() * ('S' - 'A' + 0.5f) / 26;
        letters.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_mid_letter).getVisibility());
        assertEquals("S", text(page, R.id.tv_mid_letter));
        letters.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, y, 0));
        // Lifting the finger hides the middle letter again, as INVISIBLE and not GONE.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.tv_mid_letter).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Once the scroll has run, the first visible row is the first city under S.
        assertEquals("上海", ((com.quabemex.dianjing.ui.searchcity.citysidebar.db.City) list.getItemAtPosition(list.getFirstVisiblePosition())).getCity());

        // Text filter: "sh" matches 上海 by its initials and 上海, 沈阳, 深圳, 石家庄 by pinyin.
        ((EditText) page.findViewById(R.id.et_msg_search)).setText("sh");
        // Typing shows the search overlay at once, but its results come later, hence the wait.
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_content_container).getVisibility());
        final ListView found = (ListView) page.findViewById(R.id.search_list);
        await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 4);
        assertEquals("上海", text(found.getAdapter().getView(0, null, found), R.id.tv_city_name));
        found.performItemClick(null, 0, 0);
        assertEquals("确定切换到城市：上海", confirmCity());
        // Confirming stores the city at the front of the recent list, each entry ended by '#'.
        assertEquals("上海#", CacheStore.getString(AppContext.context, "common_use_location"));

        // Runs the delayed tasks due within 3.1 s of looper time, after which the picker closes
        // and the button shows the new city.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        await(() -> "上海".equals(((Button) page.findViewById(R.id.bt_location)).getText().toString()));
        assertEquals(View.GONE, page.findViewById(R.id.fl_location_page).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_right_page).getVisibility());

        // The chosen city is now among the recent ones and shown as current.
        openCityPicker();
        // After reopening, the current city and the first recent cell both show the chosen city.
        assertEquals("上海", text(page, R.id.tv_curr_location_city));
        assertEquals("上海", text(grid(R.id.gv_common_use_city).getAdapter().getView(0, null, list), R.id.tv_city_name));
    }

    @Test
    public void recentCitiesKeepTheSixNewestAndIgnoreRepeats() throws Exception {
        openAndLoad();
        openCityPicker();
        AdapterView<?> hot = grid(R.id.gv_hot_city);
        // Hot cities: 北京 天津 郑州 杭州 广州 武汉 上海 ...
        for (int i = 0; i < 7; i++) {
            // Each pick is confirmed, so seven cities are chosen in hot-grid order.
            hot.performItemClick(null, i, i);
            confirmCity();
        }
        // Newest first and at most six: the seventh pick, 上海, leads and the first, 北京, is dropped.
        assertEquals("上海#武汉#广州#杭州#郑州#天津#", CacheStore.getString(AppContext.context, "common_use_location"));
        // Position 3 is 杭州, already in the list: it is not added again and the order stays the
        // same.
        hot.performItemClick(null, 3, 3);
        confirmCity();
        assertEquals("上海#武汉#广州#杭州#郑州#天津#", CacheStore.getString(AppContext.context, "common_use_location"));

        // The placeholder of an empty recent list is not a city.
        CacheStore.putString(AppContext.context, "common_use_location", "");
        // Leaving and reopening the picker rebuilds the recent grid from the emptied store, so it
        // shows the placeholder.
        page.findViewById(R.id.bt_location_back).performClick();
        openCityPicker();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Dismissing the last dialog means any dialog the click below opens would be the latest
        // one and showing.
        before.dismiss();
        grid(R.id.gv_common_use_city).performItemClick(null, 0, 0);
        // The latest dialog is still the dismissed one, so the placeholder click opened none.
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void unreachableServerShowsTheRetryPopupAndRetryLoads() throws Exception {
        // With the server stopped, the first load fails with a network error.
        server.stop();
        openLifeTab();
        // bt_left exists only while the retry popup is inside the page.
        await(() -> page.findViewById(R.id.bt_left) != null);
        assertEquals(main.getString(R.string.dialogNeterror), text(page, R.id.tv_dialog_text));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_right_default_bg).getVisibility());

        // The new instance also replaces the static field, so the later assertion and tearDown use
        // the running server.
        server = ApiStubServer.startAndPoint();
        page.findViewById(R.id.bt_left).performClick();
        // The popup is removed on click, before the new load finishes.
        assertNull(page.findViewById(R.id.bt_left));
        await(() -> page.findViewById(R.id.rl_right_default_bg).getVisibility() == View.GONE);
        assertEquals(9, grid(R.id.gv_business).getAdapter().getCount());
    }

    @Test
    public void failedReplyInsideTheRetryWindowIsShownWhenTheWindowEnds() throws Exception {
        // A 200 reply whose body carries msg "fail" makes the load fail just like a network error.
        server.respondWith("/service/rightpichtml5", 200, "{\"msg\":\"fail\"}");
        openLifeTab();
        await(() -> page.findViewById(R.id.bt_left) != null);

        server.clearRequests();
        page.findViewById(R.id.bt_left).performClick();
        assertNotNull(server.awaitRequest("/service/rightpichtml5", 2000));
        // Gives the failed reply 200 ms to arrive, then runs the main-looper tasks it posted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The second failure came within 3 s of the retry: no popup yet.
        assertNull(page.findViewById(R.id.bt_left));
        // Moving looper time 3 s ends the retry window, and the held-back failure then shows the
        // popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        await(() -> page.findViewById(R.id.bt_left) != null);
    }

    @Test
    public void olderRightPageShowsSortedRowsAndItsBanner() throws Exception {
        // RightPage is hosted in a plain Activity, outside MainActivity and its container.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        RightPage old = new RightPage(host);
        host.setContentView(old);
        old.load();
        final android.widget.GridView rows = (android.widget.GridView) old.findViewById(R.id.o2oContainer);
        await(() -> rows.getVisibility() == View.VISIBLE && rows.getAdapter() != null);
        assertEquals(View.GONE, old.findViewById(R.id.ll_right_default).getVisibility());
        // 12 items in rows of three, sorted by their "position": the server lists them backwards.
        assertEquals(4, rows.getAdapter().getCount());
        com.quabemex.dianjing.ui.customview.O2oItem row = (com.quabemex.dianjing.ui.customview.O2oItem) rows.getAdapter().getView(0, null, rows);
        // Tile 0 of the first row is the item with the lowest position; its link ends in
        // /business/12 because the server lists the items backwards.
        row.getChildAt(0).performClick();
        Intent tile = shadowOf(host).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), tile.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/page/business/12", tile.getStringExtra("url"));

        View banner = old.findViewById(R.id.iv_right_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        // The banner opens DownApkWebActivity, with its link in the "url" extra and not as intent
        // data.
        Intent apk = shadowOf(host).getNextStartedActivity();
        assertEquals(com.quabemex.dianjing.ui.webView.DownApkWebActivity.class.getName(), apk.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/page/banner/rightpic", apk.getStringExtra("url"));
    }

    @Test
    public void onTheLockScreenTheLifePageOpensItsLinksAsWindows() throws Exception {
        com.quabemex.dianjing.LockTestHost lock = new com.quabemex.dianjing.LockTestHost();
        wei.mark.standout.StandOutWindow.show(lock.app, com.quabemex.dianjing.ui.LockScreenActivity.class, 0);
        // Pumped before the window is looked up, so the show request has been handled and the
        // window built.
        lock.pump();
        com.quabemex.dianjing.ui.customview.PageContainer container = (com.quabemex.dianjing.ui.customview.PageContainer)
                lock.window(com.quabemex.dianjing.ui.LockScreenActivity.class).findViewById(R.id.page_container);
        // Swiping to the right page selects it, which loads it.
        container.setCurrentItem(2);
        // Selecting item 2 loads the page the container returns as getPage(1).
        final RightO2OPageClient right = (RightO2OPageClient) container.getPage(1);
        assertTrue(lock.await(() -> right.findViewById(R.id.rl_right_default_bg).getVisibility() == View.GONE));

        // Drains activities started earlier, so the null check at the end sees only what the click
        // started.
        while (shadowOf(lock.app).getNextStartedActivity() != null) {
            // activities the lock window started before
        }
        ((AdapterView<?>) right.findViewById(R.id.gv_business)).performItemClick(null, 0, 0);
        // The link goes to the news-detail window: shown, then sent the link.
        Intent show = shadowOf(lock.app).getNextStartedService();
        // Two services start in order: the first shows the window, the second carries the link in
        // the StandOutWindow data bundle.
        Intent data = shadowOf(lock.app).getNextStartedService();
        assertEquals(com.quabemex.dianjing.ui.webView.WebNewsDetialPage.class.getName(), show.getComponent().getClassName());
        assertEquals(com.quabemex.dianjing.ui.webView.WebNewsDetialPage.class.getName(), data.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/page/business/1",
                data.getBundleExtra("wei.mark.standout.data").getString("newsurl"));
        // No activity is started: from the lock screen the link never opens WebActivity.
        assertTrue(shadowOf(lock.app).getNextStartedActivity() == null);
    }
}

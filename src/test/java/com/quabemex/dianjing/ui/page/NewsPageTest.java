/*
 * Drives the news page widget LeftNewsPageClient_new inside a bare Robolectric activity against a
 * local HTTP stub server, and checks both the requests the page sends and the views it builds from
 * the replies. setUp clears the server's recorded requests and builds a fresh host activity for
 * each test, and most tests then go through openPage, which returns once the first pager child's
 * list has item rows. waitFor advances the main looper in small steps so that callbacks posted by
 * background work get delivered. started drains the application's queue of started-service
 * intents, so calling it once before an action discards older intents and calling it again returns
 * only what that action started. The server is started once per class and shared by every test.
 */
package com.quabemex.dianjing.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.Debug;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.bean.PageNewsBean;
import com.quabemex.dianjing.ui.EditCategoryPage;
import com.quabemex.dianjing.ui.adapter.LeftNewsListAdapter;
import com.quabemex.dianjing.ui.LockScreenActivity;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.dianjing.ui.webView.WebNewsDetialPage;
import com.quabemex.dianjing.util.PreferenceStore;
import com.quabemex.dianjing.util.download.CacheStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.ApiStubServer;

/**
 * The news page as PageContainer builds it on the lock screen (a host that is not MainActivity):
 * channel tabs from /service/newscategory, one channel's items from /service/leftservicehtml5.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsPageTest {

    /**
     * Shared by every test; setUp clears only its recorded requests, so a test that sets a canned
     * response clears it again itself.
     */
    private static ApiStubServer server;
    private Activity host;
    /**
     * Set by openPage; a second openPage call replaces it with a newly built page.
     */
    private LeftNewsPageClient_new page;

    @BeforeClass
    public static void startServer() {
        server = ApiStubServer.startAndPoint();
    }

    @Before
    public void setUp() {
        server.clearRequests();
        // setup() runs the activity up to resumed, so it can take a content view right away.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The page is attached with setContentView before load(), and the method returns only when
     * list 0 has at least one row beyond its header. A new page built here reads the channel order
     * from saved preferences, which the last test relies on.
     */
    private void openPage() throws Exception {
        page = new LeftNewsPageClient_new(host);
        host.setContentView(page);
        page.load();
        waitFor("first channel list", () -> rows(0) > 0);
    }

    /**
     * Worst case is 400 rounds, about 20 s of looper time plus at least 4 s of real sleep, before
     * the test fails. The real sleep gives background threads time to finish, and the next idleFor
     * runs what they posted. The condition is checked only after idling, so even a condition that
     * is already true costs one 50 ms idle.
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** Drains the started services and returns those of the given class. */
    private static List<Intent> started(Class<?> cls) {
        List<Intent> found = new ArrayList<Intent>();
        Intent intent;
        // The loop stops only when the queue returns null, so afterwards the queue is empty and
        // intents of other classes are gone as well.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Intents without a component are skipped rather than matched.
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                found.add(intent);
            }
        }
        return found;
    }

    private ViewPager pager() {
        return (ViewPager) page.findViewById(R.id.vp_left_news_page);
    }

    private ViewGroup tabs() {
        // The indicator's first child holds one TextView per tab, which is why callers cast its
        // children to TextView.
        return (ViewGroup) ((ViewGroup) page.findViewById(R.id.indicator)).getChildAt(0);
    }

    /** The list of the index-th page view the pager holds (index 0 is the first channel at start). */
    private PullToRefreshListView list(int index) {
        ViewPager pager = pager();
        // Returning null instead of throwing lets waitFor poll before the pager has created that
        // child.
        if (pager.getChildCount() <= index) {
            return null;
        }
        return (PullToRefreshListView) pager.getChildAt(index).findViewById(R.id.lv_left_news);
    }

    /** Rows of that list, without the pull-to-refresh header. */
    private int rows(int index) {
        PullToRefreshListView list = list(index);
        ListAdapter adapter = list == null ? null : list.getRefreshableView().getAdapter();
        // Subtracts the header row; a missing list or adapter counts as 0. Example: an adapter
        // count of 22 gives 21 rows.
        return adapter == null ? 0 : adapter.getCount() - 1;
    }

    private String rowTitle(ListView listView, int position) {
        // Builds a fresh row with no convertView, so the result does not depend on what is on
        // screen. Positions include the header, so position 1 is the first item.
        View row = listView.getAdapter().getView(position, null, listView);
        return ((TextView) row.findViewById(R.id.tv_left_title)).getText().toString();
    }

    @Test
    public void loadsChannelTabsAndTheFirstChannelsItems() throws Exception {
        openPage();
        String categories = server.awaitRequest("/service/newscategory", 1000);
        assertNotNull(categories);
        String items = server.awaitRequest("/service/leftservicehtml5", 1000);
        // The first tab maps to categoryId 1, and pages are counted from 0 with 20 items per page.
        assertEquals("1", ApiStubServer.params(items).get("categoryId"));
        assertEquals("0", ApiStubServer.params(items).get("page"));
        assertEquals("20", ApiStubServer.params(items).get("pagenum"));

        // On the lock screen audio and video are left out and at most 5 news channels are shown.
        assertEquals(5, pager().getAdapter().getCount());
        assertEquals(5, tabs().getChildCount());
        assertEquals("热点", ((TextView) tabs().getChildAt(0)).getText().toString());
        assertEquals("财经", ((TextView) tabs().getChildAt(4)).getText().toString());

        // 20 items of page 0 plus the ad slot kept at row 14 of 热点.
        assertEquals(21, rows(0));
        assertEquals("城市地铁新线今日开通", rowTitle(list(0).getRefreshableView(), 1));
        // The default background is hidden once items have arrived.
        assertEquals(View.GONE, page.findViewById(R.id.rl_new_left_default_bg).getVisibility());

        // Another tab loads its own channel.
        server.clearRequests();
        // Tab index 2 must request categoryId 3, which ties tab order to category ids for these
        // tabs.
        tabs().getChildAt(2).performClick();
        String third = server.awaitRequest("/service/leftservicehtml5", 2000);
        assertNotNull(third);
        assertEquals("3", ApiStubServer.params(third).get("categoryId"));
    }

    @Test
    public void pullUpAppendsTheNextPageUntilTheServerHasNoMoreAndAFailedPageIsAskedAgain() throws Exception {
        openPage();
        // A failed pull ends and leaves the list; the next pull asks for the same page.
        server.clearRequests();
        // Item requests now get HTTP 500 until clearResponses runs.
        server.respondWith("/service/leftservicehtml5", 500, "{\"result\":\"fail\"}");
        list(0).setRefreshing();
        assertNotNull(server.awaitRequest("/service/leftservicehtml5", 2000));
        waitFor("failed page", () -> !list(0).isRefreshing());
        server.clearResponses();
        // The failed pull neither added nor removed rows.
        assertEquals(21, rows(0));
        // The stand-in holds 45 items per channel: pages of 20, 20 and 5, then an empty page.
        int[] expected = {41, 46, 46};
        // Inside this loop, page is the int page number and shadows the field of the same name.
        for (int page = 1; page <= 3; page++) {
            server.clearRequests();
            list(0).setRefreshing();
            final int want = expected[page - 1];
            String request = server.awaitRequest("/service/leftservicehtml5", 2000);
            // The first pull after the failure must ask for page 1 again, so a failed page does
            // not advance the page counter.
            assertEquals(String.valueOf(page), ApiStubServer.params(request).get("page"));
            waitFor("page " + page, () -> !list(0).isRefreshing());
            assertEquals(want, rows(0));
        }
        // The toast shown after the empty page is the last one checked.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_more_news),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCombinedItemWithoutChildrenIsAnEmptyRowThatIsNotReusedForAFullOne() throws Exception {
        ListView listView = new ListView(host);
        LeftNewsListAdapter adapter = new LeftNewsListAdapter(host, new HashSet<String>());
        // Both items are combined ("iszh" "y"): the first has an empty data array, the second has
        // one child.
        adapter.setNewsData(JSON.parseArray("[{\"iszh\":\"y\",\"data\":[]},"
                + "{\"iszh\":\"y\",\"data\":[{\"title\":\"组图新闻\",\"detail\":\"来源\"}]}]", PageNewsBean.class), "热点");
        View empty = adapter.getView(0, null, listView);
        // The empty row's view is passed as convertView for row 1; the title is only right if the
        // adapter does not reuse that empty view unfilled.
        View full = adapter.getView(1, empty, listView);
        assertEquals("组图新闻", ((TextView) full.findViewById(R.id.tv_left_title)).getText().toString());
    }

    @Test
    public void tappedItemIsMarkedReadAndOpensInTheLockScreenWindow() throws Exception {
        openPage();
        ListView listView = list(0).getRefreshableView();
        // Drains earlier intents so the later call sees only those caused by the click.
        started(WebNewsDetialPage.class);
        // Position 1 is the first item, whose id turns out to be 1000.
        listView.performItemClick(null, 1, 1);

        // The read-id record is written synchronously by the click, as a "#"-prefixed id string.
        assertEquals("#1000", CacheStore.getString(host, CacheStore.hasReadNewsIdsKey));
        // The colour is checked only after 1.6 s of looper time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        TextView title = (TextView) listView.getAdapter().getView(1, null, listView).findViewById(R.id.tv_left_title);
        assertEquals(host.getResources().getColor(R.color.color_has_read_news_text), title.getCurrentTextColor());
        TextView unread = (TextView) listView.getAdapter().getView(2, null, listView).findViewById(R.id.tv_left_title);
        // Row 2 was not tapped and must keep a different colour.
        assertTrue(unread.getCurrentTextColor() != title.getCurrentTextColor());

        // StandOutWindow.show, then sendData with the article.
        List<Intent> intents = started(WebNewsDetialPage.class);
        // Exactly two intents: the window show first, then the data carrying the article.
        assertEquals(2, intents.size());
        Intent show = intents.get(0);
        Intent data = intents.get(1);

        // The lock window keeps the transparent Debug activity under it; the window's banner uses it.
        Robolectric.buildActivity(Debug.class).setup();
        // The show intent runs as start id 1; withIntent then feeds the data intent to the same
        // service instance as start id 2.
        ServiceController<WebNewsDetialPage> window = Robolectric.buildService(WebNewsDetialPage.class, show)
                .create().startCommand(0, 1);
        window.withIntent(data).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The article URL is the server base plus /page/news/ plus the item id.
        assertEquals(server.baseUrl() + "/page/news/1000",
                shadowOf(window.get().getWebView()).getLastLoadedUrl());
        // The article may call the native bridge; a page it navigates to elsewhere may not.
        WebView web = window.get().getWebView();
        assertSame(window.get(), shadowOf(web).getJavascriptInterface("native"));
        assertFalse(web.getSettings().getAllowFileAccess());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/page");
        assertNull(shadowOf(web).getJavascriptInterface("native"));
    }

    @Test
    public void olderNewsPagesLoadTheirLists() throws Exception {
        // MainPageContainer builds these when AppConfig.USE_NEWS_CHANNEL_TABS / USE_H5_PAGES say so.
        final LeftNewsPageClient client = new LeftNewsPageClient(host);
        host.setContentView(client);
        client.load();
        final ListView clientList = ((PullToRefreshListView) client.findViewById(R.id.lv_left_news)).getRefreshableView();
        // Two header rows: the pull-to-refresh one and the banner with the category bar.
        waitFor("old page list", () -> clientList.getAdapter() != null && clientList.getAdapter().getCount() > 2);
        // 22 entries minus the two header rows leaves 20 item rows.
        assertEquals(22, clientList.getAdapter().getCount());
        assertEquals("热点", ((TextView) client.findViewById(R.id.rb_1)).getText().toString());

        final LeftPage oldest = new LeftPage(host);
        host.setContentView(oldest);
        oldest.load();
        final ListView oldestList = (ListView) oldest.findViewById(R.id.lv_lefe_listview);
        waitFor("oldest page list", () -> oldestList.getAdapter() != null && oldestList.getAdapter().getCount() > 0);
        // This oldest page fetches from /service/leftservice rather than the HTML5 endpoint.
        assertNotNull(server.awaitRequest("/service/leftservice", 1000));
    }

    @Test
    public void channelsEditedInTheWindowAreKeptThroughScreenOffSavedAndUsedWhenThePageIsBuiltAgain() throws Exception {
        openPage();
        // Drains earlier intents so that get(0) below is the editor's show intent.
        started(EditCategoryPage.class);
        page.findViewById(R.id.iv_edit_category).performClick();
        Intent show = started(EditCategoryPage.class).get(0);
        ServiceController<EditCategoryPage> editor = Robolectric.buildService(EditCategoryPage.class, show)
                .create().startCommand(0, 1);
        View window = editor.get().getWindow(0);
        GridView mine = (GridView) window.findViewById(R.id.dgv_my_channel);
        GridView all = (GridView) window.findViewById(R.id.dgv_recommend_channel);

        // Remove 热点 (slot 0), then add 体育: it takes the first blank slot. The screen going off
        // in between does not close the page on its blank slot.
        mine.performItemClick(null, 0, 0);
        // A custom app action, not the system screen-off broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("dianjing.intent.action.SCREEN_OFF"));
        shadowOf(Looper.getMainLooper()).idle();
        // The editor must still be running while its slot 0 is blank.
        assertFalse(shadowOf(editor.get()).isStoppedBySelf());
        // Position 5 of the recommended grid is 体育.
        all.performItemClick(null, 5, 5);
        window.findViewById(R.id.bt_back).performClick();
        editor.destroy();
        // Going back and destroying the editor starts exactly one LockScreenActivity service
        // intent.
        assertEquals(1, started(LockScreenActivity.class).size());

        // LockScreenActivity.onReceiveData hands the list back to the page.
        page.setChannelCategories(AppContext.channelCategories);
        shadowOf(Looper.getMainLooper()).idle();
        // The saved order is joined with '&': 体育 fills the slot 热点 left, and the rest keep their
        // places.
        assertEquals("体育&娱乐&国际&科技&财经", PreferenceStore.getString("MY_LEFT_CHANNEL_LIST_ORDER"));
        assertEquals("体育", ((TextView) tabs().getChildAt(0)).getText().toString());

        // A page built afresh must read the saved order and not the server's default.
        openPage();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < tabs().getChildCount(); i++) {
            names.add(((TextView) tabs().getChildAt(i)).getText().toString());
        }
        assertEquals("[体育, 娱乐, 国际, 科技, 财经]", names.toString());
    }
}

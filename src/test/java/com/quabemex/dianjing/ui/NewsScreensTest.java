/*
 * Robolectric tests of the news screens against the shared stub server: the channel editor, the
 * all-categories grid leading to one category's news list with an error retry, and the news tab
 * inside the main activity. Loads run asynchronously, so the tests poll, idling the main looper
 * and sleeping briefly, until rows() reports rows, and they use the server's recorded requests and
 * canned failures to check the parameters sent.
 */
package com.quabemex.dianjing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quabemex.dianjing.AppContext;
import com.quabemex.dianjing.R;
import com.quabemex.dianjing.bean.Category;
import com.quabemex.dianjing.bean.LeftNewsCategoryJsonBean;
import com.quabemex.dianjing.ui.adapter.LeftNewsListAdapter;
import com.quabemex.dianjing.ui.customview.pulltorefresh.PullToRefreshListView;
import com.quabemex.dianjing.ui.page.LeftNewsPageClient_new;
import com.quabemex.dianjing.ui.webView.NewsLeftActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;

import stubserver.ApiStubServer;

/** The channel editor and the all-categories → one-category screens. */
@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {

    private static ApiStubServer server;

    @BeforeClass
    public static void startServer() {
        server = ApiStubServer.startAndPoint();
    }

    /**
     * Fetches the category list directly from the stub server. The \A delimiter makes Scanner
     * return the whole body as one token, which fastjson then parses.
     */
    private static LeftNewsCategoryJsonBean categories() throws Exception {
        try (InputStream in = new URL(server.baseUrl() + "/service/newscategory").openStream();
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JSON.parseObject(scanner.next(), LeftNewsCategoryJsonBean.class);
        }
    }

    @Test
    public void channelEditorChangesTheRowAndReturnsIt() throws Exception {
        LeftNewsCategoryJsonBean all = categories();
        // A copy of the first five categories becomes the user's channel row; the editor works on
        // these AppContext statics, which are then checked.
        ArrayList<Category> mine = new ArrayList<Category>(all.getCategorys().subList(0, 5));
        AppContext.channelCategories = mine;
        AppContext.categoryBean = all;
        ActivityController<EditCategoryActivity> controller = Robolectric.buildActivity(EditCategoryActivity.class).setup();
        EditCategoryActivity editor = controller.get();
        GridView row = (GridView) editor.findViewById(R.id.dgv_my_channel);
        GridView recommend = (GridView) editor.findViewById(R.id.dgv_recommend_channel);

        // Tapping a chosen channel in the full list takes it out of the row (国际, slot 2).
        recommend.performItemClick(null, 2, 2);
        // Leaving is refused while a slot is blank.
        editor.onBackPressed();
        // Back is refused and the error background shows while a slot in the row is empty.
        assertFalse(editor.isFinishing());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_dgv_error_bg).getVisibility());

        // 军事 fills the blank slot.
        recommend.performItemClick(null, 6, 6);
        assertEquals(View.GONE, editor.findViewById(R.id.ll_dgv_error_bg).getVisibility());
        editor.findViewById(R.id.bt_back).performClick();

        assertTrue(editor.isFinishing());
        ShadowActivity shadow = shadowOf(editor);
        // Leaving with a full row finishes the editor with result code 1. 军事 takes the emptied
        // slot 2 and the row keeps five entries.
        assertEquals(1, shadow.getResultCode());
        assertEquals("军事", AppContext.channelCategories.get(2).getName());
        assertEquals(5, AppContext.channelCategories.size());
        TextView slot = (TextView) row.getAdapter().getView(2, null, row).findViewById(R.id.item_text);
        assertEquals("军事", slot.getText().toString());
    }

    @Test
    public void allCategoriesOpenOneCategorysNewsAndARefusedPageIsRetriedInPlace() throws Exception {
        Intent more = new Intent(RuntimeEnvironment.getApplication(), LeftNewsMoreActivity.class);
        more.putExtra("LeftNewsCategoryJsonBean", categories());
        LeftNewsMoreActivity grid = Robolectric.buildActivity(LeftNewsMoreActivity.class, more).setup().get();
        assertEquals(grid.getString(R.string.allCatetory),
                ((TextView) grid.findViewById(R.id.tv_page_title)).getText().toString());
        GridView categoryGrid = (GridView) grid.findViewById(R.id.gv_category);
        // All nine categories are shown; position 3 is 科技, which opens with categoryId 4.
        assertEquals(9, categoryGrid.getAdapter().getCount());
        categoryGrid.performItemClick(null, 3, 3);

        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(LeftCategoryNewsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(4, open.getIntExtra("categoryId", 0));
        // Cleared before the news screen is built so the request awaited next is its first load.
        server.clearRequests();
        final LeftCategoryNewsActivity news = Robolectric.buildActivity(LeftCategoryNewsActivity.class, open).setup().get();
        assertEquals("科技", ((TextView) news.findViewById(R.id.tv_page_title)).getText().toString());
        String request = server.awaitRequest("/service/leftservicehtml5", 2000);
        assertEquals("4", ApiStubServer.params(request).get("categoryId"));
        final PullToRefreshListView list = (PullToRefreshListView) news.findViewById(R.id.lv_left_news);
        // Polls up to 200 rounds of 50 ms looper time plus a 10 ms sleep, until the list has rows.
        for (int i = 0; i < 200 && rows(list) == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(20, rows(list));
        // Every item is drawn: the 15th, 科技's ad slot on the news page, too.
        View fifteenth = list.getRefreshableView().getAdapter().getView(15, null, list.getRefreshableView());
        assertTrue(((TextView) fifteenth.findViewById(R.id.tv_left_title)).getText().length() > 0);

        // A refused pull-up ends its loading; retry in the error dialog loads page 0 in place.
        server.respondWith("/service/leftservicehtml5", 500, "{\"result\":\"fail\"}");
        list.setRefreshing();
        for (int i = 0; i < 200 && (list.isRefreshing() || ShadowAlertDialog.getLatestAlertDialog() == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // The canned failure is removed before the retry, so the retried load gets the normal
        // page.
        server.clearResponses();
        assertFalse(list.isRefreshing());
        server.clearRequests();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button retries, reloading page 0 into the same list, which ends with 20
        // rows again.
        assertEquals("0", ApiStubServer.params(server.awaitRequest("/service/leftservicehtml5", 2000)).get("page"));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(20, rows(list));

        // A row opens the article screen.
        list.getRefreshableView().performItemClick(null, 1, 1);
        Intent article = shadowOf(news).getNextStartedActivity();
        if (article == null) {
            fail("no article opened");
        }
        // Row 1 of category 4 opens the article whose URL ends in /page/news/4000.
        assertTrue(article.getStringExtra("newsurl").endsWith("/page/news/4000"));
    }

    @Test
    public void newsTabOfTheAppOpensArticlesInAnActivity() throws Exception {
        // A fresh process: the page's static channel index starts at the first channel.
        LeftNewsPageClient_new.channelIndex = 0;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_left_news_page);
        ListView list = null;
        for (int i = 0; i < 300 && list == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            for (int c = 0; c < pager.getChildCount(); c++) {
                View lv = pager.getChildAt(c).findViewById(R.id.lv_left_news);
                if (lv instanceof PullToRefreshListView && rows((PullToRefreshListView) lv) > 0) {
                    list = ((PullToRefreshListView) lv).getRefreshableView();
                }
            }
        }
        // The news list must be a LeftNewsListAdapter wrapped in a HeaderViewListAdapter.
        assertTrue(list != null && list.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof LeftNewsListAdapter);
        // Channels are edited only on the lock screen.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_edit_category).getVisibility());

        list.performItemClick(null, 1, 1);
        Intent article = shadowOf(activity).getNextStartedActivity();
        // Other activities may be started before the article, so the queue is drained up to the
        // NewsLeftActivity intent.
        while (article != null && !NewsLeftActivity.class.getName().equals(article.getComponent().getClassName())) {
            article = shadowOf(activity).getNextStartedActivity();
        }
        assertTrue(article != null);
        assertTrue(article.getStringExtra("newsurl").endsWith("/page/news/1000"));
        assertEquals("1000", article.getStringExtra("newsid"));
        assertEquals("50001", article.getStringExtra("beanid"));
        assertEquals("热点", article.getStringExtra("newschannel"));
    }

    /**
     * One less than the adapter's count, so the extra non-news item is not counted; a missing
     * adapter counts as 0, which the polling loops treat as not loaded yet.
     */
    private static int rows(PullToRefreshListView list) {
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        return adapter == null ? 0 : adapter.getCount() - 1;
    }
}

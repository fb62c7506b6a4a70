/*
 * Drives NewsLeftActivity under Robolectric against the stub API server and checks the fragments
 * it places in R.id.fragment_content. The first test walks through the article, a followed link
 * and an outside page, then steps back level by level until a back press finishes the activity.
 * The second test toggles the bullet-comment panel. Fragment changes and panel changes are posted
 * to the main looper, so each step idles the looper before asserting. Both tests share one stub
 * server, started once for the class.
 */
package com.quabemex.dianjing.ui.webView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quabemex.dianjing.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.ApiStubServer;

/** NewsLeftActivity as LeftNewsPager starts it from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class NewsArticleTest {

    /**
     * Shared by both tests and started once in startServer before either runs.
     */
    private static ApiStubServer server;

    @BeforeClass
    public static void startServer() {
        server = ApiStubServer.startAndPoint();
    }

    private String host() {
        return server.baseUrl().substring("http".length());
    }

    @Test
    public void showsTheArticleAndStepsBackOneLevelAtATime() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsLeftActivity.class);
        intent.putExtra("newsurl", "dianjingurl" + host() + "/page/news/1003");
        intent.putExtra("newsid", "1003");
        intent.putExtra("beanid", "50004");
        intent.putExtra("beantitle", "新闻");
        intent.putExtra("newschannel", "热点");
        intent.putExtra("newsposition", "3");
        // setup() runs create, start and resume, so the delayed first-level build is already
        // queued when the looper is idled below.
        ActivityController<NewsLeftActivity> controller = Robolectric.buildActivity(NewsLeftActivity.class, intent).setup();
        NewsLeftActivity activity = controller.get();
        // The first level is built 50 ms after the first resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        News_Base_Fragment first = (News_Base_Fragment) activity.getFragmentManager().findFragmentById(R.id.fragment_content);
        assertTrue(first instanceof News_Level_One_fragment);
        // The "dianjingurl" prefix from the intent has become the server's http base URL.
        assertEquals(server.baseUrl() + "/page/news/1003", first.getmUrl());
        TextView title = (TextView) first.getView().findViewById(R.id.iv_base_webview_title2);
        assertEquals(activity.getString(R.string.dianjingNews), title.getText().toString());
        // The app's own page gets the native bridge; no page reads local files.
        assertSame(first, shadowOf(first.getWebView()).getJavascriptInterface("native"));
        assertFalse(first.getWebView().getSettings().getAllowFileAccess());

        // A link followed from the article opens level two; back returns to level one.
        activity.onUrlRedirect(server.baseUrl() + "/page/news/1004");
        // idle() runs only work already due and does not advance the clock; it lets the fragment
        // transaction commit before findFragmentById is called.
        shadowOf(Looper.getMainLooper()).idle();
        News_Base_Fragment second = (News_Base_Fragment) activity.getFragmentManager().findFragmentById(R.id.fragment_content);
        assertTrue(first.isHidden());
        assertEquals(server.baseUrl() + "/page/news/1004", second.getmUrl());
        second.getView().findViewById(R.id.iv_base_webview_return).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A page elsewhere loads without it.
        activity.onUrlRedirect("http://elsewhere.example/page");
        shadowOf(Looper.getMainLooper()).idle();
        // Checked on the second fragment's web view, the same one whose return control is clicked
        // next.
        assertNull(shadowOf(second.getWebView()).getJavascriptInterface("native"));
        second.getView().findViewById(R.id.iv_base_webview_return).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the second return click the activity keeps running and level one is shown again.
        assertFalse(activity.isFinishing());
        assertFalse(first.isHidden());

        // With only level one left, back press finishes the activity instead of removing a level.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
    @Test
    public void bulletCommentsOpenOverTheArticleAndCloseAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsLeftActivity.class);
        intent.putExtra("newsurl", "dianjingurl" + host() + "/page/news/1001");
        // Only "newsurl" is supplied here; the other extras from the first test are absent.
        NewsLeftActivity activity = Robolectric.buildActivity(NewsLeftActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        News_Base_Fragment article = (News_Base_Fragment) activity.getFragmentManager().findFragmentById(R.id.fragment_content);
        View button = article.getView().findViewById(R.id.news_danmu_btn);
        View danmu = article.getView().findViewById(R.id.news_danmu);
        // The panel starts collapsed at zero height.
        assertEquals(0, danmu.getLayoutParams().height);

        button.performClick();
        // Advances the looper clock by 1.1 s, so work posted with delays within that time runs
        // before the panel is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.VISIBLE, danmu.getVisibility());
        assertTrue(danmu.getLayoutParams().height > 0);
        // Opening the panel calls showSubtitles() in the page through a javascript: URL.
        assertEquals("javascript:showSubtitles()", shadowOf(article.getWebView()).getLastLoadedUrl());

        // A second click on the same button closes the panel and stops the subtitles.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("javascript:stopSubtitles()", shadowOf(article.getWebView()).getLastLoadedUrl());
        assertEquals(View.GONE, danmu.getVisibility());
        assertEquals(0, danmu.getLayoutParams().height);
    }
}

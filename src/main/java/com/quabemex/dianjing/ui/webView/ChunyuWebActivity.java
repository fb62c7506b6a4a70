package com.quabemex.dianjing.ui.webView;

/**
 * In-app browser for the pages of the chunyu (online doctor) host; it shows them the way
 * WebActivity shows any page (extras "url" and "from").
 */
public class ChunyuWebActivity extends WebActivity {
}

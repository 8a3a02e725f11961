/*
 * Gives each instance its own THttpClient for subclasses and the package.
 */
package t.weibo4android;

import t.weibo4android.http.THttpClient;

class TWeiboSupport {
    protected THttpClient http = new THttpClient();
}

/*
 * Exposes a bridge object that WebView page script can call: its clickOnAndroid method forwards
 * each call to the listener registered through setOnWebResponse.
 */
package lanritra;

import android.webkit.JavascriptInterface;

public class Web2Java {

    private OnWebResponse onWebResponse;

    public void setOnWebResponse(OnWebResponse onWebResponse) {
        this.onWebResponse = onWebResponse;
    }

    public Object getJavascriptInterface() {
        return new Object() {
            @JavascriptInterface
            public void clickOnAndroid() {
                // The listener field is read when the call happens, so setOnWebResponse must run
                // before the page calls clickOnAndroid.
                onWebResponse.onresponse();
            }
        };
    }

    public interface OnWebResponse {
        void onresponse();
    }
}

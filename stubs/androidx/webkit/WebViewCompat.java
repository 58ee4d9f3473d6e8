// Stand-in for androidx.webkit's WebViewCompat (not served here): hands on to the platform's WebView.
package androidx.webkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

public final class WebViewCompat {
    public static PackageInfo getCurrentWebViewPackage(Context context) {
        // Ignores context and needs API 26, unlike androidx.
        return WebView.getCurrentWebViewPackage();
    }
}

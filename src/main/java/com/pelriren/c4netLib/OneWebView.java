package com.pelriren.c4netLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelriren.c4netLib.c4net.IC4netAction;
import com.pelriren.c4netLib.common.C4netResponse;

/**
 * The 3-D Secure page: loads the response's url3d and reports the outcome once the bank sends
 * the page to url3dSuccess (result true, code "0") or url3dError (result false).
 */
public class OneWebView extends WebView {
	public OneWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadUrl(final C4netResponse response, final IC4netAction action) {
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			private boolean reported;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (reported) return;
				boolean success = url.startsWith(response.getUrl3dSuccess());
				if (success || url.startsWith(response.getUrl3dError())) {
					reported = true;
					C4netResponse outcome = new C4netResponse();
					outcome.setResult(success);
					outcome.setResponseCode(success ? "0" : "E_3D_SECURE");
					outcome.setResponseDescription(success ? "Success" : "3-D Secure verification failed");
					outcome.setToken(response.getToken());
					action.onCompleted(outcome);
				}
			}
		});
		loadUrl(response.getUrl3d());
	}
}

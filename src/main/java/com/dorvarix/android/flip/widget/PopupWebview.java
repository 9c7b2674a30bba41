/*
 * Builds a popup window that holds a JavaScript-enabled WebView loading a given URL, with an
 * optional close button, from the banner layout. The WebView and the window get the same pixel
 * size. One flag makes the popup both outside-touchable and focusable. PopupBanner creates it and
 * shows it.
 */
package com.dorvarix.android.flip.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dorvarix.android.flip.R;

public class PopupWebview extends PopupWindow {
    /**
     * Uses PopupBanner's name so both classes log under one tag.
     */
    private static final String TAG = PopupBanner.class.getSimpleName();
    public WebView webView;
    private View popupView;
    private ImageView closeButton;

    public PopupWebview(Context context) {
        super(context);
    }

    public PopupWebview(Context context, Boolean isOutsideTouchable, Boolean withCloseButton, String url, int width, int height) {
        this(context);

        // The window starts non-focusable and not outside-touchable while it is built; the last
        // two calls apply the requested flag.
        this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setFocusable(false);
        setOutsideTouchable(false);
        // Without clipping, the window can extend beyond the screen edges.
        setClippingEnabled(false);

        popupView = LayoutInflater.from(context).inflate(R.layout.view_banner_with_close, null);

        /* Close button */
        closeButton = (ImageView) popupView.findViewById(R.id.banner_close);
        if (withCloseButton) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "close button on click");
                    dismiss();
                }
            });
        } else {
            // INVISIBLE hides the button but keeps its space in the layout.
            closeButton.setVisibility(View.INVISIBLE);
        }

        /* WebView */
        webView = (WebView) popupView.findViewById(R.id.banner_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        WebChromeClient webChromeClient = new WebChromeClient();
        webView.setWebChromeClient(webChromeClient);

        // The WebView's own layout params get the pixel size too, so the page area matches the
        // window size.
        ViewGroup.LayoutParams vc = webView.getLayoutParams();
        vc.width = width;
        vc.height = height;
        webView.setLayoutParams(vc);

        setHeight(height);
        setWidth(width);
        setContentView(popupView);
        setOutsideTouchable(isOutsideTouchable);
        setFocusable(isOutsideTouchable);
    }
}

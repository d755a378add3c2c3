package com.zenletix.videointerview.fragment;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.zenletix.videointerview.R;
import com.zenletix.videointerview.activity.MainActivity;
import com.zenletix.videointerview.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Shows one web page: either the address in "BUNDLE_WEB_ADDRESS" or, when "BUNDLE_WEB_RES" holds a
 * raw resource id other than 0, that bundled HTML file. "BUNDLE_PAGE_NAME" is the title. It is
 * opened from SettingsFragment (frame_main of MainActivity) and RegisterFragment (frame_login of
 * LoginActivity), so the title goes through updateActionBar only when the host is MainActivity.
 */
public class HTMLFragment extends SuperFragment {

    View view;
    int htmlRes;
    String webAddress;
    String pageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt gives 0 when the key is absent, and 0 means "no raw page".
            htmlRes = bundle.getInt("BUNDLE_WEB_RES", 0);
            webAddress = bundle.getString("BUNDLE_WEB_ADDRESS");
            pageName = bundle.getString("BUNDLE_PAGE_NAME");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_html, container, false);
        loadPage();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            CommonUtil.hideSoftKeyboard(getActivity());
            if (pageName != null) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).updateActionBar(pageName);
                } else {
                    ActionBar actionBar = getActivity().getActionBar();
                    if (actionBar != null)
                        actionBar.setTitle(pageName);
                }
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * The raw page wins when both a resource and an address are given. Links tapped inside the
     * page open in this same WebView.
     */
    private void loadPage() {
        try {
            WebView webView = (WebView) view.findViewById(R.id.web_html);
            final LinearLayout pd = (LinearLayout) view.findViewById(R.id.linear_html_pd);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    pd.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    pd.setVisibility(View.GONE);
                }
            });

            if (htmlRes != 0) {
                // Sent as base64 so characters such as '#' and '%' in the file reach the page
                // unchanged.
                String encoded = Base64.encodeToString(readRawResource(htmlRes), Base64.NO_WRAP);
                webView.loadData(encoded, "text/html; charset=utf-8", "base64");
            } else if (CommonUtil.checkNull(webAddress)) {
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl(webAddress);
            }
        } catch (Exception e) {
            if (CommonUtil.isPrintDebug())
                e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    private byte[] readRawResource(int resId) throws Exception {
        InputStream inputStream = getResources().openRawResource(resId);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } finally {
            inputStream.close();
        }
        return outputStream.toByteArray();
    }
}

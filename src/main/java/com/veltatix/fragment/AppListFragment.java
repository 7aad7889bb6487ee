package com.veltatix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltatix.recognizer.FaceRecognizer;

/**
 * Web page screen. The WebView is static so that FaceRecognizer.onKeyDown can walk its history
 * while NOWFRAGMENT names this fragment.
 */
public class AppListFragment extends BaseFragment
{
    public static WebView wv;
    private static final String KEY_URL = "url";

    public static AppListFragment newInstance(String url)
    {
        AppListFragment fragment = new AppListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        wv = new WebView(getActivity());
        // Links followed in the page open in this view, so they enter its history.
        wv.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }
        });
        wv.loadUrl(getArguments().getString(KEY_URL));
        return wv;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        FaceRecognizer.NOWFRAGMENT = "AppListFragment";
    }

    @Override
    public void onPause()
    {
        super.onPause();
        FaceRecognizer.NOWFRAGMENT = "";
    }
}

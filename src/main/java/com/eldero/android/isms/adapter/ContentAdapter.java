/*
 * Pages through a list of articles, giving each ViewPager page its own configured WebView. The
 * article body for each page is fetched on a background task and then rendered on the main thread.
 * instantiateItem builds the WebView and starts a ContentLoader, whose doInBackground asks
 * ContentService for the article HTML; onPostExecute hands the result to setWebView. setWebView
 * chooses between an external address, a media placeholder, the timeout page and the fetched body.
 * setPrimaryItem records the page the pager is showing so callers can reach it through
 * getCurrentWebview.
 */
package com.eldero.android.isms.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.eldero.android.isms.activity.Content;
import com.eldero.android.isms.activity.method.MyWebViewClient;
import com.eldero.android.isms.activity.method.WebViewInterfaceMethods;
import com.eldero.android.sdfwn.activity.R;
import com.eldero.model.dao.SiteData;
import com.eldero.model.entity.InfoEntity;
import com.eldero.model.entity.SiteEntity;
import com.eldero.model.service.ContentService;
import com.eldero.util.Constants;

import java.util.ArrayList;

/**
 * 展示文章内容的viewpagerAdapter
 */
public class ContentAdapter extends PagerAdapter {
    private ArrayList<InfoEntity> mInfolist;
    private SiteEntity mSiteEntity;
    private Activity mActivity;
    private WebView mCurrentWebview;
    private ViewPager mViewpager;
    private WebViewInterfaceMethods mwebInterfaceMethods;
    /**
     * Source tag read by the loader; "noticeinfo" and "recycleinfo" make it look up the site for
     * each article instead of using mSiteEntity as passed in.
     */
    private String from;
    private View mdefault_img;
    private ProgressDialog progressDialog;
    private MyWebViewClient webviewClient;

    public ContentAdapter(SiteEntity siteEntity, ArrayList<InfoEntity> infolist, ViewPager viewpager, Activity activity,
            WebViewInterfaceMethods webInterfaceMethods, ImageView default_img, String from, ProgressDialog progressDialog) {
        mSiteEntity = siteEntity;
        mInfolist = infolist;
        mActivity = activity;
        mViewpager = viewpager;
        this.from = from;
        mdefault_img = default_img;
        this.progressDialog = progressDialog;
        mwebInterfaceMethods = webInterfaceMethods;
        // One client instance is shared by every page; setWebView swaps in a separate client only
        // for pages that load an external non-media address.
        webviewClient = new MyWebViewClient(mActivity);
    }

    @Override
    public int getCount() {
        return mInfolist.size();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View pageView = inflater.inflate(R.layout.contentwebview, null);
        WebView webView = (WebView) pageView.findViewById(R.id.content_webview);
        webView.setWebViewClient(webviewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true); // 显示放大缩小 controler
        webSettings.setDefaultFontSize(17);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        webView.setLongClickable(true);
        // The activity must be a Content, since it is cast here to serve as the touch listener;
        // any other Activity throws ClassCastException.
        webView.setOnTouchListener((Content) mActivity);
        // Exposes mwebInterfaceMethods to page scripts as window.methods; setWebView removes it
        // again for articles that carry an external address.
        webView.addJavascriptInterface(mwebInterfaceMethods, "methods");
        // Loading is asynchronous, so the WebView is added and returned empty and is filled in
        // when the loader finishes.
        showArticle(position, webView);
        container.addView(webView);
        // The WebView itself is the page key, which is why isViewFromObject compares by identity
        // and setPrimaryItem can cast the object back to WebView.
        return webView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        // The pager calls this for the page it settles on, so getCurrentWebview reflects the page
        // on screen rather than the last page built.
        setCurrentWebview((WebView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public WebView getCurrentWebview() {
        return mCurrentWebview;
    }

    public void setCurrentWebview(WebView currentWebview) {
        mCurrentWebview = currentWebview;
    }

    private void showArticle(int index, WebView webView) {
        ContentLoader task = new ContentLoader(index, webView);
        task.execute();
    }

    /**
     * currentIndex selects the InfoEntity whose ids build the base URL; content is ignored
     * whenever that entity has a yurl.
     */
    private void setWebView(int currentIndex, WebView webView, String content) {
        InfoEntity info = mInfolist.get(currentIndex);
        String siteuuid = info.getSuuid();
        String categoryid = info.getCategoryid();
        String infoid = String.valueOf(info.getInfoid());
        String yurl = info.getYurl();
        // yurl不为空时直接加载该地址
        if (yurl != null && !"".equals(yurl)) {
            webView.clearView();
            // 外部地址不提供本地方法接口
            webView.removeJavascriptInterface("methods");
            // 音视频链接显示一张可点击的播放图片
            if (yurl.endsWith(".mp4") || yurl.endsWith(".mp3")) {
                String contentRst = "<html><head><meta name='viewport' content='width=device-width, minimum-scale=0, maximum-scale=1, user-scalable=no??target-densitydpi= device-width'>"
                        +"<style type=\"text/css\">"
                        +"body {margin: 0px;line-height: 30px;word-wrap: break-word;overflow: auto;background-color: transparent; }"
                        +"</style></head>"
                        +"<body><div style='margin-top: 40px;text-align:center;width:100%;'>"
                        +"<input style=\"BORDER-BOTTOM: 0px; BORDER-LEFT: 0px; width:90%;BORDER-TOP: 0px; BORDER-RIGHT: 0px\""
                        +" onclick=\"window.location.href='" + yurl + "'\""
                        +" type=\"image\" src=\"file:///android_asset/video_default.png\" /></div></body></html>";
                // The image input's onclick sends the page to yurl, so the media load itself goes
                // through the shared MyWebViewClient.
                webView.loadDataWithBaseURL("", contentRst, "text/html", "utf-8", "");
            } else {
                // Every link followed inside an external page is loaded in this same WebView.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                webView.loadUrl(yurl);
            }
        } else {// 否则就是从网上取得的文章以及公文
            // A null or empty body, or the literal result "outime", shows the bundled outime.html
            // asset instead of article text.
            if (content == null || "outime".equals(content) || "".equals(content)) {
                webView.loadUrl("file:///android_asset/outime.html");
            } else {
                if (!TextUtils.isEmpty(Constants.font_size)) {
                    // Only the exact text "font-size: 17px" is rewritten, which matches the
                    // default size of 17 set on WebSettings; other sizes in the body stay as they
                    // are.
                    content = content.replaceAll("font-size: 17px", "font-size: " + Constants.font_size);
                }
                webView.clearView();
                webView.loadDataWithBaseURL("file://" + Constants.SYSTEM_ARTICLEPATH + "/" + siteuuid
                        + "/res" + categoryid + "/info" + infoid + "/", content, "text/html", "utf-8", "");
            }
        }
    }

    /**
     * Each loader keeps its own index and WebView because the pager builds neighbouring pages, so
     * several loads can run at once.
     */
    private class ContentLoader extends AsyncTask<String, Integer, String> {
        private int mCurrentIndex;
        private WebView webView;

        public ContentLoader(int currentIndex, WebView webView) {
            mCurrentIndex = currentIndex;
            this.webView = webView;
        }

        @Override
        protected void onPreExecute() {
            // Only the page the user is looking at shows the dialog, so neighbouring pages built
            // in advance load silently.
            if (mCurrentIndex == mViewpager.getCurrentItem()) {
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // 后台只取正文，WebView只在主线程使用
            InfoEntity info = mInfolist.get(mCurrentIndex);
            if (info.getYurl() != null && !"".equals(info.getYurl())) {
                // Articles with an external address need no fetch; setWebView checks yurl before
                // it looks at the result.
                return null;
            }
            if ("noticeinfo".equals(from) || "recycleinfo".equals(from)) {
                SiteData siteData = new SiteData(mActivity);
                // Overwrites the adapter-wide mSiteEntity, so later loads for any page use this
                // article's site until another lookup replaces it.
                mSiteEntity = siteData.searchSite(info.getSuuid());
            }
            return new ContentService(mActivity).requestContent(mSiteEntity, info);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, which is where the WebView is touched.
            setWebView(mCurrentIndex, webView, result);
            if (mCurrentIndex == mViewpager.getCurrentItem()) {
                progressDialog.dismiss();
            }
            super.onPostExecute(result);
        }
    }
}

/*
 * Displays a URL from its launch intent in a WebView with JavaScript, DOM storage and database
 * enabled. createIntent packs the title, URL, full-screen flag and optional loading image id as
 * extras, and onCreate reads them back. An image id makes Glide show that image until
 * onPageFinished hides it. Full-screen mode zeroes the WebView margins, hides the action bar and
 * shows the draggable button, which finishes the activity. Back from the system or from the action
 * bar's home arrow first steps back through WebView history.
 */
package com.zenvirex.baselib.commonui

import com.bumptech.glide.request.RequestOptions

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.zenvirex.baselib.R
import com.zenvirex.baselib.baseui.BaseActivity
import com.zenvirex.baselib.baseui.BaseViewModel

import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * **描述**: 自定义Web页面
 */
class WebActivity : BaseActivity<BaseViewModel>() {
    /**
     * Read once from the intent in onCreate; defaults to false.
     */
    private var fullScreen = false
    /**
     * Lazy so each lookup runs only after setContentView in onCreate.
     */
    private val webView: WebView by lazy { findViewById(R.id.j) }
    private val dragButton: DragFloatActionButton by lazy { findViewById(R.id.b) }
    private val loadingImage by lazy { findViewById<ImageView>(R.id.d) }

    override fun onBackPressed() {
        // Back walks the page history first; the activity closes only when there is no earlier
        // page.
        if (webView.canGoBack()) {
            webView.goBack()
            return
        }
        super.onBackPressed()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a)

        fullScreen = intent.getBooleanExtra(PARAM_FULL_SCREEN, false)
        title = intent.getStringExtra(PARAM_TITLE)
        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        val url = intent.getStringExtra(PARAM_URL)
        println("${"webUrl"}:$url")

        // When the extra is absent or stored as null, getIntExtra returns the -1 default, and no
        // loading image is shown.
        val loadingGifId = intent.getIntExtra(PARAM_LOADING_GIF_ID, -1)
        if (loadingGifId != -1) {
            loadingImage.visibility = View.VISIBLE
            // DiskCacheStrategy.ALL lets Glide keep both the source and the decoded image in its
            // disk cache.
            Glide
                .with(loadingImage)
                .applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .load(loadingGifId)
                .into(loadingImage)
        }

        //全屏web展示，隐藏标题栏，显示可拖动的关闭按钮
        if (fullScreen) {
            // The cast requires the WebView's layout params to be ConstraintLayout ones;
            // requestLayout applies the zeroed margins.
            val lp = webView.layoutParams as ConstraintLayout.LayoutParams
            lp.setMargins(0, 0, 0, 0)
            webView.requestLayout()
            if (supportActionBar != null) {
                supportActionBar?.hide()
            }
            dragButton.visibility = View.VISIBLE
            // DragFloatActionButton calls this only for taps, so dragging moves the button while a
            // tap closes the page.
            dragButton.setOnClickListener { finish() }
        }

        //启用JS支持
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.databaseEnabled = true
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT

        // Returning false from shouldOverrideUrlLoading lets this WebView load each link itself.
        webView.webViewClient = object : WebViewClient() {
            // Hides the loading image once a page finishes loading.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // 隐藏加载动画
                loadingImage.visibility = View.GONE
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                return false
            }
        }

        // Nothing is loaded when the URL extra is missing.
        url?.let {
            webView.loadUrl(it)
        }
    }

    /**
     * 处理顶部返回键
     * @param item MenuItem
     * @return Boolean
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow enabled in onCreate goes through onBackPressed, so it follows the same
        // history rule.
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Extra keys shared by createIntent, which writes them, and onCreate, which reads them.
     */
    companion object {
        private const val PARAM_TITLE = "title"
        private const val PARAM_URL = "url"
        private const val PARAM_FULL_SCREEN = "full_screen"
        private const val PARAM_LOADING_GIF_ID = "loading_gif_id"

        /**
         * 构建intent
         * @param context Context
         * @param title 网页标题
         * @param url 要加载的链接
         * @param fullScreen 全屏显示，带可拖动的关闭按钮
         * @param loadingGifId 加载显示的gif
         * @return Intent
         */
        fun createIntent(
            context: Context,
            title: String,
            url: String,
            fullScreen: Boolean = false,
            loadingGifId: Int? = null
        ): Intent {
            // A null loadingGifId is still stored under its key; the reader then falls back to -1.
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra(PARAM_URL, url)
                .putExtra(PARAM_TITLE, title)
                .putExtra(PARAM_FULL_SCREEN, fullScreen)
                .putExtra(PARAM_LOADING_GIF_ID, loadingGifId)
            return intent
        }
    }
}

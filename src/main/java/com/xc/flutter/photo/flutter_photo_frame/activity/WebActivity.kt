/*
 * Shows a web page in a WebView under a title bar: the launching intent may carry a "title" for
 * the bar and a "url" to load, and each is skipped when absent. The bar's click action and the
 * system back key share one rule. checkCanGoBack decides whether there is earlier history to
 * return to, and backAction steps back through it. Otherwise the screen closes.
 */
package com.xc.flutter.photo.flutter_photo_frame.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.net.http.SslError
import android.os.Bundle
import android.webkit.SslErrorHandler
import android.webkit.WebBackForwardList
import android.webkit.WebView
import androidx.webkit.WebViewClientCompat
import com.xc.flutter.photo.flutter_photo_frame.R
import com.xc.flutter.photo.flutter_photo_frame.databinding.ActWebBinding
import com.xc.flutter.photo.flutter_photo_frame.extension.string

class WebActivity : Activity() {
    private lateinit var mBinding: ActWebBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActWebBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        // 标题
        val title = intent.getStringExtra("title")
        if (title != null) {
            mBinding.actWebBar.setCenterTitle(title)
        }

        // webView
        mBinding.actWebV.webViewClient = object : WebViewClientCompat() {
            // A page whose certificate fails is never loaded: the prompt tells the user, and
            // either button cancels the load.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                val builder = AlertDialog.Builder(view?.context)
                builder.setMessage(string(R.string.ssl_failure_prompted))
                builder.setPositiveButton(
                    string(R.string.sure),
                    DialogInterface.OnClickListener { _, _ ->
                        handler?.cancel()
                    })
                builder.setNegativeButton(
                    string(R.string.cancel),
                    DialogInterface.OnClickListener { _, _ ->
                        handler?.cancel()
                    })
                val dialog: AlertDialog = builder.create()
                dialog.show()
            }
        }
        // DOM storage and JavaScript are switched on before loadUrl, so the first page already
        // runs with them.
        mBinding.actWebV.settings.domStorageEnabled = true//用于存储数据
        mBinding.actWebV.settings.javaScriptEnabled = true//用于支持js
        val url = intent.getStringExtra("url")
        if (url != null) {
            mBinding.actWebV.loadUrl(url)
        }

        // The bar's click action mirrors onBackPressed, except that with no history it finishes
        // the activity directly instead of falling through to the default back handling.
        mBinding.actWebBar.clickAction = {
            if (checkCanGoBack()) {
                backAction()
            } else {
                finish()
            }
        }
    }


    override fun onBackPressed() {
        if (checkCanGoBack()) {
            backAction()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Counts the entries before the current one whose URL has no "#", so fragment-only steps are
     * not counted. For history [a, b#x, c] at index 2, b#x is skipped and a is counted, giving
     * true. For [a#x, b] at index 1 the only earlier entry has a fragment, giving false.
     */
    private fun checkCanGoBack(): Boolean {
        val list: WebBackForwardList = mBinding.actWebV.copyBackForwardList()
        val index: Int = list.size
        var num = 0
        if (index > 0) {
            var i = list.currentIndex
            while (true) {
                i--
                val item = list.getItemAtIndex(i)
                if (item != null) {
                    val url = item.url
                    if (!url.contains("#")) {
                        num += 1
                    }
                }
                // The walk stops after visiting index 0, so each earlier entry is checked once.
                if (i <= 0) {
                    break
                }
            }
        }
        return num > 0
    }

    /**
     * When the current URL has a fragment, this leaves the whole page rather than stepping through
     * its fragments one by one. Without a fragment it is a plain single step back.
     */
    private fun backAction() {
        val list: WebBackForwardList = mBinding.actWebV.copyBackForwardList()
        val index: Int = list.size
        if (index > 0) {
            // A current URL is required here; a null one throws.
            val curUrl = mBinding.actWebV.url ?: throw NullPointerException()
            if (curUrl.contains("#")) { //yes
                // The text before the first "#" is the base page that the loop below searches for.
                val arr = curUrl.split("#")
                if (arr.isNotEmpty()) {
                    val first = arr.first()
                    var offset = 0
                    var i = list.currentIndex
                    // Each step back lowers offset by one, and when the base page is found one
                    // more step passes over it too. For history [home, page, page#a, page#b] at
                    // index 3: index 2 gives -1, then index 1 matches page, giving -2 and then -3.
                    // goBackOrForward(-3) therefore lands on home.
                    while (true) {
                        i--
                        offset -= 1
                        val item = list.getItemAtIndex(i)
                        if (item != null) {
                            if (first == item.url) {
                                offset -= 1
                                break
                            }
                        }
                        // If the base page is never found, the loop ends at index 0 with offset
                        // equal to minus the starting index, which returns to the first entry.
                        if (i <= 0) {
                            break
                        }
                    }
                    mBinding.actWebV.goBackOrForward(offset)
                }
            } else { // no
                mBinding.actWebV.goBack()
            }
        }
    }
}

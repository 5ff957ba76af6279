package com.lansator.diagnostix.databinding

import android.view.View
import android.webkit.WebView
import androidx.core.view.ViewCompat
import androidx.databinding.ViewDataBinding
import com.lansator.diagnostix.R

/** Binding of layout/activity_web_purchase.xml, written as the data-binding compiler would generate it. */
class ActivityWebPurchaseBinding private constructor(root: View) : ViewDataBinding(root) {
    val webView = root as WebView

    companion object {
        @JvmStatic
        fun bind(root: View) = ActivityWebPurchaseBinding(root)
    }
}

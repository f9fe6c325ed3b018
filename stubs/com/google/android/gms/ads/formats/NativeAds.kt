// Stand-in for AdMob's native ad types (an ad service, not rebuilt here): plain types that hold an
// ad's assets and the views that show them. The app builds its list without an ad.
package com.google.android.gms.ads.formats

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

abstract class NativeAd {
    abstract class Image {
        abstract val drawable: Drawable?
    }
}

abstract class UnifiedNativeAd : NativeAd() {
    abstract val headline: String?
    abstract val body: String?
    abstract val callToAction: String?
    abstract val icon: NativeAd.Image?
    abstract val price: String?
    abstract val store: String?
    abstract val starRating: Double?
    abstract val advertiser: String?
}

class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)

class UnifiedNativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    lateinit var headlineView: View
    lateinit var bodyView: View
    lateinit var callToActionView: View
    lateinit var iconView: View
    lateinit var priceView: View
    lateinit var starRatingView: View
    lateinit var storeView: View
    lateinit var advertiserView: View
    /**
     * Both setters ignore their argument, where AdMob's view registers the media view and the ad
     * with itself.
     */
    fun setMediaView(view: MediaView?) = Unit
    fun setNativeAd(ad: UnifiedNativeAd) = Unit
}

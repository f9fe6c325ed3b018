/*
 * Builds the route list for a RecyclerView, showing presenter.freeRoutesLeft route rows with at
 * most one native ad row inserted among them. getAdPosition decides where the ad goes, and
 * getItemCount, getItemViewType and onBindViewHolder all derive from it, so after the ad, list
 * positions and presenter route indices differ by one. The presenter fills route rows through
 * RouteViewHolder, while the ad row is filled here from nativeAd. Call refresh after
 * freeRoutesLeft changes so the ad position and item count are recomputed together.
 */
package com.belrenor.fitness.findarun.presentation.routeslist.row

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belrenor.fitness.findarun.R
import com.belrenor.fitness.findarun.presentation.routeslist.RoutesListPresenter
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class RouteListAdapter(private val presenter: RoutesListPresenter, private var nativeAd: UnifiedNativeAd?) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    /**
     * Marks that no ad row exists. At -1 it is below every real position, which is why
     * onBindViewHolder checks for it explicitly before comparing.
     */
    private val NO_AD_POSITION = -1
    private val VIEW_TYPE_ROUTE = 0
    private val VIEW_TYPE_AD = 1

    /**
     * The ad goes at position 2, or at 1 when only one route is shown, so it follows the first one
     * or two routes. There is no ad slot when no ad is loaded or no routes are left.
     */
    private fun getAdPosition(): Int
    {
        if (nativeAd == null)
        {
            return NO_AD_POSITION
        }

        return when (presenter.freeRoutesLeft) {
            0 -> NO_AD_POSITION
            1 -> 1
            else -> 2
        }
    }

    // Fills the ad view with the ad's assets and hides the views whose asset is missing.
    private fun bindNativeAd(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView)
    {
        (adView.headlineView as TextView).text = nativeAd.headline
        (adView.bodyView as TextView).text = nativeAd.body
        (adView.callToActionView as Button).text = nativeAd.callToAction

        val icon = nativeAd.icon

        if (icon == null)
        {
            // INVISIBLE rather than GONE keeps the view's space, so the ad layout does not shift
            // when an asset is missing.
            adView.iconView.visibility = View.INVISIBLE
        }
        else
        {
            (adView.iconView as ImageView).setImageDrawable(icon.drawable)
            adView.iconView.visibility = View.VISIBLE
        }

        if (nativeAd.price == null)
        {
            adView.priceView.visibility = View.INVISIBLE
        }
        else
        {
            adView.priceView.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }

        if (nativeAd.store == null)
        {
            adView.storeView.visibility = View.INVISIBLE
        }
        else
        {
            adView.storeView.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }

        val starRating = nativeAd.starRating
        if (starRating == null)
        {
            adView.starRatingView.visibility = View.INVISIBLE
        }
        else
        {
            (adView.starRatingView as RatingBar).rating = starRating.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null)
        {
            adView.advertiserView.visibility = View.INVISIBLE
        }
        else
        {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }

        // Called after every asset view is filled, so the ad view is registered with this ad once
        // its content is in place.
        adView.setNativeAd(nativeAd)
    }

    fun refresh() {
        // Rebinds every row, because a change in freeRoutesLeft can move the ad and change the
        // count at the same time.
        notifyDataSetChanged()
    }

    /**
     * Example: 5 routes with a loaded ad gives 6 items with the ad at 2. With 0 routes the count
     * is 0, because no ad slot exists.
     */
    override fun getItemCount(): Int = presenter.freeRoutesLeft + if(getAdPosition() != NO_AD_POSITION && nativeAd != null) 1 else 0

    override fun getItemViewType(position: Int): Int {
        if (nativeAd == null)
        {
            return VIEW_TYPE_ROUTE
        }

        if (getAdPosition() == position)
        {
            return VIEW_TYPE_AD
        }

        return VIEW_TYPE_ROUTE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_AD -> {
                // attachToRoot is false because the RecyclerView attaches the view itself.
                val adView = LayoutInflater.from(parent.context).inflate(R.layout.native_ad_item, parent, false)
                AdViewHolder(adView)
            }
            else -> {
                val routeView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_route, parent, false)
                RouteViewHolder(routeView)
            }
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_ROUTE -> {
                // Rows after the ad shift back by one. With the ad at 2, position 3 binds route 2,
                // while positions 0 and 1 bind routes 0 and 1.
                val routePosition = if (getAdPosition() < position && getAdPosition() != NO_AD_POSITION)
                {
                    position - 1
                }
                else
                {
                    position
                }

                presenter.bindRouteRow(routePosition, viewHolder as RouteViewHolder)
            }
            VIEW_TYPE_AD -> {
                // With no ad loaded, the row is left unbound.
                nativeAd?.let { nativeAd ->
                    val adView = (viewHolder as AdViewHolder).getAdView()
                    bindNativeAd(nativeAd, adView)
                }
            }
        }
    }
}

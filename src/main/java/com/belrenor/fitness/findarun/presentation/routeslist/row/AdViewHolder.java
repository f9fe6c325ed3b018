/*
 * Holds one native-ad row for a RecyclerView. The constructor finds the UnifiedNativeAdView in the
 * row layout and registers each asset view with it, so the ad view knows which child shows which
 * asset. getAdView then hands that prepared view to whatever code binds an ad to the row.
 */
package com.belrenor.fitness.findarun.presentation.routeslist.row;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belrenor.fitness.findarun.R;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdViewHolder extends RecyclerView.ViewHolder {

  private UnifiedNativeAdView adView;

  AdViewHolder(View view) {
    super(view);
    // The row layout must contain ad_view; otherwise findViewById returns null and the setter
    // calls below throw NullPointerException.
    adView = view.findViewById(R.id.ad_view);

    // Set the media view.
    adView.setMediaView(adView.findViewById(R.id.ad_media));

    // Set other ad assets.
    adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
    adView.setBodyView(adView.findViewById(R.id.ad_body));
    adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
    adView.setIconView(adView.findViewById(R.id.ad_icon));
    adView.setPriceView(adView.findViewById(R.id.ad_price));
    adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
    adView.setStoreView(adView.findViewById(R.id.ad_store));
    adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
  }

  public UnifiedNativeAdView getAdView() {
    return adView;
  }
}

package com.velvovik.mediation.core;

import com.velvovik.mediation.api.MediationLoadAdBuilder;

/**
 * A bid in an auction. The winner loads its content through loadAdContent; a losing bid gets
 * noticeLoss. Prices are in USD per thousand impressions.
 */
public interface MediationAdBid extends MediationAd {
    /**
     * The bid's markup, or null without a bid.
     */
    String getBidResponse();

    void loadAdContent(MediationLoadAdBuilder builder, double winnerPriceUSD, int source);

    void noticeLoss(int reason, double winnerPriceUSD, int source);

    /**
     * True while a bid is held and not expired.
     */
    default boolean isAdCached() {
        return getBidResponse() != null && !isExpired();
    }
}

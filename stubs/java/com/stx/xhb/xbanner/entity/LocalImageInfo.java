package com.stx.xhb.xbanner.entity;

/**
 * Stands in for XBanner's LocalImageInfo (XBanner is not served): a banner item
 * that is a local drawable resource.
 */
public class LocalImageInfo {

    private final int bannerRes;

    public LocalImageInfo(int bannerRes) {
        this.bannerRes = bannerRes;
    }

    public Integer getXBannerUrl() {
        return bannerRes;
    }
}

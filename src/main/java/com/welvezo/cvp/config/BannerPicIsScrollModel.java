/*
 * Holds two flags, both true by default, for whether the home and parenting banner carousels
 * scroll; toString prints them under snake-case keys.
 */
package com.welvezo.cvp.config;

import com.welvezo.cvp.entity.AbstractEntity;

/**
 * 轮播图是否滚动
 */
public class BannerPicIsScrollModel extends AbstractEntity {
    private boolean homeBannerScrollEnable = true;
    private boolean parentingBannerScrollEnable = true;

    @Override
    public String toString() {
        return "BannerPicIsScrollModel [home_banner_scroll_enable=" + homeBannerScrollEnable + ", parenting_banner_scroll_enable="
                + parentingBannerScrollEnable + "]";
    }
}

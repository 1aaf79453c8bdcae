/*
 * Plain public fields, filled by the caller and read directly by the tile, with no checks and no
 * defaults beyond Java's: 0, false and null.
 */
package com.xiaomi.smarthome.common.goods.data.pojo;

import java.util.List;

/**
 * What a GoodsView tile shows. Images come from a url or, without one, a drawable resource id;
 * the ext tag sizes are given for a 1080px-wide screen.
 */
public class GridData {
    public int mGid;
    public String mTitle;
    public String mSubtitle;
    /**
     * mPrice and mMarketPrice are floats, so values such as 0.1 are stored approximately.
     */
    public float mPrice;
    public float mMarketPrice;
    public boolean mShowMinTag;
    public String mImageUrl;
    public int mImageResId;
    public int mImageWidth;
    public int mImageHeight;
    /**
     * Null means no background colour.
     */
    public Integer mBgColor;
    /**
     * Background images, each read from its mImageUrl; when present they replace the single image.
     */
    public List<GridData> mBgImageDataArray;
    public String mExtTagImageUrl;
    public int mExtTagImageResId;
    public int mExtImageWidth;
    public int mExtImageHeight;
    /**
     * 65 marks a consignment product.
     */
    public int mConsignor;
}

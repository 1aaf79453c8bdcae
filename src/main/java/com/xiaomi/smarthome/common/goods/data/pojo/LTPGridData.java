/*
 * Holds a product's fetch count and its start and end times in seconds, read from the host's JSON.
 */
package com.xiaomi.smarthome.common.goods.data.pojo;

/**
 * A limited-time purchase window of one product, shared by the host as JSON under the product's
 * gid. Times are epoch seconds.
 */
public class LTPGridData {
    /**
     * Above 0 while the offer is on.
     */
    public int mToFetch;
    public long mStartTime;
    public long mEndTime;
}

/*
 * Stateless static helpers that load images into Fresco drawee views through FrescoImageLoader and
 * adjust shop image URLs.
 */
package com.xiaomi.smarthome.common.plug.utils;

import android.os.Build;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;

public class FrescoUtils {

    public interface OnImageLoadedCallback {
        public void onImageLoaded(ImageInfo imageInfo);
    }

    @Deprecated
    public static void loadImage(SimpleDraweeView draweeView, String url, ResizeOptions resizeOptions) {
        new FrescoImageLoader.Builder()
                .setDraweeView(draweeView)
                .setUrl(url)
                .setResizeOptions(resizeOptions)
                .build()
                .load();
    }

    /**
     * Appends "&t=webp" only above API 18 to shop image URLs with no "t=" substring, so
     * "…/app/shop/img?id=shop_1" gains it. Null and other URLs return unchanged.
     */
    public static String appendWebpParam(String url) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2
                && null != url
                && url.contains("/app/shop/img?id=shop_")
                && !url.contains("t=")) {
            return url + "&t=webp";
        }
        return url;
    }
}

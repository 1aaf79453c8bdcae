/*
 * A Builder collects a target view, an image source, and optional resize, scale and fade settings,
 * then build freezes them into a loader that applies them all in one load call. load first changes
 * the view's hierarchy, then picks the source, then hands Fresco a request through a new
 * controller that replaces the view's current one.
 */
package com.xiaomi.smarthome.common.plug.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Loads one image, from a url or a drawable resource, into a SimpleDraweeView through Fresco.
 * Settings left unset on the Builder keep what the view's hierarchy already has.
 */
public class FrescoImageLoader {

    private final SimpleDraweeView draweeView;
    private final String url;
    private final int imageResId;
    private final ResizeOptions resizeOptions;
    private final ScalingUtils.ScaleType scaleType;
    private final int fadeDuration;

    /**
     * Copies every setting, so changing the Builder after build does not affect this loader.
     */
    private FrescoImageLoader(Builder builder) {
        this.draweeView = builder.draweeView;
        this.url = builder.url;
        this.imageResId = builder.imageResId;
        this.resizeOptions = builder.resizeOptions;
        this.scaleType = builder.scaleType;
        this.fadeDuration = builder.fadeDuration;
    }

    /**
     * A url wins over a resource id. With neither, the view's image is cleared.
     */
    public void load() {
        // draweeView must have been set on the Builder; a null view throws here.
        GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
        // Scale type and fade are applied before the source is chosen, so they take effect even
        // when the image is cleared.
        if (scaleType != null) {
            hierarchy.setActualImageScaleType(scaleType);
        }
        // A fade of 0 or more replaces the hierarchy's own; the -1 default keeps it.
        if (fadeDuration >= 0) {
            hierarchy.setFadeDuration(fadeDuration);
        }
        Uri uri;
        if (!TextUtils.isEmpty(url)) {
            uri = Uri.parse(FrescoUtils.appendWebpParam(url));
        } else if (imageResId != 0) {
            uri = UriUtil.getUriForResourceId(imageResId);
        } else {
            draweeView.setController(null);
            return;
        }
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
        if (resizeOptions != null) {
            requestBuilder.setResizeOptions(resizeOptions);
        }
        // Passing the old controller lets Fresco reuse it for the new request instead of building
        // a fresh one on every load, as when a list row is rebound.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(requestBuilder.build())
                .setOldController(draweeView.getController())
                .build();
        draweeView.setController(controller);
    }

    public static class Builder {
        private SimpleDraweeView draweeView;
        private String url;
        /**
         * 0 is the unset value, and load treats it as no resource.
         */
        private int imageResId;
        private ResizeOptions resizeOptions;
        private ScalingUtils.ScaleType scaleType;
        /**
         * Starts at -1 so that an unset fade can be told apart from a real 0.
         */
        private int fadeDuration = -1;

        public Builder setDraweeView(SimpleDraweeView draweeView) {
            this.draweeView = draweeView;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setImageResId(int imageResId) {
            this.imageResId = imageResId;
            return this;
        }

        /**
         * Null means the image is decoded at its own size.
         */
        public Builder setResizeOptions(ResizeOptions resizeOptions) {
            this.resizeOptions = resizeOptions;
            return this;
        }

        public Builder setScaleType(ScalingUtils.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        /**
         * In milliseconds; 0 shows the image at once.
         */
        public Builder setFadeDuration(int fadeDuration) {
            this.fadeDuration = fadeDuration;
            return this;
        }

        public FrescoImageLoader build() {
            return new FrescoImageLoader(this);
        }
    }
}

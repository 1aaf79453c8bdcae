/*
 * Renders one goods grid cell. When the XML attributes name a layout, the constructor inflates it
 * into this frame, finds the optional child views by id, and applies the border, font, subtitle,
 * price-prefix and scale-type settings from the attributes. Callers then pass a GridData to
 * bindData, which fills the title and price, picks either a stack of background images or a single
 * main image, and shows or hides the tag image, the price badge and the consignor tag. Any child
 * reference can be null when the layout lacks that id, so each step checks before use.
 */
package com.xiaomi.smarthome.common.goods.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.google.gson.Gson;
import com.xiaomi.common.R;
import com.xiaomi.plugin.XmPluginHostApi;
import com.xiaomi.pluginbase.LayoutInflaterManager;
import com.xiaomi.smarthome.common.goods.data.pojo.GridData;
import com.xiaomi.smarthome.common.goods.data.pojo.LTPGridData;
import com.xiaomi.smarthome.common.plug.utils.FrescoImageLoader;

public class GoodsView extends FrameLayout {
    private FrameLayout imageBgContainer;
    private SimpleDraweeView image;

    private SimpleDraweeView imageTag;
    private TextView title;
    private TextView subtitle;
    private View priceUnit;
    private TextView price;
    private View priceMinTag;

    private View borderLeft;
    private View borderRight;
    private View borderTop;
    private View borderBottom;
    private View bgItem;

    /**
     * Added in front of the formatted price only when non-empty; it stays null when the attribute
     * is absent.
     */
    private String pricePrefix;

    /**
     * Overrides the per-item choice in getImageScaleType; it stays null unless the attribute holds
     * a valid index into scaleTypes.
     */
    private ScalingUtils.ScaleType imageScaleType;
    private TextView priceStraightDown;
    private TextView consignorTag;

    /**
     * When false, bindData hides the subtitle even if the data carries one.
     */
    private boolean displaySubtitle = false;

    /**
     * The imageScaleType attribute's integer indexes this array, so 0 picks FIT_XY and 6 picks
     * CENTER_CROP; reordering it changes what existing layouts get.
     */
    private static final ScalingUtils.ScaleType scaleTypes[] = new ScalingUtils.ScaleType[]{
            ScalingUtils.ScaleType.FIT_XY, ScalingUtils.ScaleType.FIT_START, ScalingUtils.ScaleType.FIT_CENTER,
            ScalingUtils.ScaleType.FIT_END, ScalingUtils.ScaleType.CENTER, ScalingUtils.ScaleType.CENTER_INSIDE,
            ScalingUtils.ScaleType.CENTER_CROP, ScalingUtils.ScaleType.FOCUS_CROP
    };

    public GoodsView(@NonNull Context context) {
        this(context, null);
    }

    public GoodsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * With null attrs (the one-argument constructor) or no layout_view attribute, nothing is
     * inflated and every child field stays null, so later bindData calls change nothing on screen.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GoodsView);
            int layoutId = typedArray.getResourceId(R.styleable.GoodsView_layout_view, 0);
            if (0 != layoutId) {
                // Attaching to this view makes the layout's root a child of the frame, which the
                // findViewById lookups below then search.
                LayoutInflaterManager.getInstance().getLayoutInflater(context).inflate(layoutId, this, true);
                imageBgContainer = (FrameLayout) findViewById(R.id.image_bg_container);
                image = (SimpleDraweeView) findViewById(R.id.image);
                imageTag = (SimpleDraweeView) findViewById(R.id.image_tag);
                title = (TextView) findViewById(R.id.title);
                subtitle = (TextView) findViewById(R.id.subtitle);
                priceUnit = findViewById(R.id.price_unit);
                price = (TextView) findViewById(R.id.price);
                priceMinTag = findViewById(R.id.price_min_tag);
                borderLeft = findViewById(R.id.border_left);
                borderRight = findViewById(R.id.border_right);
                borderTop = findViewById(R.id.border_top);
                borderBottom = findViewById(R.id.border_bottom);
                bgItem = findViewById(R.id.bg_item);
                priceStraightDown = (TextView) findViewById(R.id.price_straight_down);
                consignorTag = (TextView) findViewById(R.id.consignor_tag);

                boolean hasLeftBorder = typedArray.getBoolean(R.styleable.GoodsView_hasLeftBorder, false);
                boolean hasRightBorder = typedArray.getBoolean(R.styleable.GoodsView_hasRightBorder, false);
                boolean hasTopBorder = typedArray.getBoolean(R.styleable.GoodsView_hasTopBorder, false);
                boolean hasBottomBorder = typedArray.getBoolean(R.styleable.GoodsView_hasBottomBorder, false);

                // Borders default to hidden when their attribute is missing; the public setters
                // can change them later.
                setLeftBorderVisible(hasLeftBorder);
                setRightBorderVisible(hasRightBorder);
                setTopBorderVisible(hasTopBorder);
                setBottomBorderVisible(hasBottomBorder);
                if (null != title) {
                    // Title and subtitle get the same host font style and the price gets a
                    // different one; a missing view is skipped.
                    XmPluginHostApi.instance().setTextViewFont(1, title);
                }
                if (null != subtitle) {
                    XmPluginHostApi.instance().setTextViewFont(1, subtitle);
                }
                if (null != price) {
                    XmPluginHostApi.instance().setTextViewFont(4, price);
                }
                displaySubtitle = typedArray.getBoolean(R.styleable.GoodsView_displaySutitle, false);
                pricePrefix = typedArray.getString(R.styleable.GoodsView_pricePrefix);
                // -1 means the attribute is absent, and any out-of-range value is ignored too,
                // leaving the scale type to be chosen per item.
                int scaleTypeIndex = typedArray.getInt(R.styleable.GoodsView_imageScaleType, -1);
                if (scaleTypeIndex != -1 && scaleTypeIndex >= 0 && scaleTypeIndex < scaleTypes.length) {
                    imageScaleType = scaleTypes[scaleTypeIndex];
                }
            }
            // Runs whether or not a layout was inflated, so the TypedArray is released on both
            // paths.
            typedArray.recycle();
        }
    }

    /**
     * A null gridData leaves the view as the previous bind left it. Each section sets its views
     * visible or gone in both outcomes, so content from an earlier item does not linger when the
     * view is bound again.
     */
    public void bindData(GridData gridData) {
        if (null != gridData) {

            if (null != bgItem) {
                // mBgColor is checked against null, so it is a boxed value; a missing colour hides
                // the layer instead of keeping the old colour.
                if (null != gridData.mBgColor) {
                    bgItem.setVisibility(VISIBLE);
                    bgItem.setBackgroundColor(gridData.mBgColor);
                } else {
                    bgItem.setVisibility(GONE);
                }
            }

            String url = gridData.mImageUrl;
            // An empty title also clears the price, the price unit and the min tag, even when
            // mPrice is positive.
            if (!TextUtils.isEmpty(gridData.mTitle)) {
                if (null != this.title) {
                    title.setText(gridData.mTitle);
                }
                if (null != priceUnit) {
                    priceUnit.setVisibility(View.VISIBLE);
                }
                if (null != this.price) {
                    // A zero or negative price leaves the text empty and hides priceMinTag.
                    if (gridData.mPrice > 0.0f) {
                        // Whole prices print without decimals. A fractional part above 0.001
                        // switches to one decimal, rounded, with the default locale's separator.
                        // For example, 99.0 gives "99", 12.04 gives "12.0" and 99.96 gives
                        // "100.0".
                        int intPrice = (int) gridData.mPrice;
                        String strPrice = intPrice + "";
                        if (gridData.mPrice - intPrice > 0.001) {
                            strPrice = String.format("%.1f", gridData.mPrice);
                        }
                        if (!TextUtils.isEmpty(pricePrefix)) {
                            // The prefix is added after formatting, so a prefix "from " with price
                            // 12 gives "from 12".
                            strPrice = pricePrefix + strPrice;
                        }
                        price.setText(strPrice);
                        if (null != priceMinTag) {
                            priceMinTag.setVisibility(gridData.mShowMinTag ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        price.setText("");
                        if (null != priceMinTag) {
                            priceMinTag.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                if (null != title) {
                    title.setText("");
                }
                if (null != priceUnit) {
                    priceUnit.setVisibility(View.GONE);
                }
                if (null != price) {
                    price.setText("");
                }
                if (null != priceMinTag) {
                    priceMinTag.setVisibility(View.GONE);
                }
            }

            if (null != subtitle) {
                if (displaySubtitle) {
                    if (!TextUtils.isEmpty(gridData.mSubtitle)) {
                        subtitle.setVisibility(View.VISIBLE);
                        subtitle.setText(gridData.mSubtitle);
                    } else {
                        subtitle.setVisibility(View.GONE);
                    }
                } else {
                    subtitle.setVisibility(View.GONE);
                }
            }

            // A non-empty background-image list takes precedence over mImageUrl and mImageResId.
            // The main image is hidden and the images are layered in imageBgContainer.
            if (null != imageBgContainer && null != gridData.mBgImageDataArray && !gridData.mBgImageDataArray.isEmpty()) {
                imageBgContainer.setVisibility(View.VISIBLE);
                if (null != image) {
                    image.setVisibility(View.GONE);
                }

                int newImageCount = null == gridData.mBgImageDataArray ? 0 : gridData.mBgImageDataArray.size();
                SimpleDraweeView bgImageView = null;
                // Children are reused by position. Existing ones are shown and reloaded, missing
                // ones are inflated and appended, and surplus ones are hidden below, so the
                // container only grows. With 3 old children and 2 new images, children 0 and 1 are
                // reloaded and child 2 is hidden.
                int oldImageCount = imageBgContainer.getChildCount();
                for (int i = 0; i < newImageCount; i++) {
                    if (i < oldImageCount) {
                        // Reused children are cast directly, while new ones are looked up inside
                        // the inflated layout; both agree only when that layout's root is the
                        // SimpleDraweeView with id image.
                        bgImageView = (SimpleDraweeView) imageBgContainer.getChildAt(i);
                        bgImageView.setVisibility(View.VISIBLE);
                    } else {
                        // Inflating without a parent drops the root's layout_ attributes. addView
                        // then gives it FrameLayout's default match-parent params, so every layer
                        // fills the container and they stack in order.
                        View layout = LayoutInflaterManager.getInstance().getLayoutInflater(getContext()).inflate(R.layout.goods_bg_image_view, null);
                        imageBgContainer.addView(layout);
                        bgImageView = (SimpleDraweeView) layout.findViewById(R.id.image);
                    }
                    // Each layer is cropped to fill, with a resize hint taken from this whole
                    // cell's size rather than the layer's.
                    new FrescoImageLoader.Builder()
                            .setDraweeView(bgImageView)
                            .setUrl(gridData.mBgImageDataArray.get(i).mImageUrl)
                            .setScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                            .setResizeOptions(getBgImageViewSize())
                            .build()
                            .load();
                }

                if (oldImageCount > newImageCount) {
                    for (int i = newImageCount; i < oldImageCount; i++) {
                        imageBgContainer.getChildAt(i).setVisibility(View.GONE);
                    }
                }
            } else {
                if (null != imageBgContainer) {
                    imageBgContainer.setVisibility(View.GONE);
                }

                if (null != image) {
                    // Fallback order for the main image is a URL first, then a drawable resource
                    // id (always FIT_CENTER, no resize hint), otherwise the image is hidden.
                    if (!TextUtils.isEmpty(url)) {
                        image.setVisibility(View.VISIBLE);
                        new FrescoImageLoader.Builder()
                                .setDraweeView(image)
                                .setUrl(url)
                                .setScaleType(getImageScaleType(gridData))
                                .setResizeOptions(getImageViewSize())
                                .build()
                                .load();
                    } else if (0 != gridData.mImageResId) {
                        image.setVisibility(View.VISIBLE);
                        new FrescoImageLoader.Builder()
                                .setDraweeView(image)
                                .setImageResId(gridData.mImageResId)
                                .setScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                                .build()
                                .load();
                    } else {
                        image.setVisibility(View.GONE);
                    }
                }
            }

            if (null != imageTag) {
                if (!TextUtils.isEmpty(gridData.mExtTagImageUrl)) {
                    // Only URL tags are resized, so a resource-id tag keeps whatever size the view
                    // already has, including one set by an earlier URL bind.
                    resizeView(imageTag, gridData.mExtImageWidth,gridData.mExtImageHeight);
                    imageTag.setVisibility(View.VISIBLE);
                    new FrescoImageLoader.Builder()
                            .setDraweeView(imageTag)
                            .setUrl(gridData.mExtTagImageUrl)
                            .setFadeDuration(0)
                            .build()
                            .load();
                } else if (0 != gridData.mExtTagImageResId) {
                    imageTag.setVisibility(View.VISIBLE);
                    new FrescoImageLoader.Builder()
                            .setDraweeView(imageTag)
                            .setImageResId(gridData.mExtTagImageResId)
                            .build()
                            .load();
                } else {
                    imageTag.setVisibility(View.GONE);
                }
            }
            if (null != priceStraightDown) {
                // The limited-time badge takes precedence over the price-drop badge. The drop
                // badge needs a positive market price more than 0.1 above mPrice: 199 against 149
                // shows it, while 149.05 against 149 does not.
                if (isLimitedTimePurchase(gridData.mGid)) {
                    priceStraightDown.setVisibility(View.VISIBLE);
                    priceStraightDown.setText(getResources().getString(R.string.limited_time_purchase));
                    priceStraightDown.setBackgroundResource(R.drawable.ltp_frame);
                } else if ((gridData.mMarketPrice > 0.0f) && (gridData.mMarketPrice - gridData.mPrice > 0.1)) {
                    priceStraightDown.setVisibility(View.VISIBLE);
                    priceStraightDown.setText(getResources().getString(R.string.price_straight_down));
                    priceStraightDown.setBackgroundResource(R.drawable.red_frame);
                } else {
                    priceStraightDown.setVisibility(View.GONE);
                }
            }
            if (null != consignorTag) {
                if (isConsignor(gridData.mConsignor)) {
                    consignorTag.setVisibility(View.VISIBLE);
                } else {
                    consignorTag.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Looks up a string the host shares under "data_type_limited_time_purchase" with the goods id
     * as text, and parses it as LTPGridData. A non-String or missing value gives false, and any
     * exception during parsing is caught and also gives false.
     */
    private boolean isLimitedTimePurchase(int gid) {
        Object value = XmPluginHostApi.instance().getSharedValue("data_type_limited_time_purchase", gid + "");
        if (null != value && value instanceof String) {
            try {
                String data = (String) value;
                LTPGridData ltpGridData = new Gson().fromJson(data, LTPGridData.class);
                if (ltpGridData.mToFetch > 0) {
                    // Server time divided by 1000 is compared on the same scale as mStartTime and
                    // mEndTime, and both bounds are exclusive, so the exact start and end instants
                    // count as outside the window.
                    long currentTime = XmPluginHostApi.instance().getServerTime() / 1000;
                    if (currentTime > ltpGridData.mStartTime && currentTime < ltpGridData.mEndTime) {
                        return true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean isConsignor(int consignor) {
        if (consignor == 65) {
            return true;
        } else {
            return false;
        }
    }

    // width and height are given relative to a 1080px-wide screen
    private void resizeView(SimpleDraweeView view, int width, int height) {
        // A zero in either dimension leaves the current layout params untouched.
        if (width == 0 || height == 0) {
            return;
        }
        // Both dimensions scale by the display width, which keeps the aspect ratio, and integer
        // division truncates. For example, 120x60 on a 720px display becomes 80x40.
        width = getContainerWidth() * width / 1080;
        height = getContainerWidth() * height / 1080;
        // Params are reassigned only when the current size differs, which avoids a needless layout
        // request; before the first layout the size reads 0, so they are always set then.
        if (view.getWidth() != width || view.getHeight() != height) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns the display width in pixels, not the width of this view or its parent.
     */
    private int getContainerWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Uses this GoodsView's own size. Before layout the width or height is 0, so null is returned
     * and no resize hint is passed.
     */
    private ResizeOptions getBgImageViewSize() {
        int width = getWidth();
        int height = getHeight();
        return width > 0 && height > 0 ? new ResizeOptions(width, height) : null;
    }

    /**
     * An explicit attribute wins. Otherwise square images with both dimensions known use FIT_XY
     * and all others use FIT_CENTER: 300x300 gives FIT_XY, while 300x200 or 0x0 gives FIT_CENTER.
     */
    private ScalingUtils.ScaleType getImageScaleType(GridData gridData) {
        return null != imageScaleType ? imageScaleType : (gridData.mImageWidth != 0 && gridData.mImageHeight != 0 && gridData.mImageWidth == gridData.mImageHeight) ? ScalingUtils.ScaleType.FIT_XY : ScalingUtils.ScaleType.FIT_CENTER;
    }

    /**
     * Same rule as getBgImageViewSize but measured on the main image view, and null also when that
     * view is absent.
     */
    private ResizeOptions getImageViewSize() {
        if (null != image) {
            int width = image.getWidth();
            int height = image.getHeight();
            return width > 0 && height > 0 ? new ResizeOptions(width, height) : null;
        }
        return null;
    }

    /**
     * Each border setter does nothing when the layout has no view with that id; a hidden border
     * uses GONE, so it takes no space.
     */
    public void setLeftBorderVisible(boolean visible) {
        if (null != borderLeft) {
            borderLeft.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setRightBorderVisible(boolean visible) {
        if (null != borderRight) {
            borderRight.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTopBorderVisible(boolean visible) {
        if (null != borderTop) {
            borderTop.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setBottomBorderVisible(boolean visible) {
        if (null != borderBottom) {
            borderBottom.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}

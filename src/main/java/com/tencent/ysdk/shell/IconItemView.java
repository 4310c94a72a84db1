/*
 * Builds one menu item of the floating window by inflating a landscape or portrait layout into
 * itself and caching its child views. Selection shows or hides a highlight image and swaps the
 * arrow drawable. bindItemView lets an ItemBinder fill the tips container. In portrait, the
 * highlight image is widened to the item's width after the first layout pass.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.SdkContext;

public class IconItemView extends RelativeLayout {

    protected TextView title;
    protected ImageView icon;
    protected View redPoint;
    private LinearLayout tipsContainer;
    private ImageView selectImage;
    private ImageView moreImage;

    public IconItemView(Context context, boolean horizontal) {
        super(context);
        // Layout and view IDs are resolved by name at run time through ResourceUtil, so these
        // resource names must exist in the packaged resources.
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(horizontal?"com_tencent_ysdk_icon_item_view_landscape":"com_tencent_ysdk_icon_item_view_portrait"), this);
        initViews();
    }

    private void initViews() {
        RelativeLayout container = findViewById(ResourceUtil.getId("com_tencent_ysdk_float_window_tab_layout"));
        icon = findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_item_icon"));
        title = findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_item_word"));
        redPoint = findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_item_red_point"));
        tipsContainer = findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_menu_item_tips_container"));
        selectImage = findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_item_select_img"));
        moreImage = findViewById(ResourceUtil.getId("com_tencent_ysdk_icon_item_select_more"));

        // Runs only in portrait, since needsWidthFix is true for every other orientation. post
        // defers the resize until getWidth returns the laid-out width.
        if (!needsWidthFix()) {
            // stretch the selection image to the item width once laid out
            post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = selectImage.getLayoutParams();
                    layoutParams.width = getWidth();
                    selectImage.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * A null binder is ignored. finish is called only after the tips container has been handed
     * over.
     */
    public void bindItemView(ItemBinder itemBinder){

        if(null != itemBinder){

            itemBinder.bindContainer(this.tipsContainer);

            itemBinder.finish();
        }
    }
    /**
     * Reads the orientation from the activity held by SdkContext, not from this view's own
     * context.
     */
    public boolean needsWidthFix() {
        return DeviceUtils.getOrientation(SdkContext.getInstance().getActivity()) != Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * INVISIBLE keeps the highlight image's space in the layout, so selecting or deselecting does
     * not shift the item's contents.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            selectImage.setVisibility(VISIBLE);
            moreImage.setImageResource(ResourceUtil.getDrawableId("com_tencent_floating_icon_item_more_high"));
        } else {
            selectImage.setVisibility(INVISIBLE);
            moreImage.setImageResource(ResourceUtil.getDrawableId("com_tencent_floating_icon_item_more"));
        }
    }
}

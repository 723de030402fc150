/*
 * Each slider page inflates image_slider_layout_item. On bind, Glide loads that position's image
 * URL into the page's ImageView, fitted inside it. The page count is read from the list on every
 * call.
 */
package com.cyvitro.mounts.mods.formcpe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.zalrarex.dinomods.R;

import java.util.List;

/**
 * The detail screen's gallery: one page per image. The list is kept by reference, so items added
 * later show after notifyDataSetChanged.
 */
public class GalleryAdapter extends SliderViewAdapter<GalleryAdapter.SliderAdapterVH> {
    private final Context context;
    private final List<SliderItem> sliderItems;

    public GalleryAdapter(Context context, List<SliderItem> sliderItems) {
        this.context = context;
        this.sliderItems = sliderItems;
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // Inflates against parent without attaching, so the slider adds the page itself while
        // parent's layout params still apply.
        return new SliderAdapterVH(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_slider_layout_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, int position) {
        // The request is tied to the context given to the constructor, and Glide follows that
        // context's lifecycle. The image is scaled to fit within the view, keeping its
        // proportions.
        Glide.with(context).load(sliderItems.get(position).getImageUrl()).fitCenter()
                .into(viewHolder.imageView);
    }

    @Override
    public int getCount() {
        return sliderItems.size();
    }

    /**
     * Holds the page's ImageView, found once when the page is created so that binding doesn't
     * search the layout again.
     */
    static class SliderAdapterVH extends SliderViewAdapter.ViewHolder {
        final ImageView imageView;

        SliderAdapterVH(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_auto_image_slider);
        }
    }
}

/*
 * Binds a list of App entries to cards, each showing a thumbnail that Glide loads. Every position
 * gets the same app_card layout and contentViewHolder. getItemViewType still tags two positions as
 * AD_TYPE, but neither creation nor binding treats them differently. A tap travels from the
 * holder's onClick to the listener given to setOnCardClickListener, together with the holder's
 * adapter position.
 */
package com.cyvitro.mounts.mods.formcpe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zalrarex.dinomods.R;

import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int AD_TYPE = 1;
    private static final int CONTENT_TYPE = 2;

    /**
     * The caller's list is held by reference, and getItemCount and binding read it directly, so
     * any change to it must be followed by a notify call on this adapter.
     */
    private List<App> appList;
    private Context mContext;
    /**
     * onClick calls it without a null check, so it must be set before the first card is tapped.
     */
    private OnCardClickListener mListener;

    interface OnCardClickListener {
        void onCardClick(View view, int position);
    }

    public void setOnCardClickListener(OnCardClickListener onCardClickListener) {
        mListener  =  onCardClickListener;
    }

    public AppsAdapter(Context mContext, List<App> appList) {
        this.mContext = mContext;
        this.appList = appList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored here, so every position is inflated from the same card layout.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_card, parent, false);
        return new contentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The reserved positions hold content holders too, so they are bound like the rest.
        switch (getItemViewType(position)) {
            case AD_TYPE:
            case CONTENT_TYPE:
                contentViewHolder appViewHolder = (contentViewHolder) holder;
                App app = appList.get(position);
                // The spinner drawable is a separate Glide thumbnail request, so it shows until
                // the real image loads and then cross-fades away.
                Glide.with(mContext).load(app.getThumbnail()).thumbnail(
                        Glide.with(mContext).load(R.drawable.spinner)
                ).fitCenter().transition(DrawableTransitionOptions.withCrossFade()).into(appViewHolder.thumbnail);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    // Positions 98 and 99 are reserved for ads, everything else is content
    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 98:
            case 99:
                return AD_TYPE;
            default:
                return CONTENT_TYPE;
        }
    }

    public class contentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView type;
        TextView version;
        public ImageView thumbnail;
        public View view;


        public contentViewHolder(View view) {
            super(view);
            this.view = view;
            view.setOnClickListener(this);

            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

        }

        @Override
        public void onClick(View v) {
            // This can be RecyclerView.NO_POSITION (-1) while the item is being removed or the
            // data has changed before the next layout; the value is passed to the listener as is.
            int position = getAdapterPosition();
            mListener.onCardClick(v,position);
        }
    }
}

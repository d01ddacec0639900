package com.sg.r27b.lapeyre.homeview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrano.utils.LogUtils;
import com.sg.r27b.lapeyre.BuildMode;
import com.sg.r27b.lapeyre.LapeyreApplication;
import com.sg.r27b.lapeyre.R;
import com.sg.r27b.lapeyre.config.TaskItem;
import com.sg.r27b.lapeyre.utils.OpenWebpage;
import com.sg.r27b.lapeyre.utils.UiUtils;
import com.sg.r27b.lapeyre.volley.VolleySingleton;

import java.util.List;

/**
 * Supplies one tile per TaskItem. The tile's icon is loaded from the "HomePicto" base URL, and a
 * tap routes on the item's type.
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {
    String TAG = HomeAdapter.class.getSimpleName();

    // on declare une interface sur la vue qui contiendra les ressources qui doivent etre afficher par item
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            // findViewById
            image = (ImageView) itemView.findViewById(R.id.home_img);
        }
    }

    /**
     * Must be an Activity, because the click handler casts it to reach the application trackers.
     */
    public Context mContext;
    private List<TaskItem> mData;

    /**
     * Used to map a tapped view back to its position in mData.
     */
    RecyclerView recyclerView; // the recyclerview where the adapter is connected, needed by the click method


    String imgSuffix;

    /**
     * Constructeur de l'adaptateur
     *
     * @param context
     * @param data
     * @param recyclerView
     */
    public HomeAdapter(Context context, List<TaskItem> data, RecyclerView recyclerView) {
        this.mContext = context;
        // The list is kept by reference, not copied.
        mData = data;
        this.recyclerView = recyclerView;
        imgSuffix = "@2x.png";
    }

    // Create new views (invoked by the layout manager)
    @Override
    public HomeAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // create a new view
        LogUtils.LOGD(TAG, "i= " + i);
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_item, viewGroup,false);

        // One listener is shared by every tile. The item is found from the view at click time, so
        // recycled views need no rebinding of the listener.
        v.setOnClickListener(mOnClickListener);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int pos) {
        // - get element from your dataset at this position
        final TaskItem home = mData.get(pos);
        // - replace the contents of the view with that element

        // on charge le pictogramme de l'item
        LogUtils.LOGD("HomeAdapter", UiUtils.getLinkFromConfig(mContext, "HomePicto")+home.getIcon()+imgSuffix);
        // The ImageLoader listener shows image_holder_loading while the request runs and
        // image_holder if it fails.
        VolleySingleton.getInstance(mContext).getImageLoader().get(UiUtils.getLinkFromConfig(mContext, "HomePicto")+home.getIcon()+imgSuffix,
                ImageLoader.getImageListener(viewHolder.image, R.drawable.image_holder_loading, R.drawable.image_holder));
    }


    // - designate an adapter view via "onClick"

    private final View.OnClickListener mOnClickListener = new MyOnClickListener();

    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tapped child's layout position indexes mData.
            int itemPosition = recyclerView.getChildLayoutPosition(v);
            final TaskItem home = mData.get(itemPosition);

            // Tracking is skipped in debug builds. Item titles serve as screen names.
            if (!BuildMode.DEBUG) {
                    LapeyreApplication.mXitiTracker.Screens().add(home.getTitle()).sendView();

                Tracker mGATracker = ((LapeyreApplication) ((Activity) mContext).getApplication()).getGADefaultTracker();
                mGATracker.setScreenName(home.getTitle());
                mGATracker.send(new HitBuilders.ScreenViewBuilder().build());
            }

            // Only "storelocator", "fiches" and "url" open a screen. Any other type is tracked but
            // does nothing.
            if ("storelocator".equals(home.getType())) {
                // map
                Intent intent = new Intent(mContext, StoreMapActivity.class);
                mContext.startActivity(intent);
            } else if ("fiches".equals(home.getType())) {
                // go 'catalog'
                Intent intent = new Intent(mContext, CatalogListActivity.class);
                mContext.startActivity(intent);

            } else if ("url".equals(home.getType())) {
                // webview
                Bundle bundle = new Bundle();
                // Same extras contract as the contact link in HomeActivity.
                bundle.putString("link_site", home.getUrl());
                bundle.putString("title", home.getTitle());
                Intent intent = new Intent(mContext, OpenWebpage.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }

        }
    };


    @Override
    public int getItemCount() {
        // A null list shows an empty grid rather than failing.
        return mData != null ? mData.size() : 0;
    }

}

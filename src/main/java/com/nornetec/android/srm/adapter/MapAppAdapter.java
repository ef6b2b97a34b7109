/*
 * Feeds a list widget with the apps described by a list of ResolveInfo entries, one row per entry
 * showing the app's icon and label. The adapter keeps the caller's list itself rather than a copy,
 * so changes to that list show up only after the usual notifyDataSetChanged.
 */
package com.nornetec.android.srm.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetec.android.srm.R;

import java.util.List;

/**
 * 地图应用列表
 */
public class MapAppAdapter extends BaseAdapter {

    private Context mContext;
    private List<ResolveInfo> mApps;
    /**
     * Taken once from the context and reused to load every row's icon and label.
     */
    private PackageManager mPackageManager;

    public MapAppAdapter(Context context, List<ResolveInfo> apps) {
        this.mContext = context;
        this.mApps = apps;
        this.mPackageManager = context.getPackageManager();
    }

    @Override
    public int getCount() {
        return mApps.size();
    }

    @Override
    public Object getItem(int position) {
        return mApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is and only a missing one is inflated; both get their icon
        // and label overwritten below, so no stale data from an earlier position remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_map_app, parent, false);
        }
        ResolveInfo info = mApps.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.map_app_icon);
        TextView name = (TextView) convertView.findViewById(R.id.map_app_name);
        icon.setImageDrawable(info.loadIcon(mPackageManager));
        name.setText(info.loadLabel(mPackageManager));
        return convertView;
    }
}

/*
 * Contract a wheel view uses to get item views by index, the item count, a filler view for empty
 * slots, and change observers.
 */
package com.ctrip.pms.common.views.wheelview.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	View getItem(int index, View cachedView, ViewGroup parent);

	int getItemsCount();

	View getEmptyItem(View convertView, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);

}

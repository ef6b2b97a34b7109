/*
 * Fetches the product list in the background as soon as the screen is created and shows each
 * commodity's thumbnail, name, price and monthly sales in a list. The adapter reads mCommodityList
 * on every call. When the loader finishes it replaces that list and notifies the adapter. Tapping
 * a row opens CommodityDetailActivity with that commodity as a Serializable extra.
 */
package com.ctrip.pms.aphone.ui.trade.commodity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.api.ApiConstants;
import com.ctrip.pms.common.api.TradeApi;
import com.ctrip.pms.common.api.model.Commodity;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetProductResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.NumberUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommodityListActivity extends BaseActivity {
	
	/**
	 * Starts empty, so the adapter reports zero rows until the loader delivers the product list.
	 */
	private List<Commodity> mCommodityList = new ArrayList<Commodity>();
	private ListView vListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commodity_list_activity);
		
		initViews();
		
		// "Door" is passed to TradeApi.getProductList as the product category queried.
		new GetProductLoader(mContext).execute();
	}
	
	private void initViews(){
		vListView = (ListView)findViewById(R.id.vListView);
		vListView.setAdapter(adapter);
		vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, CommodityDetailActivity.class);
				// Uses the same key literal as CommodityDetailActivity.INTENT_COMMODITY, which
				// that screen reads in initIntents.
				intent.putExtra("Intent_Commodity", (Serializable)mCommodityList.get(position));
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Reads mCommodityList at call time rather than holding its own copy, so reassigning the field
	 * and calling notifyDataSetChanged is enough to refresh rows.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mCommodityList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches child views only for new rows; recycled rows reuse the
			// ViewHolder stored in the view's tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.commodity_list_item, null);
				holder.vCommodityImg = (ImageView)convertView.findViewById(R.id.vCommodityImg);
				holder.vCommodityNameTv = (TextView)convertView.findViewById(R.id.vCommodityNameTv);
				holder.vPriceTv = (TextView)convertView.findViewById(R.id.vPriceTv);
				holder.vSalesTv = (TextView)convertView.findViewById(R.id.vSalesTv);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			Commodity.ProductInfo info = mCommodityList.get(position).ProductInfo;
			holder.vCommodityNameTv.setText(info.ProductName);
			holder.vPriceTv.setText("￥" + NumberUtils.getIntOrFloatString(info.Cash));
			holder.vSalesTv.setText("月销" + info.SalesQuantity + "单");
			// Same image endpoint as the detail slider, but it uses the commodity's thumbnail id
			// as pictureId.
			String url = ApiConstants.HOST + "/pmsmobileapi/AdvertImage?advertId=" + mCommodityList.get(position).ProductInfo.ProductId + "&pictureId=" +mCommodityList.get(position).getThumbImageId();
			ImageLoader.getInstance().displayImage(url, holder.vCommodityImg);  
			return convertView;
		}
	};
	
	public class ViewHolder{
		public ImageView vCommodityImg;
		public TextView vCommodityNameTv;
		public TextView vPriceTv;
		public TextView vSalesTv;
	}

	
	private class GetProductLoader extends BaseLoader{

		public GetProductLoader(Activity context) {
			super(context);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			return TradeApi.getProductList(mContext,"Door");
		}

		@Override
		protected boolean onPostExecute(BaseResponse response) {
			if(!super.onPostExecute(response)){
				GetProductResponse res = (GetProductResponse) response;
				// Replaces the list reference with the response's list rather than copying into
				// the old one; the adapter picks it up because it reads the field on each call.
				mCommodityList = res.ProductList;
				adapter.notifyDataSetChanged();
			}
			return true;
		}
	}
}

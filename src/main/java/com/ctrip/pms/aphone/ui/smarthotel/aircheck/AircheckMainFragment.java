/*
 * Shows an air-quality dashboard: the city's live weather and PM2.5 reading, plus a swipeable
 * pager with one page per bound air-check device. When PmsBaseInfo.isOpenAirCheckFn is set,
 * onCreateView and onResume each start two background loaders, one for weather and one for bound
 * devices. The bound-device loader chains a third loader that fetches readings for each device,
 * and only then is the pager built, because it needs both the device list and the reading list.
 * With no bound devices the pager is cleared and an add-device prompt is shown; with the flag off
 * the prompt button is shown disabled and nothing is fetched.
 */
package com.ctrip.pms.aphone.ui.smarthotel.aircheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.guide.SwitchPoint;
import com.ctrip.pms.common.api.AirCheckApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.SmartAirGetBondDevicesResponse;
import com.ctrip.pms.common.api.response.SmartAirGetDeviceDataResponse;
import com.ctrip.pms.common.api.response.SmartAirGetWeatherLiveResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.preference.Arguments;
import com.ctrip.pms.common.preference.PmsBaseInfo;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.DrawableUtils;
import com.ctrip.pms.common.utils.UnitConverter;

import java.util.List;

public class AircheckMainFragment extends Fragment implements View.OnClickListener{

	private View mRootView ;
	private RelativeLayout vAddDeviceLayout ;
	private LinearLayout vPmLayout ;
	private TextView vAreaTv ;
	private TextView vDateTv ;
	private TextView vWeatherTv ;
	private TextView vPmLevelNumTv ;
	private TextView vPmLevelTv ;
	private ViewPager vViewPager ;
	private SwitchPoint vSwitchPoint ;
	
	private ImageView vAddDevTipIv ;
	private Button vAddDevButton ;
	private List<SmartAirGetBondDevicesResponse.Device> mDeviceList ;
	/**
	 * Static, so it outlives this fragment; page fragments receive only their position, and the
	 * readings themselves are kept here rather than passed to them.
	 */
	public static List<SmartAirGetDeviceDataResponse.DeviceData> mDeviceDataList ;
	/**
	 * Stays null until the first successful weather response, which is why refreshWeatherViews
	 * checks it.
	 */
	public SmartAirGetWeatherLiveResponse.WeatherLive mWeatherLive ;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = inflater.inflate(R.layout.aircheck_main_fragment, null);
		initViews();
		// With the feature off, no request is made and the views keep their layout defaults.
		if(PmsBaseInfo.isOpenAirCheckFn){			
			new GetBondDevicesLoader(getActivity()).execute();
			new GetWeatherLoader(getActivity()).execute();
		}

		return mRootView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if(PmsBaseInfo.isOpenAirCheckFn){			
			new GetBondDevicesLoader(getActivity()).execute();
			new GetWeatherLoader(getActivity()).execute();
		}
	}
	
	private void initViews(){
		vAddDeviceLayout = (RelativeLayout) mRootView.findViewById(R.id.vAddDeviceLayout);
		vPmLayout = (LinearLayout) mRootView.findViewById(R.id.vPMLayout);
		vAreaTv = (TextView) mRootView.findViewById(R.id.vAreaTv);
		vDateTv = (TextView) mRootView.findViewById(R.id.vDateTv);
		vWeatherTv = (TextView) mRootView.findViewById(R.id.vWeatherTv);
		vPmLevelNumTv = (TextView) mRootView.findViewById(R.id.vPmLevelNumTv);
		vPmLevelTv = (TextView) mRootView.findViewById(R.id.vPmLevelTv);
		vViewPager = (ViewPager) mRootView.findViewById(R.id.vViewPager);
		vSwitchPoint = (SwitchPoint) mRootView.findViewById(R.id.vSwitchPoint);
		vAddDevTipIv = (ImageView) mRootView.findViewById(R.id.vAddDevTipIv);
		vAddDevButton = (Button) mRootView.findViewById(R.id.vAddDevButton);
		
		vAddDeviceLayout.setOnClickListener(this);
		vAddDevButton.setOnClickListener(this);
		// A 10dp gap is converted to pixels for the current screen density.
		vViewPager.setPageMargin(UnitConverter.dip2px(getActivity(), 10));
		// Keeps up to three pages on each side of the current one alive, so they are not rebuilt
		// when the user swipes.
		vViewPager.setOffscreenPageLimit(3);
		vViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
				
			}
			
			@Override
			public void onPageSelected(int position) {
				// Keeps the dot indicator in step with the page the user lands on.
				vSwitchPoint.setSelectedSwitchBtn(position);
			}
		});
		
		if(PmsBaseInfo.isOpenAirCheckFn){			
			vAddDevTipIv.setVisibility(View.GONE);
			vAddDevButton.setVisibility(View.GONE);
		}else{
			vAddDevTipIv.setVisibility(View.VISIBLE);
			vAddDevButton.setVisibility(View.VISIBLE);
			vAddDevButton.setText("敬请期待");
			vAddDevButton.setEnabled(false);
		}

	}
	
	private void refreshWeatherViews(){
		if(mWeatherLive != null){
			vAreaTv.setText(mWeatherLive.CityName);
			// For example, a WeatherDate formatted as 2015-06-01 and a WeatherWeek value are
			// joined by one space.
			vDateTv.setText(DateUtils.format(mWeatherLive.WeatherDate, "yyyy-MM-dd")+" "+mWeatherLive.WeatherWeek);
			// With TemperatureLow 12, TemperatureHigh 20 and WeatherName "Sunny", this shows
			// "12-20℃  Sunny".
			vWeatherTv.setText(mWeatherLive.TemperatureLow+"-"+mWeatherLive.TemperatureHigh+"℃"+"  "+mWeatherLive.WeatherName);
			
			// The same colour is used for the number text and the fill of the level badge, so both
			// match the PM2.5 level.
			int color = Arguments.AirCheck.getColor(mWeatherLive.PM25);
			vPmLevelNumTv.setText(""+mWeatherLive.PM25);
			vPmLevelNumTv.setTextColor(color);
			vPmLevelTv.setText(Arguments.AirCheck.getLevelString(mWeatherLive.PM25));
			vPmLevelTv.setBackgroundDrawable(DrawableUtils.getGradientDrawable(0, 0, 0, color, 5));
		}
	}
	
	private void refreshViewPager(){
		// GetDeviceLoader is the only caller, and it starts only after GetBondDevicesLoader has
		// stored mDeviceList; the check still covers the static list being null.
		if(mDeviceList != null && mDeviceDataList != null){
			vViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
				
				@Override
				public int getCount() {
					// The page count comes from the reading list, while the dot count below comes
					// from the bound-device list.
					return mDeviceDataList.size();
				}
				
				@Override
				public Fragment getItem(int position){
					AircheckDevFragment mAircheckDevFragment = new AircheckDevFragment();
					// Each page is created fresh and is told only its position in mDeviceDataList.
					mAircheckDevFragment.mIndex = position;
					return mAircheckDevFragment ;
				}
				
			});
			vSwitchPoint.addSwitchBtn(mDeviceList.size(), R.drawable.switcher_btn_blue, 10, 10);
			// Selects the dot for the current page, since rebuilding the adapter does not fire
			// onPageSelected.
			vSwitchPoint.setSelectedSwitchBtn(vViewPager.getCurrentItem());
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.vAddDeviceLayout:
			startActivity(new Intent(getActivity(), DeviceScanActivity.class));
			break;
		case R.id.vAddDevButton:
			startActivity(new Intent(getActivity(), DeviceScanActivity.class));
			break;
		default:
			break;
		}
	}
	
	private void showAddDevTipPage(){
			vAddDevTipIv.setVisibility(View.VISIBLE);
			vAddDevButton.setVisibility(View.VISIBLE);
			vAddDevButton.setText("添加设备");
	}
	
	private void hideAddDevTipPage(){
			// INVISIBLE, not GONE, so the prompt still takes up its space in the layout.
			vAddDevTipIv.setVisibility(View.INVISIBLE);
			vAddDevButton.setVisibility(View.INVISIBLE);
	}

	private class GetWeatherLoader extends BaseLoader{

		public GetWeatherLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			return AirCheckApi.getWeatherLive(AircheckMainFragment.this.getActivity());
		}
		
		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// The success branch is the one where the base handler returns false; the same test is
			// used by the other two loaders.
			if(super.onPostExecute(result)){
				// On failure keep showing the last known weather
				refreshWeatherViews();
			}else{
				SmartAirGetWeatherLiveResponse response = (SmartAirGetWeatherLiveResponse)result;
				mWeatherLive = response.WeatherLive ;
				refreshWeatherViews();
			}
			
			// The result is true on every path, whatever the base handler reported.
			return true;
		}
	}
	
	private class GetDeviceLoader extends BaseLoader{

		public GetDeviceLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			return AirCheckApi.getDeviceData(AircheckMainFragment.this.getActivity(), "",true);
		}
		
		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// On failure neither the list nor the pager is touched, so any earlier pages stay on
			// screen.
			if(!super.onPostExecute(result)){
				SmartAirGetDeviceDataResponse response = (SmartAirGetDeviceDataResponse)result;
				mDeviceDataList = response.DeviceData;
				refreshViewPager();
			}
			
			return true;
		}
	}
	
	private class GetBondDevicesLoader extends BaseLoader{

		public GetBondDevicesLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			return AirCheckApi.getBondDevices(AircheckMainFragment.this.getActivity());
		}
		
		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if(!super.onPostExecute(result)){
				SmartAirGetBondDevicesResponse response = (SmartAirGetBondDevicesResponse)result;
				// A non-empty list starts the reading request and hides the prompt before that
				// request finishes.
				if(response.Devices.size() > 0){
					mDeviceList = response.Devices ;
					new GetDeviceLoader(AircheckMainFragment.this.getActivity()).execute();
					hideAddDevTipPage();
				}else{
					mDeviceList = response.Devices ;
					// Drops any pages and dots left from an earlier load, so removed devices do
					// not stay visible.
					vViewPager.setAdapter(null);
					vSwitchPoint.addSwitchBtn(0, R.drawable.switcher_btn_blue, 10, 10);
					showAddDevTipPage();
				}
			}
			
			return true;
		}
	}
}

/*
 * A single toggle that switches the room-status display between the 2D and regular styles, with a
 * sample image for each. The state is stored locally through UserPreference. On opening, the
 * stored value is shown first, and the server's EnablePlanarRoomStatus option then overrides it
 * once deviceInfoLoader returns. Toggling writes only the local preference and swaps the sample
 * image; no change is sent to the server from here.
 */
package com.ctrip.pms.aphone.ui.settings;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetDeviceOptionResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.preference.UserPreference;
import com.ctrip.ubt.mobile.UBTMobileAgent;

public class RoomTypeSettingActivity extends BaseActivity {
	
	private static final String KEY_ROOM_TYPE = "EnablePlanarRoomStatus";

	private ToggleButton roomSwitch;
	private ImageView vSampleIv;

	/**
	 * On success, finds the first option whose key matches, sets the switch from whether its value
	 * is "T", and stores the same flag locally. If there is no match or no option list, the local
	 * value shown at start is kept.
	 */
	private BaseLoader deviceInfoLoader = new BaseLoader(this) {
		@Override
		protected BaseResponse doInBackground(Object... params) {
			return PmsApi.getDeviceOptions(activity);
		}

		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (!super.onPostExecute(result)) {
				GetDeviceOptionResponse deviceOptionResponse = (GetDeviceOptionResponse) result;
				if (deviceOptionResponse.DeviceOptions != null) {
					for (GetDeviceOptionResponse.DeviceOptionClass optionClass : deviceOptionResponse.DeviceOptions) {
						if (KEY_ROOM_TYPE.equalsIgnoreCase(
								optionClass.OptionKey)) {
							if ("T".equalsIgnoreCase(
									optionClass.OptionValue)) {
								roomSwitch.setChecked(true);
								UserPreference.setRoomType2D(
										RoomTypeSettingActivity.this, true);
							} else {
								roomSwitch.setChecked(false);
								UserPreference.setRoomType2D(
										RoomTypeSettingActivity.this, false);
							}
							// Stops at the first matching key, so later duplicates of the key are
							// ignored.
							break;
						}
					}
				}
			}
			return true;
		}
	};

	private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// The checked state selects the 2D sample image; unchecked shows the regular one.
			if (isChecked) {
				vSampleIv.setImageResource(R.drawable.img_room2d);
			} else {
				vSampleIv.setImageResource(R.drawable.img_room);
			}
			UserPreference
					.setRoomType2D(RoomTypeSettingActivity.this, isChecked);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_type_setting_activity);
		roomSwitch = (ToggleButton) findViewById(R.id.setting_room2d_switch);
		vSampleIv = (ImageView) findViewById(R.id.vSampleIv);
		// The listener is attached before the stored value is applied, so a restored state that
		// differs from the layout's default also updates the sample image.
		roomSwitch.setOnCheckedChangeListener(changeListener);
		boolean isRoom2D = UserPreference.isRoomType2D(this);
		roomSwitch.setChecked(isRoom2D);
		deviceInfoLoader.execute();
		
		UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_setting_roominfosetting));
		
	}

}

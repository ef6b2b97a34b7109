/*
 * Builds a full-screen air-quality card from three intent extras (indoor device data, outdoor live
 * weather and a list of hourly PM2.5 readings), draws the readings as a static line chart, then
 * after 500 ms captures the screen, sends an image to WeChat's timeline and closes itself.
 * onCreate fixes the order: extras are read first, the views are filled from them, the chart axes
 * are configured, the data is set, and the capture-share-finish step runs from a delayed Handler
 * post. The chart and the X-axis labels both read the shared mPm25List field.
 */
package com.ctrip.pms.aphone.ui.smarthotel.aircheck;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ctrip.pms.aphone.MyApplication;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.api.response.SmartAirGetDeviceDataResponse;
import com.ctrip.pms.common.api.response.SmartAirGetPM25DataResponse;
import com.ctrip.pms.common.api.response.SmartAirGetWeatherLiveResponse;
import com.ctrip.pms.common.preference.Arguments;
import com.ctrip.pms.common.preference.UserPreference;
import com.ctrip.pms.common.util.WeixinUtil;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.Env;
import com.ctrip.pms.common.utils.ScreenUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class ShareActivity extends BaseActivity implements OnChartValueSelectedListener {

	/**
	 * Keys for the Serializable extras that initIntents reads; the PM2.5 extra is cast to a List
	 * of PM25Data.
	 */
	public static final String INTENT_DEV_DATA="Intent_Dev_Data";
	public static final String INTENT_WEATHERLIVE="Intent_WeatherLive";
	public static final String INTENT_PM25_LIST="Intent_Pm25_List";

	private RelativeLayout vRootView;
	private TextView vHotelNameTv;
	private TextView vHotelAreaTv;
	private TextView vIndoorLevelTv;
	private ImageView vIndoorLevelIv;
	private TextView vIndoorLevelNumTv;
	private TextView vOutdoorLevelTv;
	private TextView vOutdoorLevelNumTv;
	private LineChart vLineChart;
	private TextView vCopyRightTimeTv;
	private SmartAirGetDeviceDataResponse.DeviceData mDeviceData;
    private SmartAirGetWeatherLiveResponse.WeatherLive mWeatherLive;
	private List<SmartAirGetPM25DataResponse.PM25Data> mPm25List;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.aircheck_share_activity);
		// initIntents must run before initViews, because initViews fills the texts, icons and
		// background from mDeviceData and mWeatherLive.
		initIntents();
		initViews();

		vLineChart.setDescription("");
		vLineChart.setNoDataTextDescription("You need to provide data for the chart.");

		// Touch, drag, scale and pinch zoom are all turned off, so the chart is drawn once as a
		// static picture.
		vLineChart.setTouchEnabled(false);
		vLineChart.setDragDecelerationFrictionCoef(0.9f);
		vLineChart.setDragEnabled(false);
		vLineChart.setScaleEnabled(false);
		vLineChart.setDrawGridBackground(false);
		vLineChart.setHighlightPerDragEnabled(false);
		vLineChart.setPinchZoom(false);
		// Alpha 00 makes the chart background fully transparent, so the root view's
		// level-dependent background shows through.
		vLineChart.setBackgroundColor(Color.parseColor("#00ffffff"));
		vLineChart.setFocusableInTouchMode(false);
		vLineChart.setLogEnabled(false);

		XAxis xAxis = vLineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTextSize(11f);
		xAxis.setTextColor(Color.parseColor("#666666"));
		xAxis.setDrawGridLines(true);
		xAxis.setDrawAxisLine(true);
		xAxis.enableGridDashedLine(10f, 1f, 2f);
		xAxis.setValueFormatter(new AxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				// The value is an entry index, because setData uses the list position as x, so the
				// label comes from that element's hour. Only hours 4, 8, 12, 16, 20 and 0 get a
				// label, and 0 is shown as "24:00". For example, if element 3 has hour 12, x=3
				// reads "12:00". Any other hour, or an index past the list, gives an empty label.
				try {
					if(mPm25List.get((int)value).getHour()==4)
						return "4:00";
					else if(mPm25List.get((int)value).getHour()==8)
						return "8:00";
					else if(mPm25List.get((int)value).getHour()==12)
						return "12:00";
					else if(mPm25List.get((int)value).getHour()==16)
						return "16:00";
					else if(mPm25List.get((int)value).getHour()==20)
						return "20:00";
					else if(mPm25List.get((int)value).getHour()==0)
						return "24:00";
				}catch (IndexOutOfBoundsException e){
					e.printStackTrace();
				}

				return "";
			}

			@Override
			public int getDecimalDigits() {
				return 0;
			}
		});

		YAxis leftYAxis = vLineChart.getAxisLeft();
		leftYAxis.setTextColor(Color.parseColor("#666666"));
		leftYAxis.setDrawGridLines(false);
		leftYAxis.setDrawZeroLine(false);
		// The axis starts at 0 with no padding below it, and leaves 20 percent headroom above the
		// highest reading.
		leftYAxis.setSpaceBottom(0);
		leftYAxis.setAxisMinValue(0);
		leftYAxis.setSpaceTop(20);
		xAxis.setAvoidFirstLastClipping(true);
		leftYAxis.setValueFormatter(new AxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				String result;
				// The value is truncated to int, so 37.8 shows "37", and the zero label is blanked
				// so the baseline carries no "0".
				switch ((int)value){
					case 0:
						result="";
						break;
					default:
						result = (int)value + "";
						break;
				}
				return result;
			}

			@Override
			public int getDecimalDigits() {
				return 0;
			}
		});

		YAxis rightYAxis = vLineChart.getAxisRight();
		rightYAxis.setEnabled(false);

		// setData runs after the axes are configured; the delayed task below gives the layout and
		// chart 500 ms to draw before the screen is captured.
		setData();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The capture comes before share, which decodes its image from
				// Env.ShareImg_AirCheck_FilePath. finish then closes the card once the request is
				// sent.
				ScreenUtils.shoot(ShareActivity.this);
				share();
				finish();
			}
		},500);
		StatService.onEvent(mContext,getString(R.string.Event_Share_Aircheck_Key),getString(R.string.Event_Share_Aircheck_Value));
	}

	private void initIntents(){
		// getExtras() must be non-null here. A missing key leaves its field null, and setData and
		// initViews skip their work for a null field.
		mDeviceData = (SmartAirGetDeviceDataResponse.DeviceData) getIntent().getExtras().getSerializable(INTENT_DEV_DATA);
        mWeatherLive = (SmartAirGetWeatherLiveResponse.WeatherLive) getIntent().getExtras().getSerializable(INTENT_WEATHERLIVE);
		mPm25List = (List<SmartAirGetPM25DataResponse.PM25Data>) getIntent().getExtras().getSerializable(INTENT_PM25_LIST);
	}

	private void setData() {
		if(mPm25List!=null){
			// One label slot per entry lets every index ask the formatter for a label; the
			// formatter blanks indexes whose hour is not on a 4-hour mark.
			vLineChart.getXAxis().setLabelCount(mPm25List.size());

			ArrayList<Entry> valsComp1 = new ArrayList<Entry>();
			for (int i = 0;i<mPm25List.size();i++) {
				// x is the list position, not the hour, and y is that hour's PM25 value. An empty
				// list gives a data set with no entries.
				valsComp1.add(new Entry(i,mPm25List.get(i).PM25));
			}

			LineDataSet setComp1 = new LineDataSet(valsComp1, "");
			// The line is smoothed as a cubic Bezier with no value text. Points are drawn as
			// filled circles in the same green as the line.
			setComp1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
			setComp1.setAxisDependency(YAxis.AxisDependency.LEFT);
			setComp1.setDrawValues(false);
			setComp1.setColor(Color.parseColor("#91bc1a"));
			setComp1.setDrawCircleHole(false);
			setComp1.setCircleColor(Color.parseColor("#91bc1a"));
			setComp1.setDrawCircles(true);

			Legend legend = vLineChart.getLegend();
			legend.setEnabled(false);

			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
			dataSets.add(setComp1);

			LineData data = new LineData(dataSets);
			vLineChart.setData(data);

			vLineChart.invalidate();
		}
	}

	private void initViews(){
		vRootView = (RelativeLayout) findViewById(R.id.vRootView);
		vHotelNameTv = (TextView) findViewById(R.id.vHotelNameTv);
		vHotelAreaTv = (TextView) findViewById(R.id.vHotelAreaTv);
		vIndoorLevelTv = (TextView) findViewById(R.id.vIndoorLevelTv);
		vIndoorLevelIv = (ImageView) findViewById(R.id.vIndoorLevelIv);
		vIndoorLevelNumTv = (TextView) findViewById(R.id.vIndoorLevelNumTv);
		vOutdoorLevelTv = (TextView) findViewById(R.id.vOutdoorLevelTv);
		vOutdoorLevelNumTv = (TextView) findViewById(R.id.vOutdoorLevelNumTv);
		vLineChart = (LineChart) findViewById(R.id.vLineChart);
		vCopyRightTimeTv = (TextView) findViewById(R.id.vCopyRightTimeTv);

		vHotelNameTv.setText(UserPreference.getHotelName(mContext));
		if(mDeviceData!=null){
			// The indoor PM25 value picks the background, the level text and colour, and the face
			// icon.
			vRootView.setBackgroundResource(getBgImg(mDeviceData.PM25));
			vIndoorLevelTv.setText("室内"+Arguments.AirCheck.getLevelString(mDeviceData.PM25));
			vIndoorLevelNumTv.setText(""+mDeviceData.PM25);
			vIndoorLevelNumTv.setTextColor(Arguments.AirCheck.getColor(mDeviceData.PM25));
			vIndoorLevelIv.setImageResource(getLevelIcon(mDeviceData.PM25));
			// The footer shows the device update time formatted to the minute.
			vCopyRightTimeTv.setText("本数据提供时间:"+ DateUtils.format(mDeviceData.UpdateTime,"yyyy-MM-dd HH:mm"));
		}
		if (mWeatherLive!=null){
			// The city name and outdoor level come only from the weather extra. Without it those
			// views keep their layout defaults.
			vHotelAreaTv.setText(mWeatherLive.CityName);
			vOutdoorLevelTv.setText("室外"+Arguments.AirCheck.getLevelString(mWeatherLive.PM25));
			vOutdoorLevelNumTv.setText(""+mWeatherLive.PM25);
			vOutdoorLevelNumTv.setTextColor(Arguments.AirCheck.getColor(mWeatherLive.PM25));
		}
	}

	@Override
	public void onValueSelected(Entry e, Highlight h) {

	}

	@Override
	public void onNothingSelected() {

	}

	/**
	 * The bands are below 35, 35 to 74, 75 to 114, and 115 or more. For example, 80 falls in the
	 * third band and 115 in the fourth. Negative values fall in the first band.
	 */
	private int getBgImg(int pm25){
		int bgId;
		if (pm25 < 35) {
			bgId = R.drawable.aircheck_share_level1_bg;
		} else if (pm25 >= 35 && pm25 < 75) {
			bgId = R.drawable.aircheck_share_level2_bg;
		} else if (pm25 >= 75 && pm25 < 115) {
			bgId = R.drawable.aircheck_share_level3_bg;
		} else {
			bgId = R.drawable.aircheck_share_level4_bg;
		}
		return bgId;
	}

	public int getLevelIcon(int pmValue){
		// There are only two faces, split at 75: 74 gives the first face and 75 gives the second.
		if (pmValue < 75) {
			return R.drawable.aircheck_share_level1_face_icon;
		} else {
			return R.drawable.aircheck_share_level2_face_icon;
		}
	}

	private void share() {// 发送图片
		Bitmap bmp = BitmapFactory.decodeFile(Env.ShareImg_AirCheck_FilePath);
		WXImageObject imgObj = new WXImageObject(bmp);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// The 50x100 thumbnail must be scaled before bmp.recycle(), because a recycled bitmap can
		// no longer be read.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 50, 100, true);// 设置微信预览图大小
		bmp.recycle();
		msg.thumbData = WeixinUtil.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		// WXSceneTimeline sends the image to the WeChat timeline rather than to a single chat. The
		// request goes through the api object held by MyApplication.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;

		((MyApplication) getApplication()).api.sendReq(req);

	}

	/**
	 * The transaction id is the type followed by the current millisecond clock, so "img" gives
	 * "img" plus digits; a null type gives the digits alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}

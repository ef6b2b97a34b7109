/*
 * Shows and edits the basic details of one hotel order: sales channel, payment type, latest
 * arrival time, booker name and phone, remark and reminders. The host activity's view or edit mode
 * picks the layout in onCreateView, and initViews wires only the listeners that mode needs.
 * refreshViews must run after the views exist; it stores the order and fills the widgets. The
 * selection dialogs and the picker result then write straight into that order, and getBookInfo
 * copies the contact and remark fields back before returning it. Latest arrival times travel as
 * HHMM integers, and values below 1000 (after taking the remainder by 2400) are shown as next-day
 * hours.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.consumer.ConsumerSendSMSActivity;
import com.ctrip.pms.aphone.ui.order.OrderHanding.edit.OrderHandingEditActivity;
import com.ctrip.pms.aphone.view.MyAlertDialog;
import com.ctrip.pms.common.api.model.ContactInfo;
import com.ctrip.pms.common.api.model.DictionaryInfo;
import com.ctrip.pms.common.api.model.OrderChannelInfo;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.response.GetClocksResponse;
import com.ctrip.pms.common.api.response.GetFoundationInfoResponse;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.TelephonyUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Every handler and adapter here reads the order set by refreshViews, so none of them should run
 * before it has been called with a non-null order.
 */
public class OrderFragment extends OrderHandingBaseFragment implements View.OnClickListener{
	/**
	 * The single order object this fragment displays and edits; the dialogs, the picker result and
	 * getBookInfo all change this instance directly rather than a copy.
	 */
	private PmsOrderInfo mPmsOrderInfo;
	private View _rootView;
	private TextView _orderChannelTv;
	private TextView _paymentChannelTv;
	private TextView _arriveTimeTipTv;
	private TextView _arriveTimeTv;
	
	private TextView _bookManTv;
	private TextView _phonenoTv;
	private TextView _remarkTv;
	private CheckBox _moreRemarkCb;
	private ListView _remindListview;
	private ImageButton _phoneBtn;
	private ImageButton _messageBtn;
	
	/**
	 * Choices for the latest-arrival picker, built once on first use; onActivityResult maps the
	 * returned index back through this same list.
	 */
	public ArrayList<String> arrivalLatestList;
	/**
	 * Request code passed to the picker for the latest arrival time and matched again in
	 * onActivityResult.
	 */
	public final static int REQ_STAY_IN = 100;
	
	/**
	 * Lists the order's reminders; getCount returns 0 while no order or reminder list is set, so
	 * the list can be attached before refreshViews runs.
	 */
	private BaseAdapter remindAdapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; the type text is looked up from the foundation
			// clock subtypes by the reminder's ClockSubType key.
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.order_handing_order_fragment_remindlist_item, null);
			TextView _remindTypeTv = (TextView) convertView.findViewById(R.id._remindTypeTv);
			TextView _remindDateTv = (TextView) convertView.findViewById(R.id._remindDateTv);
			TextView _remindContentTv = (TextView) convertView.findViewById(R.id._remindContentTv);
			ImageView _arrow = (ImageView) convertView.findViewById(R.id.arrow);
			if(mActivity.isViewPageMode()) //查看模式下隐藏箭头
				_arrow.setVisibility(View.INVISIBLE);
			else
				_arrow.setVisibility(View.VISIBLE);
			GetClocksResponse.Clock remind = mPmsOrderInfo.OrderReminds.get(position);
			String type = GetFoundationInfoResponse.getValueByKey(mActivity.mFoundationInfos.ClockSubTypes,remind.ClockSubType);
			String date = DateUtils.format(remind.ClockTime,"yyyy-MM-dd HH:mm");
			String content = remind.ClockText;
			
			_remindTypeTv.setText(type);
			_remindDateTv.setText(date);
			_remindContentTv.setText(content);
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return mPmsOrderInfo!=null&&mPmsOrderInfo.OrderReminds!=null?mPmsOrderInfo.OrderReminds.size():0;
		}
	};
	
	private Dialog _paymentTypeDialog;
	private EditText _bookManEt;
	private EditText _phoneEt;
	private View _remindLine;
	/**
	 * Rows for the payment-type dialog, one per foundation PaymentTypes entry, with a check mark
	 * on the order's current type.
	 */
	private BaseAdapter mChannelAdapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.order_handing_order_fragment_channel_listitem, null);
			TextView _titleTv = (TextView) convertView.findViewById(R.id.vTitleTv);
			TextView _contentTv = (TextView) convertView.findViewById(R.id._contentTv);
			ImageView _checkIv = (ImageView) convertView.findViewById(R.id._checkIv);
			DictionaryInfo paymentType = mActivity.mFoundationInfos.PaymentTypes.get(position);
			_titleTv.setText(paymentType.Value);
			_contentTv.setText(paymentType.Comment);
			// equals is called on the order's PaymentType, so that field must be non-null whenever
			// this dialog is open.
			if(mPmsOrderInfo.PaymentType.equals(paymentType.Key)){
				_checkIv.setVisibility(View.VISIBLE);
			}else{
				_checkIv.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return mActivity.mFoundationInfos.PaymentTypes.size();
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// View mode and edit mode use different layouts, so the edit-only views (_bookManEt,
		// _phoneEt) are looked up only when not in view mode.
		if(!mActivity.isViewPageMode()){
			_rootView = inflater.inflate(R.layout.order_handing_order_edit_fragment, container, false);
		}else {
			_rootView = inflater.inflate(R.layout.order_handing_order_view_fragment, container,false);
		}
		initViews(_rootView);
		return _rootView;
	}

	private void initViews(View rootView) {
		_orderChannelTv = (TextView) rootView.findViewById(R.id.order_channel_tv);
		_paymentChannelTv = (TextView) rootView.findViewById(R.id.payment_channel_tv);
		_arriveTimeTipTv = (TextView) rootView.findViewById(R.id.arrive_time_tip_tv);
		_arriveTimeTv = (TextView) rootView.findViewById(R.id.arrive_time_tv);
		_bookManTv = (TextView) rootView.findViewById(R.id._bookManTv);
		_phonenoTv = (TextView) rootView.findViewById(R.id.phoneno_tv);
		_remarkTv = (TextView) rootView.findViewById(R.id.remark_tv);
		
		_moreRemarkCb = (CheckBox) rootView.findViewById(R.id._moreRemarkCb);
		
		_remindLine =  rootView.findViewById(R.id._remindLine);
		_remindListview = (ListView) rootView.findViewById(R.id.remind_listview);
		
		_phoneBtn = (ImageButton) rootView.findViewById(R.id.phone_btn);
		_messageBtn = (ImageButton) rootView.findViewById(R.id.message_btn);
		
		_remindListview.setAdapter(remindAdapter);
		_phoneBtn.setOnClickListener(this);
		_messageBtn.setOnClickListener(this);
		
		// View mode only gets the expand-remark toggle; edit mode instead makes the channel,
		// payment, arrival time, remark and reminder rows tappable.
		if(mActivity.isViewPageMode()){
			GradientDrawable background = (GradientDrawable)_paymentChannelTv.getBackground();
			_moreRemarkCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checked lets the remark wrap over any number of lines; unchecked folds it
					// back to two lines ending in an ellipsis.
					if(isChecked){
						_remarkTv.setEllipsize(null);
						_remarkTv.setSingleLine(false);
					}else{
						_remarkTv.setLines(2);
						_remarkTv.setEllipsize(TextUtils.TruncateAt.END);
					}
				}
			});
			
		}else{
			_bookManEt = (EditText) rootView.findViewById(R.id._bookManEt);
			_phoneEt = (EditText) rootView.findViewById(R.id._phoneEt);
			_bookManEt.setOnClickListener(this);
			_phoneEt.setOnClickListener(this);
			
			_remarkTv.setOnClickListener(this);
			_orderChannelTv.setOnClickListener(this);
			_paymentChannelTv.setOnClickListener(this);
			_arriveTimeTv.setOnClickListener(this);
			_remarkTv.setOnClickListener(this);
			// Opens the reminder editor with the whole reminder list and the tapped index, started
			// from the host activity with request code 12 so that activity receives the result.
			_remindListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(mActivity,OrderHandingEditActivity.class);
					intent.putExtra("extra_fn", 3);
					intent.putExtra("extra_op", 1);
					intent.putExtra("mRemind", (Serializable)mPmsOrderInfo.OrderReminds);
					intent.putExtra("FoundationInfos", mActivity.mFoundationInfos);
					intent.putExtra("edit_index", position);
					getActivity().startActivityForResult(intent, 12);
					StatService.onEvent(mActivity, getString(R.string.Event_ClickRemindItem_Key), getString(R.string.Event_ClickRemindItem_Value));
				}
			});
		}
	}
	
	/**
	 * Fills every widget from the given order; a null order leaves the views untouched and the
	 * root view's visibility unchanged.
	 */
	public void refreshViews(PmsOrderInfo pmsOrderInfo){
		mPmsOrderInfo = pmsOrderInfo;
		if(mPmsOrderInfo!=null){
			if(mPmsOrderInfo.Channel!=null){
				// The loop does not stop at a match, so the last channel with the same ChannelId
				// wins; with no match the channel text keeps its previous value.
				for (int i = 0; i < mActivity.mChannelInfos.size(); i++) {
					if(mPmsOrderInfo.Channel.ChannelId.equals(mActivity.mChannelInfos.get(i).ChannelId)){
						_orderChannelTv.setText(mActivity.mChannelInfos.get(i).ChannelName);
					}
				}
			}
			String type = GetFoundationInfoResponse.getValueByKey(mActivity.mFoundationInfos.PaymentTypes,mPmsOrderInfo.PaymentType);
			if(mActivity.isViewPageMode()){
				// Tag colours are chosen by comparing the displayed value text, not the key; any
				// other type leaves the background stroke and text colour as they were.
				if("担保".equals(type)){
					((GradientDrawable)_paymentChannelTv.getBackground()).setStroke(2, mActivity.getResources().getColor(R.color.order_tag_assure_border));
					_paymentChannelTv.setTextColor(mActivity.getResources().getColor(R.color.order_tag_assure_text));
				}else if("预付".equals(type)||"现付".equals(type)){
					((GradientDrawable)_paymentChannelTv.getBackground()).setStroke(2, mActivity.getResources().getColor(R.color.order_tag_prepay_border));
					_paymentChannelTv.setTextColor(mActivity.getResources().getColor(R.color.order_tag_prepay_text));
				}else if("闪住".equals(type)){
					((GradientDrawable)_paymentChannelTv.getBackground()).setStroke(2, mActivity.getResources().getColor(R.color.order_tag_flashstayin_border));
					_paymentChannelTv.setTextColor(mActivity.getResources().getColor(R.color.order_tag_flashstayin_text));
				}
			}
			_paymentChannelTv.setText(type);
			if(mPmsOrderInfo.Contact!=null){
				if(mActivity.isViewPageMode()){
					_bookManTv.setText(mPmsOrderInfo.Contact.Name);
				}else{
					_bookManEt.setText(mPmsOrderInfo.Contact.Name);
				}
				// Contact.Phone is trimmed before the check, so a non-null Contact must also carry
				// a non-null Phone. A blank phone shows only a hint.
				if(TextUtils.isEmpty(mPmsOrderInfo.Contact.Phone.trim())){
					if(mActivity.isViewPageMode()){
						_phonenoTv.setHint("客人未提供手机号");
						_phonenoTv.setTextColor(Color.parseColor("#999999"));
					}else{
						_phoneEt.setHint("手机号");
					}
				}else{
					if(mActivity.isViewPageMode()){
						_phonenoTv.setText(mPmsOrderInfo.Contact.Phone);
						// The call and message buttons are shown only for numbers TelephonyUtils
						// accepts as mobile; other numbers leave them as the layout set them.
						if(TelephonyUtils.isMobileNO(mPmsOrderInfo.Contact.Phone)){
							_phoneBtn.setVisibility(View.VISIBLE);
							_messageBtn.setVisibility(View.VISIBLE);
							_rootView.findViewById(R.id.phone_label).setVisibility(View.VISIBLE);
							_rootView.findViewById(R.id.message_label).setVisibility(View.VISIBLE);
						}
					}else{
						_phoneEt.setText(mPmsOrderInfo.Contact.Phone);
					}
				}
			}else{
				// With no contact at all, both buttons and their labels are removed from the
				// layout.
				_phoneBtn.setVisibility(View.GONE);
				_messageBtn.setVisibility(View.GONE);
				_rootView.findViewById(R.id.phone_label).setVisibility(View.GONE);
				_rootView.findViewById(R.id.message_label).setVisibility(View.GONE);
			}
			// 0 means no latest arrival time, so the field keeps its layout text; for example 2600
			// would show as "次日2点".
			if(mPmsOrderInfo.LastArrivalTime!=0)
				_arriveTimeTv.setText(lastArrivalTimeIntToString(mPmsOrderInfo.LastArrivalTime));
			
			
			if(mPmsOrderInfo.Remark!=null&&!TextUtils.isEmpty(mPmsOrderInfo.Remark)){
				_remarkTv.setText(mPmsOrderInfo.Remark);
				if(mActivity.isViewPageMode()){
					// Posting defers the check until after the text has been laid out; before that
					// getLayout can return null and no ellipsis count is available.
					new Handler().post(new Runnable(){

						@Override
						public void run() {
							Layout l = _remarkTv.getLayout();
							if(l!=null){
								int lines = l.getLineCount();
								if(lines>0){
									// The "more" toggle appears only when the last visible line
									// was cut short by an ellipsis, meaning the remark is longer
									// than the folded view.
									if(l.getEllipsisCount(lines-1)>0){
										_moreRemarkCb.setVisibility(View.VISIBLE);
									}else{
										_moreRemarkCb.setVisibility(View.GONE);
									}
								}
								
							}
						}});
				}
			}
			remindAdapter.notifyDataSetChanged();
			// The reminder divider and list are hidden together when the order has no reminders.
			if(mPmsOrderInfo.OrderReminds!=null&&mPmsOrderInfo.OrderReminds.size()!=0){
				_remindLine.setVisibility(View.VISIBLE);
				_remindListview.setVisibility(View.VISIBLE);
			}else{
				_remindLine.setVisibility(View.GONE);
				_remindListview.setVisibility(View.GONE);
			}
			// In edit mode, orders whose OrderSource is "API" keep channel and payment type
			// locked.
			if(mActivity.isEditPageMode() && "API".equals(mPmsOrderInfo.OrderSource)){
				_orderChannelTv.setEnabled(false);
				_paymentChannelTv.setEnabled(false);
			}
			
			_rootView.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * In view mode the values come from the TextViews, so a phone that was only shown as a hint is
	 * read back as an empty string. A missing Contact is created first so the fields can be set.
	 */
	public PmsOrderInfo getBookInfo(){
		if(mPmsOrderInfo.Contact==null)
			mPmsOrderInfo.Contact = new ContactInfo();
		if(mActivity.isViewPageMode()){
			mPmsOrderInfo.Contact.Name = _bookManTv.getText().toString();
			mPmsOrderInfo.Contact.Phone = _phonenoTv.getText().toString();
		}else{
			mPmsOrderInfo.Contact.Name = _bookManEt.getText().toString();
			mPmsOrderInfo.Contact.Phone = _phoneEt.getText().toString();
		}
		mPmsOrderInfo.Remark = _remarkTv.getText().toString();
		return mPmsOrderInfo;
	}
	
	/** 打开渠道选择对话框 */
	private void oepnOrderChannelSelectDialog() {
		// Dialog items follow the order of mActivity.mChannelInfos, so the clicked index "which"
		// selects the matching ChannelInfo below.
		final List<String> OrderChannelInfos = new ArrayList<String>();
		for (int i = 0; i < mActivity.mChannelInfos.size(); i++) {
			OrderChannelInfos.add(mActivity.mChannelInfos.get(i).ChannelName);
		}
		new AlertDialog.Builder(mActivity).setItems(OrderChannelInfos.toArray(new String[OrderChannelInfos.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only ChannelId is set on the order's channel; ChannelName is written to the
				// TextView alone.
				if(mPmsOrderInfo.Channel==null)
					mPmsOrderInfo.Channel = new OrderChannelInfo();
				mPmsOrderInfo.Channel.ChannelId = mActivity.mChannelInfos.get(which).ChannelId;
				_orderChannelTv.setText(OrderChannelInfos.get(which));
			}
		}).show();
		StatService.onEvent(mActivity, getString(R.string.Event_ClickOrderSource_Key), getString(R.string.Event_ClickOrderSource_Value));
	}
	
	/** 打开支付类型选择对话框 */
	private void openPaymentChannelSeclectDialog() {
		// A bare ListView backed by mChannelAdapter forms the whole dialog body; tapping a row
		// stores that type's Key on the order, shows its Value and closes the dialog through
		// _paymentTypeDialog.
		ListView listView = new ListView(mActivity);
		listView.setDivider(new ColorDrawable(Color.GRAY));
		listView.setDividerHeight(2);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(params);
		listView.setAdapter(mChannelAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				DictionaryInfo paymentType = mActivity.mFoundationInfos.PaymentTypes.get(position);
				mPmsOrderInfo.PaymentType = paymentType.Key;
				_paymentChannelTv.setText(paymentType.Value);
				_paymentTypeDialog.dismiss();
			}
		});
		_paymentTypeDialog = new AlertDialog.Builder(mActivity).setView(listView).create();
		_paymentTypeDialog.show();
		StatService.onEvent(mActivity, getString(R.string.Event_ClickOrderType_Key), getString(R.string.Event_ClickOrderType_Value));
	}
	
	/**
	 * 打开最晚到店时间选择对话框
	 */
	private void openArriveTimeSelectDialog() {
		//最晚到店时间列表数据初始化
		if (arrivalLatestList == null) {
			// 先初始化下拉列表数据
			arrivalLatestList = new ArrayList<String>();
			// Starting at today 10:30 and adding 30 minutes 26 times gives 11:00, 11:30, ... up to
			// 23:30, which is 26 entries.
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.set(Calendar.HOUR_OF_DAY, 10);
			calendar.set(Calendar.MINUTE, 30);
			for (int i = 0; i < 26; i++) {
				calendar.add(Calendar.MINUTE, 30);
				arrivalLatestList.add(lastArrivalTimeDateToString(calendar.getTime()));
			}
			// 23:59 is added as a separate last same-day choice after 23:30.
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			arrivalLatestList.add(lastArrivalTimeDateToString(calendar.getTime()));
			// Resetting to today 00:00 and adding an hour six times yields 01:00 to 06:00. These
			// fall before 11:00 today, so they become "次日1点" to "次日6点", giving 33 entries in
			// total.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			for (int i = 0; i < 6; i++) {
				calendar.add(Calendar.HOUR_OF_DAY, 1);
				arrivalLatestList.add(lastArrivalTimeDateToString(calendar.getTime()));
			}
		}
		// indexOf gives -1 when the order's current time is not one of the choices, for example 0,
		// which formats as "次日0点".
		int index = arrivalLatestList.indexOf(lastArrivalTimeIntToString(mPmsOrderInfo.LastArrivalTime));
		gotoPicker(REQ_STAY_IN, "最晚到店", null, arrivalLatestList, null, index);
		StatService.onEvent(mActivity, getString(R.string.Event_ClickLastArrivalTime_Key), getString(R.string.Event_ClickLastArrivalTime_Value));
	}
	
	/**
	 * 最晚到店转换函数 点击最晚入住时间，格式化列表内容 最晚入住时间跨天时标记为"次日"
	 */
	public static String lastArrivalTimeDateToString(Date date) {
		// Any date earlier than 11:00 today is treated as the next day; the reference time is
		// built from the current date each call.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.set(Calendar.HOUR_OF_DAY, 11);
		calendar.set(Calendar.MINUTE, 0);
		String time = DateUtils.format(date, "HH:mm");
		if (date.before(calendar.getTime())) {
			// The hour is taken as the second character of "HH", so "03:00" becomes "次日3点"; only
			// single-digit hours keep their full value.
			time = "次日" + time.substring(1, 2) + "点";
		}
		return time;
	}

	/**
	 * 将int表示的 最晚到店时间转换为 String
	 */
	public static String lastArrivalTimeIntToString(int timeNum) {
		// The remainder by 2400 folds next-day values back, e.g. 2600 becomes 200. Values of 1000
		// or more are assumed to have four digits, so 1830 becomes "18:30".
		timeNum = timeNum % 2400;
		String timeString = timeNum + "";
		// Below 1000 only the first digit is kept as the hour, so 200 becomes "次日2点" and 930 would
		// become "次日9点".
		if (timeNum < 1000) {
			timeString = "次日" + timeString.substring(0, 1) + "点";
		} else {
			timeString = timeString.substring(0, 2) + ":" + timeString.substring(2, 4);
		}
		return timeString;
	}

	/**
	 * 将String表示的 最晚到店时间转换为 int
	 */
	public static int lastArrivalTimeStringToInt(String timeText) {
		String time;
		// Next-day text keeps the single digit after the two-character prefix and appends "00",
		// e.g. "次日2点" → 200; same-day "18:30" → "1830" → 1830.
		if (timeText.indexOf("次日") != -1) {
			time = timeText.substring(2, 3) + "00";
		} else {
			time = timeText.split(":")[0] + timeText.split(":")[1];
		}
		return Integer.valueOf(time);
	}
	
	private void openCallDialog(final String phoneNum) {
		MyAlertDialog.show(mActivity, getString(R.string.ready_to_dial, phoneNum),getString(R.string.cancel), null, getString(R.string.dial_out),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_CALL places the call directly once the user confirms, instead of
						// opening the dialer, which on Android needs the call-phone permission.
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phoneNum));
						startActivity(intent);
					}
				});
		StatService.onEvent(mActivity, getString(R.string.Event_Call_Key), getString(R.string.Event_Call_Value));
	}
	
	private void openSendMsgDialog(String phoneNum) {
		final Intent phoneIntent = new Intent(mActivity,ConsumerSendSMSActivity.class);
		// The SMS screen receives the order id as a string and the whole contact object; the
		// passed phone number is not sent along.
		phoneIntent.putExtra("PmsOrderId", mPmsOrderInfo.PmsOrderId+"");
		phoneIntent.putExtra("contact", mPmsOrderInfo.Contact);
		startActivity(phoneIntent);
		StatService.onEvent(mActivity, getString(R.string.Event_Message_Key), getString(R.string.Event_Message_Value));
	}
	
	//-------------------------------------EVENT HANDING-----------------------------------------------
	
	@Override
	public void onClick(View v) {
		// The booker-name and phone fields only log a statistics event here; their text is
		// collected later by getBookInfo.
		switch (v.getId()) {
		case R.id.order_channel_tv:
			oepnOrderChannelSelectDialog();
			break;
		case R.id.payment_channel_tv:
			openPaymentChannelSeclectDialog();
			break;
		case R.id.arrive_time_tv:
			openArriveTimeSelectDialog();
			break;
		case R.id._bookManEt:
			StatService.onEvent(mActivity, getString(R.string.Event_ClickBookMan_Key), getString(R.string.Event_ClickBookMan_Value));
			break;
		case R.id._phoneEt:
			StatService.onEvent(mActivity, getString(R.string.Event_ClickPhone_Key), getString(R.string.Event_ClickPhone_Value));
			break;
		case R.id.phone_btn:
			// The phone button is only wired up in view mode, so the number is always read from
			// _phonenoTv.
			if(mActivity.isViewPageMode())
				openCallDialog(_phonenoTv.getText().toString());
			break;
		case R.id.message_btn:
			// Edit mode takes the number from the editable field, view mode from the displayed
			// text.
			if(mActivity.isViewPageMode())
				openSendMsgDialog(_phonenoTv.getText().toString());
			else
				openSendMsgDialog(_phoneEt.getText().toString());
			break;
		case R.id.remark_tv:
			// The host activity updates its order before the current order is handed to the remark
			// editor with request code 1.
			mActivity.updatePmsOrderInfo();
			Intent intent = new Intent(getActivity(),OrderHandingEditActivity.class);
			intent.putExtra("extra_fn", 2);
			intent.putExtra("extra_op", 1);
			intent.putExtra("extra_db_pms_order_info", mPmsOrderInfo);
			mActivity.startActivityForResult(intent, 1);
			StatService.onEvent(mActivity, getString(R.string.Event_ClickRemark_Key), getString(R.string.Event_ClickRemark_Value));
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result carries no data and is ignored; request codes other than
		// REQ_STAY_IN are not handled here.
		if(data==null) return;
		switch (requestCode) {
			case REQ_STAY_IN:
				// A missing "selectedIndex" falls back to 0, the first choice (11:00); the chosen
				// text is parsed back into the HHMM integer on the order.
				int index = data.getExtras().getInt("selectedIndex", 0);
				String arriveText = arrivalLatestList.get(index);
				mPmsOrderInfo.LastArrivalTime = lastArrivalTimeStringToInt(arriveText);
				_arriveTimeTv.setText(arriveText);
				break;
		}
	}
}

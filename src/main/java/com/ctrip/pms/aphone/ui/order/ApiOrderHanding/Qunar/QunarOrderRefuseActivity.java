/*
 * Lets a user refuse an order by choosing one reason from a server-supplied list, filling in any
 * extra detail that reason asks for, and sending the refusal. On creation the activity copies the
 * order identifiers from its launching intent into one shared ConfirmOrderRequest, binds its views
 * and starts a background load of the reasons, whose result fills the reason radio group and the
 * room type list. Choosing a reason records its index, enables the confirm button and shows the
 * matching input section. Confirm runs collectRejectReason to copy the choice and inputs into the
 * request. Only when that returns true does RefuseOrderLoader submit the request and close the
 * activity.
 */
package com.ctrip.pms.aphone.ui.order.ApiOrderHanding.Qunar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.order.AdvanceRadioGroup;
import com.ctrip.pms.aphone.ui.picker.PickerActivity;
import com.ctrip.pms.common.api.OrderApi;
import com.ctrip.pms.common.api.model.DictionaryInfo;
import com.ctrip.pms.common.api.model.QunarRejectReason;
import com.ctrip.pms.common.api.request.ConfirmOrderRequest;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetRefusedReasonResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.UnitConverter;
import com.ctrip.pms.common.views.AdvanceToast;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.util.ArrayList;
import java.util.List;

public class QunarOrderRefuseActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra keys that initIntents reads; a caller starting this activity puts the order
	 * identifiers and the processing person under these keys.
	 */
	public static final String INTENT_PROCESS_PERSON = "PROCESS_PERSON";
	public static final String INTENT_PMSORDER_ID = "PMSORDER_ID";
	public static final String INTENT_QNR_ORDER_ID = "QNR_ORDER_ID";

	private AdvanceRadioGroup vReasonRadioGroup;
	private View vLine;
	private LinearLayout vPartRoomfulLayout;
	private LinearLayout vPriceUnmatchedLayout;
	private LinearLayout vNeedAssureLayout;
	private EditText vOtherReasonEt;
	private AdvanceRadioGroup vNeedEnsureRadioGroup;
	private ToggleButton vChangeRoomTypeSwitchBtn;
	private LinearLayout vChangeRoomTypeLayout;
	private TextView vChangeRoomTypeLayoutContentTv;
	private View vChangeRoomTypeLayoutLine;
	private EditText vPriceInputEt;
	private Button vConfirmButton;
	/**
	 * Null until GetQunarRejectReasonLoader delivers a response; the reason listener and
	 * collectRejectReason index it by the reason group's checked id.
	 */
	private List<QunarRejectReason> mQunarRejectReasonList;
	/**
	 * Starts empty and is replaced by the ProductDict of the reason whose Code is "24". While it
	 * stays empty, refreshSolutionLayout keeps the "24" section hidden and the picker gets no
	 * options.
	 */
	private List<DictionaryInfo> mChangeRoomTypeList;

	/**
	 * One request object is reused across confirm attempts, so collectRejectReason clears its
	 * reason-specific fields each time.
	 */
	private ConfirmOrderRequest mConfirmOrderRequest;
	private String mPmsOrderId;
	/**
	 * Set only by onActivityResult from the picker choice and null until a room type is picked;
	 * collectRejectReason sends them only while the switch is on.
	 */
	private String mProductId;
	private String mProductIdName;
	/**
	 * Checked id of vNeedEnsureRadioGroup as a string, null until the user picks one;
	 * collectRejectReason rejects code "6" while it is null.
	 */
	private String mGuranteeType;
	private int mRejectSelectIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.api_order_handing_qunar_activity);
		init();
	}

	private void init() {
		// The refuse reason object must exist before initIntents writes the order number into it.
		mConfirmOrderRequest = new ConfirmOrderRequest();
		mConfirmOrderRequest.QunarRefuseReason = new ConfirmOrderRequest.QunarRefuseReason();
		mChangeRoomTypeList = new ArrayList<DictionaryInfo>();

		initIntents();
		initViews();

		// Reasons arrive asynchronously, so the reason group has no buttons until the loader's
		// onPostExecute runs.
		new GetQunarRejectReasonLoader(mContext).execute();
		UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_order_qunar_refuse));
	}

	private void initIntents() {
		mPmsOrderId = getIntent().getStringExtra(INTENT_PMSORDER_ID);
		mConfirmOrderRequest.ConfirmPerson = getIntent().getStringExtra(INTENT_PROCESS_PERSON);
		mConfirmOrderRequest.QunarRefuseReason.QunarOrderNumber = getIntent().getStringExtra(INTENT_QNR_ORDER_ID);
	}

	private void initViews() {
		vReasonRadioGroup = (AdvanceRadioGroup) findViewById(R.id._reasonRadioGroup);
		vLine = findViewById(R.id._line);
		vPartRoomfulLayout = (LinearLayout) findViewById(R.id.vPartRoomfulLayout);
		vPriceUnmatchedLayout = (LinearLayout) findViewById(R.id.vPriceUnmatchedLayout);
		vNeedAssureLayout = (LinearLayout) findViewById(R.id.vNeedAssureLayout);
		vOtherReasonEt = (EditText) findViewById(R.id.vOtherReasonEt);
		vNeedEnsureRadioGroup = (AdvanceRadioGroup) findViewById(R.id.vNeedEnsureRadioGroup);
		vChangeRoomTypeSwitchBtn = (ToggleButton) findViewById(R.id.vChangeRoomTypeSwitchBtn);
		vChangeRoomTypeLayout = (LinearLayout) findViewById(R.id.vChangeRoomTypeLayout);
		vChangeRoomTypeLayoutContentTv = (TextView) findViewById(R.id.vChangeRoomTypeLayoutContentTv);
		vChangeRoomTypeLayoutLine = findViewById(R.id.vChangeRoomTypeLayoutLine);
		vPriceInputEt = (EditText) findViewById(R.id.vPriceInputEt);
		vConfirmButton = (Button) findViewById(R.id._confirmButton);

		/** Price input accepts decimal numbers **/
		vPriceInputEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		// The checked id is stored and used directly as an index into mQunarRejectReasonList, so
		// the group's ids have to follow list order.
		vReasonRadioGroup.setOnCheckedChangeListener(new AdvanceRadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(AdvanceRadioGroup group, int checkedId) {
				mRejectSelectIndex = checkedId;
				vConfirmButton.setEnabled(true);
				refreshSolutionLayout(mQunarRejectReasonList.get(checkedId).Code);
			}

			@Override
			public void setCheckedStyle(RadioButton button) { }

			@Override
			public void setNoCheckedStyle(List<RadioButton> buttonList) { }
		});

		/** Show the room type chooser only while the switch is on **/
		vChangeRoomTypeSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					vChangeRoomTypeLayout.setVisibility(View.VISIBLE);
					vChangeRoomTypeLayoutLine.setVisibility(View.VISIBLE);
				} else {
					vChangeRoomTypeLayout.setVisibility(View.GONE);
					vChangeRoomTypeLayoutLine.setVisibility(View.GONE);
				}
			}
		});

		vNeedEnsureRadioGroup.setOnCheckedChangeListener(new AdvanceRadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(AdvanceRadioGroup group, int checkedId) {
				// The guarantee type is sent as the checked id in text form, so id 2 is sent as
				// "2".
				mGuranteeType = checkedId + "";
			}

			@Override
			public void setCheckedStyle(RadioButton button) { }

			@Override
			public void setNoCheckedStyle(List<RadioButton> buttonList) { }
		});

		// Both clicks go to onClick, which dispatches on the view id.
		vChangeRoomTypeLayout.setOnClickListener(this);
		vConfirmButton.setOnClickListener(this);
	}

	private void refreshReasonRadioGroup() {
		// Worked example: with five reasons, full rows are added at i = 2 and i = 4 at positions 0
		// and 1. The fifth button sits alone in a row that is added after the loop at position 2.
		LinearLayout parentLayout1 = new LinearLayout(mContext);
		int viewIndex = 0;

		// Two reasons per row
		for (int i = 1; i <= mQunarRejectReasonList.size(); i++) {
			LinearLayout.LayoutParams parentParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			parentParams1.weight = 1;

			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams1.setMargins(UnitConverter.dip2px(mContext, 10), UnitConverter.dip2px(mContext, 10),
					UnitConverter.dip2px(mContext, 10), UnitConverter.dip2px(mContext, 10));
			layoutParams1.weight = 1;

			RadioButton radioButton = new RadioButton(mContext);
			radioButton.setText("  " + mQunarRejectReasonList.get(i - 1).Value);
			radioButton.setTextSize(UnitConverter.sp2px(mContext, 5));
			radioButton.setLayoutParams(layoutParams1);
			radioButton.setButtonDrawable(R.drawable.radio_button_circle);
			parentLayout1.setLayoutParams(parentParams1);

			parentLayout1.addView(radioButton);
			if (i % 2 == 0) {
				vReasonRadioGroup.addView(parentLayout1, viewIndex++);
				parentLayout1 = new LinearLayout(mContext);
			}
		}
		// Adds the trailing half-filled row for an odd count. For an even count, or an empty list,
		// the fresh layout has no children and is dropped.
		if (parentLayout1.getChildCount() > 0) vReasonRadioGroup.addView(parentLayout1, viewIndex);
	}

	/**
	 * Hides every section and then shows at most one, so switching reasons never leaves an earlier
	 * section visible. Code "9" shows the free-text field and hides the divider. Codes not listed
	 * show only the divider.
	 */
	private void refreshSolutionLayout(String code) {
		invisibleAllSolutionLayout();

		vLine.setVisibility(View.VISIBLE);

		if ("24".equals(code) && !mChangeRoomTypeList.isEmpty()) {
			vPartRoomfulLayout.setVisibility(View.VISIBLE);
		} else if ("5".equals(code)) {
			vPriceUnmatchedLayout.setVisibility(View.VISIBLE);
		} else if ("6".equals(code)) {
			vNeedAssureLayout.setVisibility(View.VISIBLE);
		} else if ("9".equals(code)) {
			vLine.setVisibility(View.GONE);
			vOtherReasonEt.setVisibility(View.VISIBLE);
		}
	}

	private void invisibleAllSolutionLayout() {
		vPartRoomfulLayout.setVisibility(View.GONE);
		vPriceUnmatchedLayout.setVisibility(View.GONE);
		vNeedAssureLayout.setVisibility(View.GONE);
		vOtherReasonEt.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id._confirmButton:
				// Nothing is sent when validation fails; collectRejectReason has already shown a
				// toast by then.
				if (collectRejectReason()) {
					new RefuseOrderLoader(mContext).execute();
				}
				break;

			case R.id.vChangeRoomTypeLayout:
				// Names are added in list order, so the index the picker returns maps straight
				// back to mChangeRoomTypeList in onActivityResult.
				ArrayList<String> infos = new ArrayList<>();
				for (int i = 0; i < mChangeRoomTypeList.size(); i++) {
					infos.add(mChangeRoomTypeList.get(i).Value);
				}
				gotoPicker("\u623f\u578b", infos, -1);
				break;
		}
	}

	/**
	 * Passes the title, the preselected index and the options under the extras "title",
	 * "selectedIndex" and "Array2", using request code 1. The choice comes back through
	 * onActivityResult.
	 */
	public void gotoPicker(String title, ArrayList<String> array, int selectedIndex) {
		Intent intent = new Intent(mContext, PickerActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("selectedIndex", selectedIndex);
		intent.putExtra("Array2", array);
		startActivityForResult(intent, 1);
	}

	/**
	 * Returns false after showing a toast when the chosen reason lacks its required input. When it
	 * returns true, the request holds the order id, the reason code and a Reason that defaults to
	 * the chosen entry's Value.
	 */
	private boolean collectRejectReason() {
		// Clear values left from a previous attempt
		mConfirmOrderRequest.QunarRefuseReason.ProductId = null;
		mConfirmOrderRequest.QunarRefuseReason.ProductName = null;
		mConfirmOrderRequest.QunarRefuseReason.ChangePrice = null;
		mConfirmOrderRequest.QunarRefuseReason.GuranteeType = null;
		mConfirmOrderRequest.QunarRefuseReason.Remark = null;
		mConfirmOrderRequest.QunarRefuseReason.Reason = null;

		mConfirmOrderRequest.PmsOrderId = mPmsOrderId;
		mConfirmOrderRequest.QunarRefuseReason.ReasonType = mQunarRejectReasonList.get(mRejectSelectIndex).Code;
		mConfirmOrderRequest.QunarRefuseReason.Reason = mQunarRejectReasonList.get(mRejectSelectIndex).Value;

		if ("24".equals(mConfirmOrderRequest.QunarRefuseReason.ReasonType)) {
			// With the switch off, both product fields stay null and the refusal passes without a
			// room type.
			mConfirmOrderRequest.QunarRefuseReason.ProductId = vChangeRoomTypeSwitchBtn.isChecked() ? mProductId : null;
			mConfirmOrderRequest.QunarRefuseReason.ProductName = vChangeRoomTypeSwitchBtn.isChecked() ? mProductIdName : null;

			// Fails only when the switch is on, room types exist and none has been picked yet.
			if (vChangeRoomTypeSwitchBtn.isChecked() && mChangeRoomTypeList.size() > 0 &&
					TextUtils.isEmpty(mConfirmOrderRequest.QunarRefuseReason.ProductId)) {
				AdvanceToast.show(mContext, "\u8bf7\u9009\u62e9\u53ef\u66f4\u6362\u7684\u623f\u578b");
				return false;
			}
		}

		else if ("5".equals(mConfirmOrderRequest.QunarRefuseReason.ReasonType)) {
			// Only emptiness is checked here; the untrimmed text is what goes into ChangePrice.
			if (TextUtils.isEmpty(vPriceInputEt.getText().toString().trim())) {
				AdvanceToast.show(mContext, "\u8bf7\u8f93\u5165\u5408\u9002\u7684\u4ef7\u683c");
				return false;
			}
			mConfirmOrderRequest.QunarRefuseReason.ChangePrice = vPriceInputEt.getText().toString();
		}

		else if ("6".equals(mConfirmOrderRequest.QunarRefuseReason.ReasonType)) {
			// mGuranteeType keeps its value across attempts, so a choice made earlier still
			// counts.
			mConfirmOrderRequest.QunarRefuseReason.GuranteeType = mGuranteeType;
			if (mConfirmOrderRequest.QunarRefuseReason.GuranteeType == null) {
				AdvanceToast.show(mContext, "\u8bf7\u9009\u62e9\u62c5\u4fdd\u65b9\u5f0f");
				return false;
			}
		}

		else if ("9".equals(mConfirmOrderRequest.QunarRefuseReason.ReasonType)) {
			// Trimmed text must be 1 to 200 characters long; 201 characters are rejected. On
			// success the same text replaces Reason and also fills Remark.
			if (vOtherReasonEt.getText().toString().trim().length() == 0) {
				AdvanceToast.show(mContext, "\u8bf7\u8f93\u5165\u62d2\u7edd\u539f\u56e0");
				return false;
			} else if (vOtherReasonEt.getText().toString().trim().length() > 200) {
				AdvanceToast.show(mContext, "\u62d2\u7edd\u539f\u56e0\u4e0d\u80fd\u8d85\u8fc7200\u5b57");
				return false;
			} else {
				mConfirmOrderRequest.QunarRefuseReason.Reason = vOtherReasonEt.getText().toString().trim();
				mConfirmOrderRequest.QunarRefuseReason.Remark = vOtherReasonEt.getText().toString().trim();
			}
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The index defaults to 0 when the extra is absent. It selects the entry whose Value is
		// shown and stored as the name and whose Key becomes the product id.
		if (data != null) {
			int selectIndex = data.getExtras().getInt("selectedIndex", 0);

			String changeRoomType = mChangeRoomTypeList.get(selectIndex).Value;
			vChangeRoomTypeLayoutContentTv.setText(changeRoomType);
			mProductId = mChangeRoomTypeList.get(selectIndex).Key;
			mProductIdName = changeRoomType;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	// Loads the refuse reasons available for this order
	private class GetQunarRejectReasonLoader extends BaseLoader {

		public GetQunarRejectReasonLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object ... params) {
			// Uses mPmsOrderId, which initIntents sets before this loader is started.
			return OrderApi.getRefusedReason(activity, mPmsOrderId);
		}

		@Override
		protected boolean onPostExecute(BaseResponse baseResponse) {
			// Runs only when the base loader's onPostExecute returns false. If several reasons
			// carry code "24", the ProductDict of the last one wins because the scan covers the
			// whole list.
			if (!super.onPostExecute(baseResponse)) {
				GetRefusedReasonResponse response = (GetRefusedReasonResponse) baseResponse;
				mQunarRejectReasonList = response.Reasons;
				for (int index = 0; index < mQunarRejectReasonList.size(); index++) {
					if ("24".equals(mQunarRejectReasonList.get(index).Code)) {
						mChangeRoomTypeList = mQunarRejectReasonList.get(index).ProductDict;
					}
				}
				refreshReasonRadioGroup();
			}
			return true;
		}
	}

	// Sends the refusal for the order
	private class RefuseOrderLoader extends BaseLoader {

		public RefuseOrderLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object ... params) {
			// ConfirmAction is set on the shared request just before it is sent, so every
			// submission is marked "Refuse".
			mConfirmOrderRequest.ConfirmAction = "Refuse";
			return OrderApi.confirmOrder(mContext, mConfirmOrderRequest);
		}

		@Override
		protected boolean onPostExecute(BaseResponse baseResponse) {
			if (!super.onPostExecute(baseResponse)) {
				// Hands the launching intent back as the result data with RESULT_OK, then closes
				// the activity.
				Intent intent = getIntent();
				setResult(RESULT_OK, intent);
				finish();
			}
			return true;
		}
	}
}

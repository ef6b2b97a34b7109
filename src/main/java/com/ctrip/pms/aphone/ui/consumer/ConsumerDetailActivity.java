/*
 * Shows one guest contact passed in the intent under "contact", loads that guest's past orders in
 * the background as clickable table rows, and offers dial, SMS and add-contact actions. onCreate
 * sets the shared info field before any listener or loader can read it, then starts DataLoader,
 * whose result feeds setOrderHistory. A successful save hides the add button and reports RESULT_OK
 * to the caller.
 */
package com.ctrip.pms.aphone.ui.consumer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.order.OrderHanding.OrderHandingActivity;
import com.ctrip.pms.aphone.view.MyAlertDialog;
import com.ctrip.pms.common.api.PmsApi;
import com.ctrip.pms.common.api.model.ContactInfo;
import com.ctrip.pms.common.api.model.OrderInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetGuestOrdersResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.views.MyToast;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 有住过记录，有订单信息
 */
public class ConsumerDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private Button addContact;
	private ContactInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consumer_detail_activity);
		info = (ContactInfo) getIntent().getSerializableExtra("contact");
		// Without a contact extra the screen closes before any setup, so every later use of info
		// sees a non-null value.
		if (info == null) {
			finish();
		} else {
			addContact = (Button) findViewById(R.id.contact_add);
			addContact.setOnClickListener(this);
			// Calling equalsIgnoreCase on the literal keeps a null GuestType from throwing; only
			// type "C" hides the add button.
			if ("C".equalsIgnoreCase(info.GuestType)) {
				addContact.setVisibility(View.GONE);
			}
			findViewById(R.id.contact_dial_button).setOnClickListener(this);
			findViewById(R.id.contact_sms_button).setOnClickListener(this);

			TextView nameTextView = (TextView) findViewById(R.id.row_name);
			nameTextView.setText(info.Name);

			TextView cellphoneTextView = (TextView) findViewById(R.id.row_cellphone);
			cellphoneTextView.setText(info.MobilePhone);
			// Tapping the number opens the same dial confirmation as the dial button, since both
			// ids share one case in onClick.
			cellphoneTextView.setOnClickListener(this);
			
			TextView emailTextView = (TextView) findViewById(R.id.row_email);
			emailTextView.setText(info.Email);

			TextView idTypeTextView = (TextView) findViewById(R.id.row_id_type);
			idTypeTextView.setText(info.getCardTypeName(this));

			TextView idNumberTextView = (TextView) findViewById(R.id.row_id_number);
			idNumberTextView.setText(info.IDCard);

			TextView consumerStatus = (TextView) findViewById(R.id.row_order_status);
			consumerStatus.setText(info.OrderStatusDesc);

			// History arrives asynchronously, so the table stays empty until DataLoader's
			// onPostExecute runs.
			DataLoader dataLoader = new DataLoader(this);
			dataLoader.execute();
			UBTMobileAgent.getInstance().startPageView(
					getString(R.string.Pages_contact_guest_detail));
		}
	}

	/**
	 * 显示订单历史
	 * 
	 * @param historyList
	 */
	private void setOrderHistory(List<OrderInfo> historyList) {
		// With a null or empty list the history title is hidden and no rows are added.
		if (historyList == null || historyList.size() == 0) {
			findViewById(R.id.consumer_detail_history_title).setVisibility(
					View.GONE);
			return;
		}
		TableLayout tableLayout = (TableLayout) findViewById(R.id.consumer_detail_table);
		// One formatter serves every row and keeps only the day part of each date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		for (final OrderInfo order : historyList) {
			
			TableRow tableRow = (TableRow) getLayoutInflater().inflate(
					R.layout.contact_table_row, null);
			// Because order is final, each row's listener captures its own order and opens it by
			// OrderId.
			tableRow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ConsumerDetailActivity.this,
							OrderHandingActivity.class);
					intent.putExtra("OrderId", order.OrderId);
					startActivity(intent);
				}
			});
			TextView key = (TextView) tableRow.findViewById(R.id.row_key);
			TextView value = (TextView) tableRow.findViewById(R.id.row_value);
			key.setText(order.OrderStatus);
			// The value reads as check-in date, then the localized "to" text, then check-out date.
			value.setText(sdf.format(order.CheckInDate) + getString(R.string.to)
					+ sdf.format(order.CheckOutDate));
			tableLayout.addView(tableRow);

			View lineView = getLayoutInflater().inflate(R.layout.line, null);
			// Each row is followed by a full-width divider one pixel high.
			android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1);
			lineView.setLayoutParams(layoutParams);
			tableLayout.addView(lineView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_add:
			saveContact();
			break;
		case R.id.contact_dial_button:
		case R.id.row_cellphone:
			// The call starts only after the user confirms in the dialog; the cancel choice has no
			// listener.
			MyAlertDialog.show(this,
					getString(R.string.ready_to_dial, info.MobilePhone),
					getString(R.string.cancel), null,
					getString(R.string.dial_out), new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + info.MobilePhone));
							startActivity(intent);

						}
					});
			break;
		case R.id.contact_sms_button:
			Intent phoneIntent = new Intent(this,
					ConsumerSendSMSActivity.class);
			// The contact is forwarded under the same "contact" key this screen reads.
			phoneIntent.putExtra("contact", info);
			startActivity(phoneIntent);

			break;
		default:
			break;
		}
	}

	/**
	 * Sends info to PmsApi.addOrUpdateContact on a background thread, with false as its flag.
	 */
	private class SaveContactLoader extends BaseLoader {

		public SaveContactLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			return PmsApi.addOrUpdateContact(activity, false, info);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected boolean onPostExecute(BaseResponse result) {
			// When the base handler returns true, the result counts as already handled and the
			// success steps are skipped.
			if (SaveContactLoader.super.onPostExecute(result)) {
				return true;
			}
			addContact.setVisibility(View.GONE);
			MyToast.show(activity, getString(R.string.add_success),
					Toast.LENGTH_SHORT);
			// RESULT_OK lets the caller know a contact was added.
			setResult(RESULT_OK);
			return true;
		}
	}

	/**
	 * 添加联系人
	 */
	private void saveContact() {
		new SaveContactLoader(this).execute();
	}

	private class DataLoader extends BaseLoader {

		public DataLoader(Activity activity) {
			super(activity);
		}

		@Override
		public boolean isShowProgressDialog() {
			return false;
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			return PmsApi.getGuestOrderList(activity, info.GuestId);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected boolean onPostExecute(BaseResponse result) {
			if (DataLoader.super.onPostExecute(result)) {
				return true;
			}
			if (result != null) {
				// The cast relies on getGuestOrderList returning a GetGuestOrdersResponse.
				GetGuestOrdersResponse orders = (GetGuestOrdersResponse) result;
				setOrderHistory(orders.OrderList);
			}
			return true;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen returning RESULT_OK for request code 999 also closes this screen.
		if(requestCode == 999 && resultCode == RESULT_OK){
			finish();
		}
	}
}

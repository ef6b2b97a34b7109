package com.ctrip.pms.aphone.ui.order.ApiOrderHanding.Ctrip;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.order.OrderHanding.OrderHandingActivity;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order.AllotRoomOperate;
import com.ctrip.pms.aphone.view.MyAlertDialog;
import com.ctrip.pms.aphone.view.OrderLabel;
import com.ctrip.pms.common.api.OrderApi;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.ConfirmThirdPartOrderResponse;
import com.ctrip.pms.common.api.response.GetExtraOrderResponse;
import com.ctrip.pms.common.api.response.GetPmsOrderResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.MatcherUtil;
import com.ctrip.pms.common.utils.NumberUtils;
import com.ctrip.pms.common.utils.RoomStatusUtils;
import com.ctrip.pms.common.views.AsyncImageView;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OrderCtripDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_ORDER = "order";
    public static final String EXTRA_ORDER_READ_STATUS = "ReadStatus";
    public static final String INTENT_ORDER_ID = "Intent_Order_Id";
    public static final String INTENT_EXTRA_ORDER_NUM = "Intent_Extra_Order_Num";
    public static final String INTENT_ORDER_STATUS = "Intent_Extra_Order_Status";

    private boolean isCtrip;

    private int readStatus;

    private TextView consumerNameTextView;

    private TextView consumerPhoneTextView;

    private TextView quantityTextView;

    private TextView dateTextView;

    private TextView stayTextView;

    private TextView roomNameTextView;

    private TextView personsTextView;
    private TextView clientNameTextView;
    private View personsMoreView;
    private TextView arrivalTextView;
    private TextView paymentMethodTextView;
    private TextView paymentAmountTextView;
    private TextView addOptionalTextView;
    private LinearLayout addOptionalItemsView;
    private View addOptionalView;

    private View remarksTitleView;
    private TextView remarksTextView;
    private View giftTitleView;
    private TextView giftTextView;

    private TextView confirmResultTextView;
    private TextView confirmedOrderIdTextView;
    private TextView confirmRemarksTextView;
    private TextView confirmerNameTextView;
    private OrderLabel orderLabel;

    private View changeBookingnoButton;
    private View confirmCancelButton;
    private Button refuseButton;
    private Button acceptButton;
    private TextView orderIDTextView;

    private View rootView;
    private View confirmView;

    private AsyncImageView logoImageView;

    private GetExtraOrderResponse extraResponse = new GetExtraOrderResponse();
    private PmsOrderInfo mPmsOrderInfo = new PmsOrderInfo();
    private String mOrderId;
    private String mExtraOrderNum;
    private String mOrderStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_ctrip_detail_activity);

        readStatus = getIntent().getIntExtra(EXTRA_ORDER_READ_STATUS, 0);
        mOrderId = getIntent().getExtras().getString(INTENT_ORDER_ID);
        mExtraOrderNum = getIntent().getExtras().getString(INTENT_EXTRA_ORDER_NUM);
        mOrderStatus = getIntent().getExtras().getString(INTENT_ORDER_STATUS);

        rootView = findViewById(R.id.order_ctrip_root);
        orderLabel = (OrderLabel) findViewById(R.id.order_label);
        consumerNameTextView = (TextView) findViewById(R.id.order_consumer_name);
        consumerPhoneTextView = (TextView) findViewById(R.id.order_consumer_phone);
        consumerPhoneTextView.setOnClickListener(this);
        orderIDTextView = (TextView) findViewById(R.id.order_orderID);
        quantityTextView = (TextView) findViewById(R.id.order_quantity);
        roomNameTextView = (TextView) findViewById(R.id.order_roomName);
        stayTextView = (TextView) findViewById(R.id.order_stay);
        dateTextView = (TextView) findViewById(R.id.order_date);
        personsTextView = (TextView) findViewById(R.id.order_persons);
        clientNameTextView = (TextView) findViewById(R.id.order_clientName);
        personsMoreView = findViewById(R.id.order_clientName_more);
        arrivalTextView = (TextView) findViewById(R.id.order_arrival);
        paymentMethodTextView = (TextView) findViewById(R.id.order_ctrip_payment_term);
        paymentAmountTextView = (TextView) findViewById(R.id.order_ctrip_payment_amount);
        addOptionalView = findViewById(R.id.order_ctrip_addOptional_view);
        addOptionalTextView = (TextView) findViewById(R.id.order_ctrip_addOptional);
        addOptionalItemsView = (LinearLayout) findViewById(R.id.order_ctrip_addOptionalItems_view);

        remarksTitleView = findViewById(R.id.order_ctrip_remarks_title);
        remarksTextView = (TextView) findViewById(R.id.order_ctrip_remarks);
        giftTitleView = findViewById(R.id.order_ctrip_gift_title);
        giftTextView = (TextView) findViewById(R.id.order_ctrip_gift);

        confirmView = findViewById(R.id.order_ctrip_confirm);
        confirmResultTextView = (TextView) findViewById(R.id.order_ctrip_confirmedtype);
        confirmedOrderIdTextView = (TextView) findViewById(R.id.order_ctrip_bookingno);
        confirmRemarksTextView = (TextView) findViewById(R.id.order_ctrip_confirmremarks);
        confirmerNameTextView = (TextView) findViewById(R.id.order_ctrip_confirmername);

        refuseButton = (Button) findViewById(R.id.order_ctrip_refuse);
        refuseButton.setOnClickListener(this);
        acceptButton = (Button) findViewById(R.id.order_ctrip_accept);
        acceptButton.setOnClickListener(this);

        confirmCancelButton = findViewById(R.id.order_ctrip_confirm_cancel);
        confirmCancelButton.setOnClickListener(this);
        changeBookingnoButton = findViewById(R.id.order_ctrip_change_bookingno);
        changeBookingnoButton.setOnClickListener(this);

        logoImageView = (AsyncImageView) findViewById(R.id.order_ctrip_logo);

        isCtrip = false;

        if (!TextUtils.isEmpty(mExtraOrderNum)) {//走详情接口
            new CtripDetailLoader(this).execute();
            UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_order_ctrip_refuse));
        } else {//走Pms订单
            new NormalDetailLoader(this).execute();
            UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_order_extra_detail));
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.order_ctrip_refuse) {
            if (!isCtrip) {
                new ConfirmOrderLoader(this).execute("Refuse");
                return;
            }
        } else if (v.getId() == R.id.order_ctrip_accept) {
            if (!isCtrip) {
                new ConfirmOrderLoader(this).execute("Accept");
                return;
            }
        } else if (v.getId() == R.id.order_consumer_phone) {
            if (!TextUtils.isEmpty(consumerPhoneTextView.getText())) {
                if (MatcherUtil.isPhone(consumerPhoneTextView.getText().toString())) {
                    MyAlertDialog.show(this, getString(R.string.ready_to_dial, consumerPhoneTextView.getText().toString()), getString(R.string.cancel), null, getString(R.string.dial_out), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + consumerPhoneTextView.getText().toString()));
                            OrderCtripDetailActivity.this.startActivity(intent);
                        }
                    });
                }
            }
            return;
        }

        int process = 0;
        if (v.getId() == R.id.order_ctrip_refuse) {
            process = 0;
        } else if (v.getId() == R.id.order_ctrip_accept) {
            process = 1;
        } else if (v.getId() == R.id.order_ctrip_confirm_cancel) {
            process = 3;
        } else if (v.getId() == R.id.order_ctrip_change_bookingno) {
            process = 2;
        } else {
            return;
        }

        Intent intent = new Intent(this, OrderCtripHandlingActivity.class);
        intent.putExtra(INTENT_ORDER_ID, mOrderId);

        intent.putExtra(INTENT_EXTRA_ORDER_NUM, mExtraOrderNum);
        intent.putExtra(INTENT_ORDER_STATUS, mOrderStatus);

        intent.putExtra("response", extraResponse);
        intent.putExtra("process", process);
        startActivityForResult(intent, 1);
    }

    private void setOrderViews(
            final GetExtraOrderResponse response) {
        rootView.setVisibility(View.VISIBLE);
        orderIDTextView.setText(mExtraOrderNum);

        if (response != null) {

            if (response.ContactInfo != null) {
                consumerNameTextView.setText(response.ContactInfo.ContactName);
            }

            if (response.ContactInfo == null || TextUtils.isEmpty(response.ContactInfo.ContactPhone)) { //显示电话不可用
                consumerPhoneTextView.setText(R.string.order_phone_na);
            } else {//显示电话
                consumerPhoneTextView.setText(response.ContactInfo.ContactPhone);
                if (MatcherUtil.isPhone(response.ContactInfo.ContactPhone)) {
                    consumerPhoneTextView.setTextColor(getResources().getColor(R.color.ebooking_sky_blue_font));
                }
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            quantityTextView.setText(response.RoomTypeInfo.RoomQuantity);
            roomNameTextView.setText(response.RoomTypeInfo.RoomTypeName);
            stayTextView.setText("" + DateUtils.dayInterval(response.OrderDateInfo.Arrive, response.OrderDateInfo.Departure));
            dateTextView.setText(getString(R.string.order_ctrip_stay_date, sdf.format(response.OrderDateInfo.Arrive), sdf.format(response.OrderDateInfo.Departure)));

            orderLabel.setOrder(response.OrderTag);
            if (response.Clients == null || response.Clients.size() <= 0) {
                personsTextView.setText("0");
                clientNameTextView.setText(R.string.order_ctrip_client_not_available);
            } else {
                personsTextView.setText("" + response.Clients.size());
                if (response.Clients.size() == 1) {
                    clientNameTextView.setText(response.Clients.get(0).ClientName);
                } else if (response.Clients.size() == 2) {
                    clientNameTextView.setText(response.Clients.get(0).ClientName + "," + response.Clients.get(1).ClientName);
                } else {
                    clientNameTextView.setText(response.Clients.get(0).ClientName + "," + response.Clients.get(1).ClientName + getString(R.string.order_ctrip_persons_etc) + response.Clients.size() + getString(R.string.order_ctrip_persons));
                    personsMoreView.setVisibility(View.VISIBLE);
                    personsMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            personsMoreView.setVisibility(View.INVISIBLE);
                            StringBuffer sb = new StringBuffer(response.Clients.get(0).ClientName);
                            for (int i = 1; i < response.Clients.size(); i++) {
                                sb.append(",").append(response.Clients.get(i).ClientName);
                            }
                            clientNameTextView.setText(sb.toString());
                        }
                    });
                }
            }

            StringBuffer sb = new StringBuffer(response.OrderDateInfo.EarlyArrivalTime);
            sb.append(" - ");
            sb.append(response.OrderDateInfo.LatestArrivalTime);
            arrivalTextView.setText(sb.toString());

            paymentMethodTextView.setText(response.Payment);
            paymentAmountTextView.setText("RMB " + NumberUtils.setFractionDigits(response.Amount, 2));
            if (TextUtils.isEmpty(response.Remark) || response.Remark.trim().length() <= 0) {//隐藏备注
                remarksTitleView.setVisibility(View.GONE);
                remarksTextView.setVisibility(View.GONE);

            } else {//显示备注
                remarksTitleView.setVisibility(View.VISIBLE);
                remarksTextView.setVisibility(View.VISIBLE);
                remarksTextView.setText(response.Remark);
            }

            if (readStatus == 1) {
                refuseButton.setVisibility(View.VISIBLE);
                acceptButton.setVisibility(View.VISIBLE);

                confirmView.setVisibility(View.GONE);
            } else {
                refuseButton.setVisibility(View.GONE);
                acceptButton.setVisibility(View.GONE);

                confirmView.setVisibility(View.VISIBLE);
                if ((response.ConfirmInfo != null) && (response.ConfirmInfo.ConfirmResult)) {
                    confirmResultTextView.setText(R.string.order_ctrip_accept);
                } else {
                    confirmResultTextView.setText(R.string.order_ctrip_refuse);
                }

                if (response != null && response.ContactInfo != null && response.ConfirmInfo != null) {
                    confirmedOrderIdTextView.setText(response.ConfirmInfo.PmsOrderNO);
                    confirmRemarksTextView.setText(response.ConfirmInfo.ConfirmRemark);
                    confirmerNameTextView.setText(response.ConfirmInfo.ConfirmPerson);
                }
            }

            if (!TextUtils.isEmpty(extraResponse.OTALogoAddress)) {
                logoImageView.setVisibility(View.VISIBLE);
                logoImageView.setImageUrl(extraResponse.OTALogoAddress);
            } else {
                logoImageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK) {
            int process = data.getIntExtra("process", -1);
            String score = data.getStringExtra("ScoreChanged");
            readStatus = 0;
            setResult(RESULT_OK);
            if (1 == process) {//接受，让用户分配房间
                showAssignDialog(score);
            } else {
                finish();
            }
        }
    }

    private void showAssignDialog(String score) {
        MyAlertDialog dialog = new MyAlertDialog(this);
        if (TextUtils.isEmpty(mExtraOrderNum) || "2".equals(extraResponse.ChannelID)) {
            if (score != null && !"0".equalsIgnoreCase(score)) {
                dialog.setTitle("接单成功,您的客栈积分+" + score + "分");
            } else {
                dialog.setTitle(R.string.order_accept_dialog_title);
            }
        } else {
            if (score != null && !"0".equalsIgnoreCase(score)) {
                dialog.setTitle("录入成功,您的客栈积分+" + score + "分");
            } else {
                dialog.setTitle(R.string.order_sign_in_dialog_title);

            }
        }
        dialog.setMsg(getString(R.string.order_accept_dialog_message));
        dialog.setLeftButton(getString(R.string.order_assign_later), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        dialog.setRightButton(getString(R.string.order_assign_now), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, OrderHandingActivity.class);
                intent.putExtra("page_mode", OrderHandingActivity.STATE_EDIT);
                intent.putExtra("OrderId", mOrderId);
                OrderDetail orderDetail = new OrderDetail();
                AllotRoomOperate allotRoomOperate = new AllotRoomOperate(orderDetail);
                intent.putExtra("edit_order_operate", allotRoomOperate);
                startActivity(intent);
                finish();

            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private class ConfirmOrderLoader extends BaseLoader {

        private String action;

        public ConfirmOrderLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            action = (String) params[0];
            return OrderApi.confirmOrder(activity, mOrderId, action);
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
            if (!super.onPostExecute(result)) {
                ConfirmThirdPartOrderResponse confirmThirdPartOrderResponse = (ConfirmThirdPartOrderResponse) result;
                OrderCtripDetailActivity.this.setResult(RESULT_OK);
                if ("Accept".equalsIgnoreCase(action)) {
                    showAssignDialog(confirmThirdPartOrderResponse.ScoreChanged);
                } else {
                    finish();
                }
            }
            return true;
        }
    }

    private class CtripDetailLoader extends BaseLoader {

        public CtripDetailLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... params) {
            return OrderApi.getExtraOrderDetail(activity, mOrderId);
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
            if (!super.onPostExecute(result)) {
                extraResponse = (GetExtraOrderResponse) result;
                setOrderViews((GetExtraOrderResponse) result);

                if ("2".equals(extraResponse.ChannelID)) {
                    isCtrip = true;
                } else {
                    isCtrip = false;
                    acceptButton.setText(R.string.accept_sign_in);
                    refuseButton.setText(R.string.refuse_sign_in);
                }

                TextView title = (TextView) findViewById(R.id.title);
                String channelName = extraResponse.ChannelName;
                if (!TextUtils.isEmpty(channelName) && channelName.indexOf("-") > 0) {
                    channelName = channelName.substring(0, channelName.indexOf("-"));
                }
                if (readStatus == 1) {
                    title.setText(channelName + getString(R.string.order_info));
                } else {
                    title.setText(channelName + getString(R.string.order_original_info));
                }

            }
            return true;
        }
    }

    private class NormalDetailLoader extends BaseLoader {

        public NormalDetailLoader(Activity activity) {
            super(activity);
        }

        @Override
        protected BaseResponse doInBackground(Object... objects) {
            return OrderApi.getPmsOrder(activity, mOrderId);
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
            if (!super.onPostExecute(result)) {

                GetPmsOrderResponse response = (GetPmsOrderResponse) result;
                mPmsOrderInfo = response.PmsOrder;

                extraResponse = new GetExtraOrderResponse();
                extraResponse.ExtraOrderNO = mExtraOrderNum = mPmsOrderInfo.OrderNumber;
                extraResponse.PmsOrderID = mPmsOrderInfo.PmsOrderId + "";
                if (mPmsOrderInfo.Channel != null) {
                    extraResponse.ChannelID = mPmsOrderInfo.Channel.ChannelId;
                    extraResponse.ChannelName = mPmsOrderInfo.Channel.ChannelName;
                } else {
                    extraResponse.ChannelID = "";
                    extraResponse.ChannelName = "";
                }

                //联系人
                GetExtraOrderResponse.ContactInfoClass contactInfo = extraResponse.new ContactInfoClass();
                contactInfo.ContactEmail = mPmsOrderInfo.Contact.Email;
                contactInfo.ContactName = mPmsOrderInfo.Contact.Name;
                contactInfo.ContactPhone = mPmsOrderInfo.Contact.Phone;
                extraResponse.ContactInfo = contactInfo;

                //入住人信息
                if (mPmsOrderInfo.OrderClientInfo != null) {
                    extraResponse.Clients = new ArrayList<GetExtraOrderResponse.Client>();
                    for (int i = 0; i < mPmsOrderInfo.OrderClientInfo.size(); i++) {
                        OrderDetail.OrderClientInfoClass clientInfo = mPmsOrderInfo.OrderClientInfo.get(i);
                        GetExtraOrderResponse.Client client = extraResponse.new Client();
                        client.ClientName = clientInfo.ClientName;
                        client.ClientPhone = clientInfo.ClientPhone;
                        extraResponse.Clients.add(client);
                    }
                }

                //房型信息
                GetExtraOrderResponse.RoomTypeInfoClass roomTypeInfoClass = extraResponse.new RoomTypeInfoClass();
                roomTypeInfoClass.RoomTypeName = mPmsOrderInfo.RoomTypeName;
                if (mPmsOrderInfo.OrderDetails == null) {
                    roomTypeInfoClass.RoomQuantity = "0";
                } else {
                    roomTypeInfoClass.RoomQuantity = mPmsOrderInfo.OrderDetails.size() + "";
                }
                extraResponse.RoomTypeInfo = roomTypeInfoClass;

                extraResponse.Amount = mPmsOrderInfo.TotalAmount;
                extraResponse.Remark = mPmsOrderInfo.Remark;


                //入住时间
                GetExtraOrderResponse.OrderDateInfoClass orderDateInfoClass = extraResponse.new OrderDateInfoClass();
                orderDateInfoClass.Arrive = mPmsOrderInfo.CheckInDate;
                orderDateInfoClass.Departure = mPmsOrderInfo.CheckOutDate;
                orderDateInfoClass.EarlyArrivalTime = "07:00";
                orderDateInfoClass.LatestArrivalTime = RoomStatusUtils.lastArrivalTimeIntToString(mPmsOrderInfo.LastArrivalTime);
                extraResponse.OrderDateInfo = orderDateInfoClass;

                extraResponse.Payment = "现金";
                setOrderViews(extraResponse);

                TextView title = (TextView) findViewById(R.id.title);

                if (TextUtils.isEmpty(extraResponse.ChannelName)) {
                    title.setText(getString(R.string.order_info));
                } else {
                    String channelName = extraResponse.ChannelName;
                    if (!TextUtils.isEmpty(channelName) && channelName.indexOf("-") > 0) {
                        channelName = channelName.substring(0, channelName.indexOf("-"));
                    }
                    title.setText(channelName + getString(R.string.order_info));
                }

            }
            return true;
        }
    }
}

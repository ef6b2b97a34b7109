/*
 * Shows the hotel's QR code when its registration flag is set and lets the user share the hotel's
 * mobile-site link. onCreate wires the share button and then reads the shared
 * PmsBaseInfo.hotelBaseInfo to choose between the QR layout and the not-registered tip. Pressing
 * share builds a dialog whose buttons all go to shareClickListener. That listener builds a WeChat
 * webpage message (MSiteUrl as link, hotel name as title, launcher icon as thumbnail) and sends it
 * to chat, timeline or favorites, or copies the URL to the clipboard. The dialog field is written
 * by the share button handler and read by the listener to dismiss it.
 */
package com.ctrip.pms.aphone.ui.settings;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.pms.aphone.MyApplication;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.common.preference.PmsBaseInfo;
import com.ctrip.pms.common.preference.UserPreference;
import com.ctrip.pms.common.views.AsyncImageView;
import com.ctrip.pms.common.views.MyToast;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class MyWCMActivity extends BaseActivity {
	private LinearLayout vDredgeLayout;

	private TextView vNoDredgeTipTv;

	private AsyncImageView imageView;
	private View shareButton;

	/**
	 * Holds the most recently built share dialog; each share tap replaces it with a new one, and
	 * shareClickListener dismisses whichever one is current.
	 */
	private Dialog dialog;

	/**
	 * Uses the WeChat API instance held by the application object rather than creating one here.
	 */
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_wcm_activity);

		api = ((MyApplication) getApplication()).api;

		vDredgeLayout = (LinearLayout) findViewById(R.id.vDredgeLayout);
		vNoDredgeTipTv = (TextView) findViewById(R.id.vNoDredgeTipTv);

		imageView = (AsyncImageView) findViewById(R.id.hotel_qrcode);
		shareButton = findViewById(R.id.share_button);

		// A fresh dialog and view are inflated on every tap, so the WeChat-installed check below
		// runs again each time the dialog opens.
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View shareIconView = LayoutInflater.from(MyWCMActivity.this)
						.inflate(R.layout.share_icons_view, null);
				dialog = new Dialog(MyWCMActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
				dialog.setContentView(shareIconView);
				// Cancel shares the same listener; its id matches no case in the switch, so a
				// cancel tap only reaches the dismiss step.
				shareIconView.findViewById(R.id.cancel).setOnClickListener(
						shareClickListener);
				shareIconView.findViewById(R.id.share_collect)
						.setOnClickListener(shareClickListener);
				shareIconView.findViewById(R.id.share_link).setOnClickListener(
						shareClickListener);
				shareIconView.findViewById(R.id.share_moment)
						.setOnClickListener(shareClickListener);
				shareIconView.findViewById(R.id.share_wechat)
						.setOnClickListener(shareClickListener);

				// Without the WeChat app the chat, moment and favorite areas are hidden, leaving
				// link copying and cancel as the only choices.
				if (!api.isWXAppInstalled()) {
					shareIconView.findViewById(R.id.share_wechat_area)
							.setVisibility(View.GONE);
					shareIconView.findViewById(R.id.share_moment_area)
							.setVisibility(View.GONE);
					shareIconView.findViewById(R.id.share_collect_area)
							.setVisibility(View.GONE);

				} else {
					shareIconView.findViewById(R.id.share_wechat_area)
							.setVisibility(View.VISIBLE);
					shareIconView.findViewById(R.id.share_moment_area)
							.setVisibility(View.VISIBLE);
					shareIconView.findViewById(R.id.share_collect_area)
							.setVisibility(View.VISIBLE);

				}

				dialog.show();
			}
		});

		// When hotelBaseInfo is null neither branch runs, so the views and the share button keep
		// whatever state the layout gives them.
		if (PmsBaseInfo.hotelBaseInfo != null) {
			// Registered hotels get the QR image loaded from QRCodeUrl and an enabled share
			// button; otherwise sharing is disabled and the tip text is shown instead.
			if (PmsBaseInfo.hotelBaseInfo.QRcodeInfo.IsRegister) {// 已开通
				vDredgeLayout.setVisibility(View.VISIBLE);
				vNoDredgeTipTv.setVisibility(View.INVISIBLE);

				imageView
						.setImageUrl(PmsBaseInfo.hotelBaseInfo.QRcodeInfo.QRCodeUrl);
				shareButton.setEnabled(true);

			} else {// 没有开通
				shareButton.setEnabled(false);
				vDredgeLayout.setVisibility(View.INVISIBLE);
				vNoDredgeTipTv.setVisibility(View.VISIBLE);
			}
		}

		UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_settings_wehostel));

	}

	private View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without hotel or QR info nothing is sent or copied; the dialog is still dismissed.
			if (PmsBaseInfo.hotelBaseInfo != null
					&& PmsBaseInfo.hotelBaseInfo.QRcodeInfo != null) {
				IWXAPI api2 = ((MyApplication) getApplication()).api;
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = PmsBaseInfo.hotelBaseInfo.QRcodeInfo.MSiteUrl;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = UserPreference.getHotelName(MyWCMActivity.this);
				Bitmap thumb = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_srm_launcher);
				msg.setThumbImage(thumb);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The transaction tag is "webpage" followed by the current millisecond count.
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				switch (v.getId()) {
				case R.id.share_wechat:
					req.scene = SendMessageToWX.Req.WXSceneSession;
					api2.sendReq(req);
					break;
				case R.id.share_moment:
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					api2.sendReq(req);
					break;
				// Copy-link writes MSiteUrl to the clipboard under the label "WCM" and shows a
				// short toast; the prepared WeChat request is not sent in this case.
				case R.id.share_link:
					ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					cm.setPrimaryClip(ClipData.newPlainText("WCM",
							PmsBaseInfo.hotelBaseInfo.QRcodeInfo.MSiteUrl));
					MyToast.show(MyWCMActivity.this,
							getString(R.string.copy_done), Toast.LENGTH_SHORT);
					break;
				case R.id.share_collect:
					req.scene = SendMessageToWX.Req.WXSceneFavorite;
					api2.sendReq(req);
					break;
				}
				if (dialog != null) {
					dialog.dismiss();
				}
			} else {
				if (dialog != null) {
					dialog.dismiss();
				}
			}

		}
	};

	/**
	 * A null type yields only the millisecond digits; any other type is used as a prefix to them.
	 */
	private String buildTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}

/*
 * Lets the user view and edit a list of reminder clocks passed in through the intent, then returns
 * the edited list as the activity result. onCreate reads the clocks, the subtype dictionary and
 * the edit flag, and refreshViews rebuilds one card per clock plus the add button. The cards hold
 * the live edits: save() copies each card's type, time and content back into mClocks, and it runs
 * before every rebuild and before submit, because a rebuild discards all cards. Times are picked
 * in a bottom popup of three wheels that share selection fields with its confirm handler, and
 * types are picked in PickerActivity, whose result is routed back by card index.
 */
package com.ctrip.pms.aphone.ui.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.picker.PickerActivity;
import com.ctrip.pms.common.api.model.DictionaryInfo;
import com.ctrip.pms.common.api.response.GetClocksResponse;
import com.ctrip.pms.common.api.response.GetFoundationInfoResponse;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.Env;
import com.ctrip.pms.common.utils.UnitConverter;
import com.ctrip.pms.common.utils.ViewUtils;
import com.ctrip.pms.common.views.AdvanceToast;
import com.ctrip.pms.common.views.wheelview.OnWheelScrollListener;
import com.ctrip.pms.common.views.wheelview.WheelView;
import com.ctrip.pms.common.views.wheelview.adapters.AbstractWheelTextAdapter;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class OrderForegroundActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Anchor view for showing the time popup at the bottom of the screen.
	 */
	private LinearLayout mRootView;

	private Button mAddRemindBtn;
	private TextView mCancelTv;
	private TextView mSaveTv;

	/**
	 * Holds one card per clock in list order, then the add button when editable; save() and
	 * onActivityResult rely on child i being the card for mClocks.get(i).
	 */
	private LinearLayout mRemindCardviewLayout;

	/**
	 * Working copy of the clocks, never null after initDatas; it is what submit returns.
	 */
	private List<GetClocksResponse.Clock> mClocks;

	private Context mContext;

	private ScrollView mScrollView;

	public static final String EXTRA_FOUNDATION_INFOS = "extra_foundation_infos";
	public static final String EXTRA_CLOCK_LIST = "extra_clock_list";

	private static final String EXTRA_CARD_INDEX = "extra_card_index";

	/**
	 * Maps each subtype key to its display value, filled from ClockSubTypes in initDatas.
	 */
	private HashMap<String, String> mRemindTypeMap;

	public static final String EXTRA_PAGE_MODE = "extra_page_mode";

	/**
	 * Replaced in initDatas by the extra's value; Bundle.getBoolean gives false when the key is
	 * absent, so callers must pass true to allow editing.
	 */
	private boolean mPageEditable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.order_foreground_activity);

		// initDatas must run first: initViews reads mPageEditable and refreshViews needs mClocks
		// and foundationInfos.
		initDatas();
		initViews();
		initEvents();
		refreshViews();
	}

	private void initViews() {
		mRootView = (LinearLayout) findViewById(R.id.root_view);
		mAddRemindBtn = (Button) findViewById(R.id.add_remind_btn);
		mCancelTv = (TextView) findViewById(R.id.cancel);
		mSaveTv = (TextView) findViewById(R.id.save);
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mRemindCardviewLayout = (LinearLayout) findViewById(R.id.remind_cardview_layout);
		// 如果是不可编辑的话去除保存按钮
		if (!mPageEditable) {
			mSaveTv.setVisibility(View.GONE);
		}

	}

	private void initEvents() {
		mCancelTv.setOnClickListener(this);
		mSaveTv.setOnClickListener(this);
		mAddRemindBtn.setOnClickListener(this);
		mSaveTv.setOnClickListener(this);
	}

	/**
	 * Requires intent extras and a foundation info whose ClockSubTypes list is present, since both
	 * are dereferenced without checks here.
	 */
	private void initDatas() {
		mClocks = (List<GetClocksResponse.Clock>) getIntent().getExtras()
				.getSerializable(EXTRA_CLOCK_LIST);
		// With no list passed, the page starts empty and shows only the add button when editable.
		if (mClocks == null) {
			mClocks = new ArrayList<GetClocksResponse.Clock>();
		}

		foundationInfos = (GetFoundationInfoResponse) getIntent().getExtras()
				.getSerializable(EXTRA_FOUNDATION_INFOS);

		mRemindTypeMap = new HashMap<String, String>();
		for (DictionaryInfo s : foundationInfos.ClockSubTypes) {
			mRemindTypeMap.put(s.Key, s.Value);
		}

		mPageEditable = getIntent().getExtras().getBoolean(EXTRA_PAGE_MODE);
	}

	private void refreshViews() {
		// Removing all children also detaches mAddRemindBtn, so addRemindButton can re-add it last
		// without it already having a parent.
		mRemindCardviewLayout.removeAllViews();

		for (int i = 0; i < mClocks.size(); i++) {
			// cardNum is one-based for the title, so index 0 is shown as "提醒1".
			addRemindCardView(i, i + 1);
		}
		// 不可编辑就去除添加提醒按钮
		if (mPageEditable) {
			addRemindButton();
		}

	}

	/**
	 * Inflates a card for mClocks.get(cardIndex), fills it from the clock, wires its listeners and
	 * inserts it at cardIndex.
	 */
	private void addRemindCardView(final int cardIndex, int cardNum) {
		GetClocksResponse.Clock clock = mClocks.get(cardIndex);
		View view = LayoutInflater.from(this).inflate(
				R.layout.order_remind_card_view, null);

		TextView cardTitle = (TextView) view
				.findViewById(R.id.card_title_remind_number);
		final TextView cardIsOverdue = (TextView) view
				.findViewById(R.id.tv_is_overdue);
		ImageView cardDeleteIv = (ImageView) view
				.findViewById(R.id.card_delete);
		final TextView cardRemindTypeTv = (TextView) view
				.findViewById(R.id.card_remind_type_tv);
		final TextView cardRemindTimeTv = (TextView) view
				.findViewById(R.id.card_remind_time_tv);
		TextView cardRemindContentEt = (TextView) view
				.findViewById(R.id.card_remind_content_et);

		cardTitle.setText("提醒" + cardNum);

		cardDeleteIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving first copies the edits in every card into mClocks, so removing one clock
				// and rebuilding does not lose typing in the other cards.
				save();
				mClocks.remove(cardIndex);
				refreshViews();
			}
		});

		// The same pattern is used in save() and the popup confirm, because the displayed text is
		// parsed back into a Date; all three must stay identical.
		DateFormat dateFormate = new SimpleDateFormat("yyyy年MM月dd日 E HH:mm");
		cardRemindTimeTv.setText(dateFormate.format(clock.ClockTime));

		cardRemindTimeTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ViewUtils.isFastClick()) {

					// The card's current text, not clock.ClockTime, presets the wheels, so an
					// unsaved picked time is kept.
					Date date = DateUtils.parse(cardRemindTimeTv.getText()
							.toString(), "yyyy年MM月dd日 E HH:mm");
					openDateChoicePopWindow(v, date);
				}

			}
		});

		// The overdue label is only ever made visible here; otherwise it keeps the layout's
		// visibility.
		if (clock.ClockTime.before(new Date())) {
			cardIsOverdue.setVisibility(View.VISIBLE);
		}

		// An empty, null or literal "null" subtype is replaced in the clock itself with the first
		// dictionary key, which needs ClockSubTypes to be non-empty.
		if (TextUtils.isEmpty(clock.ClockSubType)
				|| clock.ClockSubType == null
				|| "null".equals(clock.ClockSubType)) {
			clock.ClockSubType = foundationInfos.ClockSubTypes.get(0).Key;
		}
		// Key matching ignores case; if no key matches, the type text keeps the layout's default.
		for (DictionaryInfo s : foundationInfos.ClockSubTypes) {
			if (clock.ClockSubType.equalsIgnoreCase(s.Key)) {
				cardRemindTypeTv.setText(s.Value);
				break;
			}
		}

		cardRemindTypeTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The card is found through its container position, which equals cardIndex because
				// cards are added in order.
				TextView tv = (TextView) mRemindCardviewLayout.getChildAt(
						cardIndex).findViewById(R.id.card_remind_type_tv);
				gotoPickerRemindType(tv.getText().toString(), cardIndex);
			}
		});
		cardRemindContentEt.setText(clock.ClockText);

		// refreshViews adds cards in index order, so inserting at cardIndex is the same as
		// appending before the add button.
		mRemindCardviewLayout.addView(view, cardIndex);
		// 不可编辑就去除删除按钮，并禁用类型、时间和内容
		if (!mPageEditable) {
			cardDeleteIv.setVisibility(View.GONE);
			cardRemindTypeTv.setEnabled(false);
			cardRemindTimeTv.setEnabled(false);
			cardRemindContentEt.setEnabled(false);
		}

		// Posted so the scroll runs after the new card has been laid out; scrolling at once would
		// use the old content height.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// 滚动到底部
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});

	}

	private void addRemindButton() {
		mRemindCardviewLayout.addView(mAddRemindBtn);
	}

	/**
	 * Builds the label list in dictionary order and selects the label equal to the current text,
	 * or -1 if none; labels A, B, C with text B give index 1.
	 */
	private void gotoPickerRemindType(String typeString, int cardIndex) {
		if (foundationInfos != null && foundationInfos.ClockSubTypes != null) {
			int selectedIndex = -1;
			ArrayList<String> array = new ArrayList<String>();
			for (DictionaryInfo s : foundationInfos.ClockSubTypes) {
				array.add(s.Value);
				if (typeString.equals(s.Value)) {
					selectedIndex = array.size() - 1;
				}
			}
			// Labels go in as Array2 with the other arrays null, under request code 0.
			gotoPicker(0, "提醒类型", null, array, null, selectedIndex, cardIndex);
		}
	}

	/**
	 * Card index travels with the picker request so the chosen type can be routed back to its card
	 * in onActivityResult.
	 */
	private void gotoPicker(int requestCode, String title,
			ArrayList<String> array1, ArrayList<String> array2,
			ArrayList<String> array3, int selectedIndex, int cardIndex) {
		Intent intent = new Intent(this, PickerActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("selectedIndex", selectedIndex);
		intent.putExtra("Array1", array1);
		intent.putExtra("Array2", array2);
		intent.putExtra("Array3", array3);
		intent.putExtra(EXTRA_CARD_INDEX, cardIndex);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Selections shared between the popup's wheels and its confirm handler: set when the wheels
	 * are preset and when scrolling ends, read on confirm.
	 */
	String dateString;
	String hourString;
	String mMinuteString;

	/**
	 * Shows a popup of date, hour and minute wheels preset from date; confirm writes the composed
	 * text into view only if it is later than now.
	 */
	private void openDateChoicePopWindow(final View view, final Date date) {
		// Popup spans the full screen width and 40% of its height.
		BasePopupWindow popupWindow = new BasePopupWindow(this,
				Env.ScreenWidth, (int) (Env.ScreenHeight * 0.4)) {

			@Override
			public void configTitleBar(RelativeLayout titerBar) {

			}

			@Override
			public void configTitleBarLeftView(TextView leftView) {

			}

			@Override
			public void configTitleBarCenterView(TextView centerView) {
				centerView.setText("提醒时间");
			}

			@Override
			public void configTitleBarRightView(TextView rightView) {

			}

			@Override
			public boolean configAutoLight() {
				return true;
			}

			@Override
			public void configContentView(LinearLayout linearLayout) {
				linearLayout.setBackgroundResource(R.color.public_white);
				FrameLayout rootView = (FrameLayout) LayoutInflater.from(
						mContext).inflate(
						R.layout.order_foreground_remind_time_layout, null);

				final WheelView wheelViewDate = (WheelView) rootView
						.findViewById(R.id.wheelView_date);

				final WheelView wheelViewHour = (WheelView) rootView
						.findViewById(R.id.wheelView_hour);
				final WheelView wheelViewMinute = (WheelView) rootView
						.findViewById(R.id.wheelView_minute);

				wheelViewDate.setCyclic(true);
				wheelViewDate
						.setInterpolator(new DecelerateInterpolator());
				wheelViewDate.setVisibleItems(5);
				wheelViewDate.setShadowColor(0, 0, 0);

				wheelViewHour.setCyclic(true);
				wheelViewHour
						.setInterpolator(new DecelerateInterpolator());
				wheelViewHour.setVisibleItems(5);
				wheelViewHour.setShadowColor(0, 0, 0);

				wheelViewMinute.setCyclic(true);
				wheelViewMinute
						.setInterpolator(new DecelerateInterpolator());
				wheelViewMinute.setVisibleItems(5);
				wheelViewMinute.setShadowColor(0, 0, 0);

				Calendar c = Calendar.getInstance();
				SimpleDateFormat dateFormate = new SimpleDateFormat(
						"yyyy年MM月dd日 E");
				// Offers 365 days from today at 12:00:00; curIndex marks the day
				// DateUtils.eqCompare matches with date and stays 0 (today) if none does.
				final String[] dateStrings = new String[365];
				final Date[] dates = new Date[365];
				int curIndex = 0;
				for (int i = 0; i < 365; i++) {
					// The first pass keeps today and later passes add one day each, so index i is
					// today plus i days.
					if (i > 0)
						c.add(Calendar.DAY_OF_YEAR, 1);
					c.set(Calendar.HOUR_OF_DAY, 12);
					c.set(Calendar.MINUTE, 0);
					c.set(Calendar.SECOND, 0);
					dates[i] = c.getTime();
					dateStrings[i] = dateFormate.format(dates[i]);

					if (DateUtils.eqCompare(date, c.getTime())) {
						curIndex = i;
					}
				}
				wheelViewDate.setViewAdapter(new AbstractWheelTextAdapter(
						mContext) {
					@Override
					protected CharSequence getItemText(int index) {
						// Only the label of index 0 becomes "今天"; dateStrings[0] still holds the
						// formatted date that confirm uses.
						if (index == 0) {
							return "今天";
						}
						return dateStrings[index];
					}

					@Override
					public int getItemsCount() {
						return 365;
					}

					@Override
					protected void configureTextView(TextView view) {
						view.setTextSize(20);
						view.setWidth(UnitConverter.dip2px(mContext, 200));
						view.setGravity(Gravity.CENTER);
						view.setTypeface(Typeface.DEFAULT);
					}
				});

				wheelViewDate.setCurrentItem(curIndex);
				// Seeded from the preset item so confirming without scrolling still has a date.
				dateString = dateStrings[wheelViewDate.getCurrentItem()];
				wheelViewDate.addScrollingListener(new OnWheelScrollListener() {

					@Override
					public void onScrollingStarted(WheelView wheel) {

					}

					@Override
					public void onScrollingFinished(WheelView wheel) {
						dateString = dateStrings[wheel.getCurrentItem()];
					}
				});

				// 小时的选择
				wheelViewHour.setViewAdapter(new AbstractWheelTextAdapter(
						mContext) {
					@Override
					protected CharSequence getItemText(int index) {
						// Pads single digits for display, so 7 shows as "07".
						String string = "" + index;
						if (string.length() == 1) {
							string = "0" + string;
						}
						return string;
					}

					@Override
					public int getItemsCount() {
						return 24;
					}

					@Override
					protected void configureTextView(TextView view) {
						view.setTextSize(20);
						view.setGravity(Gravity.CENTER);
						view.setTypeface(Typeface.DEFAULT);
					}
				});
				wheelViewHour.addScrollingListener(new OnWheelScrollListener() {
					@Override
					public void onScrollingStarted(WheelView wheel) {

					}

					@Override
					public void onScrollingFinished(WheelView wheel) {
						// Stored unpadded; confirm adds the leading zero, so 9 becomes "09".
						hourString = "" + wheel.getCurrentItem();
					}
				});
				wheelViewHour.setCurrentItem(DateUtils.getHourOf24(date));
				hourString = "" + wheelViewHour.getCurrentItem();

				// 分钟的选择
				wheelViewMinute.setViewAdapter(new AbstractWheelTextAdapter(
						mContext) {
					@Override
					protected CharSequence getItemText(int index) {
						// Twelve items in 5-minute steps: index 1 shows "05", index 7 shows "35".
						String string = "" + index * 5;
						if (string.length() == 1) {
							string = "0" + string;
						}
						return string;
					}

					@Override
					public int getItemsCount() {
						return 12;
					}

					@Override
					protected void configureTextView(TextView view) {
						view.setTextSize(20);
						view.setGravity(Gravity.CENTER);
						view.setTypeface(Typeface.DEFAULT);
					}
				});

				wheelViewMinute
						.addScrollingListener(new OnWheelScrollListener() {
							@Override
							public void onScrollingStarted(WheelView wheel) {

							}

							@Override
							public void onScrollingFinished(WheelView wheel) {
								mMinuteString = "" + (wheel.getCurrentItem() * 5);
							}
						});
				// Minutes round down to a 5-minute step: 38 gives index 7, shown as 35.
				wheelViewMinute.setCurrentItem(DateUtils.getMinute(date) / 5);
				mMinuteString = "" + (wheelViewMinute.getCurrentItem() * 5);

				linearLayout.addView(rootView);
			}
		}.configPopupAnim(3, 1000);
		popupWindow.setOnDoneListener(new BasePopupWindow.OnDoneListener() {

			@Override
			public void onConfire(BasePopupWindow basePopupWindow) {
				TextView tv = (TextView) view;
				// Padding makes the text match HH:mm, so hour 9 and minute 5 become "09:05".
				if (hourString.length() == 1) {
					hourString = "0" + hourString;
				}
				if (mMinuteString.length() == 1) {
					mMinuteString = "0" + mMinuteString;
				}
				// Date label plus time rebuilds the card's display pattern so it can be parsed and
				// later read by save().
				String dateString2 = dateString + " " + hourString + ":"
						+ mMinuteString;
				DateFormat dateFormate = new SimpleDateFormat(
						"yyyy年MM月dd日 E HH:mm");
				try {
					// A past time keeps the popup open with a toast; a ParseException is only
					// printed and also leaves it open.
					if (dateFormate.parse(dateString2).before(new Date())) {
						AdvanceToast.show(mContext, "提醒时间必须大于当前时间!");
					} else {
						tv.setText(dateString2);
						basePopupWindow.dismiss();
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onCancel(BasePopupWindow basePopupWindow) {
				basePopupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.LEFT, 0,
				0);
	}

	@Override
	public void onClick(View v) {
		// Handles the cancel, save and add buttons registered in initEvents; card controls use
		// their own listeners.
		switch (v.getId()) {
		case R.id.save:
			submit();
			break;
		case R.id.cancel:
			onBackPressed();
			break;
		case R.id.add_remind_btn:
			addRemind();
			break;
		default:
			break;
		}
	}

	/**
	 * Saves existing edits, appends a clock with only ClockTime set and rebuilds; its subtype is
	 * defaulted when its card is built.
	 */
	private void addRemind() {

		save();

		GetClocksResponse.Clock clock = new GetClocksResponse.Clock();

		// 默认提醒时间取下一个 5 分钟整点
		Calendar calendar = new GregorianCalendar();
		// A time already on a 5-minute mark moves a full step, 10:35 to 10:40; otherwise it rounds
		// up, 10:37 to 10:40.
		if (calendar.get(Calendar.MINUTE) % 5 == 0) {
			calendar.add(Calendar.MINUTE, 5);
		} else {
			calendar.add(Calendar.MINUTE,
					(5 - calendar.get(Calendar.MINUTE) % 5));
		}

		clock.ClockTime = calendar.getTime();
		mClocks.add(clock);
		refreshViews();
	}

	/**
	 * Copies each card back into mClocks: the label maps back to its key ignoring case, the time
	 * text is parsed and the content is copied.
	 */
	private void save() {
		// Iterating only mClocks.size() children skips the add button, which is always the last
		// child.
		for (int i = 0; i < mClocks.size(); i++) {
			TextView typeTv = (TextView) mRemindCardviewLayout
					.getChildAt(i).findViewById(R.id.card_remind_type_tv);
			TextView timeTv = (TextView) mRemindCardviewLayout
					.getChildAt(i).findViewById(R.id.card_remind_time_tv);
			// The content view is read as an EditText, so the card layout must supply one under
			// this id.
			EditText contentEt = (EditText) mRemindCardviewLayout
					.getChildAt(i).findViewById(R.id.card_remind_content_et);

			for (DictionaryInfo s : foundationInfos.ClockSubTypes) {
				if (typeTv.getText().toString()
						.equalsIgnoreCase(s.Value)) {
					// With no matching label the clock keeps its previous subtype; with a parse
					// failure below it keeps its previous time.
					mClocks.get(i).ClockSubType = s.Key;
					break;
				}
			}
			DateFormat dateFormate = new SimpleDateFormat(
					"yyyy年MM月dd日 E HH:mm");
			try {
				mClocks.get(i).ClockTime = dateFormate.parse(timeTv
						.getText().toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			mClocks.get(i)
					.ClockText = contentEt.getText().toString();
		}
	}

	/**
	 * 时间检查
	 * 
	 * @return 检查通过返回 true，否则返回 false
	 */
	private boolean checkDate() {
		// Stops at the first clock that fails and shows one toast; an empty list passes.
		for (int i = 0; i < mClocks.size(); i++) {
			if (mClocks.get(i).ClockTime == null) {
				AdvanceToast.show(mContext, "提醒时间不能为空!");
				return false;
			} else if (mClocks.get(i).ClockText.isEmpty()) {
				AdvanceToast.show(mContext, "提醒内容不能为空!");
				return false;
			}
		}
		return true;
	}

	/**
	 * 保存按钮提交数据.
	 */
	private void submit() {

		// save runs first so validation and the result see what is on screen.
		save();
		if (checkDate()) {
			// 点击完成，返回数据
			Intent intent = new Intent();
			// Returned under the same key it arrived with, so the caller reads it back with
			// EXTRA_CLOCK_LIST.
			intent.putExtra(EXTRA_CLOCK_LIST, (Serializable) mClocks);
			this.setResult(Activity.RESULT_OK, intent);
			finish();
		}

	}

	/**
	 * Subtype keys and labels in a fixed order; picker positions and onActivityResult's index both
	 * refer to this list.
	 */
	private GetFoundationInfoResponse foundationInfos;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// selectedIndex indexes ClockSubTypes because the picker list was built in that order; the
		// card index comes back in the result and defaults to 0 when absent.
		if (resultCode == Activity.RESULT_OK) {
			int index = data.getIntExtra("selectedIndex",
					-1);
			int cardIndex = data.getIntExtra(EXTRA_CARD_INDEX, 0);
			TextView tv = (TextView) ((LinearLayout) mRemindCardviewLayout
					.getChildAt(cardIndex)).findViewById(R.id.card_remind_type_tv);
			tv.setText(foundationInfos.ClockSubTypes.get(index).Value);
		}
	}

}

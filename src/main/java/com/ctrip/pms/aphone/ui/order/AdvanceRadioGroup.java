/*
 * Gives radio-group behaviour to RadioButtons nested at any depth inside this LinearLayout.
 * getRadioButtons walks the children depth-first and attaches mChildListener to every button it
 * finds. It runs on each touch-down and each check, so buttons added later are picked up.
 * Selection goes through setChecked, which unchecks every other button. It then calls the
 * listener's three callbacks with the index of the checked button. mProtectFromCheckedChange stops
 * those programmatic changes from feeding back into mChildListener.
 */
package com.ctrip.pms.aphone.ui.order;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A radio group whose RadioButtons may sit in nested layouts; the checked id is the index of the
 * button among all nested RadioButtons in layout order.
 */
public class AdvanceRadioGroup extends LinearLayout {

	/**
	 * Its callbacks run in this order after each selection: the index, then the unchecked buttons,
	 * then the checked button.
	 */
	public interface OnCheckedChangeListener {
		void onCheckedChanged(AdvanceRadioGroup advanceRadioGroup, int checkedId);

		void setNoCheckedStyle(List<RadioButton> noCheckedButtons);

		void setCheckedStyle(RadioButton radioButton);
	}

	private OnCheckedChangeListener mOnCheckedChangeListener;
	/**
	 * True while this class itself flips check states, so the resulting child callbacks are
	 * ignored.
	 */
	private boolean mProtectFromCheckedChange = false;

	private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Uncheck events are ignored; only the button that became checked decides the
			// selection.
			if (mProtectFromCheckedChange || !isChecked) {
				return;
			}
			List<RadioButton> buttons = getRadioButtons();
			// Translates the tapped button into its layout-order index among all nested buttons.
			setChecked(buttons.indexOf(buttonView), buttons);
		}
	};

	public AdvanceRadioGroup(Context context) {
		super(context);
	}

	public AdvanceRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Re-collecting on touch-down makes buttons added since the last scan report their
			// clicks before the tap lands.
			getRadioButtons();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Checks the button at the index; an index out of range (e.g. -1) clears the selection without telling the listener.
	 */
	public void check(int index) {
		List<RadioButton> buttons = getRadioButtons();
		if (index < 0 || index >= buttons.size()) {
			mProtectFromCheckedChange = true;
			for (RadioButton button : buttons) {
				button.setChecked(false);
			}
			mProtectFromCheckedChange = false;
			return;
		}
		setChecked(index, buttons);
	}

	public RadioButton getRadioButton(int index) {
		// Goes through the same layout-order index as check(). An out-of-range index throws from
		// the list.
		return getRadioButtons().get(index);
	}

	/**
	 * Needs index to be within buttons, since the checked button is fetched by it for the style
	 * callback.
	 */
	private void setChecked(int index, List<RadioButton> buttons) {
		List<RadioButton> noChecked = new ArrayList<RadioButton>();
		mProtectFromCheckedChange = true;
		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).setChecked(i == index);
			if (i != index) {
				noChecked.add(buttons.get(i));
			}
		}
		mProtectFromCheckedChange = false;
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, index);
			mOnCheckedChangeListener.setNoCheckedStyle(noChecked);
			mOnCheckedChangeListener.setCheckedStyle(buttons.get(index));
		}
	}

	/** Collects the nested RadioButtons in layout order and makes each report its clicks here. */
	private List<RadioButton> getRadioButtons() {
		List<RadioButton> buttons = new ArrayList<RadioButton>();
		collectRadioButtons(this, buttons);
		for (RadioButton button : buttons) {
			button.setOnCheckedChangeListener(mChildListener);
		}
		return buttons;
	}

	private void collectRadioButtons(ViewGroup group, List<RadioButton> buttons) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				buttons.add((RadioButton) child);
			} else if (child instanceof ViewGroup) {
				// Descends depth-first. For example, buttons A and B in a nested row followed by a
				// direct child C get indices 0, 1, 2.
				collectRadioButtons((ViewGroup) child, buttons);
			}
		}
	}
}

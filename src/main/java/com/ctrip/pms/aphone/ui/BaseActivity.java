/*
 * Base for screens. Each instance joins a static list on create and leaves it on destroy, so
 * closeAll can finish every open screen. On each resume, a screen whose needLogin returns true
 * checks the stored login state; if the user is not logged in, it opens LoginActivity and finishes
 * itself.
 */
package com.ctrip.pms.aphone.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ctrip.pms.aphone.ui.login.LoginActivity;
import com.ctrip.pms.common.preference.AppPreference;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity {

	// 当前打开的页面
	private static final List<BaseActivity> activities = new ArrayList<BaseActivity>();

	protected Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		activities.add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needLogin() && !AppPreference.isLogin(this)) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	/**
	 * 是否需要登录后才能进入, 未登录时跳转到登录页
	 */
	protected boolean needLogin() {
		return true;
	}

	/**
	 * 登录成功后的回调
	 */
	protected void loginSuccess() {
	}

	/**
	 * 关闭所有页面
	 */
	public static void closeAll() {
		// Works on a copy so the loop does not depend on the shared list while screens are
		// finishing.
		List<BaseActivity> list = new ArrayList<BaseActivity>(activities);
		for (BaseActivity activity : list) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing drops references to the finishing screens at once; their later onDestroy calls
		// then find nothing to remove.
		activities.clear();
	}
}

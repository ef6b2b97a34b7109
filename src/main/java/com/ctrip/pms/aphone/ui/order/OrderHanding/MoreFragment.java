/*
 * Builds the bottom action bar for order handling and shows either an update panel or a save
 * panel, depending on pageState. The panel choice is made once, when the views are built, so
 * pageState must be set before onCreateView runs. Tapping the more control opens a popup from an
 * anonymous BasePopupWindow subclass, which hides its title bar and fills its body with a menu
 * layout.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.order.BasePopupWindow;

/**
 * 订单处理底部操作菜单Fragment
 */
public class MoreFragment extends Fragment implements View.OnClickListener {
    /**
     * These are the only two values switchViews acts on; any other pageState leaves both panels as
     * the layout file defines them.
     */
    public final static int STATE_UPDATE = 0;
    public final static int STATE_SAVE = 1;
    private LinearLayout _rootLayout;
    /**
     * 默认更新状态
     */
    public int pageState = STATE_UPDATE;

    /**
     * 更新界面
     */
    private LinearLayout _updateLayout;
    private Button _leaveBtn;
    private TextView _moreBtn; //更多
    private Button _modifiOrderBtn;

    /**
     * 保存界面
     */
    private LinearLayout _saveLayout;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_handing_more_fragment, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        _rootLayout = (LinearLayout) rootView.findViewById(R.id.rootLayout);
        _moreBtn = (TextView) rootView.findViewById(R.id.more_layout_more_btn);
        _moreBtn.setOnClickListener(this);
        _updateLayout = (LinearLayout) rootView.findViewById(R.id.more_layout_update);
        _saveLayout = (LinearLayout) rootView.findViewById(R.id.more_layout_save);

        _saveLayout.setOnClickListener(this);
        // Only place the panel choice is applied, so a later change to pageState has no visible
        // effect by itself.
        switchViews();
    }

    /**
     * 切换布局
     */
    private void switchViews() {
        // An unmatched value falls through with no case, changing neither panel's visibility.
        switch (pageState){
            case STATE_UPDATE:
                _updateLayout.setVisibility(View.VISIBLE);
                _saveLayout.setVisibility(View.GONE);
                break;
            case STATE_SAVE:
                _updateLayout.setVisibility(View.GONE);
                _saveLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 弹出更多popupWindow
     */
    private void openMoreMenu(final View view) {
        // The popup is shown over _rootLayout at the bottom-left, offset by half the button's left
        // edge and by its bottom; for example, left 200 and bottom 96 give an offset of (100, 96).
        new BasePopupWindow(view.getContext()) {

            @Override
            public void configTitleBar(RelativeLayout titerBar) {
                // The title bar is hidden, so the three title callbacks below are left empty.
                titerBar.setVisibility(View.GONE);
            }

            @Override
            public void configTitleBarLeftView(TextView leftView) {

            }

            @Override
            public void configTitleBarCenterView(TextView centerView) {

            }

            @Override
            public void configTitleBarRightView(TextView rightView) {

            }

            @Override
            public void configContentView(LinearLayout linearLayout) {
                // Inflated with no parent, then attached to the popup's content container.
                View rootView = LayoutInflater.from(view.getContext()).inflate(R.layout.order_handing_more_fragment_more_mune, null);

                linearLayout.addView(rootView);
            }

            @Override
            public boolean configAutoLight() {
                return false;
            }
        }.configPopupAnim(3,1000)
                .showAtLocation(_rootLayout, Gravity.BOTTOM|Gravity.LEFT,_moreBtn.getLeft()/2,_moreBtn.getBottom());
    }

    @Override
    public void onClick(View v) {
        // Only the more button's id is handled; clicks from any other view do nothing here.
        switch (v.getId()) {
            case R.id.more_layout_more_btn: // 更多操作
                openMoreMenu(v);
                break;
        }
    }
}

/*
 * Shows an order's settlement summary. refreshViews takes a PmsOrderInfo, marks credit stays, and
 * turns the balance from OrderHandingHelper.getJournal into a receive or refund label plus an
 * amount. Views are looked up once in onCreateView, so refreshViews and setUserVisibleHint depend
 * on onCreateView having run first.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.utils.NumberUtils;
import com.ctrip.pms.common.utils.ScrimUtil;

/**
 * 订单处理结算信息Fragment
 */
public class ClearingsFragment extends OrderHandingBaseFragment {
    /**
     * Inflated root; refreshViews and setUserVisibleHint both toggle its visibility, so it must
     * exist before either is called.
     */
    private View _rootView;
    private LinearLayout _shadow;//阴影布局
    private ImageView _flashStayinIv;
    private TextView _flashStayinTv;
    private ImageView _matchedIcon;
    private TextView _matchedTv;
    private TextView _moneyTypeTv;
    private TextView _moneyTv;

    /**
     * Last order passed to refreshViews, stored even when it then fails the null checks.
     */
    private PmsOrderInfo mPmsOrderInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);

        _rootView = inflater.inflate(R.layout.order_handing_clearings_fragment,container,false);
        initViews(_rootView);

        return _rootView;
    }

    private void initViews(View rootView) {
        _shadow = (LinearLayout) rootView.findViewById(R.id._shadow);
        _flashStayinIv = (ImageView) rootView.findViewById(R.id._flashStayinIv);
        _flashStayinTv = (TextView) rootView.findViewById(R.id._flashStayinTv);
        _matchedIcon = (ImageView) rootView.findViewById(R.id.matched_icon);
        _matchedTv = (TextView) rootView.findViewById(R.id.matched_tv);
        _moneyTypeTv = (TextView) rootView.findViewById(R.id.money_type_tv);
        _moneyTv = (TextView) rootView.findViewById(R.id.money_tv);
    }

    public void refreshViews(PmsOrderInfo pmsOrderInfo) {
        mPmsOrderInfo = pmsOrderInfo;

        // Returns without touching any view when the order, its spendings list or its payments
        // list is null, so the previous display stays as it was.
        if(mPmsOrderInfo == null || mPmsOrderInfo.OrderSpendings == null || mPmsOrderInfo.OrderPayments == null) return;
        //信用住标记
        _flashStayinIv.setVisibility(View.GONE);
        _flashStayinTv.setVisibility(View.GONE);
        // Credit orders show the mark; other orders use INVISIBLE rather than GONE, so the mark's
        // space stays reserved in the layout.
        if(mPmsOrderInfo.IsCredit){
            _flashStayinIv.setVisibility(View.VISIBLE);
            _flashStayinTv.setVisibility(View.VISIBLE);
        }else{
            _flashStayinIv.setVisibility(View.INVISIBLE);
            _flashStayinTv.setVisibility(View.INVISIBLE);
        }

        // The sign of the balance picks the display: 0 shows the matched icon with 离店应收, a
        // positive value gives 离店应收, and a negative value gives 离店应退. For example, -35.5 shows
        // 离店应退 and the amount line below uses 35.5.
        float money = OrderHandingHelper.getJournal(mPmsOrderInfo);
        if(money == 0){
            _matchedIcon.setVisibility(View.VISIBLE);
            _matchedTv.setVisibility(View.VISIBLE);
            _moneyTypeTv.setText("离店应收");
        }else{
            _matchedIcon.setVisibility(View.INVISIBLE);
            _matchedTv.setVisibility(View.INVISIBLE);
            if(money > 0){
                _moneyTypeTv.setText("离店应收");
            }else{
                _moneyTypeTv.setText("离店应退");
            }
        }

        // View.setBackground exists only from API 16, so older devices skip the gradient scrim on
        // the shadow layout.
        if(Build.VERSION.SDK_INT >= 16)
            _shadow.setBackground(ScrimUtil.makeCubicGradientScrimDrawable(0xAA000000, 20, Gravity.BOTTOM));
        // Math.abs drops the sign because the label already says which way the money goes; the
        // value is passed to NumberUtils.setFractionDigits with 2.
        _moneyTv.setText("￥"+ NumberUtils.setFractionDigits(Math.abs(money),2));

        //展示布局
        _rootView.setVisibility(View.VISIBLE);
    }

    /**
     * When the page is not visible to the user, the root is hidden with GONE so it takes no space;
     * otherwise it is shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if(isVisibleToUser){
            _rootView.setVisibility(View.VISIBLE);
        }else {
            _rootView.setVisibility(View.GONE);
        }
    }
}

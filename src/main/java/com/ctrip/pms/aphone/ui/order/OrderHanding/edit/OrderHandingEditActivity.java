/*
 * Hosts one editing screen for a single section of an order (clients, receipts, remark, reminders,
 * rooms or spending), picked by the fn and op intent extras. initIntent unpacks the caller's data
 * from serializable extras. initFragments then fills one container with editing fragments, each
 * tagged by an increasing counter: one per item in add mode, or only the item at the edit index in
 * edit mode. The user can append blank fragments, delete fragments by tag or, for clients in add
 * mode, import scanned clients, which rebuilds every fragment from the list. save reads the values
 * back from the fragment manager in order, validates some sections and returns the list under a
 * section-specific key with result code 1; a failed check keeps the screen open.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding.edit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.manager.CPMSScanManager;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.order.OrderHanding.OrderHandingHelper;
import com.ctrip.pms.aphone.ui.scan.ScanIdentityTipActivity;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.OrderPayment;
import com.ctrip.pms.common.api.model.OrderSpending;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.response.GetClocksResponse;
import com.ctrip.pms.common.api.response.GetFoundationInfoResponse;
import com.ctrip.pms.common.views.AdvanceToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderHandingEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Data handed in by the caller through intent extras. Fragments read it, and save writes it
     * back and returns it, so these lists are the screen's shared model.
     */
    public PmsOrderInfo mPmsOrderInfo;
    public List<OrderDetail.OrderClientInfoClass> mClientInfos;
    public List<OrderSpending> mSpendingInfos;
    public List<OrderPayment> mReceiptsInfos;
    public List<OrderDetail> mOrderDetails;
    public List<GetClocksResponse.Clock> mReminds;
    public GetFoundationInfoResponse mFoundationInfos;
    /**
     * Section code, one of the Extra.FN_* values. It drives the title, the fragment type and the
     * result key.
     */
    public int mFn;
    /**
     * Extra.OP_ADD or Extra.OP_EDIT. Add mode edits the whole list; edit mode edits only the item
     * at mEditIndex.
     */
    public int mOp;

    private FragmentManager mFragmentManager;
    /**
     * Reused for every transaction; each beginTransaction call replaces the previous one, so it
     * only holds the transaction being built at that moment.
     */
    private FragmentTransaction mTransaction;

    private TextView _titleTv;
    private TextView _saveTv;
    private TextView _updateTv;
    private TextView _identityAddTv;

    /**
     * Counter behind getmTag. Because it only ever increases, each fragment added during this
     * activity's life gets a distinct tag, and deleteFragment can find it by that tag.
     */
    public int mTag;

    /**
     * 如果是修改房间 房客 支付 消费  提醒 需要有一个唯一索引来查找，否则无法区分，新增的时候则无此必要，所以加此索引
     * 该索引只能在编辑对应项目是有意义
     * -1默认无效值
     */
    public int mEditIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_handing_update_activity);

        // Both steps depend on the fragment manager being set first, and initViews ends by
        // building fragments from the data initIntent loaded.
        init();
    }

    /**
     * The scanned clients are appended to mClientInfos without first collecting the values typed
     * into the current fragments, unlike onActivityResult, so the rebuild shows the list as it was
     * last stored plus the scanned entries.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        //把扫描得到的入住人加入列表，并重建页面
        for (int i = 0; i < CPMSScanManager.getInstance().getClientInfosByClientList().size(); i++) {
            OrderDetail.OrderClientInfoClass info = CPMSScanManager.getInstance().getClientInfosByClientList().get(i);
            mClientInfos.add(info);
        }
        // The rebuild is posted to the main thread's queue, so it runs after onNewIntent returns.
        // Every fragment is removed in its own transaction, then initFragments re-adds them from
        // the updated lists.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                List<Fragment> fragmentList = mFragmentManager.getFragments();
                for (int i = 0; i < fragmentList.size(); i++) {
                    mTransaction = mFragmentManager.beginTransaction();
                    mTransaction.remove(fragmentList.get(i));
                    mTransaction.commit();
                }
                initFragments();
            }
        });
    }

    /**
     * Replaces mClientInfos with the current contents of every client fragment, in
     * fragment-manager order. Entries that are null or are not client fragments are skipped, so
     * edits not yet saved are kept before scanned clients are appended.
     */
    private void collectClientInfos() {
        List<Fragment> fragments = mFragmentManager.getFragments();
        mClientInfos.clear();
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof OrderHandingEditClientFragment)
                mClientInfos.add(((OrderHandingEditClientFragment) fragments.get(i)).getClientInfo());
        }
    }

    /**
     * Deep-copies an order detail by writing it to an in-memory object stream and reading it back.
     * A new room fragment can then start from an existing room's values without sharing the same
     * object.
     */
    private OrderDetail copyOrderDetail(OrderDetail detail) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(detail);
            oos.close();
            // This only succeeds if OrderDetail and everything it references are Serializable; any
            // failure while writing or reading lands in the catch below.
            return (OrderDetail) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
        } catch (Exception e) {
            // When copying fails, the same instance is returned, so the new fragment and the
            // source fragment then share and edit one object.
            return detail;
        }
    }

    /**
     * Intent extra keys and codes shared with callers. FN_* picks the section, OP_* the mode, the
     * DB_* keys carry the data and REQ_IDENTITY is the request code for the identity scan.
     */
    public interface Extra {
        /**
         * Section codes, matched in every switch on mFn in this activity.
         */
        int FN_CLIENT = 0;
        int FN_RECEIPTS = 1;
        int FN_REMARK = 2;
        int FN_REMIND = 3;
        int FN_ROOM = 4;
        int FN_SPENDING = 5;

        /**
         * Key for the section code. Callers must put it in the extras because initIntent reads it
         * with getInt and no default.
         */
        String FN = "extra_fn";

        String OP = "extra_op";

        /**
         * Mode codes read from the OP extra; anything other than OP_ADD is handled as an edit in
         * the branches below.
         */
        int OP_ADD = 0;
        int OP_EDIT = 1;

        String CARD_INDEX = "CardIndex";

        String FOUNDATIONINFOS = "FoundationInfos";

        /**
         * Keys for the order data. initIntent casts each serializable extra to the list or model
         * type given here, so callers must pass those exact types.
         */
        String DB_PMS_ORDER_INFO = "extra_db_pms_order_info";
        String DB_CLIENTINFOS = "mClientInfos";
        String DB_RECEIPTSINFOS = "mReceiptsInfos";
        String DB_SPENDINGINFOS = "mSpendingInfos";
        String DB_ORDERDETAILS = "mOrderDetails";
        String DB_REMIND= "mRemind";

        String EDIT_INDEX = "edit_index";

        /**
         * Request code for ScanIdentityTipActivity, started from onClick and handled in
         * onActivityResult.
         */
        int REQ_IDENTITY = 100;
    }

    private void init() {
        mFragmentManager = getSupportFragmentManager();
        // initIntent must run before initViews, because initViews reads mFn and mOp and then
        // builds fragments from the loaded lists.
        initIntent();
        initViews();
    }

    /**
     * getExtras() is dereferenced directly, so the intent must carry a Bundle. FN and OP default
     * to 0 when missing, which is FN_CLIENT and OP_ADD.
     */
    private void initIntent() {
        mFn = getIntent().getExtras().getInt(Extra.FN);
        mOp = getIntent().getExtras().getInt(Extra.OP);
        // Left at -1 when the caller omits it, which is only valid in add mode; edit-mode code
        // indexes the lists with this value.
        mEditIndex = getIntent().getExtras().getInt(Extra.EDIT_INDEX, -1);

        // Only clients, spending and receipts get an empty list as a default below. Reminders and
        // order details stay null if absent, so the remind and room sections need them from the
        // caller, and the remark and room sections need mPmsOrderInfo.
        mPmsOrderInfo = (PmsOrderInfo) getIntent().getSerializableExtra(Extra.DB_PMS_ORDER_INFO);
        mClientInfos = (List<OrderDetail.OrderClientInfoClass>) getIntent().getSerializableExtra(Extra.DB_CLIENTINFOS);
        mOrderDetails = (List<OrderDetail>) getIntent().getSerializableExtra(Extra.DB_ORDERDETAILS);
        mReminds = (List<GetClocksResponse.Clock>) getIntent().getSerializableExtra(Extra.DB_REMIND);
        mSpendingInfos = (List<OrderSpending>) getIntent().getSerializableExtra(Extra.DB_SPENDINGINFOS);
        mReceiptsInfos = (List<OrderPayment>) getIntent().getSerializableExtra(Extra.DB_RECEIPTSINFOS);
        mFoundationInfos = (GetFoundationInfoResponse) getIntent().getSerializableExtra(Extra.FOUNDATIONINFOS);

        // Defaulting to empty lists lets add mode for these sections open with no items and still
        // collect and return a list.
        if (mClientInfos == null)
            mClientInfos = new ArrayList<OrderDetail.OrderClientInfoClass>();
        if (mSpendingInfos == null)
            mSpendingInfos = new ArrayList<OrderSpending>();
        if (mReceiptsInfos == null)
            mReceiptsInfos = new ArrayList<OrderPayment>();
    }

    /**
     * Binds the header views and sets the title and the continue-adding button for the current
     * section and mode.
     */
    private void initViews() {
        _titleTv = (TextView) findViewById(R.id.title_tv);
        _saveTv = (TextView) findViewById(R.id.save);
        _updateTv = (TextView) findViewById(R.id.update_tv);
        _identityAddTv = (TextView) findViewById(R.id._identityAddTv);

        _titleTv.setOnClickListener(this);
        _saveTv.setOnClickListener(this);
        _updateTv.setOnClickListener(this);
        _identityAddTv.setOnClickListener(this);
        // The identity scan button starts hidden and is shown only in the client add case below.
        _identityAddTv.setVisibility(View.GONE);

        // In edit mode the continue-adding button is hidden, because edit mode always shows
        // exactly one fragment.
        switch (mFn) {
            case Extra.FN_CLIENT:
                if (mOp == Extra.OP_ADD) {
                    _titleTv.setText("添加入住人");
                    _updateTv.setText("继续添加入住人");
                    _identityAddTv.setVisibility(View.VISIBLE);
                } else {
                    _titleTv.setText("修改入住人信息");
                    _updateTv.setVisibility(View.GONE);
                }

                break;
            case Extra.FN_RECEIPTS:
                if (mOp == Extra.OP_ADD) {
                    _titleTv.setText("添加收款");
                    _updateTv.setText("继续添加收款");
                } else {
                    _titleTv.setText("修改收款信息");
                    _updateTv.setVisibility(View.GONE);
                }
                break;
            case Extra.FN_REMARK:
                if (mOp == Extra.OP_ADD) {
                    _titleTv.setText("添加备注");
                } else {
                    _titleTv.setText("修改备注信息");
                }
                // The remark section never offers continue-adding, whatever the mode, since an
                // order has one remark.
                _updateTv.setVisibility(View.GONE);
                break;
            case Extra.FN_REMIND:
                if (mOp == Extra.OP_ADD) {
                    _titleTv.setText("添加提醒");
                    _updateTv.setText("继续添加提醒");
                } else {
                    _titleTv.setText("修改提醒信息");
                    _updateTv.setVisibility(View.GONE);
                }

                break;
            case Extra.FN_ROOM:
                if (mOp == Extra.OP_ADD) {
                    _titleTv.setText("添加房间");
                    _updateTv.setText("继续添加房间");
                } else {
                    _titleTv.setText("修改房间信息");
                    _updateTv.setVisibility(View.GONE);
                }
                break;
            case Extra.FN_SPENDING:
                if (mOp == Extra.OP_ADD) {
                    _titleTv.setText("添加消费");
                    _updateTv.setText("继续添加消费");
                } else {
                    _titleTv.setText("修改消费信息");
                    _updateTv.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

        initFragments();
    }

    /**
     * Builds the fragment list from the in-memory data. It runs at start and again after a scan
     * import rebuild, each time after old fragments have been removed, so the container matches
     * the lists.
     */
    private void initFragments() {
        switch (mFn) {
            case Extra.FN_CLIENT:
                // Add mode shows one fragment per existing item, each committed in its own
                // transaction with a new tag. An empty list leaves the container empty until
                // addFragment adds a blank entry.
                if (mOp == Extra.OP_ADD) {
                    for (int i = 0; i < mClientInfos.size(); i++) {
                        mTransaction = mFragmentManager.beginTransaction();
                        OrderHandingEditClientFragment clientFragment = new OrderHandingEditClientFragment();
                        clientFragment.mClientInfo = mClientInfos.get(i);
                        mTransaction.add(R.id.fragment_layout, clientFragment, getmTag());
                        mTransaction.commit();
                    }
                } else {
                    // Edit mode shows a single fragment for the item at mEditIndex, so the index
                    // must be within the list; save later relies on this fragment being first in
                    // the manager.
                    mTransaction = mFragmentManager.beginTransaction();
                    OrderHandingEditClientFragment clientFragment = new OrderHandingEditClientFragment();
                    clientFragment.mClientInfo = mClientInfos.get(mEditIndex);
                    mTransaction.add(R.id.fragment_layout, clientFragment, getmTag());
                    mTransaction.commit();
                }
                break;
            case Extra.FN_RECEIPTS:
                if (mOp == Extra.OP_ADD) {
                    for (int i = 0; i < mReceiptsInfos.size(); i++) {
                        mTransaction = mFragmentManager.beginTransaction();
                        OrderHandingEditReceiptsFragment receiptsFragment = new OrderHandingEditReceiptsFragment();
                        receiptsFragment.mPaymentInfo = mReceiptsInfos.get(i);
                        mTransaction.add(R.id.fragment_layout, receiptsFragment, getmTag());
                        mTransaction.commit();
                    }
                } else {
                    mTransaction = mFragmentManager.beginTransaction();
                    OrderHandingEditReceiptsFragment receiptsFragment = new OrderHandingEditReceiptsFragment();
                    receiptsFragment.mPaymentInfo = mReceiptsInfos.get(mEditIndex);
                    mTransaction.add(R.id.fragment_layout, receiptsFragment, getmTag());
                    mTransaction.commit();
                }
                break;
            // The remark fragment reads mPmsOrderInfo.Remark in both modes, so mPmsOrderInfo must
            // be present for this section.
            case Extra.FN_REMARK:
                mTransaction = mFragmentManager.beginTransaction();
                OrderHandingEditRemarkFragment remarkFragment = new OrderHandingEditRemarkFragment();
                remarkFragment.mRemark = mPmsOrderInfo.Remark;
                mTransaction.add(R.id.fragment_layout, remarkFragment, getmTag());
                mTransaction.commit();
                break;
            case Extra.FN_REMIND:
                if (mOp == Extra.OP_ADD) {
                    for (int i = 0; i < mReminds.size(); i++) {
                        mTransaction = mFragmentManager.beginTransaction();
                        OrderHandingEditRemindFragment remindFragment = new OrderHandingEditRemindFragment();
                        remindFragment.remind = mReminds.get(i);
                        mTransaction.add(R.id.fragment_layout, remindFragment, getmTag());
                        mTransaction.commit();
                    }
                } else {
                    mTransaction = mFragmentManager.beginTransaction();
                    OrderHandingEditRemindFragment remindFragment = new OrderHandingEditRemindFragment();
                    remindFragment.remind = mReminds.get(mEditIndex);
                    mTransaction.add(R.id.fragment_layout, remindFragment, getmTag());
                    mTransaction.commit();
                }
                break;
            case Extra.FN_ROOM:
                // Each room fragment also gets the whole order info together with its own order
                // detail.
                if (mOp == Extra.OP_ADD) {
                    for (int i = 0; i < mOrderDetails.size(); i++) {
                        mTransaction = mFragmentManager.beginTransaction();
                        OrderHandingEditRoomFragment roomFragment = new OrderHandingEditRoomFragment();
                        roomFragment.mPmsOrderInfo = mPmsOrderInfo;
                        roomFragment.mOrderDetail = mOrderDetails.get(i);
                        mTransaction.add(R.id.fragment_layout, roomFragment, getmTag());
                        mTransaction.commit();
                    }
                } else {
                    mTransaction = mFragmentManager.beginTransaction();
                    OrderHandingEditRoomFragment roomFragment = new OrderHandingEditRoomFragment();
                    roomFragment.mPmsOrderInfo = mPmsOrderInfo;
                    roomFragment.mOrderDetail = mOrderDetails.get(mEditIndex);
                    mTransaction.add(R.id.fragment_layout, roomFragment, getmTag());
                    mTransaction.commit();
                }
                break;
            case Extra.FN_SPENDING:
                if (mOp == Extra.OP_ADD) {
                    for (int i = 0; i < mSpendingInfos.size(); i++) {
                        mTransaction = mFragmentManager.beginTransaction();
                        OrderHandingEditSpendingFragment spendingFragment = new OrderHandingEditSpendingFragment();
                        spendingFragment.mSpendingInfo = mSpendingInfos.get(i);
                        mTransaction.add(R.id.fragment_layout, spendingFragment, getmTag());
                        mTransaction.commit();
                    }
                } else {
                    mTransaction = mFragmentManager.beginTransaction();
                    OrderHandingEditSpendingFragment spendingFragment = new OrderHandingEditSpendingFragment();
                    spendingFragment.mSpendingInfo = mSpendingInfos.get(mEditIndex);
                    mTransaction.add(R.id.fragment_layout, spendingFragment, getmTag());
                    mTransaction.commit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds one more blank entry for the current section in a single transaction. It is reached
     * only from the continue-adding button, which is visible only in add mode for sections other
     * than remark.
     */
    private void addFragment() {
        mTransaction = mFragmentManager.beginTransaction();
        switch (mFn) {
            case Extra.FN_CLIENT:
                mTransaction.add(R.id.fragment_layout, makeClientFragment(), getmTag());
                break;
            case Extra.FN_RECEIPTS:
                mTransaction.add(R.id.fragment_layout, makeReceiptsFragment(), getmTag());
                break;
            case Extra.FN_REMARK:
                mTransaction.add(R.id.fragment_layout, new OrderHandingEditRemarkFragment(), getmTag());
                break;
            case Extra.FN_REMIND:
                mTransaction.add(R.id.fragment_layout, makeRemindFragment(), getmTag());
                break;
            // A new room is not blank: it starts as a deep copy of the first non-null fragment's
            // order detail. For example, with fragments [null, roomB, roomC] the copy comes from
            // roomB; with no live fragment, mOrderDetail is left unset.
            case Extra.FN_ROOM:
                OrderHandingEditRoomFragment roomFragment = new OrderHandingEditRoomFragment();
                roomFragment.mPmsOrderInfo = mPmsOrderInfo;
                List<Fragment> roomList = mFragmentManager.getFragments();
                for (int i = 0; i < roomList.size(); i++) {
                    if (roomList.get(i) != null) {
                        // The first non-null fragment is cast to a room fragment; in the room
                        // section every fragment in this container is one.
                        roomFragment.mOrderDetail = copyOrderDetail(((OrderHandingEditRoomFragment) roomList.get(i)).mOrderDetail);
                        break;
                    }
                }
                mTransaction.add(R.id.fragment_layout, roomFragment, getmTag());
                break;
            case Extra.FN_SPENDING:
                mTransaction.add(R.id.fragment_layout, makeSpendingFragment(), getmTag());
                break;
            default:
                break;
        }
        // The one commit covers whichever add happened in the switch; for an unknown section the
        // transaction is empty.
        mTransaction.commit();
    }

    /**
     * Removes the fragment with the given tag, which must be one produced by getmTag. When no
     * fragment is left, it saves and closes the screen.
     */
    public void deleteFragment(String tag) {
        mTransaction = mFragmentManager.beginTransaction();
        mTransaction.remove(mFragmentManager.findFragmentByTag(tag));
        mTransaction.commit();

        // The check waits 200 ms so the removal has been committed first. The loop treats null
        // entries in getFragments() as removed fragments and returns as soon as it finds a live
        // one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mFragmentManager.getFragments().size(); i++) {
                    if (mFragmentManager.getFragments().get(i) != null)
                        return;
                }

                //如果是最后一项被删除，则保存空数据
                save();
            }
        }, 200);
    }

    /**
     * The four factory methods below create add-mode fragments seeded with a new model object, so
     * every new row starts with the defaults set by the make*Info methods.
     */
    private OrderHandingEditClientFragment makeClientFragment() {
        OrderHandingEditClientFragment clientFragment = new OrderHandingEditClientFragment();
        clientFragment.mClientInfo = makeClientInfo();
        return clientFragment;
    }

    private OrderHandingEditSpendingFragment makeSpendingFragment() {
        OrderHandingEditSpendingFragment spendingFragment = new OrderHandingEditSpendingFragment();
        spendingFragment.mSpendingInfo = makeSpendingInfo();
        return spendingFragment;
    }

    private OrderHandingEditReceiptsFragment makeReceiptsFragment() {
        OrderHandingEditReceiptsFragment receiptsFragment = new OrderHandingEditReceiptsFragment();
        receiptsFragment.mPaymentInfo = makePaymentInfo();
        return receiptsFragment;
    }

    private OrderHandingEditRemindFragment makeRemindFragment() {
        OrderHandingEditRemindFragment remindFragment = new OrderHandingEditRemindFragment();
        remindFragment.remind = makeRemindInfo();
        return remindFragment;
    }

    /**
     * A new client starts with the first card type from the foundation data, so mFoundationInfos
     * must be present and CardTypes must not be empty.
     */
    private OrderDetail.OrderClientInfoClass makeClientInfo() {
        OrderDetail.OrderClientInfoClass clientInfo = new OrderDetail.OrderClientInfoClass();
        clientInfo.ClientIDNOType = mFoundationInfos.CardTypes.get(0).Key;
        return clientInfo;
    }

    private OrderSpending makeSpendingInfo() {
        OrderSpending spending = new OrderSpending();
        return spending;
    }

    private OrderPayment makePaymentInfo() {
        OrderPayment payment = new OrderPayment();
        return payment;
    }

    /**
     * A new reminder defaults to the first clock sub type and the current time; ClockSubTypes must
     * not be empty.
     */
    private GetClocksResponse.Clock makeRemindInfo() {
        GetClocksResponse.Clock remind = new GetClocksResponse.Clock();
        remind.ClockSubType = mFoundationInfos.ClockSubTypes.get(0).Key;
        remind.ClockTime = new Date();
        return remind;
    }

    /**
     * Collects the edited values, validates some sections, sets result code 1 with the data under
     * a section-specific key and finishes. A return before finish leaves the screen open so the
     * user can correct input.
     */
    private void save() {
        switch (mFn) {
            case Extra.FN_CLIENT:
                // Add mode rebuilds the list from all live fragments in manager order, so deleted
                // rows drop out and the new order follows the fragments.
                if (mOp == Extra.OP_ADD) {
                    mClientInfos.clear();
                    List<Fragment> clientFragments = mFragmentManager.getFragments();
                    for (int i = 0; i < clientFragments.size(); i++) {
                        if (clientFragments.get(i) != null)
                            mClientInfos.add(((OrderHandingEditClientFragment) clientFragments.get(i)).getClientInfo());
                    }
                } else {
                    // In edit mode the single fragment sits at index 0. If it is null it was
                    // deleted, and the item at mEditIndex is removed instead of replaced.
                    if (mFragmentManager.getFragments().get(0) != null) {
                        OrderDetail.OrderClientInfoClass client = ((OrderHandingEditClientFragment) mFragmentManager.getFragments().get(0)).getClientInfo();
                        mClientInfos.remove(mEditIndex);
                        mClientInfos.add(mEditIndex, client);
                    }else {
                        mClientInfos.remove(mEditIndex);
                    }
                }

                //检查数据的有效性
                for (int i = 0; i < mClientInfos.size(); i++) {
                    // Validation runs after the list has been updated, so a failing check returns
                    // with mClientInfos already holding the form values. A later save rebuilds or
                    // replaces them again.
                    if (!OrderHandingHelper.Check.checkName(mContext, mClientInfos.get(i).ClientName)) {
                        return;
                    }

                    // Only when the ID type equals the key "10000" does the ID number also go
                    // through checkIdentity; other types are checked for name only.
                    if (("10000").equals(mClientInfos.get(i).ClientIDNOType))
                        if (!OrderHandingHelper.Check.checkIdentity(mContext, mClientInfos.get(i).ClientIDNO))
                            return;
                }

                // Result code 1 with the whole client list under "db_client"; the caller reads it
                // back with that key.
                Intent intent = new Intent();
                intent.putExtra("db_client", (Serializable) mClientInfos);
                setResult(1, intent);
                break;
            case Extra.FN_RECEIPTS:
                // Receipts are checked while collecting. An empty Amount shows a toast and returns
                // with the list only partly refilled, and the next save clears and refills it
                // again.
                if (mOp == Extra.OP_ADD) {
                    mReceiptsInfos.clear();
                    List<Fragment> receiptsFragments = mFragmentManager.getFragments();
                    for (int i = 0; i < receiptsFragments.size(); i++) {
                        if (receiptsFragments.get(i) != null) {
                            OrderPayment payment =((OrderHandingEditReceiptsFragment) receiptsFragments.get(i)).getPaymentInfo();
                            if (TextUtils.isEmpty(payment.Amount)) {
                                AdvanceToast.show(mContext, "请输入付款金额");
                                return;
                            }
                            mReceiptsInfos.add(payment);
                        }

                    }
                } else {
                    if (mFragmentManager.getFragments().get(0) != null) {
                        OrderPayment payment = ((OrderHandingEditReceiptsFragment) mFragmentManager.getFragments().get(0)).getPaymentInfo();
                        if (TextUtils.isEmpty(payment.Amount)){
                            AdvanceToast.show(mContext, "请输入付款金额");
                            return;
                        }

                        // Replacing by index keeps the edited payment at its original position in
                        // the list.
                        mReceiptsInfos.remove(mEditIndex);
                        mReceiptsInfos.add(mEditIndex, payment);
                    }else {
                        mReceiptsInfos.remove(mEditIndex);
                    }

                }
                // The full receipts list goes back under "db_receipts", including the untouched
                // items in edit mode.
                Intent mIntent = new Intent();
                mIntent.putExtra("db_receipts", (Serializable) mReceiptsInfos);
                setResult(1, mIntent);
                break;
            case Extra.FN_REMARK:
                // The remark screen has exactly one fragment, at index 0; if it was deleted, an
                // empty string is returned as the remark.
                OrderHandingEditRemarkFragment remarkFragment = (OrderHandingEditRemarkFragment) mFragmentManager.getFragments().get(0);
                Intent intent_remark = new Intent();
                if(remarkFragment != null) {
                    intent_remark.putExtra("db_remark", remarkFragment.getRemarkInfo());
                }else {
                    intent_remark.putExtra("db_remark", "");
                }
                setResult(1, intent_remark);
                break;
            case Extra.FN_REMIND:
                // Same collect-or-replace pattern as clients, using the reminder list, which must
                // have been passed in by the caller.
                if (mOp == Extra.OP_ADD) {
                    mReminds.clear();
                    List<Fragment> remindFragments = mFragmentManager.getFragments();
                    for (int i = 0; i < remindFragments.size(); i++) {
                        if (remindFragments.get(i) != null)
                            mReminds.add(((OrderHandingEditRemindFragment) remindFragments.get(i)).getRemindInfos());
                    }
                } else {
                    if (mFragmentManager.getFragments().get(0) != null) {
                        GetClocksResponse.Clock remind = ((OrderHandingEditRemindFragment) mFragmentManager.getFragments().get(0)).getRemindInfos();
                        mReminds.remove(mEditIndex);
                        mReminds.add(mEditIndex, remind);
                    }else {
                        mReminds.remove(mEditIndex);
                    }
                }
                //判断提醒的有效性
                for(int i=0;i<mReminds.size();i++) {
                    // A reminder with sub type "1" must have text; the first one without it shows
                    // a toast and stops the save.
                    if (mReminds.get(i).ClockSubType.equals("1") && TextUtils.isEmpty(mReminds.get(i).ClockText)) {
                        AdvanceToast.show(mContext,"普通提醒内容不能为空!");
                        return;
                    }
                }
                // The reminders go back under "db_remind" with result code 1.
                Intent mIntent2 = new Intent();
                mIntent2.putExtra("db_remind", (Serializable) mReminds);
                setResult(1, mIntent2);
                break;
            case Extra.FN_ROOM:
                if (mOp == Extra.OP_ADD) {
                    mOrderDetails.clear();
                    List<Fragment> roomFragments = mFragmentManager.getFragments();
                    for (int i = 0; i < roomFragments.size(); i++) {
                        if (roomFragments.get(i) != null) {
                            // Reads the room values with getCheckinInfo; the result is returned
                            // under "db_checkin".
                            OrderDetail orderDetail = (((OrderHandingEditRoomFragment) mFragmentManager.getFragments().get(i)).getCheckinInfo());
                            mOrderDetails.add(orderDetail);
                        }
                    }
                } else {
                    // Same edit-mode rule: replace the item at mEditIndex, or remove it if its
                    // fragment was deleted.
                    if (mFragmentManager.getFragments().get(0) != null) {
                        OrderDetail orderDetail = ((OrderHandingEditRoomFragment) mFragmentManager.getFragments().get(0)).getCheckinInfo();
                        mOrderDetails.remove(mEditIndex);
                        mOrderDetails.add(mEditIndex, orderDetail);
                    }else {
                        mOrderDetails.remove(mEditIndex);
                    }
                }
                Intent mIntent3 = new Intent();
                mIntent3.putExtra("db_checkin", (Serializable) mOrderDetails);
                setResult(1, mIntent3);
                break;
            case Extra.FN_SPENDING:
                // Spending rows need an Amount. As with receipts, the first empty one stops the
                // save with a toast.
                if (mOp == Extra.OP_ADD) {
                    mSpendingInfos.clear();
                    List<Fragment> spendingFragments = mFragmentManager.getFragments();
                    for (int i = 0; i < spendingFragments.size(); i++) {
                        if (spendingFragments.get(i) != null) {
                            OrderSpending spending = ((OrderHandingEditSpendingFragment) spendingFragments.get(i)).getSpendingInfo();
                            if (TextUtils.isEmpty(spending.Amount)) {
                                AdvanceToast.show(mContext, "请输入消费金额");
                                return;
                            }
                            mSpendingInfos.add(spending);
                        }

                    }
                } else {
                    if (mFragmentManager.getFragments().get(0) != null) {
                        OrderSpending spending = ((OrderHandingEditSpendingFragment) mFragmentManager.getFragments().get(0)).getSpendingInfo();
                        if (TextUtils.isEmpty(spending.Amount)){
                            AdvanceToast.show(mContext, "请输入消费金额");
                            return;
                        }
                        // In edit mode the amount is checked before the list is touched, so a
                        // failed check leaves mSpendingInfos unchanged.
                        mSpendingInfos.remove(mEditIndex);
                        mSpendingInfos.add(mEditIndex, spending);
                    }else {
                        mSpendingInfos.remove(mEditIndex);
                    }
                }

                // The spending list goes back under "db_spending" with result code 1.
                Intent mIntent4 = new Intent();
                mIntent4.putExtra("db_spending", (Serializable) mSpendingInfos);
                setResult(1, mIntent4);
                break;
            default:
                break;
        }
        // Reached only after every check in the chosen section passed; for an unknown section it
        // finishes without setting a result.
        finish();
    }

    /**
     * Returns "0", "1", "2" and so on, advancing the counter on each call, so every fragment tag
     * is unique.
     */
    private String getmTag() {
        return "" + mTag++;
    }

    /**
     * True in add mode and false for any other op value.
     */
    public boolean isInsertState() {
        return mOp == Extra.OP_ADD;
    }

    @Override
    public void onClick(View v) {
        // Save validates and returns the data, update_tv appends another entry, and the identity
        // button starts the scan flow.
        switch (v.getId()) {
            case R.id.save:
                save();
                break;
            case R.id.update_tv:
                addFragment();
                break;
            case R.id._identityAddTv:
                // Sets the scan manager's source to 1, then starts the scan tip screen for
                // REQ_IDENTITY; the result arrives in onActivityResult.
                CPMSScanManager.getInstance().setScanFrom(1);
                Intent intent3 =new Intent(mContext, ScanIdentityTipActivity.class);
                startActivityForResult(intent3, Extra.REQ_IDENTITY);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQ_IDENTITY is handled whatever the result code; the scanned clients are read from the
        // CPMSScanManager singleton, not from the returned intent.
        switch (requestCode) {
            case Extra.REQ_IDENTITY:

                List<OrderDetail.OrderClientInfoClass> clientInfoClassList = null;
                // The list is taken from the scan when the manager reports scan data, and from its
                // client list otherwise; a null list adds nothing.
                if (CPMSScanManager.getInstance().isDataFromScan()) {
                    clientInfoClassList = CPMSScanManager.getInstance().getClientInfosByScan();
                } else {
                    clientInfoClassList = CPMSScanManager.getInstance().getClientInfosByClientList();
                }
                // In add mode the typed values are gathered first, so the rebuild keeps them and
                // the scanned clients are appended after them.
                if (mOp == Extra.OP_ADD)
                    collectClientInfos();
                if (clientInfoClassList != null) {
                    for (int i = 0; i < clientInfoClassList.size(); i++) {
                        OrderDetail.OrderClientInfoClass info = clientInfoClassList.get(i);
                        mClientInfos.add(info);
                    }
                }

                // Posted so the rebuild runs after onActivityResult returns; every live fragment
                // is removed and initFragments re-creates them from mClientInfos.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        List<Fragment> fragmentList = mFragmentManager.getFragments();
                        for (int i = 0; i < fragmentList.size(); i++) {
                            // Null entries, which stand for fragments already removed, are skipped
                            // because remove needs a real fragment.
                            if (fragmentList.get(i) == null)
                                continue;
                            mTransaction = mFragmentManager.beginTransaction();
                            mTransaction.remove(fragmentList.get(i));
                            mTransaction.commit();
                        }
                        initFragments();
                    }
                });
                break;

            default:
                break;
        }
    }
}

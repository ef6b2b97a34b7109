/*
 * Shows two swipeable pages, a lock page at index 0 and an air-check page at index 1, and keeps
 * the pager and a two-button radio group in step both ways. initViews maps radio ids to page
 * indices, maps page selection back to the matching button, fills the fragment list and then
 * attaches the adapter. The adapter reads that list on demand, so the list has to be filled before
 * setAdapter is called. A page-view tracking event starts once the views are wired.
 */
package com.ctrip.pms.aphone.ui.smarthotel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.smarthotel.aircheck.AircheckMainFragment;
import com.ctrip.pms.aphone.ui.smarthotel.lock.LockMainFragment;
import com.ctrip.pms.common.api.response.GetHotelRoomLockStateResponse;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.util.ArrayList;
import java.util.List;

public class SmartHotelActivity extends FragmentActivity {
    private ViewPager vViewPager;
    private RadioGroup vRadioGroup;
    private RadioButton vLockRadioBtn;
    private RadioButton vAirCheckRadioBtn;

    private List<GetHotelRoomLockStateResponse.RoomLockState> roomLockStateList;
    /**
     * Page order matters: index 0 is the lock page and 1 the air-check page, matching the index
     * mapping in both listeners below.
     */
    private ArrayList<Fragment> mFragments;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smarthotel_main_activity);

        initViews();
        UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_smarthotel_lock));

    }
    private void initViews() {
        vRadioGroup = (RadioGroup) findViewById(R.id.vRadioGroup);
        vLockRadioBtn = (RadioButton) findViewById(R.id.vLockRadioBtn);
        vAirCheckRadioBtn = (RadioButton) findViewById(R.id.vAircheckRadioBtn);
        vViewPager = (ViewPager) findViewById(R.id.vViewPager);
        vRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the two buttons leaves the current page as it is.
                switch (checkedId){
                    case R.id.vLockRadioBtn:
                        vViewPager.setCurrentItem(0);
                        break;
                    case R.id.vAircheckRadioBtn:
                        vViewPager.setCurrentItem(1);
                        break;
                }
            }
        });
        vViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 checks the air-check button, which with two pages
                // means position 1.
                if(position == 0){
                    vLockRadioBtn.setChecked(true);
                }else{
                    vAirCheckRadioBtn.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mFragments = new ArrayList<>();
        mFragments.add(new LockMainFragment());
        mFragments.add(new AircheckMainFragment());
        vViewPager.setAdapter(pagerAdapter);
    }

    /**
     * Built as a field initializer when the activity object is constructed, before onCreate runs.
     * getItem and getCount read mFragments only when the pager asks, by which time initViews has
     * filled it.
     */
    private PagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in initViews rather than a new one, so the list position
            // is the page position.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    };



}

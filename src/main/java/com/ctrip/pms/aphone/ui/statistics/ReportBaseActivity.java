/*
 * Base for report screens that keeps the selected date range. initBaseView binds the range label,
 * makes a click open DateRangeSelectActivity for a result, and computes the initial dates. When
 * the picker returns OK, onActivityResult stores the new range and setDateRange turns it into
 * dateFrom and dateTo, which subclasses read when loading. Subclasses must set their content view
 * before initBaseView and read the dates only after it.
 */
package com.ctrip.pms.aphone.ui.statistics;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.ui.statistics.model.DateRangeUtil;

import java.util.Calendar;
import java.util.Date;

public class ReportBaseActivity extends BaseActivity {
    
    public final static String BUNDLE_DATE_RANGE = "date_range";
    protected View dateRangeClickableView;
    protected TextView dateRangeTextView;
    protected Date dateFrom;
    protected Date dateTo;
    /**
     * Until the picker returns a choice, reports cover the recent-30-days range.
     */
    protected DateRangeUtil.DateRangeEnum range = DateRangeUtil.DateRangeEnum.Recent30;
    protected static final int REQUEST_DATE_RANGE = 100;

    protected void initBaseView() {

        dateRangeClickableView = findViewById(R.id.time);
        dateRangeTextView = (TextView) findViewById(R.id.time_text);
        dateRangeTextView.setText(DateRangeUtil.getDateRangeText(range));
        dateRangeClickableView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReportBaseActivity.this, DateRangeSelectActivity.class);
                // The current range is passed to the picker as a Serializable extra, and the
                // picker is expected to return its choice under the same key.
                intent.putExtra(BUNDLE_DATE_RANGE, range);
                startActivityForResult(intent, REQUEST_DATE_RANGE);
            }
        });
        
        setDateRange();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && REQUEST_DATE_RANGE == requestCode) {
            // A RESULT_OK reply must carry an Intent with the range extra, or this line fails.
            range = (DateRangeUtil.DateRangeEnum) data.getSerializableExtra(BUNDLE_DATE_RANGE);
            setDateRange();
        }
    }

    /**
     * Bounds keep the current time of day, and only the calendar date is moved. Recent7 and
     * Recent30 count today, so they step back 6 and 29 days.
     */
    protected void setDateRange() {
        dateRangeTextView.setText(DateRangeUtil.getDateRangeText(range));
        switch (range) {
        case Today:
            dateTo = new Date();
            // Today uses one Date object for both bounds.
            dateFrom = dateTo;
            break;
        case Yesterday:
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            dateTo = yesterday.getTime();
            dateFrom = yesterday.getTime();
            break;
        case Recent7:
            dateTo = new Date();
            Calendar week = Calendar.getInstance();
            week.add(Calendar.DATE, -6);
            dateFrom = week.getTime();
            break;
        case Recent30:
            dateTo = new Date();
            Calendar month = Calendar.getInstance();
            month.add(Calendar.DATE, -29);
            dateFrom = month.getTime();
            break;
        case ThisMonth:
            Calendar thisMonth = Calendar.getInstance();
            thisMonth.set(Calendar.DAY_OF_MONTH, 1);
            // From the first of this month, adding a month and then removing a day lands on this
            // month's last day, for example the 30th in a 30-day month.
            thisMonth.add(Calendar.MONTH, 1);
            thisMonth.add(Calendar.DATE, -1);
            dateTo = thisMonth.getTime();
            
            thisMonth = Calendar.getInstance();
            thisMonth.set(Calendar.DAY_OF_MONTH, 1);
            dateFrom = thisMonth.getTime();
            break;
        case LastMonth:
            Calendar lastMonth = Calendar.getInstance();
            lastMonth.set(Calendar.DAY_OF_MONTH, 1);
            // The first of this month minus one day gives the last day of the previous month.
            // Setting day 1 on the same calendar then gives that month's first day, so the order
            // of these steps matters.
            lastMonth.add(Calendar.DATE, -1);
            dateTo = lastMonth.getTime();
            
            lastMonth.set(Calendar.DAY_OF_MONTH, 1);
            dateFrom = lastMonth.getTime();
            break;
        case LastSeason:
            Calendar lastSeason = getLastSeasonFirstDay();
            dateFrom = lastSeason.getTime();
            // From the previous quarter's first day, adding 3 months, setting day 1 and stepping
            // back a day gives its last day. In May this goes from January 1 to April 1 and ends
            // on March 31.
            lastSeason.add(Calendar.MONTH, 3);
            lastSeason.set(Calendar.DAY_OF_MONTH, 1);
            lastSeason.add(Calendar.DATE, -1);
            dateTo = lastSeason.getTime();
            break;
        }
    }

    /**
     * Calendar.MONTH is zero-based. Months 0–2 map to October (9) of the previous year, 3–5 to
     * January, 6–8 to April and 9–11 to July, each on day 1.
     */
    private Calendar getLastSeasonFirstDay() {
        Calendar lastSeason = Calendar.getInstance();
        if (lastSeason.get(Calendar.MONTH) >= 0 && lastSeason.get(Calendar.MONTH) <= 2) {
            // at first season, the last one is season 4 of the previous year
            lastSeason.set(Calendar.MONTH, 9);
            lastSeason.add(Calendar.YEAR, -1);
        } else { 
            if (lastSeason.get(Calendar.MONTH) >= 3 && lastSeason.get(Calendar.MONTH) <= 5) {
                // at season 2
                lastSeason.set(Calendar.MONTH, 0);
            } else {
                if (lastSeason.get(Calendar.MONTH) >= 6 && lastSeason.get(Calendar.MONTH) <= 8) {
                    // at season 3
                    lastSeason.set(Calendar.MONTH, 3);
                } else {
                    // at season 4
                    lastSeason.set(Calendar.MONTH, 6);
                }
            }
        }
        lastSeason.set(Calendar.DAY_OF_MONTH, 1);
        return lastSeason;
    }
    
    
}

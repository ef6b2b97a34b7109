/*
 * Shows one review passed in the intent, loads any existing reply for it, and then shows either
 * the reply or an input box. On creation replyLoader fetches the reply: if reply content exists
 * the screen is read-only and isRead is set; otherwise the save button sends the trimmed text
 * through saveLoader. On a successful save it shows a toast and, after 1000 ms, returns RESULT_OK
 * with its own start intent, so the caller gets back the extras it sent. Back press asks for
 * confirmation unless isRead is set.
 */
package com.ctrip.pms.aphone.ui.comment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.BaseActivity;
import com.ctrip.pms.aphone.view.MyAlertDialog;
import com.ctrip.pms.common.api.CommentApi;
import com.ctrip.pms.common.api.model.ReviewInfo;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.api.response.GetReviewReplyResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.utils.NumberUtils;
import com.ctrip.pms.common.views.MyToast;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.text.SimpleDateFormat;

public class CommentReplyActivity extends BaseActivity {

    public static final String EXTRA_REVIEW = "review";
    public static final String EXTRA_READ = "read";

    private ReviewInfo reviewInfo;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private EditText replyEt;
    private TextView replyHint;
    private View commentAddArea;
    private TextView commentAddTV;

    /**
     * Set only by replyLoader; it stays false while the reply is still loading, so back press asks
     * for confirmation during that time too.
     */
    private boolean isRead;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_reply_activity);
        // Required extra: the review fields are read right away below.
        reviewInfo = (ReviewInfo) getIntent().getSerializableExtra(EXTRA_REVIEW);
        ((TextView) findViewById(R.id.comment_content)).setText(reviewInfo.ReviewContent);
        ((TextView) findViewById(R.id.comment_date)).setText(sdf.format(reviewInfo.ReviewTime));
        commentAddArea = findViewById(R.id.comment_add_area);
        commentAddTV = (TextView) findViewById(R.id.comment_add_tv);
        if(reviewInfo.ReviewScore<=0) {
            ((TextView) findViewById(R.id.comment_score)).setText(getString(R.string.comment_no_score));
        }else {
            ((TextView) findViewById(R.id.comment_score)).setText(NumberUtils.setFractionDigits(reviewInfo.ReviewScore, 0, 1) + getString(R.string.comment_score));
        }
        replyEt = (EditText) findViewById(R.id.comment_reply_et);
        replyHint = (TextView) findViewById(R.id.comment_policy);
        replyHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReplyHintView();
            }
        });
        // Colours characters 4 to 13 of the policy hint blue; setSpan needs the hint text to be at
        // least 13 characters long.
        SpannableStringBuilder style = new SpannableStringBuilder(replyHint.getText());
        style.setSpan(new ForegroundColorSpan(Color.BLUE), 4, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        replyHint.setText(style);

        // The reply fetch needs reviewInfo, so it starts only after the extra is read above.
        replyLoader.execute();

        UBTMobileAgent.getInstance().startPageView(getString(R.string.Pages_comment_reply));
    }

    @Override
    public void onBackPressed() {
        if (isRead) {
            super.onBackPressed();
        } else {
            // Leaving unsaved reply mode shows a dialog; only its leave button calls the parent
            // onBackPressed, and the stay button does nothing.
            MyAlertDialog.show(this, getString(R.string.comment_leave_hint), getString(R.string.leave), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentReplyActivity.super.onBackPressed();
                }
            }, getString(R.string.stay_here), null);
        }
    }

    private BaseLoader replyLoader = new BaseLoader(this) {

        @Override
        protected BaseResponse doInBackground(Object... objects) {
            return CommentApi.getReviewReply(activity, reviewInfo.ReviewInfoId);
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
            if (!super.onPostExecute(result)) {
                GetReviewReplyResponse response = (GetReviewReplyResponse) result;
                // Only the first item of ReviewAddInfo is shown; an empty or null list hides the
                // area.
                if (response.ReviewAddInfo != null && response.ReviewAddInfo.size() > 0) {
                    commentAddArea.setVisibility(View.VISIBLE);
                    commentAddTV.setText(response.ReviewAddInfo.get(0));
                } else {
                    commentAddArea.setVisibility(View.GONE);
                }

                // An existing non-empty reply switches to read mode: it shows the reply and its
                // date, and hides save. Otherwise the input area appears and save is wired up.
                if (response.ReviewReplyInfo != null && !TextUtils.isEmpty(response.ReviewReplyInfo.ReplyContent)) {
                    isRead = true;
                    String time = response.ReviewReplyInfo.ReplyTime;
                    // Slashes in the reply time become dashes to match the yyyy-MM-dd review date.
                    // A null or empty time is left as is.
                    if (!TextUtils.isEmpty(time))
                        time = time.replace("/", "-");
                    ((TextView) findViewById(R.id.comment_reply_date)).setText(time + getString(R.string.comment_replyed));
                    ((TextView) findViewById(R.id.comment_content_tv)).setText(response.ReviewReplyInfo.ReplyContent);
                    ((TextView) findViewById(R.id.title)).setText(R.string.comment_check_reply_title);
                    findViewById(R.id.comment_reply_content_area).setVisibility(View.VISIBLE);
                    findViewById(R.id.save).setVisibility(View.GONE);
                } else {
                    isRead = false;
                    ((TextView) findViewById(R.id.title)).setText(R.string.comment_do_reply_title);
                    findViewById(R.id.comment_reply_area).setVisibility(View.VISIBLE);
                    findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checks the trimmed text: empty input and more than 500 characters
                            // each show a toast instead of saving.
                            if (TextUtils.isEmpty(replyEt.getText().toString().trim())) {
                                MyToast.show(CommentReplyActivity.this, getString(R.string.comment_please_input), Toast.LENGTH_SHORT);
                            } else if (replyEt.getText().toString().trim().length() > 500) {
                                MyToast.show(CommentReplyActivity.this, getString(R.string.comment_count_limit), Toast.LENGTH_SHORT);
                            } else {
                                saveLoader.execute();
                            }
                        }
                    });
                }
            }
            return true;
        }
    };

    private BaseLoader saveLoader = new BaseLoader(this) {

        @Override
        protected BaseResponse doInBackground(Object... objects) {
            // Sends the same trimmed text that the save click just checked.
            return CommentApi.saveReviewReply(activity, reviewInfo.ReviewInfoId, replyEt.getText().toString().trim());
        }

        @Override
        protected boolean onPostExecute(BaseResponse result) {
            if (!super.onPostExecute(result)) {
                MyToast.show(activity, getString(R.string.comment_reply_success), Toast.LENGTH_SHORT);
                // The 1000 ms delay keeps the success toast on screen before the activity closes.
                // Returning getIntent() passes the caller's position extra back.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                }.sendEmptyMessageDelayed(0, 1000);
            }
            return true;
        }
    };

    private void showReplyHintView() {
        // Shows the reply policy in a dialog that closes on a tap on its content, a tap outside
        // it, or the back key.
        final Dialog dialog = new Dialog(this, R.style.Translucent_NoTitle);
        dialog.setCancelable(true);
        View view = View.inflate(this, R.layout.comment_reply_policy, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}

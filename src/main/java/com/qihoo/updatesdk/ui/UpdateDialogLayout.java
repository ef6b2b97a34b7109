/*
 * Builds, entirely in code, an update-prompt dialog view: a transparent full-size root holding a
 * centered card made of a top banner image with a close icon, a white body with a title, a
 * scrollable description and a row of two equal-width buttons. The whole tree is built once in the
 * constructor through initViews, which calls initProgressLabels to fill the positive button with
 * four labels. Callers then fetch the parts through the getters to set text and click handlers,
 * call setSizeTexts to update the size labels, and may call setDialogTopBanner to swap the plain
 * white header for a bitmap.
 */
package com.qihoo.updatesdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.util.DpUtils;

public class UpdateDialogLayout extends RelativeLayout {
    private RelativeLayout rootLayout;
    private RelativeLayout layoutDialogBg;
    private TextView titleText;
    private TextView contentText;
    private Button negtiveBtn;
    private LinearLayout positiveBtn_LinearLayout;
    private ImageView dialogTopCloseImg;
    private ImageView dialogTopImg;

    private LinearLayout dialogLayout;
    private TextView upgradeNowText;
    private TextView trafficKBytesText;
    private TextView lastTrafficKBytesText;
    private TextView trafficEndPartText;
    private ScrollView dialogContentScrollView;
    private LinearLayout dialogContentLinearLayout;

    /**
     * Corner radius shared by the banner's top corners, the body's bottom corners and all four
     * corners of both buttons; the initial 10 is replaced in initViews before any of those uses.
     */
    private int mRoundRadius = 10;


    /**
     * Building the tree here means every getter returns a non-null view as soon as the object
     * exists.
     */
    public UpdateDialogLayout(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        mRoundRadius = DpUtils.dpToPx(5);
        android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // rootLayout is only an alias for this view, so rules and children added through it land
        // on this layout.
        rootLayout = this;
        rootLayout.setLayoutParams(lp);
        // Fully transparent, so only the rounded card is drawn and the area around it stays
        // see-through.
        rootLayout.setBackgroundColor(0x00000000);

        int widthPx = StyleHelper.getInstance().dpToPx(300);
        android.widget.RelativeLayout.LayoutParams blp = new android.widget.RelativeLayout.LayoutParams(widthPx,
                LayoutParams.WRAP_CONTENT);
        // The card has a fixed width and is centered both ways inside the root.
        blp.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout dialogContent = new RelativeLayout(context);
        rootLayout.addView(dialogContent, blp);

        widthPx = StyleHelper.getInstance().dpToPx(300);
        android.widget.RelativeLayout.LayoutParams iLp = new android.widget.RelativeLayout.LayoutParams(widthPx,
                LayoutParams.WRAP_CONTENT);
        dialogTopImg = new ImageView(context);
        // The id is taken from hashCode because the close icon's ALIGN_RIGHT/ALIGN_TOP rules and
        // the body's BELOW rule must refer to this view by id.
        dialogTopImg.setId(dialogTopImg.hashCode());
        // With no bitmap set, the minimum height keeps a white strip visible as the card's rounded
        // top edge; setDialogTopBanner restores this same state for a null bitmap.
        dialogTopImg.setMinimumHeight(StyleHelper.getInstance().dpToPx(30));
        dialogTopImg.setScaleType(ImageView.ScaleType.FIT_XY);
        // Only the top two corners are rounded so the banner joins flush with the body below,
        // whose bottom two corners are rounded instead.
        StyleHelper.getInstance().setRoundBackgroundColor(dialogTopImg, 0xFFFFFFFF, mRoundRadius, mRoundRadius, 0, 0);
        dialogContent.addView(dialogTopImg, iLp);

        widthPx = StyleHelper.getInstance().dpToPx(26);
        int heightPx = StyleHelper.getInstance().dpToPx(26);
        int topPx = StyleHelper.getInstance().dpToPx(3);
        int rightPx = StyleHelper.getInstance().dpToPx(3);
        iLp = new android.widget.RelativeLayout.LayoutParams(widthPx, heightPx);
        iLp.addRule(RelativeLayout.ALIGN_RIGHT, dialogTopImg.getId());
        iLp.addRule(RelativeLayout.ALIGN_TOP, dialogTopImg.getId());
        // Insets the close icon slightly from the banner's top-right corner; layoutCloseImage
        // later drops this inset to zero once a bitmap banner is set.
        iLp.setMargins(0, topPx, rightPx, 0);
        dialogTopCloseImg = new ImageView(context);
        dialogTopCloseImg.setId(dialogTopCloseImg.hashCode());
        dialogTopCloseImg.setScaleType(ImageView.ScaleType.FIT_XY);
        StyleHelper.getInstance().setImageStateColor(dialogTopCloseImg, 0xFFFFFFFF);
        dialogContent.addView(dialogTopCloseImg, iLp);

        widthPx = StyleHelper.getInstance().dpToPx(300);
        LayoutParams rlLp = new LayoutParams(widthPx, LayoutParams.WRAP_CONTENT);
        // The body starts directly under the banner, so a taller banner pushes the whole body
        // down.
        rlLp.addRule(RelativeLayout.BELOW, dialogTopImg.getId());
        layoutDialogBg = new RelativeLayout(context);
        // Bottom padding leaves space under the button row inside the white, rounded-bottom body.
        layoutDialogBg.setPadding(0, 0, 0, StyleHelper.getInstance().dpToPx(15));
        StyleHelper.getInstance().setRoundBackgroundColor(layoutDialogBg, 0xFFFFFFFF, 0, 0, mRoundRadius, mRoundRadius);
        dialogContent.addView(layoutDialogBg, rlLp);

        // 标题
        widthPx = LayoutParams.WRAP_CONTENT;
        heightPx = LayoutParams.WRAP_CONTENT;
        int leftPx = 0;
        topPx = StyleHelper.getInstance().dpToPx(7);
        int rightPx2 = 0;
        int buttomPx = 0;
        rlLp = new LayoutParams(widthPx, heightPx);
        rlLp.setMargins(leftPx, topPx, rightPx2, buttomPx);
        rlLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleText = new TextView(context);
        titleText.setId(titleText.hashCode());
        titleText.setText("发现新版本啦");
        titleText.setTextColor(StyleHelper.getInstance().themeColor);
        titleText.setIncludeFontPadding(false);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        layoutDialogBg.addView(titleText, rlLp);

        widthPx = LayoutParams.MATCH_PARENT;
        heightPx = LayoutParams.WRAP_CONTENT;
        topPx = StyleHelper.getInstance().dpToPx(18);
        rlLp = new LayoutParams(widthPx, heightPx);
        rlLp.addRule(RelativeLayout.BELOW, titleText.getId());
        rlLp.setMargins(0, topPx, 0, 0);
        rlLp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        dialogContentScrollView = new ScrollView(context);
        dialogContentScrollView.setId(dialogContentScrollView.hashCode());
        // The 24 dp side padding insets the description text from the card edges while the scroll
        // view itself still spans the full width.
        dialogContentScrollView.setPadding(StyleHelper.getInstance().dpToPx(24), 0,  StyleHelper.getInstance().dpToPx(24), 0);
        layoutDialogBg.addView(dialogContentScrollView, rlLp);

        // 说明
        dialogContentLinearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams dialogContentlLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        dialogContentScrollView.addView(dialogContentLinearLayout, dialogContentlLp);

        contentText = new TextView(context);
        ViewGroup.LayoutParams contentLp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        contentText.setText("发现新版本啦\n发现新版本啦\n发现新版本啦\n发现新版本啦\n发现新版本啦\n发现新版本啦\n发现新版本啦\n");
        contentText.setTextColor(Color.BLACK);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // 设置行间距
        contentText.setLineSpacing(StyleHelper.getInstance().dpToPx(4), 1);
        dialogContentLinearLayout.addView(contentText, contentLp);

        // 确认取消
        widthPx = LayoutParams.MATCH_PARENT;
        heightPx = LayoutParams.WRAP_CONTENT;
        topPx = StyleHelper.getInstance().dpToPx(20);
        buttomPx = StyleHelper.getInstance().dpToPx(8);
        rlLp = new LayoutParams(widthPx, heightPx);
        rlLp.addRule(RelativeLayout.BELOW, dialogContentScrollView.getId());
        rlLp.setMargins(0, topPx, 0, buttomPx);
        dialogLayout = new LinearLayout(context);
        dialogLayout.setPadding(StyleHelper.getInstance().dpToPx(10), 0,
                StyleHelper.getInstance().dpToPx(10), 0);
        dialogLayout.setOrientation(LinearLayout.HORIZONTAL);
        layoutDialogBg.addView(dialogLayout, rlLp);

        heightPx = StyleHelper.getInstance().dpToPx(39);
        // A width of 0 with weight 1 splits the row's width equally between the two buttons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, heightPx);
        params.weight = 1;
        // This single params object is passed to both addView calls below, so both buttons share
        // the same height, weight and margins.
        params.setMargins(StyleHelper.getInstance().dpToPx(10), 0,
                StyleHelper.getInstance().dpToPx(10), 0);
        negtiveBtn = new Button(context);
        negtiveBtn.setText("WiFi下再下载");
        negtiveBtn.setTextColor(Color.BLUE);
        negtiveBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        negtiveBtn.setPadding(0, 0, 0, 0);

        // The positive button is a LinearLayout of labels rather than a Button, so
        // getPositiveButton returns a plain View and click handling is set on this layout.
        positiveBtn_LinearLayout = new LinearLayout(context);
        positiveBtn_LinearLayout.setId(positiveBtn_LinearLayout.hashCode());
        positiveBtn_LinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        positiveBtn_LinearLayout.setGravity(Gravity.CENTER);//居中

        // Fills the layout with four labels that together read as the prompt text plus current and
        // total size inside parentheses.
        initProgressLabels(context ,positiveBtn_LinearLayout);

        StyleHelper.getInstance().setRoundBackground(positiveBtn_LinearLayout, mRoundRadius, mRoundRadius, mRoundRadius, mRoundRadius);

        // The negative button and the positive layout get the same corner radius on all four
        // corners.
        StyleHelper.getInstance().setButtonStyle(negtiveBtn, mRoundRadius, mRoundRadius, mRoundRadius, mRoundRadius);

        dialogLayout.addView(negtiveBtn, params);
        dialogLayout.addView(positiveBtn_LinearLayout, params);

        rootLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Adds four labels in order: prompt text with an opening parenthesis, current size, total
     * size, closing parenthesis; the two size labels are the only ones setSizeTexts changes.
     */
    private void initProgressLabels(Context context ,LinearLayout pLinearLayout)
    {
        RelativeLayout.LayoutParams rlLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        upgradeNowText = new TextView(context);
        upgradeNowText.setText("立即升级(");
        upgradeNowText.setTextColor(Color.WHITE);
        upgradeNowText.setIncludeFontPadding(false);
        upgradeNowText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        upgradeNowText.setPadding(0, 0, 0, 0);
        pLinearLayout.addView(upgradeNowText, rlLp);


        rlLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        trafficKBytesText = new SizeTextView(context);
        trafficKBytesText.setText("0.0M");
        trafficKBytesText.setTextColor(Color.WHITE);
        trafficKBytesText.setIncludeFontPadding(false);
        trafficKBytesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        trafficKBytesText.setPadding(0, 0, 0, 0);
        pLinearLayout.addView(trafficKBytesText, rlLp);

        rlLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lastTrafficKBytesText = new TextView(context);
        // The leading space separates the total from the current size, since the labels are placed
        // side by side with no margins.
        lastTrafficKBytesText.setText(" 1.0M");
        lastTrafficKBytesText.setTextColor(Color.WHITE);
        lastTrafficKBytesText.setIncludeFontPadding(false);
        lastTrafficKBytesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        lastTrafficKBytesText.setPadding(0, 0, 0, 0);
        pLinearLayout.addView(lastTrafficKBytesText, rlLp);

        rlLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        trafficEndPartText = new TextView(context);
        trafficEndPartText.setText(")");
        trafficEndPartText.setTextColor(Color.WHITE);
        trafficEndPartText.setIncludeFontPadding(false);
        trafficEndPartText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        trafficEndPartText.setPadding(0, 0, 0, 0);
        pLinearLayout.addView(trafficEndPartText, rlLp);

    }

    public TextView getTitleTextView() {
        return titleText;
    }

    public TextView getContentTextView() {
        return contentText;
    }

    public Button getNegtiveButton() {
        return negtiveBtn;
    }

    public View getPositiveButton() {
        return positiveBtn_LinearLayout;
    }

    /**
     * Texts are set exactly as given, so the caller supplies any separator; for example
     * setSizeTexts("2.3M", " 10.0M") makes the labels read as the prompt followed by (2.3M 10.0M).
     */
    public void setSizeTexts(String sCurrentSize, String sAllSize)
    {
        trafficKBytesText.setText(sCurrentSize);
        lastTrafficKBytesText.setText(sAllSize);
    }

    /**
     * Returns only the white body under the banner, not the whole card, so restyling it leaves the
     * banner unchanged.
     */
    public View getDialogBackgroundLayout() {
        return layoutDialogBg;
    }

    public ImageView getDialogTopImg() {
        return dialogTopImg;
    }

    public ImageView getDialogTopCloseImg() {
        return dialogTopCloseImg;
    }

    /**
     * Recreates the close icon's params with the same top-right alignment to the banner but zero
     * margins, pinning it to the bitmap's corner.
     */
    private void layoutCloseImage()
    {
        int widthPx = StyleHelper.getInstance().dpToPx(26);
        int heightPx = StyleHelper.getInstance().dpToPx(26);
        android.widget.RelativeLayout.LayoutParams iLp = new android.widget.RelativeLayout.LayoutParams(widthPx, heightPx);
        iLp.addRule(RelativeLayout.ALIGN_RIGHT, dialogTopImg.getId());
        iLp.addRule(RelativeLayout.ALIGN_TOP, dialogTopImg.getId());
        iLp.setMargins(0, 0, 0, 0);
        dialogTopCloseImg.setLayoutParams(iLp);
    }

    /**
     * For a non-null bitmap, the banner height comes from half the bitmap's pixel height passed to
     * dpToPx; integer division means a 201-pixel tall bitmap gives dpToPx(100). A null bitmap
     * returns the header to the plain white rounded strip.
     */
    public void setDialogTopBanner(Bitmap bitmap) {
        if (bitmap != null) {
            int w = StyleHelper.getInstance().dpToPx(300);
            int h = StyleHelper.getInstance().dpToPx(bitmap.getHeight() / 2);
            android.widget.RelativeLayout.LayoutParams blp = new android.widget.RelativeLayout.LayoutParams(w,
                    h);
            // The new params carry no rules; none are needed, because the banner is anchored at
            // the card's top-left and the close icon and body still refer to it by id.
            dialogTopImg.setLayoutParams(blp);
            // Clears the white rounded background so the bitmap alone is visible.
            dialogTopImg.setBackgroundColor(0x00000000);
            dialogTopImg.setImageBitmap(bitmap);
            StyleHelper.getInstance().setImageStateColor(dialogTopCloseImg, 0xFFFFFFFF);
            layoutCloseImage();
        } else {
            dialogTopImg.setMinimumHeight(StyleHelper.getInstance().dpToPx(30));
            StyleHelper.getInstance().setRoundBackgroundColor(dialogTopImg, 0xFFFFFFFF, mRoundRadius, mRoundRadius, 0, 0);
            // A gray close icon keeps contrast against the white strip, where the white tint used
            // with a bitmap would not show.
            StyleHelper.getInstance().setImageStateColor(dialogTopCloseImg, Color.GRAY);
        }
    }

}

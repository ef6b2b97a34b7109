/*
 * An ImageView that loads its picture from a local file path or a remote URL, and can size itself
 * from a fixed width-to-height ratio. The constructor reads the unprefixed layout attributes
 * width_height_ratio and ratio_reference, which onMeasure uses to derive one side from the other.
 * The setImageUrl overloads and setRoundCornerImageUrl first show the default image or clear the
 * view. Local paths are then decoded synchronously through createBitmap, and remote URLs go to the
 * shared Universal Image Loader with this view as listener, which reports success to the optional
 * OnLoadingCompleteListener.
 */
package com.ctrip.pms.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ctrip.pms.common.utils.LogUtils;
import com.ctrip.pms.common.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class AsyncImageView extends ImageView implements ImageLoadingListener {


	public interface OnLoadingCompleteListener {
		void onResult(boolean result,View v);
	}

    /**
     * Set only by the three-argument setImageUrl; the other overloads leave it as it was for later
     * loads.
     */
    private OnLoadingCompleteListener onLoadingCompleteListener;
    

    boolean mRegisterReceiver;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private float widthHeigthRatio;// 0为不起作用
    private int ratioReference;// 控制哪条边为固定的边，另一条边由宽高比例和这条边计算得到

    /**
     * Static, so one value is shared by all instances; each constructor overwrites it with the
     * current network state.
     */
    protected static boolean mobileNetwork;

    private String mUrl;

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A null namespace reads an attribute written without a prefix; a value that is not a
        // float falls back to 0, which turns the ratio off.
        String stringRatio = attrs.getAttributeValue(null, "width_height_ratio");
        if (stringRatio != null) {
            try {
                widthHeigthRatio = Float.parseFloat(stringRatio);
            } catch (NumberFormatException e) {
                widthHeigthRatio = 0;
                LogUtils.e("width_height_ratio must be float:" + e.toString());
            }

        }

        if (widthHeigthRatio != 0) {
            // Any value other than width or height, including a missing one, is logged and treated
            // as width.
            stringRatio = attrs.getAttributeValue(null, "ratio_reference");

            if ("width".equalsIgnoreCase(stringRatio)) {
                ratioReference = 0;
            } else if ("height".equalsIgnoreCase(stringRatio)) {
                ratioReference = 1;
            } else {
                ratioReference = 0;
                LogUtils.e("ratio_reference must be width or heigth:ratio_reference=\""
                        + stringRatio + "\"");
            }
        }
        mobileNetwork = NetworkUtils.isMobileNetwork(getContext());
    }

    public static void setMobileNetwork(boolean isMobile) {
        mobileNetwork = isMobile;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize yields the spec size for exact and at-most specs and -1 for unspecified
        // ones, so a non-positive side cannot serve as the base.
        int width = getDefaultSize(-1, widthMeasureSpec);
        int height = getDefaultSize(-1, heightMeasureSpec);
        if (widthHeigthRatio != 0) {
            final int pleft = this.getPaddingLeft();
            final int pright = this.getPaddingRight();
            final int ptop = this.getPaddingTop();
            final int pbottom = this.getPaddingBottom();
            if (ratioReference == 0 && width > 0) {// 宽度固定
                // The ratio applies inside the padding: width 300, horizontal padding 10+10, ratio
                // 1.5 and no vertical padding give height (int)(280/1.5) = 186.
                height = (int) ((width - pleft - pright) / widthHeigthRatio) + ptop
                        + pbottom;
            } else if (height > 0) {// 高度固定
                width = (int) ((height - ptop - pbottom) * widthHeigthRatio) + pleft
                        + pright;
            }
        }

        setMeasuredDimension(width, height);
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * 如果imageUrl包含了file://或者以/开始，则直接本地加载
     * 否则启动异步加载（需要添加<uses-permission
     * android:name="android.permission.INTERNET"></uses-permission>）
     * 
     * @param imageUrl
     */
    public void setImageUrl(String imageUrl) {
        this.setImageUrl(imageUrl, -1);
    }

    public void setImageUrl(String url, int defaultImage, OnLoadingCompleteListener listener) {
    	onLoadingCompleteListener = listener;
    	this.setImageUrl(url, defaultImage);
    }
    
    /**
     * 设置图片地址
     * @param url 地址
     * @param defaultImage 默认图片
     */
    public void setImageUrl(String url, int defaultImage) {
    	setImageUrl(null, url, defaultImage);
    }
    
    public void setImageUrl(DisplayImageOptions options, String url, int defaultImage) {
        mUrl = url;
        // -1 means no default image; the view is then cleared so the previous picture does not
        // linger while the new one loads.
        if (defaultImage != -1) {
            setImageResource(defaultImage);
        } else {
            setImageBitmap(null);
        }
        // The case-insensitive test matches only an absolute path or a file URL with three
        // slashes.
        if (!TextUtils.isEmpty(url)
                && (url.toLowerCase().startsWith("/") || url.toLowerCase()
                        .startsWith("file:///"))) {
            imageLoader.displayImage(null, this);
            Bitmap bitmap = createBitmap(url.toLowerCase().startsWith("file://") ? url.substring(7) : url);
            if (bitmap != null) {
                setImageBitmap(bitmap);
            }
        } else {
            if (mobileNetwork ) {
            }
            try {
            	// Without caller options, defaults cache in memory and on disk and decode to
            	// RGB_565, and a given default image also serves as stub, empty-URI and failure
            	// image.
            	if(options == null)
            	{
	                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
	                        .bitmapConfig(Bitmap.Config.RGB_565);
	
	                if (defaultImage != -1) {
	                    builder.showStubImage(defaultImage).showImageForEmptyUri(defaultImage)
	                    .showImageOnFail(defaultImage);
	                }
	                    options = builder.build();
            	}

                imageLoader.displayImage(
                        url, this, options, this);
            } catch (Throwable e) {
                LogUtils.e( e.toString());
            }
        }

    }

    public void onImageLoaded(String path, Bitmap bitmap) {
    }

    static Bitmap createBitmap(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;

        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeFile(path, opts);
            if (bm == null) {// 文件损坏，删除文件
                try {
                    LogUtils.d("path:" + path);
                    File file = new File(path);
                    file.delete();
                } catch (Exception e) {
                    LogUtils.e(e.toString(), e);
                }
            }
        } catch (OutOfMemoryError e) {
            LogUtils.e(path, e);
            System.gc();
        }
        return bm;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Only this callback reaches the listener, always with true; the failure and cancellation
        // callbacks are empty.
        if (onLoadingCompleteListener != null) {
        	onLoadingCompleteListener.onResult(true, view);
		}
    }

    
    /**
     * 设置圆角图片地址
     * @param imageUrl
     */
    public void setRoundCornerImageUrl(String imageUrl) {
	this.setRoundCornerImageUrl(imageUrl, -1);
    }

    /**
     * 设置圆角图片地址
     * @param url 地址
     * @param defaultImage 默认图片
     */
    public void setRoundCornerImageUrl(String url, int defaultImage) {
    mUrl = url;
    if (defaultImage != -1) {
        setImageResource(defaultImage);
    } else {
        setImageBitmap(null);
    }
    if (!TextUtils.isEmpty(url)
            && (url.toLowerCase().startsWith("/") || url.toLowerCase()
                    .startsWith("file:///"))) {
        imageLoader.displayImage(null, this);
        Bitmap bitmap = createBitmap(url.toLowerCase().startsWith("file://") ? url.substring(7) : url);
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
    } else {
        if (mobileNetwork ) {
        }
        try {
            // Remote loads here always use freshly built options whose displayer rounds corners
            // with an 8-pixel radius; local files are shown unrounded.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(8));

            if (defaultImage != -1) {
                builder.showStubImage(defaultImage).showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage);
            }
            DisplayImageOptions options = builder.build();
            imageLoader.displayImage(
                    url, this, options, this);
        } catch (Throwable e) {
            LogUtils.e( e.toString());
        }
    }

	}
    
    
    
}

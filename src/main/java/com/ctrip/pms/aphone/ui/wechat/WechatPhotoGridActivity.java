/*
 * Loads the path of every image row in the device's external MediaStore into a shared static list,
 * shows the images in a grid with a checkbox on each, and uploads the checked files in the
 * background. The adapter reads the static thumbnails list and keeps the activity's selectedImages
 * list in step with the checkboxes. The upload button starts a loader that sends each selected
 * file and reports one combined result. The static list is filled in onCreate and emptied in
 * onDestroy.
 */
package com.ctrip.pms.aphone.ui.wechat;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.common.api.WechatApi;
import com.ctrip.pms.common.api.response.BaseResponse;
import com.ctrip.pms.common.content.BaseLoader;
import com.ctrip.pms.common.preference.UserPreference;
import com.ctrip.pms.common.utils.UnitConverter;
import com.ctrip.pms.common.views.MyToast;

import java.io.File;
import java.util.ArrayList;

public class WechatPhotoGridActivity extends Activity {

	/**
	 * Image paths read from MediaStore, indexed by grid position; onCreate fills this and
	 * onDestroy clears it.
	 */
	public static ArrayList<String> thumbnails = new ArrayList<String>();
	private GridView photoGrid;
	/**
	 * Paths of the checked items: a path is added when its box is checked and removed when it is
	 * unchecked.
	 */
	private ArrayList<String> selectedImages = new ArrayList<String>();
	private BaseAdapter photoAdapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = View.inflate(WechatPhotoGridActivity.this, R.layout.wechat_photo_item, null);
			}
			final String thumbnail = thumbnails.get(position);
			ImageView photo = (ImageView) convertView.findViewById(R.id.wechat_photo_item_photo);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.wechat_photo_item_cb);
			// Detach the old listener before restoring the checked state, or setChecked on a
			// recycled view would fire the previous item's listener and add or remove the wrong
			// path.
			cb.setOnCheckedChangeListener(null);
			cb.setChecked(selectedImages.contains(thumbnail));
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked)selectedImages.add(thumbnail);
					else selectedImages.remove(thumbnail);
				}
			});
			// Pads each cell by 10 dip, converted to pixels for this screen's density.
			int px = UnitConverter.dip2px(WechatPhotoGridActivity.this, 10);
			convertView.setPadding(px, px, px, px);
			photo.setImageBitmap(getThumbBitmap(thumbnail));
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public int getCount() {
			return thumbnails.size();
		}
	};
	
	@Override
	protected void onDestroy() {
		thumbnails.clear();
		super.onDestroy();
	}
	
	
	private Bitmap getThumbBitmap(String filePath){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		// Decodes the full file at a reduced size to keep the grid's bitmaps small; a sample size
		// of 10 shrinks each side of the image by that factor.
		opts.inSampleSize = 10;
		Bitmap bm = BitmapFactory.decodeFile(filePath, opts);
		return bm;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechat_photo_grid);
		
		photoGrid = (GridView) findViewById(R.id.wechat_photo_grid);
		photoGrid.setAdapter(photoAdapter);
		
		Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				null, null, null, null);
		int image_column_index = -1;
		String image_path;
		// An empty query result leaves the list empty. The path column index is looked up once and
		// reused for each row.
		if(imagecursor.moveToFirst()){
			image_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
			do{
				image_path = imagecursor.getString(image_column_index);
				thumbnails.add(image_path);
			}while(imagecursor.moveToNext());
		}
		photoAdapter.notifyDataSetChanged();
		
		findViewById(R.id.upload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new uploadLoader(WechatPhotoGridActivity.this).execute();
			}
		});
		
		findViewById(R.id.image_review).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
	
	}
	
	/**
	 * Uploads the selected files off the main thread, then reports the outcome on it.
	 */
	private class uploadLoader extends BaseLoader{
		/**
		 * Starts true and is ANDed with each upload result, so one failure marks the whole batch
		 * failed; with nothing selected it stays true.
		 */
		private boolean uploaded = true;

		public uploadLoader(Activity activity) {
			super(activity);
		}

		@Override
		protected BaseResponse doInBackground(Object... params) {
			UserPreference.getToken(activity);
			for(int i=0;i<selectedImages.size();i++){
				File file = new File(selectedImages.get(i));
				uploaded &= WechatApi.updateImage(activity, file);
			}
			
			return null;
		}
		@Override
		protected boolean onPostExecute(BaseResponse response) {
			progressDialog.dismiss();
			// On failure the activity stays open and the selection is kept, so the user can retry.
			if (!uploaded) {
				MyToast.show(activity, "图片上传失败,请稍候重试!", Toast.LENGTH_SHORT);
				return true;
			}
			MyToast.show(activity, getString(R.string.done), Toast.LENGTH_SHORT);
			// Closing the activity runs onDestroy, which clears the shared path list.
			finish();
			return true;
		}
		
	}
	
}

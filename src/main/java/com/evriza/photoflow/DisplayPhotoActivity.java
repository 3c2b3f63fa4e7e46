/*
 * Shows one picked or captured photo, turned upright from its EXIF orientation, and lets the user
 * pick again or go on to the message screen. The incoming intent gives the path and the source,
 * with 1 meaning the gallery and anything else the camera. A swipe handed to the gesture listener,
 * the back button and a returning picker all lead to onActivityResult, which resolves the new uri
 * to a file path and decodes it again. Decoding drops to a quarter-size sample when the first
 * attempt throws or runs out of memory.
 */
package com.evriza.photoflow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evriza.photoflow.config.GetEXIF;
import com.evriza.photoflow.config.Logger;
import com.evriza.photoflow.tools.MyOnGestureListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class DisplayPhotoActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Set from the "source" extra: 1 picks from the gallery, any other value uses the camera when
	 * reselecting through the handler below.
	 */
	private int source = 1; // 数据来源
	private int PIC_REQUEST = 1;
	private int TAKE_REQUEST = 3;
	private Button btn_confirm;
	private Button btn_back;
	private ImageView imageView;
	private GestureDetector gestureDetector;
	private HashMap<String, Object> pic_info;
	
	private String pic_path;
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_layout);
		
		Bundle extraBundle = getIntent().getExtras();
		// getExtras() is read without a null check, so the activity must be started with extras
		// present.
		if(!extraBundle.isEmpty()) {
			pic_path = extraBundle.getString("pic_path");
			source   = extraBundle.getInt("source");
		}

		// Passed to MyOnGestureListener, which posts to it to reselect; the branch uses the source
		// from the intent to choose between the gallery picker and the camera.
		final Handler reselectHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (source == 1) {
					Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(picture, PIC_REQUEST);
					// Activity切换动画 从左到右
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				} else {
					Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					startActivityForResult(intent, TAKE_REQUEST);
					// Activity切换动画 从左到右
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
			}
		};

		// 实例化手势监听器
		gestureDetector = new GestureDetector(this, new MyOnGestureListener(reselectHandler));

		btn_confirm = (Button) findViewById(R.id.button_confirm);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_confirm.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		if (source == 1) {
			btn_back.setText("重选");
		} else {
			btn_back.setText("重选");
		}
		
		imageView = (ImageView) findViewById(R.id.img_preview);
		imageView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				// Returning true claims every touch, so the view keeps getting the rest of a
				// gesture after the down event.
				return true;
			}
		});
		
		Runnable runnable = new Runnable() {
			public void run() {
				loadingPicture();
			}
		};
		
		/** 延迟执行 50 **/
		new Handler().postDelayed(runnable, 50);
	}
	
	private void loadingPicture() {
		// These options are used only by the fallback decodes; readBitMap builds its own.
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			options.inSampleSize = 2;

			Bitmap bitmap = readBitMap(pic_path);
			GetEXIF getEXIF  	= new GetEXIF(this);
			pic_info 		= getEXIF.getEXIF(pic_path, 0);
			String orientation    	= pic_info.get("orientation").toString();
			// Each orientation step adds 90 degrees, so 1 gives 90 and 3 gives 270; 0 or less
			// leaves the bitmap as it is.
			int num = Integer.valueOf(orientation);
			if(num > 0) {
				// 生成Matrix对象
				int degree = num * 90;
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				
				Matrix matrix = new Matrix();
				matrix.postRotate(degree);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
			}
			imageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			Logger.e("loading", "failure");
			options.inSampleSize = 4;
			Bitmap bitmap = BitmapFactory.decodeFile(pic_path, options);
			imageView.setImageBitmap(bitmap);
		} catch (OutOfMemoryError e) {
			options.inSampleSize = 4;
			Bitmap bitmap = BitmapFactory.decodeFile(pic_path, options);
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Decodes as RGB_565 at 2 bytes per pixel and retries with a coarser sample after each
	 * OutOfMemoryError: 2, 4, 6, then 8. If all four attempts run out of memory the loop ends and
	 * null is returned; a missing file also gives null.
	 */
	public static Bitmap readBitMap(String thumb_path) {

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inSampleSize = 2;

		Bitmap bmp = null;
		for (int i = 0; i < 4; i++) {
			File f = new File(thumb_path);
			try (FileInputStream in = new FileInputStream(f)) {
				bmp = BitmapFactory.decodeStream(in, null, opt);
			} catch (FileNotFoundException e) {
				return null;
			} catch (OutOfMemoryError e) {
				opt.inSampleSize = opt.inSampleSize + 2;
				continue;
			} catch (IOException e) {
				// Only closing the stream failed; the decoded picture stands.
			}
			// Reached after a decode, or after only closing the stream failed, so the loop stops
			// at the first attempt that did not run out of memory.
			break;
		}
		return bmp;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_confirm: {
			Intent intent = new Intent(DisplayPhotoActivity.this, AddMessageActivity.class);
			intent.putExtra("pic_path", pic_path);
			intent.putExtra("pic_source", source);
			intent.putExtra("multi_select", false);
			startActivityForResult(intent, 0);
			finish(); // 发布完之后直接把照片选择相关页面关闭
			break;
		}
		case R.id.btn_back:
			// This button always opens the gallery picker, whatever the source.
			Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(picture, PIC_REQUEST);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles results from either picker alike: requestCode is not checked.
		if (resultCode == Activity.RESULT_OK) { // 如果返回代码是-1表示拍照成功，返回代码是0可能是取消来了
			if (data != null) {
				pic_path = pathOf(this, data.getData());
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				try {
					options.inSampleSize = 2;
					// Unlike loadingPicture, this decodes at half size in the default config, not
					// through readBitMap.
					Bitmap bitmap = BitmapFactory.decodeFile(pic_path, options);
					GetEXIF getEXIF  = new GetEXIF(this);
					pic_info         = getEXIF.getEXIF(pic_path, 0);
					String orientation     = pic_info.get("orientation").toString();
					int num = Integer.valueOf(orientation);
					if(num > 0) {
						// 生成Matrix对象
						int degree = num * 90;

						int w = bitmap.getWidth();
						int h = bitmap.getHeight();

						// 定义矩阵对象
						Matrix matrix = new Matrix();
						// 旋转原图
						matrix.postRotate(degree);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
					}
					imageView.setImageBitmap(bitmap);
				} catch (Exception e) {
					Logger.e("loading", "failure");
					options.inSampleSize = 4;
					Bitmap bitmap = BitmapFactory.decodeFile(pic_path, options);
					imageView.setImageBitmap(bitmap);
				} catch (OutOfMemoryError e) {
					options.inSampleSize = 4;
					Bitmap bitmap = BitmapFactory.decodeFile(pic_path, options);
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}
	
	/** A picked or captured image's file path: MediaStore's DATA column, else the uri's path. */
	static String pathOf(Context context, Uri selectedImage) {
		String[] filePathColumns = { MediaStore.Images.Media.DATA };
		Cursor c = context.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
		if (c == null) {
			return selectedImage.getPath();
		}
		c.moveToFirst();
		int columnIndex = c.getColumnIndex(filePathColumns[0]);
		String path = c.getString(columnIndex);
		c.close();
		return path;
	}

	protected String getLatestImage() {
		String latestImage = null;
		String[] items = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		// Sorting by _ID descending puts the image with the highest id first; column 1 is DATA,
		// the file path. managedQuery ties the cursor to this activity's lifecycle.
		Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, items, null, null, MediaStore.Images.Media._ID + " desc");
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				latestImage = cursor.getString(1);
			}
		}
		return latestImage;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back press closes the screen and is consumed; held repeats and every
		// other key return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			flag = true;
			finish();
		}
		return flag;
	}
}

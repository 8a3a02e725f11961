/*
 * Gets one photo from the camera, the gallery or a quick-picture intent, crops it and uploads it
 * to the youth album. Camera and gallery picks go through onActivityResult, which starts a crop
 * request and then keeps the cropped bitmap. The image is shown with rounded corners and kept as a
 * byte array in baPhoto, which the confirm button hands to UploadPhotoTask_. The handler finishes
 * the screen on success and sets Album.RELOAD so the album loads again.
 */
package com.zensaro.doudou.youth.activity.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.task.UploadPhotoTask_;
import com.zensaro.doudou.youth.utils.BitmapProcess;
import com.zensaro.doudou.youth.utils.PhotoProcess;

public class UploadPhoto extends Activity implements View.OnClickListener, TextWatcher {

	/**
	 * Uses the album's own type constant so uploads land in the same album type that Album loads.
	 */
	private static final int mType = Album.TYPE_THEME_YOUTH;

	private Button btnCamara = null;
	private Button btnGallery = null;
	private Button btnUpload = null;
	private Button btnBack = null;
	private ImageView ivPhoto = null;

	private Context context = null;

	/**
	 * Builds the chooser and crop intents and holds the camera URI read back after a picture is
	 * taken.
	 */
	private PhotoProcess pp = null;

	private Bitmap bmSource = null;
	private Bitmap bmDisplay = null;
	/**
	 * Byte form of the last accepted photo; stays null until a crop or quick-picture intent
	 * supplies one.
	 */
	private byte[] baPhoto = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_photo);

		context = this;

		initView();

		btnBack.setOnClickListener(this);
		btnCamara.setOnClickListener(this);
		btnGallery.setOnClickListener(this);
		btnUpload.setOnClickListener(this);
		ivPhoto.setOnClickListener(this);

	}

	/**
	 * The flow is a gallery or camera request, then the crop request, then the cropped
	 * bitmap. Non-OK results are ignored, so any earlier photo stays.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 用户选择确定
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 从图库选取
			case PhotoProcess.DATA_WITH_GALLERY:
				// The gallery result carries the picked image's URI, which is passed on to be
				// cropped.
				startActivityForResult(pp.cropImage(data.getData()), PhotoProcess.FINAL_PROCESS);
				break;
			// 拍照
			case PhotoProcess.DATA_WITH_CAMERA:
				// The camera result is read from the URI held by pp rather than from data.
				startActivityForResult(pp.cropImage(pp.getUri()), PhotoProcess.FINAL_PROCESS);
				break;
			// 裁剪完成
			case PhotoProcess.FINAL_PROCESS:
				// 裁剪的图片已不需要大图,适合上传到服务器
				bmSource = data.getExtras().get("data") == null ? null : (Bitmap) data.getExtras().get("data");
				// A crop without a bitmap is ignored like a cancelled one.
				if (bmSource == null)
					break;
				// 适合显示图片,添加了圆角
				bmDisplay = BitmapProcess.getRoundedCornerBitmap(bmSource, 5);
				// 显示图片
				ivPhoto.setImageBitmap(bmDisplay);
				// 拷贝图片信息
				baPhoto = BitmapProcess.bitmap2byteArray(bmSource);
				// Recycled only after getRoundedCornerBitmap and bitmap2byteArray have both read
				// it.
				bmSource.recycle();
				// 状态更新:上传可能
				pp.isUploadAble(0, baPhoto, mType);
				break;
			}
		}

	}

	private void initView() {
		btnCamara = (Button) findViewById(R.id.button_upload_from_camara);
		btnGallery = (Button) findViewById(R.id.button_upload_from_gallery);
		btnUpload = (Button) findViewById(R.id.button_confirm);
		btnBack = (Button) findViewById(R.id.button_back);
		ivPhoto = (ImageView) findViewById(R.id.imageView_avatar);

		pp = new PhotoProcess(context);

		// 通过快速拍照功能过来的
		Intent intent = getIntent();
		String action = intent.getAction();
		// Entered from the quick-picture action with a bitmap already in the extras, so the
		// choose-and-crop steps are skipped.
		if (action != null && action.equals("QUICKLY_TAKE_PICTURES")
				&& intent.getExtras().get("data") != null) {
			bmSource = (Bitmap) intent.getExtras().get("data");
			bmDisplay = BitmapProcess.getRoundedCornerBitmap(bmSource, 5);
			ivPhoto.setImageBitmap(bmDisplay);
			baPhoto = BitmapProcess.bitmap2byteArray(bmSource);
			bmSource.recycle();

			pp.isUploadAble(0, baPhoto, mType);
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;

		case R.id.button_upload_from_camara:
			// 从相机中挑选图片并裁剪
			startActivityForResult(pp.takeToolChooser(), PhotoProcess.DATA_WITH_CAMERA);
			break;

		case R.id.button_upload_from_gallery:
			// 从图库中挑选图片并裁剪
			startActivityForResult(pp.pickToolChooser(), PhotoProcess.DATA_WITH_GALLERY);
			break;

		case R.id.button_confirm:
			// Sends whatever baPhoto holds at the moment of the tap, with null as the fourth
			// argument.
			new UploadPhotoTask_(context, mType, baPhoto, null, handler).execute();
			break;

		}
	}

	// handler
	private final Handler handler = new Handler() {
		// Handle message from thread
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// 异常消息的show处理
			case -10000:
				Toast.makeText(context, ((ErrorException) msg.obj).getError(), Toast.LENGTH_SHORT).show();
				break;
			// 上传成功
			case 1:
			// Codes 1 and 10001 both count as success: the preview is cleared and the album is
			// told to load again before this screen closes.
			case 10001:
				ivPhoto.setImageBitmap(null);
				Album.RELOAD = true;
				UploadPhoto.this.finish();
				break;
			// Finishes without setting Album.RELOAD, so the album list is not loaded again.
			case 100001:
				UploadPhoto.this.finish();
				break;
			}
		}
	};

	// TextWatcher
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public void afterTextChanged(Editable s) {
		// Whenever the text changes, the length and current photo are passed to pp to check again
		// whether upload is possible.
		pp.isUploadAble(s.length(), baPhoto, mType);
	}

}

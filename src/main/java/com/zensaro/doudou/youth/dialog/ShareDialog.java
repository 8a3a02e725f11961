/*
 * Shows a dialog for posting a screenshot or image with editable text to a Weibo account. The
 * constructor receives the account and the bitmap. onCreate wires the views, fills in default
 * text, encodes the bitmap to bytes once, and sets the account's key and secret on the shared
 * Weibo client. Typing is checked after each change against the length rules in CheckInput, and
 * the counter is updated. Posting hands the text, the image bytes and this dialog to
 * PostShareTask. Tapping the preview opens a full-size view.
 */
package com.zensaro.doudou.youth.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.form.WeiboPlatform;
import com.zensaro.doudou.youth.task.PostShareTask;
import com.zensaro.doudou.youth.utils.BitmapProcess;
import com.zensaro.doudou.youth.utils.CheckInput;

import bravelio.Weibo;
import bravelio.andriodexamples.OAuthConstant;
import bravelio.http.ImageItem;

public class ShareDialog extends Dialog implements TextWatcher, View.OnClickListener {

	private Button btnClose, btnPost;
	private EditText edtContent;
	private ImageView ivImage;
	private Context mContext;
	private Bitmap bitmap;
	private byte[] baImage;
	private Weibo weibo;
	private WeiboPlatform sina;
	private TextView tvContentLength;
	/**
	 * Selection bounds captured at the start of afterTextChanged, used to remove the character
	 * that pushed the text over the limit.
	 */
	private int editStart, editEnd;
	CheckInput checkInput = new CheckInput();

	/**
	 * This is the constructor that sets sina and bitmap, both of which onCreate reads.
	 */
	public ShareDialog(Context context, int theme, WeiboPlatform sina, Bitmap bitmap) {
		super(context, theme);
		mContext = context;
		this.sina = sina;
		this.bitmap = bitmap;
	}

	public ShareDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog);
		// Not cancelable, so the back key does not close the dialog; only the close button or
		// other code can.
		setCancelable(false);

		btnClose = (Button) findViewById(R.id.button_close);
		btnPost = (Button) findViewById(R.id.button_post);
		edtContent = (EditText) findViewById(R.id.editText_share_content);
		tvContentLength = (TextView) findViewById(R.id.textView_now_length);
		ivImage = (ImageView) findViewById(R.id.imageView_share_image);

		ivImage.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		btnPost.setOnClickListener(this);
		edtContent.addTextChangedListener(this);
		// Setting the default text fires afterTextChanged, which also fills in the initial length
		// counter.
		edtContent.setText(R.string.weibo_share_content);

		// The image is encoded here once, and every later post reuses these bytes.
		baImage = BitmapProcess.bitmap2byteArray(bitmap, 50);
		ivImage.setImageBitmap(bitmap);

		weibo = OAuthConstant.getInstance().getWeibo();
		// Sets this account's credentials on the Weibo client instance obtained from
		// OAuthConstant.
		weibo.setToken(sina.getKey(), sina.getSecret());
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		editStart = edtContent.getSelectionStart();
		editEnd = edtContent.getSelectionEnd();
		if (!checkInput.checkWeibolength(s.toString())) {
			Toast.makeText(getContext(), R.string.weibo_length_error, Toast.LENGTH_SHORT).show();
			// Removes the character just before the cursor, together with any selection. For
			// example, a caret at 10 deletes range 9–10. Resetting the text fires this method
			// again, so the count below reflects the trimmed text.
			s.delete(editStart - 1, editEnd);
			int tempSelection = editStart;
			edtContent.setText(s);
			edtContent.setSelection(tempSelection);
		}
		int length = checkInput.getWeibolength(s.toString());
		tvContentLength.setText(String.valueOf(length));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_close:
			this.dismiss();
			break;
		case R.id.imageView_share_image:
			Dialog dialog = fullImageDialog(bitmap);
			dialog.show();
			break;
		case R.id.button_post:
			ImageItem item = null;
			try {
				// If building the item throws, item stays null and the task below still runs with
				// no image.
				item = new ImageItem("pic", baImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
			new PostShareTask(mContext, weibo, edtContent.getText().toString(), item, this).execute();
			break;
		default:
			break;
		}
	}

	private Dialog fullImageDialog(Bitmap bitmap) {
		// The dialog is shown before its content is set, and the caller then shows it again;
		// tapping outside closes it.
		Dialog dialog = new Dialog(getContext(), R.style.edit_dialog);
		dialog.show();
		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(bitmap);
		dialog.getWindow().setContentView(imageView);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

}

/*
 * Shows one user's youth album as a four-column photo grid and lets the user open, pick or delete
 * its photos. The photo list is loaded on resume by a GetPhoto task whenever the static RELOAD
 * flag is set. Work running off the UI thread reports back through the shared handler by message
 * code, and the handler updates listPhoto and refreshes ThemeAdapter. Launch extras choose the
 * album owner by UID, and ON_RESULT turns a grid tap into returning the photo to the caller
 * instead of opening its full image.
 */
package com.zensaro.doudou.youth.activity.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.form.Info;
import com.zensaro.doudou.youth.form.Photo;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.task.DeletePhotos;
import com.zensaro.doudou.youth.task.GetFullImage;
import com.zensaro.doudou.youth.task.GetPhoto;
import com.zensaro.doudou.youth.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class Album extends Activity implements View.OnClickListener {

	private GridView gvContainer = null; // 主体
	private ImageButton btnUpload = null; // 上传
	private Button btnBack = null; // 后退

	private Context context = null;

	private List<Photo> listPhoto = null;
	private GetPhoto getPhoto = null;

	private ThemeAdapter themeAdapter = null;

	// 专辑类型
	public static final int TYPE_THEME_YOUTH = 5;

	/**
	 * Fixed to TYPE_THEME_YOUTH (5), so every task started here and the context menu all use the
	 * same album type.
	 */
	private static final int mType = TYPE_THEME_YOUTH;

	// 是否需要重新加载照片
	public static boolean RELOAD = false;

	private long uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.album);

		// 获取基本信息
		context = this;
		// Set before the first onResume so the album always loads when the screen opens;
		// UploadPhoto also sets it after a successful upload so coming back here loads the list
		// again.
		Album.RELOAD = true;

		themeAdapter = new ThemeAdapter();
		listPhoto = new ArrayList<Photo>();

		// View
		initView();

		btnBack.setOnClickListener(this);
		btnUpload.setOnClickListener(this);

		gvContainer.setNumColumns(4);
		gvContainer.setGravity(Gravity.CENTER);
		gvContainer.setAdapter(themeAdapter);
		// 注册上下文菜单
		registerForContextMenu(gvContainer);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (RELOAD) {
			// uid is filled in by initView during onCreate, so it is already known before the
			// first resume.
			getPhoto = new GetPhoto(uid, mType, context, handler);
			getPhoto.execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		taskCancel();
		clearData();
	}

	private void taskCancel() {
		// Only a task that is still RUNNING is cancelled; a pending or finished GetPhoto is left
		// as it is.
		if (getPhoto != null && getPhoto.getStatus() == AsyncTask.Status.RUNNING) {
			getPhoto.cancel(true);
		}
	}

	private void clearData() {
		if (listPhoto != null) {
			listPhoto.clear();
		}
	}

	/**
	 * Each call reads the outer listPhoto field, so when the handler swaps in a new list it shows
	 * up after notifyDataSetChanged with no adapter change.
	 */
	public class ThemeAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public ThemeAdapter() {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return listPhoto.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.album_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageView_photo);
				holder.ivAuditing = (ImageView) convertView.findViewById(R.id.imageView_auditing);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled cell still holds the previous position's picture and marker, so both
				// are reset first; otherwise a photo whose bitmap has not loaded would show
				// another photo's image.
				holder.imageView.setImageResource(R.drawable.avatar_default_mini);
				holder.ivAuditing.setVisibility(View.INVISIBLE);
			}

			if (listPhoto.get(position).getBitmap() != null) {
				holder.imageView.setImageBitmap(listPhoto.get(position).getBitmap());
			}

			// 未通过审核的图片
			if (listPhoto.get(position).getStatus() == 0) {
				// A status of 0 marks a photo still under review, which shows the review icon over
				// it.
				holder.ivAuditing.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView imageView = null;
		ImageView ivAuditing;
	}

	private void initView() {
		gvContainer = (GridView) findViewById(R.id.gridView_container);
		btnUpload = (ImageButton) findViewById(R.id.button_upload);
		btnBack = (Button) findViewById(R.id.button_back);

		LoadFullImageOICL loadFullImageOICL = new LoadFullImageOICL();
		gvContainer.setOnItemClickListener(loadFullImageOICL);

		// 获得传过来的参数
		long paramUID = 0L;
		// With no extras, UID stays 0 and ON_RESULT stays false, so the grid opens full images and
		// the upload button stays visible.
		boolean onResult = false;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			paramUID = bundle.getLong("UID");
			onResult = bundle.getBoolean("ON_RESULT", false);
		}

		// 重新设置 OnItemClickListener
		if (onResult) {
			SetResultOICL setResultOICL = new SetResultOICL();
			// In pick-for-result mode the title bar is hidden and the full-image listener set
			// above is replaced.
			findViewById(R.id.relativeLayout_title).setVisibility(View.GONE);
			gvContainer.setOnItemClickListener(setResultOICL);
		}

		uid = paramUID;
		LogUtils.i("UID", String.valueOf(uid));

		// 不是本人的相册则隐藏上传按钮
		long localUID = DouDouApplication.getInstance().getCurrentUser().getId();
		// Example: UID 0 or the current user's id keeps upload visible; UID 42 when the current
		// user is 7 hides it.
		if (paramUID != 0L && paramUID != localUID) {
			btnUpload.setVisibility(View.GONE);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;

		case R.id.button_upload:
			startActivity(new Intent(context, UploadPhoto.class));
			break;

		default:
			break;
		}
	}

	// 读取完整大小图片
	private class LoadFullImageOICL implements AdapterView.OnItemClickListener {
		String path = null;

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped photo's large URL is handed to GetFullImage, which runs with the same
			// album type.
			path = listPhoto.get(position).getLargeURL();
			new GetFullImage(context, mType).execute(path);
		}
	}

	// 设置返回数据的 OnItemClickListener
	private class SetResultOICL implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();

			Photo photo = listPhoto.get(position);
			// A photo whose bitmap has not loaded yet cannot be returned, so the caller gets
			// RESULT_CANCELED; in both cases the activity then finishes.
			if (photo.getBitmap() == null) {
				// 照片没准备好
				Album.this.setResult(RESULT_CANCELED);
			} else {
				// 传递参数
				bundle.putLong("PID", photo.getId());
				bundle.putParcelable("BITMAP", photo.getBitmap());
				bundle.putInt("STATUS", photo.getStatus());
				intent.putExtras(bundle);

				Album.this.setResult(RESULT_OK, intent);
			}
			// 结束activity
			Album.this.finish();
		}
	}

	// =============================上下文菜单==============================
	// Creates the menu items

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		switch (mType) {
		case TYPE_THEME_YOUTH:
			inflater.inflate(R.menu.album_item, menu);
			break;
		default:
			inflater.inflate(R.menu.album_item, menu);
			break;
		}

	}

	// Called when the user selects a contextual menu item
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The grid was registered with registerForContextMenu, so the menu info is an
		// AdapterContextMenuInfo whose position indexes listPhoto.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		long pid;
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.delete_photo:
			pid = listPhoto.get(menuInfo.position).getId();
			// DeletePhotos gets the position, the current list and the adapter; the position comes
			// back with ADAPTER_UPDATE_PHOTO_DELETE_SUCCESS.
			new DeletePhotos(context, pid, handler, menuInfo.position, listPhoto, themeAdapter).execute();
			break;
		case R.id.select_photo:
			result = true;
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}

	// 更新图片的显示内容
	public static final int ADAPTER_UPDATE_PHOTO_COUNT = 102;
	public static final int ADAPTER_UPDATE_PHOTO_IMAGE = 103;
	public static final int ADAPTER_UPDATE_PHOTO_DELETE_SUCCESS = 104;
	public static final int ADAPTER_UPDATE_PHOTO_DELETE_INFO = 105;
	// 清空数据列表
	public static final int CLEAR_LIST_DATA = 101;

	// handler
	private final Handler handler = new Handler() {

		// Handle message from thread
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// 异常消息的show处理
			case -10000:
				// -10000 carries an ErrorException.
				Toast.makeText(context, ((ErrorException) msg.obj).getError(), Toast.LENGTH_SHORT).show();
				break;
			case CLEAR_LIST_DATA:
				if (listPhoto != null) {
					// The list is cleared in place, so the adapter and any task holding this same
					// list object see it empty.
					listPhoto.clear();
				}
				break;
			case ADAPTER_UPDATE_PHOTO_COUNT:
				// The loaded list replaces the field outright, not by copying into it, so later
				// deletes work on this new object.
				listPhoto = (List<Photo>) msg.obj;
				themeAdapter.notifyDataSetChanged();
				break;
			case ADAPTER_UPDATE_PHOTO_IMAGE:
				themeAdapter.notifyDataSetChanged();
				break;
			case ADAPTER_UPDATE_PHOTO_DELETE_SUCCESS:
				LogUtils.d("HANDLER", "" + msg.obj);
				// intValue() makes this the index-based List.remove(int); passing the Integer
				// itself would call remove(Object) and look for an equal element.
				listPhoto.remove(((Integer) msg.obj).intValue());
				themeAdapter.notifyDataSetChanged();
				break;
			case ADAPTER_UPDATE_PHOTO_DELETE_INFO:
				Toast.makeText(context, ((Info) msg.obj).getMessage(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

}

/*
 * Lets a user fill in or change a profile (name, gender, birthday, area, body, job, relationship
 * state, signature and avatar), gathering every edit into one User object, `data`, which a task
 * sends on submit. The launching intent picks the mode: an action means registration, which
 * prefills from extras and presets area and birthday; no action loads the current user's profile
 * in a background task whose result reaches the handler. Text and area dialogs write back through
 * one shared positive-button listener keyed by the tag of edtInputBox, while body, job and state
 * use a grid dialog whose item click calls setDrawable. Avatars come from the album screen, or
 * from camera or gallery followed by a crop and an upload, whose result returns through the same
 * handler.
 */
package com.zensaro.doudou.youth.activity.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.album.Album;
import com.zensaro.doudou.youth.activity.main.Home;
import com.zensaro.doudou.youth.factory.ToastFactory;
import com.zensaro.doudou.youth.form.Photo;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.services.MainService;
import com.zensaro.doudou.youth.task.EditProfileTask;
import com.zensaro.doudou.youth.task.GetEditProfileTask;
import com.zensaro.doudou.youth.task.UploadPhoto4NextTask_;
import com.zensaro.doudou.youth.utils.BitmapProcess;
import com.zensaro.doudou.youth.utils.CheckInput;
import com.zensaro.doudou.youth.utils.LogUtils;
import com.zensaro.doudou.youth.utils.PhotoProcess;
import com.zensaro.doudou.youth.utils.ProfileDataConvert;

import java.util.Date;
import java.util.Map;

/**
 * Acts as its own listener for view clicks, dialog buttons, date picks, gender changes and grid
 * item clicks, so these callbacks share the fields below.
 */
public class Editing extends Activity implements View.OnClickListener,
		DialogInterface.OnClickListener, DatePickerDialog.OnDateSetListener,
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
	// dialog ids
	private static final int CHOOSE_IMAGE_DIALOG = 0; 
	/**
	 * The ids from 101 on also serve as the Integer tag on edtInputBox and as the type given to
	 * ImageAdapter and setDrawable, so each value must stay distinct.
	 */
	private static final int AREA_DIALOG = 101;
	private static final int BODY_DIALOG = 102;
	private static final int JOB_DIALOG = 103;
	private static final int STATE_DIALOG = 104;
	private static final int NAME_DIALOG = 105;
	private static final int BIRTHDAY_DIALOG = 106;
	private static final int SIGN_DIALOG = 107;
	
	// activity request code and handler message id
	private static final int PHOTO_FROM_ALBUM = 10;
	/**
	 * PHOTO_FROM_ALBUM is switched on together with the PhotoProcess request codes in
	 * onActivityResult, so it must not equal any of them.
	 */
	private static final int INIT_AREA = 1001;
	
	private TextView tvName = null;
	private TextView tvBirthday = null;
	private TextView tvArea = null;
	private TextView tvBody = null;
	private TextView tvJob = null;
	private TextView tvState = null;
	private TextView tvSign = null;
	/**
	 * Replaced by each name, sign or area dialog and by initView; its tag tells the shared
	 * positive-button handler which field to write.
	 */
	private EditText edtInputBox = null;
	private RadioButton rbMale = null;
	private RadioButton rbFemale = null;
	private ImageView ivAvatar = null;
	private ImageView ivAuditing = null;
	private Button btnBack = null;
	private Button btnSubmit = null;
	private ImageButton btnUpload = null;
	
	/**
	 * Bytes of the cropped avatar, passed to the upload task.
	 */
	private byte[] baAvatar;
	/**
	 * Comes from the "userId" extra in registration mode (0 if absent) or from the current user
	 * otherwise; used to load the profile, open the album and upload.
	 */
	private long userId;
	
	/**
	 * Month is kept 1-based here (getMonth counts from 0), so the date picker gets month - 1; in
	 * March this stores 3 and passes 2. These start at today and are replaced by updateView and
	 * onDateSet.
	 */
	int year = new Date().getYear()+1900;
	int month = new Date().getMonth()+1;
	int day = new Date().getDate();

	//interface listener
	final AreaOCL areaOCL = new AreaOCL();
	
	//instance objects
	private Context context = null;
	/**
	 * Set only in edit mode; the lifecycle methods cancel and restart it, and stay idle while it
	 * is null.
	 */
	private GetEditProfileTask getEditProfileTask = null;
	private PhotoProcess pp = null;
	/**
	 * Holds the last grid dialog from editDialog so that onItemClick can dismiss it.
	 */
	private Dialog dialog = null;
	private ImageAdapter imageAdapter = null;
	/**
	 * The profile being edited: updateView replaces it whole with the loaded user, every editor
	 * writes into it and checkSubmit sends it.
	 */
	private User data = new User();
	private CheckInput checkInput = null;
	/**
	 * Supplies the body, job and state option maps, keyed by option code.
	 */
	private Options options = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.editing);
		// context is assigned before initView, which builds an EditText and the load task with it.
		context = this;
		pp = new PhotoProcess(context);
		
		// initView runs before checkInput and options exist; the positive-button and date
		// callbacks it fires in registration mode use neither.
		initView();
		
		checkInput = new CheckInput();
		options = new Options(context);
		// All seven rows share dialogOCL, which tells them apart by view id.
		findViewById(R.id.relativeLayout_name).setOnClickListener(dialogOCL);
		findViewById(R.id.relativeLayout_area).setOnClickListener(dialogOCL);
		findViewById(R.id.relativeLayout_body).setOnClickListener(dialogOCL);
		findViewById(R.id.relativeLayout_job).setOnClickListener(dialogOCL);
		findViewById(R.id.relativeLayout_state).setOnClickListener(dialogOCL);
		findViewById(R.id.relativeLayout_sign).setOnClickListener(dialogOCL);
		findViewById(R.id.relativeLayout_birthday).setOnClickListener(dialogOCL);
		((RadioGroup) findViewById(R.id.radioGroup_gender)).setOnCheckedChangeListener(this);
		btnBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) marks the task cancelled, which is the state onResume checks.
		if(getEditProfileTask != null && getEditProfileTask.getStatus() == AsyncTask.Status.RUNNING){
			getEditProfileTask.cancel(true);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling here leaves isCancelled true, so onResume starts a fresh load with the same
		// userId; in registration mode the field stays null and nothing happens.
		if(getEditProfileTask != null && getEditProfileTask.getStatus() == AsyncTask.Status.RUNNING){
			getEditProfileTask.cancel(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A load that onPause cancelled starts again.
		if(getEditProfileTask != null && getEditProfileTask.isCancelled()){
			getEditProfileTask = new GetEditProfileTask(context, handler);
			getEditProfileTask.execute(userId);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// This local shadows the field of the same name, which is used only for the grid dialogs.
		Dialog dialog = null;
		switch(id) {
		// Never removed, so showDialog builds this once and reuses it; UploadOCL acts on the item
		// index.
		case CHOOSE_IMAGE_DIALOG:
			//choose avatar path
			UploadOCL uploadOCL = new UploadOCL();
			dialog = new AlertDialog.Builder(context)
					.setTitle(R.string.choose_image)
					.setItems(R.array.photo_chooser,uploadOCL)
					.create();
			break;
		case AREA_DIALOG:
			// This EditText is never shown; only its tag routes the positive button to the area
			// branch. A tapped item only stores its index in areaOCL, and the positive button
			// applies it, so an index tapped before closing without confirming stays stored and
			// the next open starts on it.
			edtInputBox = new EditText(context);
			edtInputBox.setTag(Integer.valueOf(AREA_DIALOG));
				dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.entry_area)
				.setSingleChoiceItems(R.array.nationality, areaOCL.getWhich(), areaOCL)
				.setPositiveButton(R.string.sure,this)
				.create();
			break;
		case NAME_DIALOG:
			edtInputBox = new EditText(context);
			edtInputBox.addTextChangedListener(textWatcher);
			edtInputBox.setTag(Integer.valueOf(NAME_DIALOG));
			// The name, area and sign dialogs are removed before each showDialog, so this prefill
			// and the tag are set on every open of the name dialog.
			edtInputBox.setText(tvName.getText());
			dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.entry_name)
				.setView(edtInputBox)
				.setPositiveButton(R.string.sure,this)
				.setNegativeButton(R.string.cancel,this)
				.create();
			break;
		case BIRTHDAY_DIALOG:
			// Never removed, so showDialog builds this only on its first call, with the year,
			// month and day held at that time; later opens reuse the same picker.
			dialog = new DatePickerDialog(context,this,year,month - 1,day);
			break;
		case SIGN_DIALOG:
			edtInputBox = new EditText(context);
			edtInputBox.setTag(Integer.valueOf(SIGN_DIALOG));
			edtInputBox.setText(tvSign.getText());
			dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.entry_sign)
				.setView(edtInputBox)
				.setPositiveButton(R.string.sure,this)
				.setNegativeButton(R.string.cancel,this)
				.create();
			break;
		// Body, job and state ids are not built here but by editDialog; any unlisted id yields
		// null.
		default:
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for every request code.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_FROM_ALBUM: {
				Bundle extras = data.getExtras();
				// An avatar object is created first so that the album's photo id has somewhere to
				// go.
				if(this.data.getAvatar() == null)
					this.data.setAvatar(new Photo());
				this.data.getAvatar().setId(extras.getLong("PID"));
				Bitmap bmSource = (Bitmap) extras.getParcelable("BITMAP");
				ivAvatar.setImageBitmap(bmSource);
				// The album returns PID, BITMAP and STATUS: status 0 shows the auditing marker and
				// status 1 hides it.
				if(extras.getInt("STATUS") == 0) {
					ivAuditing.setVisibility(View.VISIBLE);
				}else if(extras.getInt("STATUS") == 1) {
					ivAuditing.setVisibility(View.INVISIBLE);
				}
				break;
			}
				
			// Both sources pass through the crop step before the avatar is uploaded.
			case PhotoProcess.DATA_WITH_CAMERA: // taken photo
				// The camera case crops from pp.getUri() and the gallery case from the Uri
				// returned in the result intent; both crops come back as FINAL_PROCESS.
				startActivityForResult(pp.cropImage(pp.getUri()), PhotoProcess.FINAL_PROCESS);
				break;
				
			case PhotoProcess.DATA_WITH_GALLERY: // picked photo
				startActivityForResult(pp.cropImage(data.getData()), PhotoProcess.FINAL_PROCESS);
				break;
			
			case PhotoProcess.FINAL_PROCESS: { // cropped photo
				// The cropped bitmap arrives in the extras under the key "data".
				Bitmap bmSource = (Bitmap) data.getExtras().get("data");
				// A crop without a bitmap leaves the avatar as it was.
				if (bmSource == null)
					break;
				// A fresh Photo replaces any avatar picked before, including its id.
				Photo avatar = new Photo();
				avatar.setBitmap(bmSource);
				this.data.setAvatar(avatar);
				baAvatar = BitmapProcess.bitmap2byteArray(bmSource);
				// Runs in the background; on success the handler gets message 10001 with a Photo,
				// and updateAvatarView(Photo) copies its URL onto data's avatar, which checkSubmit
				// looks for.
				new UploadPhoto4NextTask_(context,
						userId,
						Album.TYPE_THEME_YOUTH,
						baAvatar,
						null,
						handler).execute();
				break;
			}
				
			default:break;
			}
		}
		
	}
	
	private void initView() {
		tvName = (TextView) findViewById(R.id.textView_name);
		tvArea = (TextView) findViewById(R.id.textView_area);
		tvBirthday = (TextView) findViewById(R.id.textView_birthday);
		tvJob = (TextView) findViewById(R.id.textView_job);
		tvBody = (TextView) findViewById(R.id.textView_body);
		tvState = (TextView) findViewById(R.id.textView_state);
		tvSign = (TextView) findViewById(R.id.textView_sign);
		rbMale = (RadioButton) findViewById(R.id.radioButton_male);
		rbFemale = (RadioButton) findViewById(R.id.radioButton_female);
		ivAvatar = (ImageView) findViewById(R.id.imageView_avatar);
		ivAuditing = (ImageView) findViewById(R.id.imageView_auditing);
		btnUpload = (ImageButton) findViewById(R.id.button_upload);
		btnSubmit = (Button) findViewById(R.id.button_submit);
		btnBack = (Button) findViewById(R.id.button_back);
		
		Intent intent = getIntent();
		// An action means a new registration with its data in extras; no action means editing the
		// current user's saved profile.
		if (intent.getAction() != null) {
			if (intent.getAction().equals("android.activity.register")) {
				// In registration mode the upload button and avatar open the camera/gallery
				// chooser through dialogOCL; in edit mode they open the album through this
				// activity's onClick.
				btnUpload.setOnClickListener(dialogOCL);
				ivAvatar.setOnClickListener(dialogOCL);
				btnUpload.setImageResource(R.drawable.txt_upload);
				userId = intent.getLongExtra("userId", 0);
				data.setId(userId);
				// The name is the part of the email before "@"; with no "@" substring(0, -1)
				// throws and a null email throws too, and both are caught, leaving the name unset,
				// so submit asks for one.
				try {
					String email = intent.getStringExtra("email");
					String name = email.substring(0, email.indexOf("@"));
					tvName.setText(name);
					data.setName(name);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (intent.getAction().equals("android.activity.sina.register")) {
				btnUpload.setOnClickListener(dialogOCL);
				ivAvatar.setOnClickListener(dialogOCL);
				btnUpload.setImageResource(R.drawable.txt_upload);
				userId = intent.getLongExtra("userId", 0);
				String name = intent.getStringExtra("userName");
				String gender = intent.getStringExtra("gender");
				data.setId(userId);
				data.setName(name);
				tvName.setText(name);
				if (gender != null) {
					// Only "m" or "f" set a gender; any other value leaves both radio buttons
					// unchecked, so checkSubmit asks for a gender.
					if (gender.equals("m")) {
						data.setGender(User.MALE);
						rbMale.setChecked(true);
					} else if (gender.equals("f")) {
						data.setGender(User.FEMALE);
						rbFemale.setChecked(true);
					}
				}
			}
			// Nothing loads in registration mode, so the form is shown and the progress bar hidden
			// at once.
			findViewById(R.id.content).setVisibility(View.VISIBLE);
			findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
			// preset the default area and birthday
			edtInputBox = new EditText(context);
			edtInputBox.setTag(Integer.valueOf(AREA_DIALOG));
			areaOCL.setWhich(18);
			onClick(null, Dialog.BUTTON_POSITIVE);
			onDateSet(null, 1990, 0, 1);
		} else {
			// Gender cannot be changed in edit mode.
			rbMale.setEnabled(false);
			rbFemale.setEnabled(false);
			userId = DouDouApplication.getInstance().getCurrentUser().getId();
			btnUpload.setOnClickListener(this);
			ivAvatar.setOnClickListener(this);
			btnUpload.setImageResource(R.drawable.txt_edit_change);
			// The loaded User comes back to the handler as message 1 and goes to updateView.
			getEditProfileTask = new GetEditProfileTask(context, handler);
			getEditProfileTask.execute(userId);
		}

	}
	
	private void updateView(User data) {
		// Replaces data whole, so edits made before the load finishes are replaced by the loaded
		// profile; the setChecked calls below then write the same gender back through
		// onCheckedChanged.
		this.data = data;
		tvName.setText(data.getName());
		tvSign.setText(data.getSign());
		// Any gender other than MALE shows as female.
		if (data.getGender() == User.MALE) {
			rbMale.setChecked(true);
		} else {
			rbFemale.setChecked(true);
		}
		// These fields also seed the birthday picker if it has not been built yet.
		year = ProfileDataConvert.getBirthdayYear(data.getBirthday());
		month = ProfileDataConvert.getBirthdayMonth(data.getBirthday());
		day = ProfileDataConvert.getBirthdayDay(data.getBirthday());
		String birthday = year + "-" + month + "-" + day;
		tvBirthday.setText(birthday);
		// Codes -1 and 0 count as unset, leaving the row as the layout shows it.
		if (data.getNationalityCode() != -1
				&& data.getNationalityCode() != 0) {
			int which = ProfileDataConvert.areaCode2ArrayId(data
					.getNationalityCode());
			areaOCL.setWhich(which);
			tvArea.setText(context.getResources().getStringArray(
					R.array.nationality)[areaOCL.getWhich()]);
		}
		tvSign.setText(data.getSign());
		if (data.getBodyCode() != -1
				&& data.getBodyCode() != 0) {
			// setDrawable also writes the code back into data, the same value it already holds.
			setDrawable(BODY_DIALOG, data.getBodyCode(),data.getGender());
		}
		if (data.getJobCode() != -1
				&& data.getJobCode() != 0) {
			setDrawable(JOB_DIALOG, data.getJobCode(),data.getGender());
		}
		if (data.getRelationshipCode() != -1
				&& data.getRelationshipCode() != 0) {
			setDrawable(STATE_DIALOG, data.getRelationshipCode(),data.getGender());
		}
		if (data.getAvatar() != null) {
			updateAvatarView(data);
		}
	}
	
	/**
	 * Takes only the URL from the uploaded Photo; the bitmap drawn, with corners of radius 5, is
	 * the one on data's avatar, which the crop step set before starting the upload.
	 */
	private void updateAvatarView(Photo photo) {
		data.getAvatar().setUrl(photo.getUrl());
		Bitmap bmDisplay = BitmapProcess.getRoundedCornerBitmap(data.getAvatar().getBitmap(), 5.0f);
		ivAvatar.setImageBitmap(bmDisplay);
	}
	
	/**
	 * For a loaded profile: avatar status 1 hides the auditing marker and any other status shows
	 * it.
	 */
	private void updateAvatarView(User data) {
		Bitmap bmDisplay = BitmapProcess.getRoundedCornerBitmap(data.getAvatar().getBitmap(), 5.0f);
		ivAvatar.setImageBitmap(bmDisplay);
		if(data.getAvatar().getStatus() == 1){
			ivAuditing.setVisibility(View.INVISIBLE);
		}else{
			ivAuditing.setVisibility(View.VISIBLE);
		}
	}
	
	private void editSuccess(User data) {
		if (data == null)
			LogUtils.d("User", "User == null ");
		// A user whose data is already complete goes to the Profile screen; otherwise the user is
		// stored in the application, the IM service started and Home opened. In both cases this
		// screen finishes.
		if (data.isPerfectMaterial()) {
			Intent intent = new Intent(this, Profile.class);
			intent.putExtra("UID", data.getId());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			DouDouApplication us = (DouDouApplication) context
					.getApplicationContext();
			us.setUser(data);
			us.startIMService();
			Intent intent = new Intent(this, Home.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * ON_RESULT asks the album to return a choice, which comes back to onActivityResult as
	 * PHOTO_FROM_ALBUM.
	 */
	private void getAvatarFromAlbum(){
		Intent intent = new Intent(context,Album.class);
		Bundle extras = new Bundle();
		extras.putBoolean("ON_RESULT",true);
		extras.putLong("UID", userId);
		extras.putInt("TYPE", Album.TYPE_THEME_YOUTH);
		intent.putExtras(extras);
		startActivityForResult(intent,PHOTO_FROM_ALBUM);
	}
	
	@Override
	public void onClick(View v) {
		// Upload button and avatar reach here only in edit mode; in registration mode they are
		// bound to dialogOCL.
		switch(v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_upload:
			getAvatarFromAlbum();
			break;
		case R.id.button_submit:
			checkSubmit();
			break;
		case R.id.imageView_avatar:
			getAvatarFromAlbum();
			break;
		}
	}
	
	/**
	 * Body, job and state use a grid dialog rebuilt on every tap. Name, area and sign dialogs are
	 * removed first, so that showDialog creates them anew with their own EditText.
	 */
	private View.OnClickListener dialogOCL = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.button_upload:
				showDialog(CHOOSE_IMAGE_DIALOG);
				break;
			case R.id.imageView_avatar:
				showDialog(CHOOSE_IMAGE_DIALOG);
				break;
			case R.id.relativeLayout_name:
				removeDialog(NAME_DIALOG);
				showDialog(NAME_DIALOG);
				break;
			case R.id.relativeLayout_birthday:
				// Not removed first, so the date picker keeps the state it was built with or last
				// left in.
				showDialog(BIRTHDAY_DIALOG);
				break;
			case R.id.relativeLayout_area:
				removeDialog(AREA_DIALOG);
				showDialog(AREA_DIALOG);
				break;
			case R.id.relativeLayout_body:
				// Kept in the field so onItemClick can dismiss it after a choice.
				dialog = editDialog(context, BODY_DIALOG);
				dialog.show();
				break;
			case R.id.relativeLayout_job:
				dialog = editDialog(context, JOB_DIALOG);
				dialog.show();
				break;
			case R.id.relativeLayout_state:
				dialog = editDialog(context, STATE_DIALOG);
				dialog.show();
				break;
			case R.id.relativeLayout_sign:
				removeDialog(SIGN_DIALOG);
				showDialog(SIGN_DIALOG);
				break;
			}
		}
	};
	
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId) {
		case R.id.radioButton_male:
			data.setGender(User.MALE);
			break;
		case R.id.radioButton_female:
			data.setGender(User.FEMALE);
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(which){
		case Dialog.BUTTON_POSITIVE:
			// Which field the positive button writes is decided by the tag of the EditText created
			// last, which is the open dialog's, since each open creates its dialog anew.
			switch ((Integer)edtInputBox.getTag()) {
			case AREA_DIALOG:
				// The checked index picks the display text from the nationality array, and
				// arrayId2AreaCode turns the same index into the code stored on data.
				String content = context.getResources().getStringArray(R.array.nationality)[areaOCL.getWhich()];
				tvArea.setText(content);
				data.setNationalityCode(ProfileDataConvert.arrayId2AreaCode(areaOCL.getWhich()));
				break;
			case NAME_DIALOG:
				content = edtInputBox.getText().toString();
				tvName.setText(content);
				data.setName(content);
				break;
			case SIGN_DIALOG:
				content = edtInputBox.getText().toString();
				tvSign.setText(content);
				data.setSign(content);
				break;
			default:break;
			}
			break;
			
		case Dialog.BUTTON_NEGATIVE:
			dialog.dismiss();
			break;
		}
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		this.year = year;
		month = monthOfYear +1;
		day = dayOfMonth;
		tvBirthday.setText(year + "-" + this.month + "-" + this.day);
		
		long birthday = ProfileDataConvert.getBirthdaySetTime(year, monthOfYear, dayOfMonth);
		data.setBirthday(birthday);
	}
	
	/**
	 * Feeds the option grid for one type: the map is chosen once in the constructor, and each cell
	 * turns its position into an option code with the same conversion onItemClick uses, so a
	 * tapped cell matches the code stored. A type other than the three leaves op null.
	 */
	private class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Map<Integer, Options.OptionsBean> op;
		private int type;
		
		public ImageAdapter(Context context,int type) {
			this.type = type;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			switch (this.type) {
			case Editing.BODY_DIALOG:
				// Body options depend on the gender held by data when the grid is built.
				op = options.getBodies(data.getGender());
				break;
			case Editing.JOB_DIALOG:
				op = options.getJobs();
				break;
			case Editing.STATE_DIALOG:
				op = options.getStates();
				break;
			}
		}
		
		public int getType() {
			return type;
		}

		@Override
		public int getCount() {
			// Positions run from 0 to size - 1, each converted to a code before the map lookup.
			return op.size();
		}

		@Override
		public Object getItem(int position) {
			// Cells are looked up by position through the type's conversion, so this class never
			// calls getItem or getItemId.
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position,View convertView,ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so its child views are found only
			// when the row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.editing_dialog_item,
						null);
				holder = new ViewHolder();
				holder.content = (ImageView) convertView
						.findViewById(R.id.imageView_options_content);
				holder.description = (TextView) convertView
						.findViewById(R.id.textView_options_description);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			int key = 0;
			switch (getType()) {
			case Editing.BODY_DIALOG:
				key = ProfileDataConvert.position2CodeForBody(position);
				break;
			case Editing.JOB_DIALOG:
				key = ProfileDataConvert.position2CodeForJob(position);
				break;
			case Editing.STATE_DIALOG:
				key = ProfileDataConvert.position2CodeForState(position);
				break;
			}
			// The map is keyed by option code, so key must be a code from the conversion, not the
			// raw position.
			holder.content.setImageResource(op.get(key).getFullImage());
			holder.description.setText(op.get(Integer.valueOf(key))
					.getDescription());
			return convertView;
		}
	}
	
	private static class ViewHolder {
		private ImageView content;
		private TextView description;
	}
	
	private Dialog editDialog(Context context,int type) {
		// Replacing imageAdapter on each call lets onItemClick read the type of the grid now open.
		imageAdapter = new ImageAdapter(context,type);
		Dialog d = new Dialog(context, R.style.edit_dialog);
		// The dialog is shown before its window gets the layout, and the grid is looked up only
		// after setContentView.
		d.show();
		d.getWindow().setContentView(R.layout.editing_dialog);
		GridView container = (GridView) d.findViewById(R.id.gridView_container);
		container.setAdapter(imageAdapter);
		container.setOnItemClickListener(this);
		return d;
	}
	
	/**
	 * which is an option code, a key into the option maps, not a grid position.
	 */
	private void setDrawable(int type,int which,long gender) {
		Resources res = context.getResources();
		switch (type) {
		case Editing.BODY_DIALOG:
			Drawable bodyTextDraw = res.getDrawable(R.drawable.edit_body_txt);
			bodyTextDraw
					.setBounds(
							0,
							0,
							bodyTextDraw.getMinimumWidth(),
							bodyTextDraw.getMinimumHeight());

			// The body map is chosen by the gender passed in, matching the grid the code was
			// picked from.
			Drawable bodyDraw = res.getDrawable(options.getBodies(gender).get(which)
					.getSmallImage());
			int bodyHeight = bodyTextDraw.getMinimumHeight();
			// Scales the option icon to the label's height while keeping its aspect ratio: with a
			// label 40 high and an icon 80 by 60, width is 80 * (40/60) = 53, giving bounds 53 by
			// 40. The float cast keeps 40/60 from being integer division, which would give 0.
			int bodyWidth = (int) (bodyDraw.getMinimumWidth() * ((float) bodyTextDraw
					.getMinimumHeight() / bodyDraw.getMinimumHeight()));
			bodyDraw.setBounds(0,0,bodyWidth,bodyHeight);
			
			// setCompoundDrawables needs bounds already set, hence the setBounds calls; the label
			// sits left of the text and the option icon right.
			tvBody.setCompoundDrawables(bodyTextDraw, null, bodyDraw, null);
			tvBody.setText(options.getBodies(gender).get(which).getDescription());
			// The chosen code is stored on data, so submit sends it.
			data.setBodyCode(which);
			break;
		case Editing.JOB_DIALOG:
			Drawable jobTextDraw = res.getDrawable(R.drawable.edit_job_txt);
			jobTextDraw
					.setBounds(
							0,
							0,
							jobTextDraw.getMinimumWidth(),
							jobTextDraw.getMinimumHeight());

			Drawable jobDraw = res.getDrawable(options.getJobs().get(which)
					.getSmallImage());
			int jobHeight = jobTextDraw.getMinimumHeight();
			int jobWidth = (int) (jobDraw.getMinimumWidth() * ((float) jobTextDraw
					.getMinimumHeight() / jobDraw.getMinimumHeight()));
			jobDraw.setBounds(0,0,jobWidth,jobHeight);
			
			tvJob.setCompoundDrawables(jobTextDraw, null, jobDraw, null);
			tvJob.setText(options.getJobs().get(which).getDescription());
			data.setJobCode(which);
			break;
		case Editing.STATE_DIALOG:
			Drawable stateTextDraw = res.getDrawable(R.drawable.edit_state_txt);
			stateTextDraw
					.setBounds(
							0,
							0,
							stateTextDraw.getMinimumWidth(),
							stateTextDraw.getMinimumHeight());

			Drawable stateDraw = res.getDrawable(options.getStates().get(which)
					.getSmallImage());
			int stateHeight = stateTextDraw.getMinimumHeight();
			int  stateWidth = (int) (stateDraw.getMinimumWidth() * ((float) stateTextDraw
					.getMinimumHeight() / stateDraw.getMinimumHeight()));
			stateDraw.setBounds(0,0,stateWidth,stateHeight);
			
			tvState.setCompoundDrawables(stateTextDraw, null, stateDraw, null);
			tvState.setText(options.getStates().get(which).getDescription());
			data.setRelationshipCode(which);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Uses the same position-to-code conversion as getView, then setDrawable updates the row
		// and data before the grid dialog closes.
		int key = 0;
		switch (imageAdapter.getType()) {
		case Editing.BODY_DIALOG:
			key = ProfileDataConvert.position2CodeForBody(position);
			break;
		case Editing.JOB_DIALOG:
			key = ProfileDataConvert.position2CodeForJob(position);
			break;
		case Editing.STATE_DIALOG:
			key = ProfileDataConvert.position2CodeForState(position);
			break;
		}
		setDrawable(imageAdapter.getType(), key, data.getGender());
		dialog.dismiss();
	}
	
	/**
	 * Message codes: -10000 is an error carrying an ErrorException, 1 is the loaded profile,
	 * UPDATE_PROFILE_SUCCESS a saved profile, 10001 is an uploaded avatar Photo, and INIT_AREA
	 * is only logged.
	 */
	private final Handler handler = new Handler(){
		
		// Built as a field while the activity is created on the main thread, so these cases run
		// there and can touch views.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case -10000:
				// Error messages carry an ErrorException whose text is shown as a toast.
				Toast.makeText(context, ((ErrorException)msg.obj).getError(), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				updateView((User)msg.obj);
				break;
			case MainService.UPDATE_PROFILE_SUCCESS:
				editSuccess((User)msg.obj);
				break;
			case 10001:
				updateAvatarView((Photo)msg.obj);
			break;
			case INIT_AREA:
				LogUtils.i("Are", msg.obj.toString());
				break;
			}
		}
	};
	
	private void checkSubmit(){
		// Checks run in order and the first failure stops with a toast; a null name passes this
		// test and is judged by checkUserName instead.
		if(data.getName()!=null && data.getName().equals("")){
			Toast.makeText(context, R.string.entry_name, Toast.LENGTH_SHORT).show();
			removeDialog(NAME_DIALOG);
			showDialog(NAME_DIALOG);
		}else if(!rbFemale.isChecked() && !rbMale.isChecked()){
			Toast.makeText(context, R.string.choose_gender, Toast.LENGTH_SHORT).show();
		}else if(!checkInput.checkUserName(data.getName())){
			Toast.makeText(context, R.string.name_format_error, Toast.LENGTH_SHORT).show();
			removeDialog(NAME_DIALOG);
			showDialog(NAME_DIALOG);
		}else if((data.getAvatar()!=null && data.getAvatar().getUrl()!=null) || data.isPerfectMaterial()){
			new EditProfileTask(context,handler).execute(data);
		}else{
			Toast.makeText(context, R.string.entry_photo, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Keeps the checked index of the area list between opens; it starts at 0 and is set by the
	 * loaded profile or the registration preset.
	 */
	private class AreaOCL implements DialogInterface.OnClickListener{

		private int which;
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			setWhich(which);
		}

		public int getWhich() {
			return which;
		}

		public void setWhich(int which) {
			this.which = which;
		}
		
	}
	
/**
 * Item indexes follow the order of the photo_chooser array; both choices return to
 * onActivityResult, which sends the image on to cropping.
 */
private class UploadOCL implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0: // take photo
				// The camera path needs mounted external storage; without it only a toast is
				// shown.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					startActivityForResult(pp.takeToolChooser(),
							PhotoProcess.DATA_WITH_CAMERA);
				} else {
					Toast.makeText(context,
							R.string.sdcard_not_mount, Toast.LENGTH_SHORT).show();
				}
				break;

			case 1: // pick photo
				startActivityForResult(pp.pickToolChooser(),
						PhotoProcess.DATA_WITH_GALLERY);
				break;
			}
		}

	}
	
	/**
	 * Attached only to the name dialog's EditText; when checkNamelength rejects the text, it
	 * deletes from one before the selection start to the selection end, puts the text back and
	 * restores the cursor to the old selection start.
	 */
	TextWatcher textWatcher = new TextWatcher() {
	        private int editStart;
	        private int editEnd;

	        public void afterTextChanged(Editable s) {
	            // Selection is read before the delete, because the delete range and the restored
	            // cursor are both taken from it.
	            editStart = edtInputBox.getSelectionStart();
	            editEnd = edtInputBox.getSelectionEnd();
	            String temp = s.toString();
	            if(!checkInput.checkNamelength(temp)){
	            	ToastFactory.showInfo(context, R.string.name_too_length, Toast.LENGTH_SHORT);
					s.delete(editStart-1, editEnd);
					int tempSelection = editStart;
					edtInputBox.setText(s);
					edtInputBox.setSelection(tempSelection);
	            }
	                
	        }

	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) {
	        }

	        public void onTextChanged(CharSequence s, int start, int before,
	                int count) {
	        }
	    };
	
}

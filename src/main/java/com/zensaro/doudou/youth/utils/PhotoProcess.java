/*
 * Builds the intents and file paths used to get a photo from the camera or gallery and crop it to
 * a square, and keeps share and ad images in fixed folders on external storage. Each folder is
 * created on demand just before a File is made in it. takeToolChooser records the camera's output
 * Uri in the uri field, so getUri returns it only after that call. newShareFile likewise records
 * its File in the file field. isUploadAble needs the context to be an Activity that holds the
 * confirm button.
 */
package com.zensaro.doudou.youth.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zensaro.doudou.youth.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoProcess {
    public static final int NONE = 0;

    public static final int DATA_WITH_GALLERY = 100;

    public static final int DATA_WITH_CAMERA = 101;

    public static final int FINAL_PROCESS = 9999;

    /**
     * Set only by newPhotoUri, so it stays null until a camera intent has been built.
     */
    private Uri uri;

    private Context context;

    private File file;

    private static final File DOUDOU_PHOTO_PATH = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Zensaro/DouDou/Photos/");

    private static final File DOUDOU_SHARE_PATH = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Zensaro/DouDou/Share/");
    
	private static final File DOUDOU_ADS_PATH = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/Zensaro/DouDou/Ads/");

	private static final String DOUDOU_ADS_FIRST_NAME = "DouDouAds";
    
    public PhotoProcess(Context context) {
        this.context = context;
    }

    public Uri getUri() {
        return uri;
    }
    
    public File getFile() {
    	return file;
    }

    public void setFile(File file) {
		this.file = file;
	}

	/**
     * get a new uri
     * 
     * @return
     */
    private Uri newPhotoUri() {
        // mkdirs also creates missing parent folders; its boolean result is ignored here.
        if (!DOUDOU_PHOTO_PATH.exists()) {
            DOUDOU_PHOTO_PATH.mkdirs();
        }
        File file = new File(DOUDOU_PHOTO_PATH, getPhotoFileName());
        uri = Uri.fromFile(file);
        return uri;
    }
    
    /**
     * get a new file
     * 
     * @return
     */
	public File newShareFile() {
		if (!DOUDOU_SHARE_PATH.exists()) {
			DOUDOU_SHARE_PATH.mkdirs();
		}
		File file = new File(DOUDOU_SHARE_PATH, getPhotoFileName());
		setFile(file);
		return file;
	}

	/**
	 * get a new file
	 * 
	 * @return
	 */
	public static File createAdsImageFile(int id) {
		if (!DOUDOU_ADS_PATH.exists()) {
			DOUDOU_ADS_PATH.mkdirs();
		}
		// For id 7 the name is DouDouAds-7.jpg inside the Ads folder, so one id always maps to the
		// same file.
		return new File(DOUDOU_ADS_PATH, getAdsImageName(String.valueOf(id)));
	}
	
	public static String getAdsImageName(String id) {
		return DOUDOU_ADS_FIRST_NAME + "-" + id + ".jpg";
	}

    /**
     * get a file name
     * 
     * @return
     */
    private String getPhotoFileName() {
        // The quoted IMG is literal text, so names take the form
        // IMG-year-month-day-hour-minute-second.jpg; two calls within the same second yield the
        // same name and therefore the same path.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'-yyyy-MM-dd-HH-mm-ss");
        return dateFormat.format(date) + ".jpg";
    }

    public Intent cropImage(Uri data) {
        // Asks a crop activity for a 1:1 crop scaled to 350 by 350 pixels, with return-data set so
        // the cropped bitmap comes back in the result Intent.
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 350);
        intent.putExtra("outputY", 350);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * Same crop request as the Uri overload, built from a file system path.
     */
    public Intent cropImage(String path) {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 350);
        intent.putExtra("outputY", 350);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        return intent;
    }

    private Intent takePhotoIntent() {
        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Building this intent creates the target Uri and stores it in uri, so the caller can read
        // the photo through getUri once the camera returns.
        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, newPhotoUri()); // put uri
        return photoIntent;
    }

    private Intent pickPhotoIntent() {
        Intent photoIntent = new Intent(Intent.ACTION_PICK);
        // Picks from the shared (external) media store, which holds the camera's and downloaded photos.
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        photoIntent.setDataAndType(uri, "image/*");
        return photoIntent;
    }

    public Intent takeToolChooser() {
        // The wrapped intent is rebuilt on each call, so each call picks a new output file name.
        return Intent.createChooser(takePhotoIntent(), context.getString(R.string.take_photo_chooser));
    }

    public Intent pickToolChooser() {
        return Intent.createChooser(pickPhotoIntent(), context.getString(R.string.pick_photo_chooser));
    }

    public void isUploadAble(float length, byte[] photo, int count) {
        // The confirm button is enabled only when count is exactly 5 and photo is non-null; any
        // other count, or a null photo, disables it.
        if (count == 5) {
            if (photo != null) {
                ((Activity) context).findViewById(R.id.button_confirm).setEnabled(true);
            } else {
                ((Activity) context).findViewById(R.id.button_confirm).setEnabled(false);
            }
        } else {
            ((Activity) context).findViewById(R.id.button_confirm).setEnabled(false);
        }
    }
}

/*
 * Converts, shapes and frees bitmaps. JPEG encoding gives upload bytes, while the rounded-corner,
 * zoom and merge helpers draw into new bitmaps; the drawn ones use ARGB_8888 so transparent areas
 * survive. recycleBitmap frees the bitmaps held by users' avatar and theme photos.
 */
package com.zensaro.doudou.youth.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zensaro.doudou.youth.form.Photo;
import com.zensaro.doudou.youth.form.User;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Bitmap helpers. Each one that returns a bitmap makes a new one and leaves the source as it is.
 */
public class BitmapProcess {

	public static byte[] bitmap2byteArray(Bitmap bitmap) {
		// Quality 100 keeps the most detail; JPEG has no alpha channel, so transparency is lost.
		return bitmap2byteArray(bitmap, 100);
	}

	/**
	 * JPEG at the given quality (0-100).
	 */
	public static byte[] bitmap2byteArray(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps source pixels only
		// where the mask is opaque, so the corners outside it stay transparent.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		// The same factor scales both axes, e.g. 0.5 turns a 200x100 bitmap into 100x50; the
		// filter flag smooths the result.
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
				matrix, true);
	}

	/**
	 * top above bottom, as wide as the wider of the two.
	 */
	public static Bitmap mergeBitmaps(Bitmap top, Bitmap bottom) {
		// Example: a 100x40 top and an 80x60 bottom give a 100x100 output, with a 20 pixel
		// transparent strip to the right of the bottom image.
		Bitmap output = Bitmap.createBitmap(Math.max(top.getWidth(), bottom.getWidth()),
				top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(top, 0, 0, null);
		canvas.drawBitmap(bottom, 0, top.getHeight(), null);
		return output;
	}

	/**
	 * Recycles the avatar and theme photo bitmaps of each user and clears them.
	 */
	public static void recycleBitmap(List<User> users) {
		for (User user : users) {
			recycle(user.getAvatar());
			if (user.getTheme() != null)
				recycle(user.getTheme().getPhoto());
		}
	}

	private static void recycle(Photo photo) {
		if (photo != null && photo.getBitmap() != null) {
			photo.getBitmap().recycle();
			// Clearing the reference keeps later code from drawing a recycled bitmap, and a second
			// call skips the photo.
			photo.setBitmap(null);
		}
	}
}

/*
 * Exercises the album through the real screens, with a DoudouServerImpl on the side to seed photos
 * and read back what the server holds. Photos are told apart by colour: each is uploaded or
 * cropped in a flat colour, and the grid cell or full view is sampled at its centre. The tests
 * cover listing, opening, deleting and a refused deletion. They cover uploading from the camera
 * and from the gallery, both from the album and from Home. They also check that the grid's list
 * changes only on the UI thread, and that a crop returning no bitmap leaves nothing to upload.
 */
package com.zensaro.doudou.youth.activity.album;

import static com.zensaro.doudou.youth.AppHarness.home;
import static com.zensaro.doudou.youth.AppHarness.jpeg;
import static com.zensaro.doudou.youth.AppHarness.nextStarted;
import static com.zensaro.doudou.youth.AppHarness.open;
import static com.zensaro.doudou.youth.AppHarness.servers;
import static com.zensaro.doudou.youth.AppHarness.signIn;
import static com.zensaro.doudou.youth.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.zensaro.doudou.youth.AppHarness;
import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.activity.main.Home;
import com.zensaro.doudou.youth.dialog.SimpleLoadingDialog;
import com.zensaro.doudou.youth.form.Photo;
import com.zensaro.doudou.youth.form.User;
import com.zensaro.doudou.youth.http.ImageItem;
import com.zensaro.doudou.youth.server.DoudouServerImpl;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {

	/**
	 * Used directly, not through the app, to put photos on the server and to count what is left
	 * after the app deletes them.
	 */
	private final DoudouServerImpl server = new DoudouServerImpl();

	@Before
	public void setUp() {
		servers();
	}

	/** The colour in the middle of the bitmap, red, green or blue (JPEG gives about the colour). */
	private static int colour(Bitmap bitmap) {
		// Each channel is rounded to full or none at 128, so a JPEG pixel such as (230, 20, 30)
		// comes out as (255, 0, 0), which is Color.RED.
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		return Color.rgb(Color.red(pixel) > 128 ? 255 : 0, Color.green(pixel) > 128 ? 255 : 0, Color.blue(pixel) > 128 ? 255 : 0);
	}

	/** The thumbnail the grid shows at the position. */
	private static int thumbnail(Album album, int position) {
		GridView grid = album.findViewById(R.id.gridView_container);
		View cell = grid.getAdapter().getView(position, null, grid);
		// The auditing badge must be hidden, so every photo checked here counts as passed.
		assertEquals(View.INVISIBLE, cell.findViewById(R.id.imageView_auditing).getVisibility());
		return colour(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.imageView_photo)).getDrawable()).getBitmap());
	}

	@Test
	public void album() throws Exception {
		User me = signIn(User.MALE);
		server.uploadPhoto(me.getId(), new ImageItem(null, jpeg(Color.RED), 5), 1);
		server.uploadPhoto(me.getId(), new ImageItem(null, jpeg(Color.GREEN), 5), 1);
		home().findViewById(R.id.imageButton_album).performClick();
		Album album = open(Album.class);
		waitFor("the album", () -> album.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
		GridView grid = album.findViewById(R.id.gridView_container);
		// Two uploads give three cells: the blue one is the avatar that signing in gives, and it
		// stays last. Newest comes first, so green, the later upload, is at 0.
		assertEquals(3, grid.getCount());
		assertEquals(Color.GREEN, thumbnail(album, 0));
		assertEquals(Color.RED, thumbnail(album, 1));
		assertEquals(Color.BLUE, thumbnail(album, 2));

		// Position 1 is the red photo.
		grid.performItemClick(null, 1, 0);
		// The loading dialog shows first and is excluded, so the wait ends only on the image
		// dialog.
		waitFor("the full image", () -> ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof SimpleLoadingDialog));
		// The full image is the first child of the dialog's content view.
		ImageView full = (ImageView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(Color.RED, colour(((BitmapDrawable) full.getDrawable()).getBitmap()));
		assertEquals(10, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth()); // decoded at a quarter

		// The long press opens the photo menu, and item 0 deletes the photo at child 0 (the green
		// one).
		grid.showContextMenuForChild(grid.getChildAt(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// After deletion, both the grid and the server hold two photos, and red has moved to the
		// front.
		waitFor("the deletion", () -> grid.getCount() == 2);
		List<Photo> left = server.album(me.getId(), 5);
		assertEquals(2, left.size());
		assertEquals(Color.RED, thumbnail(album, 0));

		// The avatar can't be deleted: the server's reason shows and the grid keeps it.
		grid.showContextMenuForChild(grid.getChildAt(1));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The refusal arrives as the server's text in a toast, checked word for word.
		waitFor("the refusal", () -> "头像不能删除".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(2, grid.getCount());
	}

	/**
	 * Builds the result a crop returns: a 350 × 350 bitmap of one colour under the "data" extra.
	 */
	private static Intent cropped(int color) {
		Bitmap bitmap = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return new Intent().putExtra("data", bitmap);
	}

	@Test
	public void uploadPhoto() throws Exception {
		signIn(User.FEMALE);
		Home home = home();
		home.findViewById(R.id.imageButton_album).performClick();
		// The album is kept in a controller so that it can be paused and resumed around the
		// upload; resuming is what makes it reload.
		ActivityController<Album> albumScreen = Robolectric.buildActivity(Album.class, nextStarted()).setup();
		Album album = albumScreen.get();
		GridView grid = album.findViewById(R.id.gridView_container);
		waitFor("the album", () -> album.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
		// A new female user starts with only the one photo from signing in.
		assertEquals(1, grid.getCount());

		album.findViewById(R.id.button_upload).performClick();
		albumScreen.pause();
		UploadPhoto upload = open(UploadPhoto.class);
		// The provider is registered under the media authority so that the camera path has
		// somewhere to store the picture it asks for.
		Robolectric.buildContentProvider(AppHarness.MediaScanner.class).create(MediaStore.AUTHORITY);
		upload.findViewById(R.id.button_upload_from_camara).performClick();
		Intent camera = nextStarted();
		// The camera request comes wrapped in a chooser, and the capture intent is its
		// EXTRA_INTENT.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) camera.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// The camera's result carries no data, so the crop has to find the picture through the
		// provider; the assert checks the path it was given.
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = nextStarted();
		assertEquals(AppHarness.MediaScanner.scanned, crop.getData().getPath());
		shadowOf(upload).receiveResult(crop, Activity.RESULT_OK, cropped(Color.RED));
		upload.findViewById(R.id.button_confirm).performClick();
		waitFor("the upload", upload::isFinishing);
		// Resuming the album reloads it. The wait covers both the new count and the hidden
		// progress bar, so that the thumbnails are final.
		albumScreen.resume();
		waitFor("the album to reload", () -> grid.getCount() == 2
				&& album.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
		assertEquals(Color.RED, thumbnail(album, 0));

		// Home's camera button, from the gallery: the cropped photo goes to UploadPhoto at once.
		home.findViewById(R.id.imageButton_takePhoto).performClick();
		// Item 1 of the source dialog is the gallery, whose request is wrapped the same way and
		// points at external images.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = nextStarted();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
		Uri picked = Uri.parse("content://media/internal/images/media/7");
		// The gallery returns a content URI, and the crop must be started on exactly that URI.
		shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		crop = nextStarted();
		assertEquals(picked, crop.getData());
		shadowOf(home).receiveResult(crop, Activity.RESULT_OK, cropped(Color.GREEN));
		UploadPhoto quick = open(UploadPhoto.class);
		quick.findViewById(R.id.button_confirm).performClick();
		waitFor("the upload", quick::isFinishing);
		// The album stayed resumed, so a pause and resume is needed to make it load the third
		// photo.
		albumScreen.pause().resume();
		waitFor("the album to reload", () -> grid.getCount() == 3
				&& album.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
		assertEquals(Color.GREEN, thumbnail(album, 0));
	}

	@Test
	public void deletionOnUiThread() throws Exception {
		User me = signIn(User.MALE);
		// One upload plus the avatar gives two photos.
		server.uploadPhoto(me.getId(), new ImageItem(null, jpeg(Color.RED), 5), 1);
		home().findViewById(R.id.imageButton_album).performClick();
		Album album = open(Album.class);
		waitFor("the album", () -> album.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
		GridView grid = album.findViewById(R.id.gridView_container);
		grid.showContextMenuForChild(grid.getChildAt(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The UI thread is held here: the grid's list may not change before the grid is told.
		for (int i = 0; i < 500 && server.album(me.getId(), 5).size() == 2; i++)
			Thread.sleep(20);
		// A further half second gives background work time to touch the list. The adapter must
		// still report two, because only the UI thread may change it.
		Thread.sleep(500);
		assertEquals(2, grid.getAdapter().getCount());
		// Once the UI thread runs, the grid and its adapter agree on one.
		waitFor("the deletion", () -> grid.getCount() == 1 && grid.getAdapter().getCount() == 1);
	}

	@Test
	public void cropWithoutBitmap() throws Exception {
		signIn(User.FEMALE);
		Home home = home();
		// The crop's result has the "data" key set to a null bitmap, not missing.
		Intent noBitmap = new Intent().putExtra("data", (Bitmap) null);
		Intent picked = new Intent().setData(Uri.parse("content://media/internal/images/media/7"));
		// Home's camera button, from the gallery: the crop returns no bitmap; UploadPhoto opens empty.
		home.findViewById(R.id.imageButton_takePhoto).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Each result consumes the next started intent, first the gallery request and then the
		// crop.
		shadowOf(home).receiveResult(nextStarted(), Activity.RESULT_OK, picked);
		shadowOf(home).receiveResult(nextStarted(), Activity.RESULT_OK, noBitmap);
		UploadPhoto upload = open(UploadPhoto.class);
		View confirm = upload.findViewById(R.id.button_confirm);
		// With no bitmap, Confirm stays disabled.
		assertFalse(confirm.isEnabled());
		// There, from the gallery: again none; the screen stays, with nothing to upload.
		upload.findViewById(R.id.button_upload_from_gallery).performClick();
		shadowOf(upload).receiveResult(nextStarted(), Activity.RESULT_OK, picked);
		shadowOf(upload).receiveResult(nextStarted(), Activity.RESULT_OK, noBitmap);
		assertFalse(confirm.isEnabled());
		assertFalse(upload.isFinishing());
	}
}

/*
 * Downloads one image from the URL passed first to execute while a loading dialog is up. It then
 * shows the image alone in a dialog that closes on a touch outside it, or shows a short toast if
 * the server fails. The bitmap and the error are kept in fields between the background step and
 * onPostExecute.
 */
package com.zensaro.doudou.youth.task;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.Toast;

import com.zensaro.doudou.youth.R;
import com.zensaro.doudou.youth.dialog.SimpleLoadingDialog;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;

public class GetFullImage extends AsyncTask<String, Void, Boolean>
{
	private Context context = null;
	private SimpleLoadingDialog sld = null;
	private Bitmap bitmap = null;
	private ErrorException errorException;
	
	public GetFullImage(Context context, int type)
	{
		this.context = context;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
		sld = new  SimpleLoadingDialog(context);
		sld.show();
	}
	
	@Override
	protected Boolean doInBackground(String... key)
	{
		Boolean result = false;
		
		DoudouServerImpl server = new DoudouServerImpl();
		
		try
		{
			bitmap = server.getImage(key[0]);
			
			result = true;
		} 
		catch (DouDouException e)
		{
			e.printStackTrace();
			errorException = new ErrorException(e.getStatusCode(), e.getMessage());
			result = false;
		}
	
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		if( sld != null)
			sld.dismiss();
		
		// result is false only when getImage threw, so errorException is always set on the else
		// branch.
		if( result == true)
		{
			Dialog dialog = fullImageDialog(bitmap);
			dialog.show();
		}
		else
		{
			Toast.makeText(context, errorException.getError(), Toast.LENGTH_SHORT).show();
		}
	}
	
	private Dialog fullImageDialog(Bitmap bitmap)
	{
		// The ImageView becomes the window's entire content, with no other views or buttons.
		final Dialog dialog = new Dialog(context, R.style.edit_dialog);
		dialog.show();
		ImageView imageView = new ImageView(context);
		imageView.setImageBitmap(bitmap);
		dialog.getWindow().setContentView(imageView);
		dialog.setCanceledOnTouchOutside(true);
		
		return dialog;
	}
}

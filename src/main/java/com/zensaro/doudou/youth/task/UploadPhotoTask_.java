/*
 * Uploads one image for the current user on a background thread and reports the outcome to the
 * caller's Handler. onPreExecute shows a progress dialog on the UI thread. doInBackground wraps
 * the bytes, name and type into an ImageItem and sends them with the user id and version code,
 * keeping either the returned Photo or an ErrorException in fields. onPostExecute dismisses the
 * dialog and posts a Message whose what is 10001 with the Photo, or -10000 with the error.
 */
package com.zensaro.doudou.youth.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.form.Photo;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.http.ImageItem;
import com.zensaro.doudou.youth.server.DoudouServerImpl;
import com.zensaro.doudou.youth.server.DoudouServerInter;

public class UploadPhotoTask_ extends AsyncTask<Void, Void, Integer> {

    private Context context;

    private ProgressDialog progressDialog;
    private String photoName;
    private byte[] imageBytes;
    private int type;
    private Photo photo;
    private Handler handler;

    private ErrorException errorException;

    public UploadPhotoTask_() {
        super();
    }

    /**
     * The context must be able to host a ProgressDialog, and its application context must be a
     * DouDouApplication with a current user set, since doInBackground casts to it and reads the
     * user id.
     */
    public UploadPhotoTask_(Context context, int type, byte[] imageBytes, String photoName, Handler handler) {
        super();
        this.context = context;
        this.type = type;
        this.imageBytes = imageBytes;
        this.photoName = photoName;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        DoudouServerInter server = new DoudouServerImpl();
        int result;
        try {
            ImageItem imageItem = new ImageItem(photoName, imageBytes, type);
            DouDouApplication application = (DouDouApplication) context.getApplicationContext();
            photo = server.uploadPhoto(((DouDouApplication) context.getApplicationContext()).getCurrentUser().getId(), imageItem, application.getmStatistics().getSb().getVersionCode());
            // 10001 marks success; onPostExecute turns it into a message that carries the Photo
            // stored just above.
            result = 10001;
        } catch (DouDouException e) {
            e.printStackTrace();
            errorException = new ErrorException(e.getStatusCode(), e.getMessage());
            // The status code and message are kept so the Handler receives them in msg.obj; only
            // DouDouException is caught here.
            result = -10000;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // The dialog is dismissed before the Handler is notified, whichever result came back.
        progressDialog.dismiss();
        progressDialog = null;
        if (result == -10000) {
            Message msg = new Message();
            msg.obj = errorException;
            msg.what = -10000;
            handler.sendMessage(msg);
        } else if (result == 10001) {
            Message msg = new Message();
            msg.obj = photo;
            msg.what = 10001;
            handler.sendMessage(msg);
        }
    }
}

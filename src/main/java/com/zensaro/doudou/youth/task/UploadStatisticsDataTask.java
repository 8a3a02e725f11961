/*
 * Gathers locally recorded item usage into the shared statistics bean, uploads it, and then cleans
 * up local state according to the upload type passed to execute. doInBackground rebuilds the
 * bean's SelectedItem list from the database cursor, closes the cursor and sends the whole bean to
 * the server, keeping either the returned Info or an ErrorException. onPostExecute acts on type 1
 * (the first-play timestamp) or type 2 (the database rows). Stored data is removed only when the
 * server also replies with code 10001; for type 1, the timestamp is saved locally when the request
 * fails or the code differs.
 */
package com.zensaro.doudou.youth.task;

import android.database.Cursor;
import android.os.AsyncTask;

import com.zensaro.doudou.youth.DoodllPreferences;
import com.zensaro.doudou.youth.DouDouApplication;
import com.zensaro.doudou.youth.bean.SelectedItem;
import com.zensaro.doudou.youth.db.StatisticsDB;
import com.zensaro.doudou.youth.form.Info;
import com.zensaro.doudou.youth.http.DouDouException;
import com.zensaro.doudou.youth.http.ErrorException;
import com.zensaro.doudou.youth.server.DoudouServerImpl;

/**
 * 上报统计信息的Task
 */
public class UploadStatisticsDataTask extends AsyncTask<Integer, Void, Integer> {
    private ErrorException mErrorException;
    private Info mInfo;

    /**
     * Set from the first execute argument; values other than 1 and 2 trigger no cleanup in
     * onPostExecute, only the doodllID update.
     */
    private int uploadType = 0;

    @Override
    protected Integer doInBackground(Integer... type) {
    	// execute must be given at least one Integer, otherwise type[0] throws.
    	uploadType = type[0];
    	
        int result;
        //从数据库中将所有使用过的DouMe的ID取出
        Cursor dataCursor = DouDouApplication.getInstance().getmStatistics().getItemDataFromDB();
        //保证ArrayList一定是空的，如果StatisticsBean中的ArrayList有数据，那么我们先将之清空
        if (DouDouApplication.getInstance().getmStatistics().getSb().getSelectedItemList() != null) {
            DouDouApplication.getInstance().getmStatistics().getSb().getSelectedItemList().clear();
        }
        int dataLength = dataCursor.getCount();
        if (dataLength > 0) {
            while (dataCursor.moveToNext()) {
                SelectedItem si = new SelectedItem();
                //获得用户ID
                String dbUserId = dataCursor.getString(dataCursor.getColumnIndex("user_id"));
                //获得DouMeID
                int dbItemId = dataCursor.getInt(dataCursor.getColumnIndex("item_id"));
                //获得DouMe操作时间
                long dbItemTime = dataCursor.getLong(dataCursor.getColumnIndex("time"));
                //动态封装SelectedItem数据
                si.setDbUserId(dbUserId);
                si.setDbItemId(dbItemId);
                si.setDbItemTime(dbItemTime);
                //将统计到的DouMe ID添加到StatisticsBean中的ArrayList，以用于上报
                DouDouApplication.getInstance().getmStatistics().getSb().getSelectedItemList().add(si);
            }
        }
        dataCursor.close();
        DoudouServerImpl server = new DoudouServerImpl();
        try {
            // The bean is sent as a whole, so the list rebuilt above is exactly what the server
            // receives.
            mInfo = server.uploadStatistics(DouDouApplication.getInstance().getmStatistics().getSb());
            result = 10001;
        } catch (DouDouException e) {
            e.printStackTrace();
            mErrorException = new ErrorException(e.getStatusCode(), e.getMessage());
            result = -10000;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
    	switch(result){
    	case 10001:
    		// A call that threw nothing can still be refused: the server's own code must also be
    		// 10001 before any local data is discarded.
    		if (mInfo.getCode() == 10001) {
    			switch (uploadType) {
				case 1:
					//删除首次进入首页的时戳
	                DoodllPreferences.removeFirstPlayTime();
					break;
				case 2:
					// 上传成功删除数据库数据
	                StatisticsDB.getInstance().deleteStatistics();
					break;
				}
	            //保存服务器返回数据中的doodllID
	            DoodllPreferences.putDoodllID(mInfo.getMessage());
	            // The returned message goes both to preferences and to the in-memory bean, so the
	            // bean carries the new doodllID from now on.
	            DouDouApplication.getInstance().getmStatistics().getSb().setDoodllID(mInfo.getMessage());
	        }else{
	        	switch (uploadType) {
				case 1:
					//将首次进入首页时戳存到本地
					DoodllPreferences.putFirstPlayTime(DouDouApplication.getInstance().getmStatistics().getSb().getFirstPlayTime());
					break;
				}
	        }
	        break;
    	// On a failed request only type 1 saves anything locally; for type 2 the database rows are
    	// left in place.
    	case -10000:
    		switch (uploadType) {
			case 1:
                //将首次进入首页时戳存到本地
                DoodllPreferences.putFirstPlayTime(DouDouApplication.getInstance().getmStatistics().getSb().getFirstPlayTime());
				break;
			}
    		break;
    	}
    	super.onPostExecute(result);
    }
}

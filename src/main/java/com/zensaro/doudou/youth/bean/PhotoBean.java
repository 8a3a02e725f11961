/*
 * Holds one photo record: an id, path, status, name, type, an optional in-memory Bitmap and the
 * UserBean it belongs to. The JSON constructor reads the upper-case keys PID, PICNAME, PICSTATUS,
 * PHOTONAME and TYPE. It also builds the owning UserBean from the very same object, so one flat
 * record fills both beans.
 */
package com.zensaro.doudou.youth.bean;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoBean {
    public static final String PHOTOID = "photoId";
    public static final String PHOTO_PATH = "photoPath";
    public static final String PHOTO_NAME = "photoName";
    public static final String PHOTO_TYPE = "type";

    private String pid = null;
    private UserBean user = null;
    private String path = null;
    /**
     * Stays -1 until a PICSTATUS value is read or the setter is called.
     */
    private int status = -1;
    private String name = null;
    private Bitmap bitmap = null;
    /**
     * Has no explicit default, unlike the fields above, so it is 0 until TYPE is read or set.
     */
    private int type;

    public PhotoBean() {
    }

    public PhotoBean(JSONObject json_data) {
        setPhotoBean(json_data);
    }

    /**
     * Leaves out user and type, so printing a photo never prints its owner.
     */
    @Override
    public String toString() {

        return "pid :" + pid +
                "\npath :" + path +
                "\nstatus :" + status +
                "\nname :" + name +
                "\nbitmap :" + bitmap;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String id) {
        this.pid = id;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The UserBean is built first but assigned only after the try, so the user is set even when a
     * JSONException cuts the reads short. A failure on one key skips every key after it, and the
     * trace is only printed.
     */
    private void setPhotoBean(JSONObject json_data) {
        UserBean user = new UserBean(json_data);

        try {
            if(json_data.has("PID")) this.setPid(json_data.getString("PID"));
            if(json_data.has("PICNAME")) this.setPath(json_data.getString("PICNAME"));
            if(json_data.has("PICSTATUS")) this.setStatus(json_data.getInt("PICSTATUS"));
            if(json_data.has("PHOTONAME")) this.setName(json_data.getString("PHOTONAME"));
            if(json_data.has("TYPE")) this.setType(json_data.getInt("TYPE"));
         } catch (JSONException e) {
            e.printStackTrace();
        }

        this.setUser(user);
    }


}

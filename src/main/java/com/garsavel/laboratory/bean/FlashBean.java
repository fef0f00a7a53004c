/*
 * Plain holder for one flash item: its id, name, view, and its remote and local picture and file
 * paths.
 */
package com.garsavel.laboratory.bean;

import android.view.View;

public class FlashBean {
    public String id;
    public String name;
    public View view;
    /**
     * 图片路径，下载到本地后会被更新为本地路径
     */
    public String picPath;
    public String path;
    public String urlPicpath;
    public String urlpath;
}

/*
 * Media entry for the work list that adds selection state and file details to BaseInfo. All fields
 * are public and set directly by callers. isToCurrentSelectPosition starts at -1, while every
 * other int starts at 0.
 */
package com.mitebex.media.bean;

import com.syrifen.liblibrary.utils.media.BaseInfo;

import java.io.Serializable;

public class WorkModel extends BaseInfo implements Serializable {


    //是否是本地的作品数据
    public boolean isAllWorks;
    //是否选中
    public boolean isSelect;
    //是否选择照片或者视频
    public boolean isCheck;
    //是否是图片或者视频
    public boolean isPhoto;
    //是否只选择预览
    public boolean isToSelectPreview;
    //是否可选
    public boolean isToSelectContent;
    //可选位置
    public int isToSelectPosition;
    //当前选择位置
    public int isToCurrentSelectPosition = -1;
    //根据此判断资源是否可用
    public boolean isErre;

    public String name;
    public int height;
    /**
     * The width field is spelled widht; height and widht are plain ints that default to 0.
     */
    public int widht;
    public long duration;
    public String path;
    public long lastModifiedTime;
    /**
     * Stored as given, with no check that it is a multiple of 90 or within any range.
     */
    public int rotation;
}

/*
 * One row of the edit, draft or music table, since all three helpers map rows onto these fields;
 * type holds a TYPE_ code, and id is filled only when a row is read back.
 */
package com.mitebex.media.bean;

import java.io.Serializable;

public class EditBean implements Serializable {

    public static final int TYPE_EDIT = 1;
    public static final int TYPE_DRAFT = 2;
    public static final int TYPE_MUSIC = 3;
    public static final int TYPE_EDIT_DAOCHU = 4;
    public static final int TYPE_MUSIC_DAOCHU = 5;

    public long id;
    //文件路径
    public String path;
    //标题
    public String title;
    //缩略图路径
    public String pathCover;
    //比率
    public int ratio;
    //持续时间
    public long duration;
    //类型
    public int type;
    public long updateTime;
}

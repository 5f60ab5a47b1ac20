/*
 * Registers an audio file with the Android MediaStore and makes its content Uri a system default
 * sound for calls, notifications, alarms or all three. replaceRingtone deletes and reinserts the
 * file's media row, then moves every default that pointed at the old row to the new Uri.
 * setAsRingtone checks the write-settings permission on API 23 and later and hands off to
 * insertAndSetRingtone. That method updates the existing row or inserts one, then writes the
 * chosen defaults and shows a toast. The class's TYPE_ constants differ from RingtoneManager's, so
 * replaceRingtone and setAsRingtone take different type values.
 */
package com.mitebex.media.helper;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.mitebex.media.R;
import com.syrifen.liblibrary.utils.LogUtils;
import com.syrifen.liblibrary.utils.ToastUtils;

import java.io.File;

public class MusicRingtoneHelper {
    /**
     * These codes are read only by setAsRingtone and insertAndSetRingtone. They are not
     * RingtoneManager values, where ringtone is 1, notification 2 and alarm 4.
     */
    public static final int TYPE_RINGTONE = 0;      // 来电铃声
    public static final int TYPE_NOTIFICATION = 1;  // 通知铃声
    public static final int TYPE_ALARM = 2;         // 闹钟铃声
    public static final int TYPE_ALL = 3;           // 所有铃声

    /**
     * 将文件重新插入媒体库并设置为指定类型的铃声，
     * 旧记录若正被其他类型的铃声使用，也一并替换为新的Uri
     *
     * @param context    context
     * @param type       {@link RingtoneManager#TYPE_RINGTONE}, {@link RingtoneManager#TYPE_NOTIFICATION}, {@link RingtoneManager#TYPE_ALARM}
     * @param dataSubDir 音频文件路径
     */
    public static void replaceRingtone(Context context, int type, String dataSubDir) {

        // All three current defaults are read before the media row is replaced, so their ids can
        // later be compared with the old row's id.
        Uri ringUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        Uri notifiUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        Uri alarmUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);

        File file = new File(dataSubDir);
        ContentValues values = new ContentValues();
        // The new row is flagged as ringtone, notification, alarm and music at once, so it can
        // serve as any of the three defaults below.
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        //插入文件得到新的Uri
        Uri mUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        String oldId = "";
        Uri newUri = null;
        try {
            // Only the first matching row's _ID is kept as oldId. A null cursor skips the delete
            // and the insert, which leaves newUri null so nothing below runs.
            Cursor cursor = context.getContentResolver().query(mUri, null,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{dataSubDir}, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    oldId = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                }
                cursor.close();

                // The old row is removed before the insert, so the file gets a new row with a new
                // id. An exception in either call is printed, and if it came before the insert
                // returned, newUri stays null.
                context.getContentResolver()
                        .delete(mUri, MediaStore.MediaColumns.DATA + "=?",
                                new String[]{file.getAbsolutePath()});
                newUri = context.getContentResolver().insert(mUri, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Writing the defaults and showing the toast both happen only when the insert returned a
        // Uri.
        if (newUri != null) {
            // A default's id is the last path segment of its Uri, so it can be compared with the
            // old row's _ID. Example: a ringtone Uri ending in /media/42 gives "42". If the
            // deleted row had _ID 42, the ringtone moves to newUri even when type is the alarm
            // value.
            String ringId = "";
            if (ringUri != null) {
                ringId = ringUri.getLastPathSegment();
            }
            String notifiId = "";
            if (notifiUri != null) {
                notifiId = notifiUri.getLastPathSegment();
            }
            String alarmId = "";
            if (alarmUri != null) {
                alarmId = alarmUri.getLastPathSegment();
            }

            // 如果当前替换的是来电铃声(type == 1) ,或者替换的铃声被当前铃声所使用了
            // 将新的路径赋进去
            if (type == RingtoneManager.TYPE_RINGTONE || ringId.equals(oldId)) {
                ringUri = newUri;
            }

            // 如果当前替换的是通知铃声(type == 2) ,或者替换的铃声被当前通知所使用了
            // 将新的路径赋进去
            if (type == RingtoneManager.TYPE_NOTIFICATION || notifiId.equals(oldId)) {
                notifiUri = newUri;
            }

            // 如果当前替换的是闹钟铃声(type == 4) ,或者替换的铃声被当前闹钟所使用了
            // 将新的路径赋进去
            if (type == RingtoneManager.TYPE_ALARM || alarmId.equals(oldId)) {
                alarmUri = newUri;
            }

            // All three defaults are written back, including unchanged ones, so each keeps its
            // previous Uri unless one of the checks above replaced it.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringUri);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, notifiUri);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, alarmUri);

            // Only RingtoneManager's values 1, 2 and 4 show a toast. Any other type, such as this
            // class's TYPE_ALL value 3, still rewrites the defaults that used the old row but
            // shows nothing.
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    Toast.makeText(context.getApplicationContext(), "设置来电铃声成功！", Toast.LENGTH_SHORT).show();
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    Toast.makeText(context.getApplicationContext(), "设置通知铃声成功！", Toast.LENGTH_SHORT).show();
                    break;
                case RingtoneManager.TYPE_ALARM:
                    Toast.makeText(context.getApplicationContext(), "设置闹钟铃声成功！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * 设置铃声
     * Android 6.0 以上需要单独权限
     *
     * @param context
     * @param filePath
     * @param type     {@link #TYPE_ALARM } , {@link #TYPE_NOTIFICATION}, {@link #TYPE_RINGTONE}, {@link #TYPE_ALL}
     */
    public static void setAsRingtone(Context context, String filePath, int type) {
        // A null or empty path returns before any permission check or media access.
        if (TextUtils.isEmpty(filePath)) return;
        if (Build.VERSION.SDK_INT >= 23) {
            // Without the permission, the settings screen for this package is opened and the call
            // ends. Nothing is remembered, so the caller has to call again after the user grants
            // it.
            if (!Settings.System.canWrite(context)) {
                Uri selfPackageUri = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, selfPackageUri);
                context.startActivity(intent);
                return;
            } else {
                insertAndSetRingtone(context, filePath, type);
            }
        } else {
            insertAndSetRingtone(context, filePath, type);
        }
    }

    private static void insertAndSetRingtone(Context context, String fileName, int type) {
        File file = new File(fileName);
        // Unlike replaceRingtone, this method uses the class's own TYPE_ codes and sets IS_MUSIC
        // to false in every case.
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        cv.put(MediaStore.MediaColumns.TITLE, file.getName());
        cv.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        // Each case flags only the selected kind, and TYPE_ALL flags all three. An unknown type
        // puts no flags, but the row is still updated or inserted, and the later switch then sets
        // no default.
        switch (type) {
            case TYPE_RINGTONE:
                cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                cv.put(MediaStore.Audio.Media.IS_ALARM, false);
                cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
                break;
            case TYPE_NOTIFICATION:
                cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                cv.put(MediaStore.Audio.Media.IS_ALARM, false);
                cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
                break;
            case TYPE_ALARM:
                cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                cv.put(MediaStore.Audio.Media.IS_ALARM, true);
                cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
                break;
            case TYPE_ALL:
                cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                cv.put(MediaStore.Audio.Media.IS_ALARM, true);
                cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
                break;
        }

        // 更新媒体库中已有的记录并得到其Uri
        Uri mUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        Uri uri = null;
        // An existing media row is updated; a file not yet in MediaStore is inserted below.
        Cursor cursor = context.getContentResolver().query(mUri, null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{fileName}, null);

        // A null cursor ends the method with nothing written.
        if (cursor == null) {
            return;
        }
        try {
            // When a row exists, its flags are updated in place and its id is reused, so any
            // default already pointing at that row keeps the same Uri. Column 0 is read as the id
            // and appended to the table Uri, giving for example .../media/57 for id 57.
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                String _id = cursor.getString(0);
                context.getContentResolver().update(mUri, cv, MediaStore.MediaColumns.DATA + "=?",
                        new String[]{fileName});
                uri = ContentUris.withAppendedId(mUri, Long.valueOf(_id));
            }
        } finally {
            // The cursor is closed in finally, so a failing update or id parse still releases it.
            // The exception itself reaches the caller.
            cursor.close();
        }
        // The insert runs only when no row was found. A null insert result ends the method without
        // touching any default.
        if (uri == null) {
            uri = context.getContentResolver().insert(mUri, cv);
        }
        if (uri == null){
            return;
        }

        switch (type) {
            case TYPE_RINGTONE:
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                ToastUtils.show(R.string.clip_ring_success);
                // Only this case logs, printing the new row Uri next to the generic
                // default-ringtone Uri for comparison.
                Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                LogUtils.debug("newUri ==> " + uri.toString() + "   uri1==>" + defaultUri.toString());
                break;
            case TYPE_NOTIFICATION:
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
                ToastUtils.show("设置通知铃声成功!");
                break;
            case TYPE_ALARM:
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
                ToastUtils.show("设置闹钟铃声成功!");
                break;
            case TYPE_ALL:
                // RingtoneManager.TYPE_ALL would set only the ringtone, so each default is set.
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
                ToastUtils.show("设置所有铃声成功!");
                break;
        }
    }

}

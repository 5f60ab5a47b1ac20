/*
 * Puts the app's static singletons back into a first-use state between Robolectric tests, by
 * reflection on their private static fields. reset() first stops the engine and releases the draft
 * writer through their live instances, then nulls the lazily built singletons so their getters
 * make new ones. It re-initialises the final singletons in place and empties the event bus's
 * subscriber list. The helpers throw AssertionError when a field or constructor is missing, so a
 * renamed field fails the test instead of being skipped.
 */
package com.mitebex.media.testing;

import com.aliy.oss.OssManager;
import com.login.UserManager;
import com.login.VipManager;
import com.meicam.sdk.NvsStreamingContext;
import com.mitebex.media.db.DbHelper;
import com.mitebex.media.helper.DraftsHelper;
import com.mitebex.media.helper.MainVideoTimelineHelper;
import com.mitebex.media.helper.NvsStreamingContextCallbackHelper;
import com.mitebex.media.ui.funs.audio.RecordManager;
import com.nv.sdk.dataInfo.BackupData;
import com.nv.sdk.dataInfo.MusicTimelineData;
import com.nv.sdk.dataInfo.TimelineData;
import com.nv.sdk.utils.ParameterSettingValues;
import com.nv.sdk.utils.assets.NvAssetManager;
import com.syrifen.liblibrary.http.rx.RxBus;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * The app keeps process-wide singletons (the database helpers, the draft writer, the engine, the
 * project data, the sign-in/VIP stand-ins, event subscribers). Robolectric gives each test a new
 * Application but keeps static fields for the whole run, so a test that uses any of them calls
 * reset() first (e.g. in @Before): the next use builds them anew on this test's Application, as
 * a fresh process would. The app's folders (FileNameUtils, PathUtils) are left to App.initSdks,
 * which the splash screen runs after the privacy terms: a test that starts past the splash calls
 * ((App) RuntimeEnvironment.getApplication()).initSdks() itself.
 */
public final class TestState {

    public static void reset() {
        // Stopped while the instance is still reachable, before its field is cleared.
        if (NvsStreamingContext.getInstance() != null) {
            NvsStreamingContext.getInstance().stop();
        }
        clear(NvsStreamingContext.class, "instance");
        // Reads the field itself, so release runs only when a writer already exists.
        if (read(DraftsHelper.class, "instance") != null) {
            // Ends the writer thread after the saves it still holds.
            DraftsHelper.getInstance().release();
        }
        clear(DbHelper.class, "editDbHelper", "draftDbHelper", "musicDbHelper");
        clear(NvAssetManager.class, "instance");
        clear(MainVideoTimelineHelper.class, "timeline");
        clear(NvsStreamingContextCallbackHelper.class, "INSTANCE");
        clear(RecordManager.class, "instance");
        clear(UserManager.class, "instance");
        clear(VipManager.class, "instance");
        clear(OssManager.class, "instance");
        // These objects are kept, not replaced, so references held elsewhere see the reset values.
        renew(TimelineData.instance());
        renew(BackupData.instance());
        renew(ParameterSettingValues.instance());
        renew(MusicTimelineData.getInstance());
        ((List<?>) read(RxBus.class, "SUBSCRIBERS")).clear();
    }

    /**
     * Reads a static field, hence get(null), whatever its access modifier.
     */
    private static Object read(Class<?> owner, String field) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Stops at the first missing name; the names before it stay cleared.
     */
    private static void clear(Class<?> owner, String... fields) {
        try {
            for (String name : fields) {
                Field f = owner.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Gives a final singleton the field values of a newly made one. */
    private static void renew(Object singleton) {
        try {
            // Needs a no-argument constructor, private or not; the fresh object exists only to
            // copy from.
            Constructor<?> c = singleton.getClass().getDeclaredConstructor();
            c.setAccessible(true);
            Object fresh = c.newInstance();
            for (Field f : singleton.getClass().getDeclaredFields()) {
                // Static fields are skipped, so the instance holder is untouched; final instance
                // fields are overwritten too, which setAccessible allows for non-static fields.
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(singleton, f.get(fresh));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Names an ActivityCommentInit subclass. Runtime retention lets it be read by reflection, and
 * @Inherited also applies it to subclasses of the annotated activity.
 */
package com.syrifen.liblibrary.anotate;

import com.syrifen.liblibrary.ui.act.ActivityCommentInit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class BaseActivity creates (public no-argument constructor) and hands the activity to, in
 * onCreate, right after the layout is set.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindActivityInit {
    Class<? extends ActivityCommentInit> value();
}

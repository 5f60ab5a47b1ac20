/*
 * Names a LoadingDialogView subclass. Runtime retention lets it be read by reflection, and
 * @Inherited passes it on to subclasses of the annotated activity.
 */
package com.syrifen.liblibrary.anotate;

import com.syrifen.liblibrary.ui.loading.LoadingDialogView;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Loading view BaseActivity.getLoading() returns instead of the library's plain one.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindLoading {
    Class<? extends LoadingDialogView> value();
}

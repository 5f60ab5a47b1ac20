/*
 * Holds a layout resource id that is read at runtime. @Inherited makes a subclass use its parent's
 * layout unless it declares its own.
 */
package com.syrifen.liblibrary.anotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Layout of a BaseActivity, BaseFragment or BaseDialog; the base class inflates it.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindLayout {
    int value();
}

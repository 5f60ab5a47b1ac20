/*
 * Lists permission names as strings. Runtime retention and @Inherited let subclasses of the
 * annotated activity ask for the same set.
 */
package com.syrifen.liblibrary.anotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Permissions BaseActivity asks for when it is created; the init hooks run once they are
 * answered.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindPermissionManifest {
    String[] value();
}

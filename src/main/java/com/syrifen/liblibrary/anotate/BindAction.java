package com.syrifen.liblibrary.anotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Title bar BaseActivity puts above the layout. Resource ids left at 0 keep the library's look.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindAction {
    /** Show the title bar. */
    boolean actionNead() default false;

    /** Title text (string resource). */
    int actionTitle() default 0;

    /** Title colour (colour resource). */
    int actionTitleColor() default 0;

    /** Bar background (colour resource). */
    int actionBackground() default 0;

    /** Back icon (drawable or mipmap). */
    int actionBackImage() default 0;

    /** Text of the right-hand button (string resource); none when 0. */
    int actionRightTxt() default 0;

    /** Colour of the right-hand text (colour resource). */
    int actionRightTxtColor() default 0;
}

package com.sytanor.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * For formated ext display of the class.
 * <br>
 * The basic version is first and last name.
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface MacDisplay {

    /**
     * Which field to show by default while combo box selection or anything.
     * The fone field must have {@link NotNull}, {@link Size} or any validation constraint or existence to the database table.
     *
     * @return field name
     */
    public String display() default "fullName";

    /**
     * Which display should show from minimum for other language name.
     *
     * @return
     */
    public String displayNative() default "fullNameNative";

}

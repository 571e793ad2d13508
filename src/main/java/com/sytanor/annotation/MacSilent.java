package com.sytanor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation should be used for sec2fa secret property, Which is mostlikely not to generate over ui.
 *
 * Used with field {@link javax.persistence.Column}
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MacSilent {

    /**
     * The default value will be given if the java field value is {@code null}
     *
     * @return default value
     */
    String value() default "null";

    // Has no default, so every use must list the actions, possibly as an empty array.
    Action[] actions();

}

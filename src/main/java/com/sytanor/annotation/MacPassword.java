package com.sytanor.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use passage field type, Can be varied by Stateless/Session.
 *
 */
@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface MacPassword {

    /**
     * Insert the value of encripted/nonencripted version of the password to the repository.
     * @return
     */
    boolean encript() default false;

}

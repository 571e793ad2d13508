package com.sytanor.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A class that is picked by a code typed in forms, and shown by a caption.
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MacCodable {

    /**
     * @return name of the String field holding the code
     */
    String code();

    /**
     * @return name of the String field shown for the code
     */
    String caption();
}

/*
 * Field constraint checked by CaseLowerValidator. The tests expect "first_name" and null to pass,
 * and "First" or an empty string to fail.
 */
package com.sytanor.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The String field holds lower case letters and underscores only.
 */
@Documented
@Constraint(validatedBy = CaseLowerValidator.class)
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MacCaseLower {

    String message() default "must be lower case";

    /**
     * Leaving groups empty puts the check in the Default group, so a plain validate call runs it.
     */
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}

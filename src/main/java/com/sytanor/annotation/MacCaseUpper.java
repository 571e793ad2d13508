/*
 * Field constraint checked by CaseUpperValidator. The tests expect "FIRST_NAME" and null to pass,
 * and "Name", "first" or an empty string to fail.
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
 * The String field holds upper case letters and underscores only.
 */
@Documented
@Constraint(validatedBy = CaseUpperValidator.class)
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MacCaseUpper {

    String message() default "must be upper case";

    /**
     * Leaving groups empty puts the check in the Default group, so a plain validate call runs it.
     */
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}

/*
 * Runtime field annotation that names one MasterDetailType; TABLE_BASED is used when none is
 * given.
 */
package com.sytanor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MacMasterDetail {

    public MasterDetailType masterDetailType() default MasterDetailType.TABLE_BASED;

}

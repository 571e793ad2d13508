package com.sytanor.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Applicable for {@code byte[]} data type.
 *
 */
@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface MacFile {

    
    /**
     * Minimum byte length
     * 
     * @return byte length
     */
    long min();
    
    /**
     * Maximum byte length
     * 
     * @return byte length
     */
    long max();
    
    /**
     * extensions of file. 
     * dlimeted by ','
     * @return 
     */
    String extention() default "";
    

}

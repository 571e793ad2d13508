package com.sytanor.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field for database search. Both matching options default to false, so by default the
 * search is case-insensitive and matches partial words.
 */
@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface MacSearchable {

    /**
     * Where the case will be matched while searching in database.
     *
     * @return Case matching
     */
    public boolean matchCase() default false;

    /**
     * Defines the occurrence of the words
     *
     * If this value is true then system picks for perfect match for a field record consisting values 'Alan Brook Reed' <br>
     * Ex 'Reed Alan' or 'Alan' are not matched <br> If this value is false then system picks where a field record consisting values
     * 'Alan Brook Reed'
     * @return
     */
    public boolean matchWholeWords() default false;
}

package com.sytanor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * when click on any button regarding to {@link javax.persistence.Entity} or any call of {@link com.sytanor.repo.generic.GenericRepository} will
 * not goto the database.
 * <br> Used with Class and Field type.
 * <br> Can be scaled to the current level {@link javax.persistence.Inheritance}
 *
 */
@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MacCareless {

}

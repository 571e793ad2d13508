/*
 * The two layout kinds a MacMasterDetail field can name; TABLE_BASED is its default.
 */
package com.sytanor.annotation;

public enum MasterDetailType {
    TABLE_BASED,
    DIV_BASED;
}

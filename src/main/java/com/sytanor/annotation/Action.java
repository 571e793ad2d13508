package com.sytanor.annotation;

/**
 * Marks an entity operation that an annotated field is excluded from.
 */
public enum Action {
    /**
     * Will not be inserted or updated to the column while save operation.
     */
    SAVE,
    /**
     * Will not be updated while update operation.
     */
    UPDATE,
    /***
     * Will not be copied while copy operation.
     */
    COPY
}

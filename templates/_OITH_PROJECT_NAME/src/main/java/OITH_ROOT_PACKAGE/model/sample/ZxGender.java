/*
 * Choices for ZxEmployee.gender, saved by name; no views are made for it.
 */
package OITH_ROOT_PACKAGE.model.sample;

public enum ZxGender {
    MALE, FEMALE, NOT_TOLD
}

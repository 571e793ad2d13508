/*
 * Package-private holder that pairs a reflected Field with four strings. Equality and hashing use
 * only field and attr, so two holders that differ only in getter, optFN or fieldNameOnly count as
 * duplicates in a hash set or map.
 */
package com.sytanor.builder;

import java.lang.reflect.Field;
import java.util.Objects;

class DualFieldAndAttr {

    Field field;
    String attr;
    String getter;
    String optFN;
    String fieldNameOnly;

    public DualFieldAndAttr(Field field, String attr, String getter, String optFN, String fieldNameOnly) {
        this.field = field;
        this.attr = attr;
        this.getter = getter;
        this.optFN = optFN;
        this.fieldNameOnly = fieldNameOnly;
    }

    /**
     * Hashes field and attr, the two values that equals compares.
     */
    @Override
    public int hashCode() {
        // With both field and attr null, this yields 59 * (59 * 7) = 24367, since Objects.hashCode
        // gives 0 for null.
        int hash = 7;
        hash = 59 * hash + Objects.hashCode(this.field);
        hash = 59 * hash + Objects.hashCode(this.attr);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals this one.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DualFieldAndAttr other = (DualFieldAndAttr) obj;

        // Throws NullPointerException if attr or field is null.
        if (this.attr.equals(other.attr) && this.field.equals(other.field)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "DualFieldAndAttr{" + "field=" + field + ", attr=" + attr + '}';
    }

}

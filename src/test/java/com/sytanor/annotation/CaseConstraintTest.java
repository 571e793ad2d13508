package com.sytanor.annotation;

import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.Test;

public class CaseConstraintTest {

    static class Bean {

        @MacCaseLower
        String lower;

        @MacCaseUpper
        String upper;

        Bean(String lower, String upper) {
            this.lower = lower;
            this.upper = upper;
        }
    }

    private final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

    private String badFields(Bean bean) {
        Set<ConstraintViolation<Bean>> violations = validator.validate(bean);
        return violations.stream().map(v -> v.getPropertyPath().toString())
                .collect(Collectors.toCollection(TreeSet::new)).toString();
    }

    @Test
    public void rightCaseHasNoViolation() {
        assertEquals("[]", badFields(new Bean("first_name", "FIRST_NAME")));
    }

    @Test
    public void wrongCaseIsReportedOnItsField() {
        assertEquals("[lower, upper]", badFields(new Bean("First", "first")));
        assertEquals("[upper]", badFields(new Bean("name", "Name")));
    }

    @Test
    public void emptyValueIsRejected() {
        assertEquals("[lower, upper]", badFields(new Bean("", "")));
    }
}

/*
 * Checks the two case constraints in two ways: through a default Bean Validation validator, and by
 * calling the validators directly from two threads. badFields turns the violations into a sorted
 * set of property names. A result can then be compared as a fixed string such as "[lower, upper]",
 * whatever order the validator reports them in.
 */
package com.sytanor.annotation;

import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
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

    @Test
    public void nullValueIsValid() {
        // Null passes both checks, so a field that must have a value needs @NotNull as well.
        assertEquals("[]", badFields(new Bean(null, null)));
    }

    @Test
    public void oneValidatorJudgesEachValueOnItsOwnInConcurrentCalls() throws Exception {
        // Both tasks share one instance of each validator. Any state kept between isValid calls
        // would let one thread's value sway the other's answer, and 5,000,000 rounds per task give
        // such a race room to show.
        CaseLowerValidator lower = new CaseLowerValidator();
        CaseUpperValidator upper = new CaseUpperValidator();
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            Future<Integer> good = pool.submit(() -> wrongJudgements(lower, upper, "name", "NAME", true));
            Future<Integer> bad = pool.submit(() -> wrongJudgements(lower, upper, "Name", "nAME", false));
            // Adding both counts makes the assertion fail if either thread saw even one wrong
            // answer.
            assertEquals(0, good.get() + bad.get());
        } finally {
            pool.shutdown();
        }
    }

    private static int wrongJudgements(CaseLowerValidator lower, CaseUpperValidator upper,
            String lowerValue, String upperValue, boolean valid) {
        int wrong = 0;
        for (int i = 0; i < 5000000; i++) {
            // The context is passed as null, so these calls work only while the validators leave
            // it untouched. A round counts as wrong if either answer differs from the expected
            // one.
            if (lower.isValid(lowerValue, null) != valid || upper.isValid(upperValue, null) != valid) {
                wrong++;
            }
        }
        return wrong;
    }
}

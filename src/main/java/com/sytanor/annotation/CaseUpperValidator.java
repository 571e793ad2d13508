package com.sytanor.annotation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 *  A validator for {@link MacCaseUpper}.
 */
public class CaseUpperValidator implements ConstraintValidator<MacCaseUpper, String> {

    private static final String UPPER_CASE_PATTERN
            = "[_A-Z]+";

    @Override
    public void initialize(MacCaseUpper constraintAnnotation) {
    }

    @Override
    public boolean isValid(String str, ConstraintValidatorContext constraintValidatorContext) {
        return validateUpperCase(str);
    }

    private boolean validateUpperCase(String value) {
        // The pattern is recompiled on every validation. It accepts only uppercase ASCII letters
        // and underscore, one or more, so an empty string fails; a null input is valid. The
        // pattern and matcher are locals, so concurrent calls on one instance don't interfere.
        if (value == null) {
            return true;
        }
        Pattern pattern = Pattern.compile(UPPER_CASE_PATTERN);
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }
}

package com.sytanor.annotation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 *  A validator for {@link MacCaseLower}.
 */
public class CaseLowerValidator implements ConstraintValidator<MacCaseLower, String> {

    private static final String LOWER_CASE_PATTERN
            = "[_a-z]+";

    @Override
    public void initialize(MacCaseLower constraintAnnotation) {
    }

    @Override
    public boolean isValid(String str, ConstraintValidatorContext constraintValidatorContext) {
        return validateLowerCase(str);
    }

    private boolean validateLowerCase(String value) {
        // The pattern is recompiled on every validation. It accepts only lowercase ASCII letters
        // and underscore, one or more, so an empty string fails; a null input is valid. The
        // pattern and matcher are locals, so concurrent calls on one instance don't interfere.
        if (value == null) {
            return true;
        }
        Pattern pattern = Pattern.compile(LOWER_CASE_PATTERN);
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }
}

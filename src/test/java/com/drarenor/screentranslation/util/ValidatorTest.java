/*
 * Checks Validator.isValidEmail: it accepts addresses with dots, a plus tag and subdomains, and it
 * rejects null, blank text, a missing local part or domain, a domain with no dot, inner spaces and
 * a doubled @.
 */
package com.drarenor.screentranslation.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidatorTest {

    @Test
    public void acceptsPlainAddressesOnly() {
        assertTrue(Validator.isValidEmail("someone@example.com"));
        assertTrue(Validator.isValidEmail("first.last+tag@mail.example.org"));
        for (String notAnEmail : new String[]{null, "", "   ", "someone", "someone@", "@example.com",
                "someone@example", "some one@example.com", "someone@@example.com"}) {
            // The address is passed as the message, so a failure names the case.
            assertFalse(notAnEmail, Validator.isValidEmail(notAnEmail));
        }
    }
}

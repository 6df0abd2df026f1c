/*
 * Checks that each Errors constant's message equals the bundle text under "Errors_" plus its code,
 * and that the enum holds exactly sixteen constants.
 */
package com.e1c.langtool.yandex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class ErrorsTest
{
    @Test
    void everyEntryHasTheTextOfItsCode()
    {
        ResourceBundle texts = ResourceBundle.getBundle("com.e1c.langtool.yandex.messages"); //$NON-NLS-1$
        for (Errors error : Errors.values())
        {
            assertEquals(texts.getString("Errors_" + error.getCode()), error.getMessage()); //$NON-NLS-1$
        }
        // Adding or removing a constant fails this until the count is changed.
        assertEquals(16, Errors.values().length);
    }
}

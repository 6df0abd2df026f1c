/*
 * Stand-in for the host's exception: the translation tool that loads this plug-in hands it in, and
 * it can't be had here. Only the constructors the plug-in calls.
 */
package com.e1c.langtool.external;

/**
 * Thrown when the translation service fails.
 */
public class TranslationServiceException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     *
     * @param message the message
     */
    public TranslationServiceException(String message)
    {
        super(message);
    }

    /**
     * Creates the exception.
     *
     * @param cause the failure
     */
    public TranslationServiceException(Throwable cause)
    {
        super(cause);
    }
}

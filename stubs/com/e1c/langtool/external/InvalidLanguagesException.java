/*
 * Stand-in for the host's exception: the translation tool that loads this plug-in hands it in, and
 * it can't be had here. Only the constructor the plug-in calls.
 */
package com.e1c.langtool.external;

/**
 * Thrown when the languages are not supported by the translation service.
 */
public class InvalidLanguagesException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     *
     * @param message the message
     */
    public InvalidLanguagesException(String message)
    {
        super(message);
    }
}

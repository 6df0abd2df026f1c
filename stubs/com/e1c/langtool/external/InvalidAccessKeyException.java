/*
 * Stand-in for the host's exception: the translation tool that loads this plug-in hands it in, and
 * it can't be had here. Only the constructor the plug-in calls.
 */
package com.e1c.langtool.external;

/**
 * Thrown when the access key is refused by the translation service.
 */
public class InvalidAccessKeyException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     *
     * @param message the message
     */
    public InvalidAccessKeyException(String message)
    {
        super(message);
    }
}

/*
 * Stand-in for the host's exception: the translation tool that loads this plug-in hands it in, and
 * it can't be had here. Only the constructor the plug-in calls.
 */
package com.e1c.langtool.external;

/**
 * Thrown when the translation service can't be reached.
 */
public class ServiceUnavailableException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     *
     * @param cause the failure of the connection
     */
    public ServiceUnavailableException(Throwable cause)
    {
        super(cause);
    }
}

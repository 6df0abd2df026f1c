/*
 * Stand-in for the host's string helpers: the translation tool that loads this plug-in hands these
 * in, and it can't be had here. Only the member the plug-in calls.
 */
package com.e1c.langtool.common;

/**
 * String helpers of the host.
 */
public final class StringUtils
{
    private StringUtils()
    {
    }

    /**
     * Tells whether the string holds at least one character.
     *
     * @param value the string, may be {@code null}
     * @return {@code true} if the string is neither {@code null} nor empty
     */
    public static boolean isNotEmpty(String value)
    {
        return value != null && !value.isEmpty();
    }
}

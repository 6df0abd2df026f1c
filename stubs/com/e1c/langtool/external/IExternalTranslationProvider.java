/*
 * Stand-in for the host's translation provider API: the translation tool that loads this plug-in
 * hands it in, and it can't be had here. Only the methods the plug-in's provider overrides.
 */
package com.e1c.langtool.external;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A translation provider backed by an external service.
 */
public interface IExternalTranslationProvider
{
    /**
     * Returns the bundle entry of the image that the host shows beside this provider's items.
     *
     * @return the path of the image in the provider's bundle
     */
    String getTranslationItemImageName();

    /**
     * Translates one text.
     *
     * @param text the text, not {@code null}
     * @param source the source language code
     * @param target the target language code
     * @return the translations
     */
    List<String> translate(String text, String source, String target);

    /**
     * Translates several texts at once.
     *
     * @param texts the texts, none {@code null}
     * @param source the source language code
     * @param target the target language code
     * @return the translations of each text
     */
    Map<String, List<String>> translate(List<String> texts, String source, String target);

    /**
     * Returns the codes of the languages that the service supports.
     *
     * @return the language codes
     */
    Set<String> getLanguageCodes();

    /**
     * Returns the languages that the service supports.
     *
     * @param target the language of the names
     * @return the language names by code
     */
    Map<String, String> getLanguages(String target);

    /**
     * Tells whether the user switched this provider on.
     *
     * @return {@code true} if the provider is active
     */
    boolean isActive();
}

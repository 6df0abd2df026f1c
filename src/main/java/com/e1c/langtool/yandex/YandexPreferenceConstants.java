/*
 * Holds the preference keys the provider reads from the plug-in's instance-scope node, and
 * defaults for three of them taken from yandex.translate.* system properties.
 */
package com.e1c.langtool.yandex;

/**
 * Constant definitions for plug-in preferences
 */
public class YandexPreferenceConstants 
{
	public static final String PREF_API_KEY = "apiKey";
	public static final String PREF_FOLDER_ID = "folderId";
	public static final String PREF_MODEL_ID = "modelId";
	public static final String IS_ACTIVE = "isActive";
	
	private static final String SYSTEM_PROPERTY_PREFFIX = "yandex.translate."; //$NON-NLS-1$
	
	/**
	 * Defaults are resolved once, when this class loads, so later System property changes are not
	 * seen.
	 */
	public static final String DEFAULT_API_KEY = System.getProperty(SYSTEM_PROPERTY_PREFFIX + "apiKey", "default"); //$NON-NLS-1$ 
	public static final String DEFAULT_FOLDER_ID = System.getProperty(SYSTEM_PROPERTY_PREFFIX + "folderId", ""); //$NON-NLS-1$ 
	public static final String DEFAULT_MODEL_ID = System.getProperty(SYSTEM_PROPERTY_PREFFIX + "modelId", ""); //$NON-NLS-1$ 
	
}

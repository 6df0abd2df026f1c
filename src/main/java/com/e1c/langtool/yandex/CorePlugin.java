package com.e1c.langtool.yandex;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.BundleContext;

public class CorePlugin extends Plugin
{

	/** The plug-in ID. */
	public static final String PLUGIN_ID = "com.e1c.langtool.yandex"; //$NON-NLS-1$

	/** The shared instance. */
	private static CorePlugin plugin;

	/** Preferences store. */
	private IEclipsePreferences preferenceStore;
	
	/**
	 * Instantiates a new core plugin.
	 */
	public CorePlugin() 
	{
	}

	/**
	 * Returns the shared instance.
	 *
	 * @return the default
	 */
	public static CorePlugin getDefault() 
	{
		return plugin;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception 
	{
		super.start(context);
		// The shared instance is published only after super.start succeeds, so getDefault returns
		// null before start and after stop.
		plugin = this;
		// Until this runs, getPreferenceStore returns null.
		initPreferences();
		
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception 
	{
		// Cleared before super.stop, so getDefault no longer hands out a plug-in that is stopping.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Return the active preference store.
	 * 
	 * @return the preference
	 */
	public IEclipsePreferences getPreferenceStore()
	{
		return preferenceStore;
	}
	
	/**
	 * Initializes the preference store from the instance scope node of the plug-in.
	 */
	protected void initPreferences()
	{
		preferenceStore = InstanceScope.INSTANCE.getNode(PLUGIN_ID);
	}
}

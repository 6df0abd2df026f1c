/*
 * Stand-in for the translation tool that loads this plug-in (the host program can't be had here).
 * It starts the real Equinox framework with a fresh workspace whose preference file holds the
 * user's settings, as a preference page would have saved them, installs and starts the bundles of
 * the class path (the Eclipse runtime, gson and this plug-in) and hands out the plug-in's provider.
 * Its main is the example: it does the host's part and no more.
 */
package com.e1c.langtool.stubs;

import com.e1c.langtool.external.IExternalTranslationProvider;
import com.e1c.langtool.yandex.CorePlugin;
import com.e1c.langtool.yandex.YandexTranslateProvider;

import java.io.File;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * A running host: the framework with the plug-in's bundle started in it.
 */
public class TranslationHost implements AutoCloseable
{
    private final Framework framework;
    private final Bundle plugin;

    /**
     * Starts the framework with a new workspace that holds the given settings of the plug-in.
     *
     * @param settings the plug-in's preferences, such as apiKey, folderId, modelId and isActive
     * @throws Exception if the framework or a bundle does not start
     */
    public TranslationHost(Map<String, String> settings) throws Exception
    {
        Path workspace = Files.createTempDirectory("workspace"); //$NON-NLS-1$
        Path settingsFolder = workspace.resolve(".metadata/.plugins/org.eclipse.core.runtime/.settings"); //$NON-NLS-1$
        Files.createDirectories(settingsFolder);
        Properties preferences = new Properties();
        preferences.putAll(settings);
        try (Writer writer = Files.newBufferedWriter(settingsFolder.resolve(CorePlugin.PLUGIN_ID + ".prefs"))) //$NON-NLS-1$
        {
            preferences.store(writer, null);
        }

        Map<String, String> config = new HashMap<>();
        config.put("osgi.instance.area", workspace.toUri().toString()); //$NON-NLS-1$
        config.put("osgi.configuration.area", workspace.resolve("configuration").toUri().toString()); //$NON-NLS-1$ //$NON-NLS-2$
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "com.e1c.langtool.external,com.e1c.langtool.common"); //$NON-NLS-1$
        framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();

        BundleContext context = framework.getBundleContext();
        List<Bundle> bundles = new ArrayList<>();
        Bundle found = null;
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) //$NON-NLS-1$
        {
            String name = symbolicName(new File(entry));
            // The framework's own jar is the system bundle; plain jars and folders are no bundles.
            if (name == null || name.equals("org.eclipse.osgi")) //$NON-NLS-1$
            {
                continue;
            }
            Bundle bundle = context.installBundle("reference:" + new File(entry).toURI()); //$NON-NLS-1$
            bundles.add(bundle);
            if (name.equals(CorePlugin.PLUGIN_ID))
            {
                found = bundle;
            }
        }
        if (found == null)
        {
            throw new IllegalStateException("The class path holds no bundle " + CorePlugin.PLUGIN_ID); //$NON-NLS-1$
        }
        plugin = found;
        for (Bundle bundle : bundles)
        {
            bundle.start();
        }
    }

    private static String symbolicName(File entry) throws Exception
    {
        Manifest manifest = null;
        if (entry.isDirectory())
        {
            File file = new File(entry, JarFile.MANIFEST_NAME);
            if (file.isFile())
            {
                try (InputStream in = Files.newInputStream(file.toPath()))
                {
                    manifest = new Manifest(in);
                }
            }
        }
        else if (entry.isFile())
        {
            try (JarFile jar = new JarFile(entry))
            {
                manifest = jar.getManifest();
            }
        }
        String name = manifest == null ? null : manifest.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
        return name == null ? null : name.split(";")[0].trim(); //$NON-NLS-1$
    }

    /**
     * Returns the plug-in's bundle.
     *
     * @return the bundle
     */
    public Bundle getPlugin()
    {
        return plugin;
    }

    /**
     * Creates a provider from the plug-in's bundle, as the host does.
     *
     * @return the provider
     * @throws Exception if the provider can't be created
     */
    public IExternalTranslationProvider createProvider() throws Exception
    {
        return (IExternalTranslationProvider)plugin.loadClass(YandexTranslateProvider.class.getName()).getDeclaredConstructor().newInstance();
    }

    /**
     * Finds an entry of the plug-in's bundle, such as the provider's image.
     *
     * @param path the path of the entry
     * @return the entry, or {@code null} if the bundle has none at that path
     */
    public URL findEntry(String path)
    {
        return plugin.getEntry(path);
    }

    @Override
    public void close() throws Exception
    {
        framework.stop();
        framework.waitForStop(10000);
    }

    /**
     * The example: starts the host with the given key and folder, switches the provider on, and
     * prints what the provider answers.
     *
     * @param args the API key, the folder id, the source and the target language, then the texts
     * @throws Exception if the host does not start
     */
    public static void main(String[] args) throws Exception
    {
        if (args.length < 5)
        {
            System.out.println("Usage: TranslationHost <apiKey> <folderId> <source> <target> <text>..."); //$NON-NLS-1$
            System.exit(2);
        }
        String source = args[2];
        String target = args[3];
        List<String> texts = Arrays.asList(args).subList(4, args.length);
        int status = 0;
        try (TranslationHost host = new TranslationHost(Map.of("apiKey", args[0], "folderId", args[1], //$NON-NLS-1$ //$NON-NLS-2$
            "isActive", "true"))) //$NON-NLS-1$ //$NON-NLS-2$
        {
            IExternalTranslationProvider provider = host.createProvider();
            System.out.println("isActive: " + provider.isActive()); //$NON-NLS-1$
            System.out.println("image: " + host.findEntry(provider.getTranslationItemImageName())); //$NON-NLS-1$
            System.out.println("language codes: " + provider.getLanguageCodes()); //$NON-NLS-1$
            System.out.println("languages: " + provider.getLanguages(target)); //$NON-NLS-1$
            if (texts.size() == 1)
            {
                System.out.println(texts.get(0) + " -> " + provider.translate(texts.get(0), source, target)); //$NON-NLS-1$
            }
            else
            {
                Map<String, List<String>> translations = provider.translate(texts, source, target);
                for (String text : texts)
                {
                    System.out.println(text + " -> " + translations.get(text)); //$NON-NLS-1$
                }
            }
        }
        catch (RuntimeException e)
        {
            System.out.println(e.getMessage());
            status = 1;
        }
        System.exit(status);
    }
}

package com.e1c.langtool.yandex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.external.IExternalTranslationProvider;
import com.e1c.langtool.external.InvalidAccessKeyException;
import com.e1c.langtool.external.InvalidLanguagesException;
import com.e1c.langtool.external.InvalidTextException;
import com.e1c.langtool.external.ServiceUnavailableException;
import com.e1c.langtool.external.TranslationServiceException;
import com.e1c.langtool.stubs.TranslateService;
import com.e1c.langtool.stubs.TranslationHost;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.osgi.framework.Bundle;

/**
 * The provider as the host runs it: the plug-in's bundle started in Equinox by the host stand-in,
 * the provider created from it, and the service stand-in on 127.0.0.1.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class YandexTranslateProviderTest
{
    /**
     * The plug-in's message bundle, read here so expected texts match whatever the bundle holds.
     */
    private static final ResourceBundle TEXTS = ResourceBundle.getBundle("com.e1c.langtool.yandex.messages"); //$NON-NLS-1$

    private static TranslateService service;
    private static TranslationHost host;
    private static IExternalTranslationProvider provider;

    @BeforeAll
    static void start() throws Exception
    {
        // Port 0 binds any free port; the service accepts only the key "key" and the folder
        // "folder".
        service = new TranslateService(0, "key", "folder"); //$NON-NLS-1$ //$NON-NLS-2$
        System.setProperty("yandex.translate.apiUrl", service.getUrl()); //$NON-NLS-1$
        // Settings that match the service, with the provider switched on.
        host = new TranslationHost(Map.of("apiKey", "key", "folderId", "folder", "isActive", "true")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        provider = host.createProvider();
    }

    @AfterAll
    static void stop() throws Exception
    {
        // Stops the framework, waiting at most ten seconds, then the service.
        host.close();
        service.stop();
    }

    @Test
    void activatorPublishesPluginWhileStarted() throws Exception
    {
        Bundle bundle = host.getPlugin();
        assertEquals(Bundle.ACTIVE, bundle.getState());
        // Reflection is needed because the bundle's copy of CorePlugin is a different class from
        // the one this test compiles against.
        Class<?> corePlugin = bundle.loadClass(CorePlugin.class.getName());
        Object plugin = corePlugin.getMethod("getDefault").invoke(null); //$NON-NLS-1$
        Object store = corePlugin.getMethod("getPreferenceStore").invoke(plugin); //$NON-NLS-1$
        // The preference store yields the apiKey written into the workspace settings by the host.
        assertEquals("key", store.getClass().getMethod("get", String.class, String.class).invoke(store, "apiKey", null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // Stopping the bundle clears the default plug-in and starting it sets one again.
        bundle.stop();
        assertNull(corePlugin.getMethod("getDefault").invoke(null)); //$NON-NLS-1$
        bundle.start();
        assertNotNull(corePlugin.getMethod("getDefault").invoke(null)); //$NON-NLS-1$
    }

    @Test
    void isActiveReadsWorkspaceSettings()
    {
        // True because the settings hold isActive set to "true".
        assertTrue(provider.isActive());
    }

    @Test
    void translatesOneText()
    {
        assertEquals(List.of("привет мир"), provider.translate("hello world", "en", "ru")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // A blank text is expected back unchanged even for the unsupported target xx, which draws
        // a 501 for a non-blank text.
        assertEquals(List.of("  "), provider.translate("  ", "en", "xx")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        assertThrows(IllegalArgumentException.class, () -> provider.translate((String)null, "en", "ru")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void translatesBatchInOneRequest()
    {
        // Each text keys its own list; "open the file" becomes öffnen, die, datei word by word.
        assertEquals(Map.of("hello world", List.of("hallo welt"), "open the file", List.of("öffnen die datei")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            provider.translate(List.of("hello world", "open the file"), "en", "de")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // One null among the texts rejects the whole call.
        assertThrows(IllegalArgumentException.class,
            () -> provider.translate(Arrays.asList("hello", null), "en", "ru")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @Test
    void listsLanguages()
    {
        // The service lists en, ru, de, yet the codes iterate as de, en, ru.
        assertEquals(List.of("de", "en", "ru"), new ArrayList<>(provider.getLanguageCodes())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertEquals(Map.of("de", "German", "en", "English", "ru", "Russian"), provider.getLanguages("en")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
    }

    @Test
    void findsImageInBundle()
    {
        // The image name must resolve to an entry inside the plug-in's bundle.
        assertNotNull(host.findEntry(provider.getTranslationItemImageName()));
    }

    @Test
    void mapsStatusErrors() throws Exception
    {
        InvalidLanguagesException languages = assertThrows(InvalidLanguagesException.class,
            () -> provider.translate("hello", "en", "xx")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertTrue(languages.getMessage().contains(TEXTS.getString("YandexTranslateProvider_501ErrorMsg"))); //$NON-NLS-1$
        // Too long a text charges most of a minute's symbols: a provider of its own.
        String text = "a".repeat(TranslateService.TEXT_LIMIT + 1); //$NON-NLS-1$
        IExternalTranslationProvider own = host.createProvider();
        assertThrows(InvalidTextException.class, () -> own.translate(text, "en", "ru")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void mapsAccessErrors() throws Exception
    {
        try (TranslationHost wrongKey = new TranslationHost(Map.of("apiKey", "other", "folderId", "folder"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        {
            IExternalTranslationProvider other = wrongKey.createProvider();
            // These settings have no isActive entry, so the provider reports itself off.
            assertFalse(other.isActive());
            InvalidAccessKeyException e = assertThrows(InvalidAccessKeyException.class, other::getLanguageCodes);
            assertTrue(e.getMessage().contains(TEXTS.getString("YandexTranslateProvider_401ErrorMsg"))); //$NON-NLS-1$
        }
        // The right key with a wrong folder draws 403, which also maps to
        // InvalidAccessKeyException.
        try (TranslationHost otherFolder = new TranslationHost(Map.of("apiKey", "key", "folderId", "other"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        {
            IExternalTranslationProvider other = otherFolder.createProvider();
            InvalidAccessKeyException e = assertThrows(InvalidAccessKeyException.class,
                () -> other.translate("hello", "en", "ru")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            assertTrue(e.getMessage().contains(TEXTS.getString("YandexTranslateProvider_403ErrorMsg"))); //$NON-NLS-1$
        }
    }

    @Test
    void mapsErrorWithEmptyBody() throws Exception
    {
        // A server that answers every path with 502 and no body, since length -1 sends none.
        HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/", exchange -> exchange.sendResponseHeaders(502, -1)); //$NON-NLS-1$
        gateway.start();
        String url = System.getProperty("yandex.translate.apiUrl"); //$NON-NLS-1$
        System.setProperty("yandex.translate.apiUrl", "http://127.0.0.1:" + gateway.getAddress().getPort()); //$NON-NLS-1$ //$NON-NLS-2$
        try (TranslationHost other = new TranslationHost(Map.of("apiKey", "key", "folderId", "folder"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        {
            IExternalTranslationProvider gatewayProvider = other.createProvider();
            TranslationServiceException e = assertThrows(TranslationServiceException.class,
                () -> gatewayProvider.translate("hello", "en", "ru")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            // With no error text in the body, the message ends with the status in parentheses.
            assertTrue(e.getMessage().endsWith("(502)")); //$NON-NLS-1$
        }
        finally
        {
            System.setProperty("yandex.translate.apiUrl", url); //$NON-NLS-1$
            gateway.stop(0);
        }
    }

    @Test
    void waitsOnRequestLimit() throws Exception
    {
        // A fresh provider, like the one in mapsStatusErrors.
        IExternalTranslationProvider own = host.createProvider();
        long start = System.nanoTime();
        // Twenty-one calls, i from 0 to 20; the test expects the run to take at least a second, so
        // some call must wait on the access limit.
        for (int i = 0; i <= 20; i++)
        {
            own.getLanguages("en"); //$NON-NLS-1$
        }
        assertTrue(Duration.ofNanos(System.nanoTime() - start).toMillis() >= 1000);
    }

    /** Last: it stops the service. */
    @Test
    @Order(Integer.MAX_VALUE)
    void keepsLanguageCodesWhenServiceStops()
    {
        // Copied before the stop, to compare with what comes after.
        List<String> codes = new ArrayList<>(provider.getLanguageCodes());
        service.stop();
        // The codes still come back with the service down, so they are not fetched again here.
        assertEquals(codes, new ArrayList<>(provider.getLanguageCodes()));
        // Names still need the service, so the failed connection surfaces as
        // ServiceUnavailableException.
        assertThrows(ServiceUnavailableException.class, () -> provider.getLanguages("en")); //$NON-NLS-1$
    }
}

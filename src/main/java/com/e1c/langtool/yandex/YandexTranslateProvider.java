/*
 * Translates text and lists languages through the Yandex translation HTTP API for the external
 * translation framework. Each call reads key, folder and model from the plug-in's instance
 * preferences, builds the request with YandexQueryBuilder, waits on the shared
 * ExternalApiAccessLimit and sends it with one HttpClient. Any non-200 reply is turned into a
 * typed exception before Gson parses the body. The set of language codes is fetched once and
 * cached, while the language map is fetched on each call.
 */
package com.e1c.langtool.yandex;

import com.e1c.langtool.external.ExternalApiAccessLimit;
import com.e1c.langtool.external.IExternalTranslationProvider;
import com.e1c.langtool.external.InvalidAccessKeyException;
import com.e1c.langtool.external.InvalidLanguagesException;
import com.e1c.langtool.external.InvalidTextException;
import com.e1c.langtool.external.ServiceUnavailableException;
import com.e1c.langtool.external.TranslationServiceException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.ProxySelector;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.Preferences;

public class YandexTranslateProvider implements IExternalTranslationProvider
{
    public static final String PROVIDER_ID = CorePlugin.PLUGIN_ID + ".yandexTranslateProvider"; //$NON-NLS-1$
    private static final int CODE_OK = 200;

    private static final String TAG = Messages.YandexTranslateProvider_ServiceNameTag;

    private static final int CONNECTION_TIMEOUT = 5000;
    /**
     * The limiter gets a one-second window of 20 requests and a one-minute window of 16600
     * characters; safeExec checks the request budget before every send and the translate methods
     * check the character budget.
     */
    private static final int ACCESS_API_PER_SECOND = 20;
    private static final int SYMBOLS_PER_MINUTE = 16600;

    /**
     * Same instance-scope node CorePlugin opens; values are read on each call, so preference edits
     * apply from the next request.
     */
    private Preferences preferences = InstanceScope.INSTANCE.getNode(CorePlugin.PLUGIN_ID);

    protected final HttpClient client;
    private final Gson gson;

    private final ExternalApiAccessLimit limits = new ExternalApiAccessLimit(Duration.ofSeconds(1),
        ACCESS_API_PER_SECOND, Duration.ofMinutes(1), SYMBOLS_PER_MINUTE);
    /**
     * Volatile so the double-checked read in getLanguageCodes sees a fully built set without
     * locking.
     */
    private volatile Set<String> supportedLangs;

    public YandexTranslateProvider()
    {
        client = createClient();
        gson = new Gson();
    }

    @Override
    public String getTranslationItemImageName()
    {
        return "icons/obj16/yandex.png"; //$NON-NLS-1$
    }

    @Override
    public List<String> translate(String text, String source, String target)
    {
        if (text == null)
        {
            throw new IllegalArgumentException("The given text must be not null");
        }
        // Whitespace-only input is returned unchanged as a one-element list without calling the
        // service or touching any limit.
        if (text.trim().length() == 0)
        {
            return Arrays.asList(text);
        }

        String licenseKey = getLicenseKey();
        String folderId = getFolderId();
        String modelId = getModelId();
        HttpRequest request = createTranslationQuery().folderId(folderId)
            .key(licenseKey)
            .language(source, target)
            .text(text)
            .model(modelId)
            .build();

        // The character budget is checked before safeExec checks the request budget; only the
        // input length counts, e.g. "hello" costs 5.
        limits.checkOrWaitSymbolLimits(text.length());

        HttpResponse<String> response = safeExec(request);
        handleResponse(response);
        // handleResponse has already thrown for non-200 statuses, except when an error body
        // reports code 200, which falls through to this parse.
        TranslationEntity translation = gson.fromJson(response.body(), TranslationEntity.class);
        // An empty or missing translation list yields one empty string, so callers always get at
        // least one element.
        if (translation.getTranslations() == null || translation.getTranslations()
            .isEmpty())
        {
            return Arrays.asList(""); //$NON-NLS-1$
        }
        // One element per returned translation, in the order the service sent them.
        return translation.getTranslations()
            .stream()
            .map(TranslationItem::getText)
            .collect(Collectors.toList());
    }

    @Override
    public Map<String, List<String>> translate(List<String> texts, String source, String target)
    {
        String licenseKey = getLicenseKey();
        String folderId = getFolderId();
        String modelId = getModelId();
        YandexQueryBuilder queryBuilder = createTranslationQuery().folderId(folderId)
            .key(licenseKey)
            .language(source, target)
            .model(modelId);

        // A null element aborts before any request is sent; whitespace-only texts are not
        // short-circuited here and go to the service.
        for (String text : texts)
        {
            if (text == null)
            {
                throw new IllegalArgumentException("The given text must be not null");
            }
            queryBuilder.text(text);
        }

        HttpRequest request = queryBuilder.build();

        // Limit cost is the sum of all lengths, e.g. ["ab", "cde"] costs 5.
        int total = texts.stream().collect(Collectors.summingInt(String::length));
        limits.checkOrWaitSymbolLimits(total);

        HttpResponse<String> response = safeExec(request);
        handleResponse(response);

        TranslationEntity entity = gson.fromJson(response.body(), TranslationEntity.class);
        return toResultTranslationMap(texts, entity);
    }

    @Override
    public Set<String> getLanguageCodes()
    {
        // Double-checked locking: the unlocked read covers the common cached case, and the second
        // read under the lock stops two threads from both fetching.
        Set<String> result = supportedLangs;
        if (result == null)
        {
            synchronized (this)
            {
                result = supportedLangs;
                if (result == null)
                {
                    // Keys come from a TreeMap, so codes are sorted; the set is an unmodifiable
                    // view. A failed fetch throws and leaves the cache empty, so the next call
                    // retries.
                    result = Collections.unmodifiableSet(getSupportedLanguages().keySet());
                    supportedLangs = result;
                }
            }
        }
        return result;
    }

    @Override
    public Map<String, String> getLanguages(String target)
    {
        // The target argument is ignored and nothing is cached, so each call sends a languages
        // request through the rate limit.
        return getSupportedLanguages();
    }

    @Override
    public boolean isActive()
    {
        return preferences.getBoolean(YandexPreferenceConstants.IS_ACTIVE, false);
    }

    /**
     * Protected factories let a subclass supply its own builder.
     */
    protected YandexQueryBuilder createTranslationQuery()
    {
        return YandexQueryBuilder.createTranslationQuery();
    }

    protected YandexQueryBuilder createGettingSupportedLanguagesQuery()
    {
        return YandexQueryBuilder.createGettingSupportedLanguagesQuery();
    }

    private Map<String, String> getSupportedLanguages()
    {
        String licenseKey = getLicenseKey();
        String folderId = getFolderId();
        HttpRequest request = createGettingSupportedLanguagesQuery().folderId(folderId)
            .key(licenseKey)
            .build();
        HttpResponse<String> response = safeExec(request);
        handleResponse(response);
        SupportedLanguagesEntity entity = gson.fromJson(response.body(), SupportedLanguagesEntity.class);
        // A missing languages array yields an empty map rather than an exception; a repeated code
        // keeps the last name.
        Map<String, String> languages = new TreeMap<>();

        if (entity.getLanguages() != null)
        {

            for (LanguageDescription lang : entity.getLanguages())
            {
                languages.put(String.valueOf(lang.getCode()), lang.getName());
            }
        }
        return languages;
    }

    private Map<String, List<String>> toResultTranslationMap(List<String> texts, TranslationEntity entity)
    {
        // Pairs results with inputs by position, so the i-th translation belongs to the i-th text.
        // Equal input texts share one key and the later translation overwrites the earlier, so the
        // map can have fewer entries than texts.
        Map<String, List<String>> res = new HashMap<>(); // NOTE: allow null values
        Iterator<TranslationItem> resIt = entity.getTranslations()
            .iterator();
        for (String text : texts)
        {
            res.put(text, Arrays.asList(resIt.next()
                .getText()));
        }
        return res;
    }

    /**
     * Statuses 501 and 414 are mapped from the HTTP status alone. Any other non-200 status is
     * decoded from the JSON error body. A body that is empty or not JSON becomes a generic service
     * error carrying the HTTP status.
     */
    private void handleResponse(HttpResponse<String> response)
    {
        // HTTP 501 and 414 are checked before the generic branch so their bodies are never parsed;
        // only the 501 message adds the status.
        if (response.statusCode() == 501)
        {
            throw new InvalidLanguagesException(
                getExceptionMsg(Messages.YandexTranslateProvider_501ErrorMsg, response.statusCode()));
        }
        else if (response.statusCode() == 414)
        {
            throw new InvalidTextException(Messages.YandexTranslateProvider_414ErrorMsg);
        }
        if (response.statusCode() != CODE_OK)
        {
            try
            {
                @SuppressWarnings("synthetic-access")
                ErrorEntity entity = gson.fromJson(response.body(), ErrorEntity.class);
                // Gson returns null for an empty body, which gets the generic message with the
                // HTTP status, e.g. "<tag> <msg> (503)".
                if (entity == null)
                {
                    throw new TranslationServiceException(
                        getExceptionMsg(Messages.YandexTranslateProvider_UnknowErrorMsg, response.statusCode()));
                }
                handleResponseCode(entity);
            }
            catch (JsonSyntaxException e)
            {
                throw new TranslationServiceException(
                    getExceptionMsg(Messages.YandexTranslateProvider_UnknowErrorMsg, response.statusCode()));
            }
        }
    }

    /**
     * Compares the body's code with Errors codes, not HTTP statuses: code 16 maps to the 401 text
     * and code 7 to the 403 text, both as InvalidAccessKeyException. A body without a code field
     * parses as 0 and gets the generic exception.
     */
    private void handleResponseCode(ErrorEntity error)
    {
        // A body claiming success throws nothing, so the caller continues as if the request had
        // worked.
        if (error.getCode() == CODE_OK)
        {
            return;
        }
        if (error.getCode() == Errors.UNAUTHENTICATED.getCode())
        {
            throw new InvalidAccessKeyException(
                getExceptionMsg(Messages.YandexTranslateProvider_401ErrorMsg, error));
        }
        else if (error.getCode() == Errors.PERMISSION_DENIED.getCode())
        {
            throw new InvalidAccessKeyException(
                getExceptionMsg(Messages.YandexTranslateProvider_403ErrorMsg, error));
        }
        else
        {
            throw new TranslationServiceException(
                getExceptionMsg(Messages.YandexTranslateProvider_UnknowErrorMsg, error));
        }
    }

    private String getExceptionMsg(String msg, int code)
    {
        return String.format("%s %s (%d)", TAG, msg, code); //$NON-NLS-1$
    }

    /**
     * Appends the body's text after the code, e.g. code 8 gives "<tag> <msg> (8) <message>".
     */
    private String getExceptionMsg(String msg, ErrorEntity error)
    {
        return String.format("%s %s (%d) %s", TAG, msg, error.getCode(), error.getMessage()); //$NON-NLS-1$
    }

    /**
     * Creates the HTTP client used to send requests
     * 
     * @return HttpClient
     */
    protected HttpClient createClient()
    {
        // Connection timeout is 5 s, while the 3 s per-request timeout is set by the builder; the
        // system default proxy selector is used.
        return HttpClient.newBuilder()
            .connectTimeout(Duration.ofMillis(CONNECTION_TIMEOUT))
            .proxy(ProxySelector.getDefault())
            .build();
    }

    private String getLicenseKey()
    {
        // Falls back to DEFAULT_API_KEY, which comes from a system property, when the preference
        // is unset.
        return preferences.get(YandexPreferenceConstants.PREF_API_KEY,
            YandexPreferenceConstants.DEFAULT_API_KEY);
    }

    private String getFolderId()
    {
        return preferences.get(YandexPreferenceConstants.PREF_FOLDER_ID,
            YandexPreferenceConstants.DEFAULT_FOLDER_ID);
    }

    private String getModelId()
    {
        return preferences.get(YandexPreferenceConstants.PREF_MODEL_ID,
            YandexPreferenceConstants.DEFAULT_MODEL_ID);
    }

    private HttpResponse<String> safeExec(HttpRequest request)
    {
        // Every send, including language queries, waits on the per-second request budget first.
        try
        {
            limits.checkOrWaitAccessApiLimits();
            return client.send(request, HttpResponse.BodyHandlers.ofString());
        }
        catch (IOException e)
        {
            // Network failures become ServiceUnavailableException; IllegalArgumentException and
            // InterruptedException, from the limiter or the send, become
            // TranslationServiceException.
            throw new ServiceUnavailableException(e);
        }
        catch (IllegalArgumentException e)
        {
            throw new TranslationServiceException(e);
        }
        catch (InterruptedException e)
        {
            throw new TranslationServiceException(e);
        }
    }

    /**
     * Gson target for the languages reply; a missing languages array leaves the field null.
     */
    public static class SupportedLanguagesEntity
    {

        private List<LanguageDescription> languages;

        public List<LanguageDescription> getLanguages()
        {
            return languages;
        }

        public void setLanguages(List<LanguageDescription> languages)
        {
            this.languages = languages;
        }

    }

    public static class LanguageDescription
    {

        private String code;
        private String name;

        public String getCode()
        {
            return code;
        }

        public void setCode(String code)
        {
            this.code = code;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

    }

    /**
     * Gson target for a translation reply; translations stays null when the array is absent.
     */
    public static class TranslationEntity
    {

        private List<TranslationItem> translations;

        public List<TranslationItem> getTranslations()
        {
            return translations;
        }

        public void setTranslations(List<TranslationItem> translations)
        {
            this.translations = translations;
        }

    }

    public static class TranslationItem
    {
        private String text;
        private String detectedLanguageCode;

        public String getText()
        {
            return text;
        }

        public void setText(String text)
        {
            this.text = text;
        }

        public String getDetectedLanguageCode()
        {
            return detectedLanguageCode;
        }

        public void setDetectedLanguageCode(String detectedLanguageCode)
        {
            this.detectedLanguageCode = detectedLanguageCode;
        }
    }

    /**
     * Gson target for an error body; an absent code stays 0, which handleResponseCode treats as an
     * unknown error.
     */
    public static class ErrorEntity
    {

        private int code;
        private String message;

        public int getCode()
        {
            return code;
        }

        public void setCode(int code)
        {
            this.code = code;
        }

        public String getMessage()
        {
            return message;
        }

        public void setMessage(String message)
        {
            this.message = message;
        }

    }
}

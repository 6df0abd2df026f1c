/*
 * Collects request settings through chained setters and turns them into a POST HttpRequest whose
 * JSON body is the nested Request object serialized by Gson. The builder type chosen by the
 * factory methods decides the endpoint and which fields are filled. A translation query sets
 * languages, format, texts and an optional model, while a languages query carries only the folder
 * id. Every request gets the JSON content type, an Api-Key authorization header, a three-second
 * timeout and HTTP/1.1.
 */
package com.e1c.langtool.yandex;

import com.e1c.langtool.common.StringUtils;
import com.google.gson.Gson;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.time.Duration;
import java.util.LinkedList;
import java.util.List;

public class YandexQueryBuilder
{

    /**
     * Fixed at construction; build() branches on it to choose the path and the body fields.
     */
    public static enum BuilderType
    {
        TRANSLATION, GETTING_SUPPORTED_LANGS
    }

    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(3);
    private static final String APPLICATION_JSON = "application/json";
    /**
     * Prefix of the Authorization header value; the key is appended directly, giving "Api-Key
     * <key>".
     */
    public static final String LICENSE_KEY_PARAM = "Api-Key ";

    /**
     * The base address can be replaced with the yandex.translate.apiUrl system property; the paths
     * below are appended to it as-is, so a trailing slash on it would produce a double slash.
     */
    private static final String API_URL = System.getProperty("yandex.translate.apiUrl", "https://translate.api.cloud.yandex.net"); //$NON-NLS-1$ //$NON-NLS-2$
    private static final String TRANSLATION_PATH = "/translate/v2/translate";
    private static final String GETTING_LANGS_PATH = "/translate/v2/languages";

    private static final String PLAIN_TEXT = "PLAIN_TEXT";

    private final Gson gson;
    private final BuilderType builderType;
    protected String licenseKey;
    protected String folderId;
    protected String sourceLocale;
    protected String targetLocale;
    protected String model;
    /**
     * Accumulates across text() calls and is never cleared, so calling build() twice sends every
     * text added so far; the same list is handed to the Request body.
     */
    protected List<String> texts = new LinkedList<>();

    /**
     * Provides a builder for a translation query
     * 
     * @return builder
     */
    public static YandexQueryBuilder createTranslationQuery()
    {
        return new YandexQueryBuilder(BuilderType.TRANSLATION);
    }

    public static YandexQueryBuilder createGettingSupportedLanguagesQuery()
    {
        return new YandexQueryBuilder(BuilderType.GETTING_SUPPORTED_LANGS);
    }

    protected YandexQueryBuilder(BuilderType builderType)
    {
        this.builderType = builderType;
        gson = new Gson();
    }

    /**
     * Stores the raw key; build() puts it after LICENSE_KEY_PARAM in the Authorization header.
     */
    public YandexQueryBuilder key(String key)
    {
        licenseKey = key;
        return this;
    }

    public YandexQueryBuilder folderId(String folderId)
    {
        this.folderId = folderId;
        return this;
    }

    public YandexQueryBuilder model(String model)
    {
        this.model = model;
        return this;
    }

    /**
     * Only used by translation queries; a languages query ignores both codes.
     */
    public YandexQueryBuilder language(String sourceLocale, String targetLocale)
    {
        this.sourceLocale = sourceLocale;
        this.targetLocale = targetLocale;
        return this;
    }

    /**
     * Appends rather than replaces, so the request's texts keep the order of these calls, which
     * the provider relies on when pairing results with inputs.
     */
    public YandexQueryBuilder text(String text)
    {
        this.texts.add(text);
        return this;
    }

    public HttpRequest build()
    {
        Request request = new Request();
        request.setFolderId(folderId);

        HttpRequest.Builder builder = HttpRequest.newBuilder()
            .header("Content-Type", APPLICATION_JSON)
            .header("Authorization", LICENSE_KEY_PARAM + licenseKey)
            .timeout(REQUEST_TIMEOUT)
            .version(HttpClient.Version.HTTP_1_1);

        // Language queries skip this block, so their body holds only folderId; Gson omits null
        // fields by default, leaving the other Request fields out of the JSON.
        if (builderType == BuilderType.TRANSLATION)
        {
            request.setSourceLanguageCode(sourceLocale);
            request.setTargetLanguageCode(targetLocale);
            request.setFormat(PLAIN_TEXT);
            request.setTexts(texts);
            // The model is set only when non-empty, so an unset model never appears in the body.
            if (StringUtils.isNotEmpty(model))
            {
                request.setModel(model);
            }
            builder.uri(URI.create(API_URL + TRANSLATION_PATH));
        }
        else
        {
            builder.uri(URI.create(API_URL + GETTING_LANGS_PATH));
        }
        // Serialized after all fields are set; glossaryConfig is never assigned here and stays out
        // of the body.
        String requestBody = gson.toJson(request);
        return builder.POST(HttpRequest.BodyPublishers.ofString(requestBody)).build();
    }

    public BuilderType getBuilderType()
    {
        return builderType;
    }

    /**
     * Mirrors the JSON body field by field; Gson reads the private fields directly, so renaming a
     * field changes its JSON key.
     */
    public static class Request
    {
        private String folderId;
        private String sourceLanguageCode;
        private String targetLanguageCode;
        private String format;
        private List<String> texts;
        private String model;
        private GlossaryConfig glossaryConfig;

        public void setFolderId(String folderId)
        {
            this.folderId = folderId;

        }

        public String getFolderId()
        {
            return folderId;
        }

        public String getSourceLanguageCode()
        {
            return sourceLanguageCode;
        }

        public void setSourceLanguageCode(String sourceLanguageCode)
        {
            this.sourceLanguageCode = sourceLanguageCode;
        }

        public String getTargetLanguageCode()
        {
            return targetLanguageCode;
        }

        public void setTargetLanguageCode(String targetLanguageCode)
        {
            this.targetLanguageCode = targetLanguageCode;
        }

        public String getFormat()
        {
            return format;
        }

        public void setFormat(String format)
        {
            this.format = format;
        }

        public List<String> getTexts()
        {
            return texts;
        }

        public void setTexts(List<String> texts)
        {
            this.texts = texts;
        }

        public String getModel()
        {
            return model;
        }

        public void setModel(String model)
        {
            this.model = model;
        }

        public GlossaryConfig getGlossaryConfig()
        {
            return glossaryConfig;
        }

        public void setGlossaryConfig(GlossaryConfig glossaryConfig)
        {
            this.glossaryConfig = glossaryConfig;
        }

    }

    /**
     * GlossaryConfig, GlossaryData and GlossaryPair nest the same way as the body's glossary
     * object; build() leaves it unset.
     */
    public static class GlossaryConfig
    {
        private GlossaryData glossaryData;

        public GlossaryData getGlossaryData()
        {
            return glossaryData;
        }

        public void setGlossaryData(GlossaryData glossaryData)
        {
            this.glossaryData = glossaryData;
        }

    }

    public static class GlossaryData
    {
        private List<GlossaryPair> glossaryPairs;

        public List<GlossaryPair> getGlossaryPairs()
        {
            return glossaryPairs;
        }

        public void setGlossaryPairs(List<GlossaryPair> glossaryPairs)
        {
            this.glossaryPairs = glossaryPairs;
        }

    }

    /**
     * One source-to-translation entry in the glossary list.
     */
    public static class GlossaryPair
    {
        private String sourceText;
        private String translatedText;

        public String getSourceText()
        {
            return sourceText;
        }

        public void setSourceText(String sourceText)
        {
            this.sourceText = sourceText;
        }

        public String getTranslatedText()
        {
            return translatedText;
        }

        public void setTranslatedText(String translatedText)
        {
            this.translatedText = translatedText;
        }

    }
}

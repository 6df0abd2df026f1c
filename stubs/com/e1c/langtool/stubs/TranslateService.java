/*
 * Stand-in for the cloud translation service, which can't be reached here: an HTTP server on
 * 127.0.0.1 that answers the two calls of the Translate API v2 from a small word list of its own,
 * checks the API key and the folder, and gives the service's error answers.
 */
package com.e1c.langtool.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The translation service on a port of this machine.
 */
public class TranslateService
{
    /** The most characters that one translation request may hold in all its texts. */
    public static final int TEXT_LIMIT = 10000;

    /** The languages of the word list, in the order of its columns. */
    private static final String[] CODES = { "en", "ru", "de" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    private static final String[] NAMES = { "English", "Russian", "German" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    /** Each row is one word in every language of CODES. */
    private static final String[][] WORDS = { { "hello", "привет", "hallo" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        { "world", "мир", "welt" }, { "open", "открыть", "öffnen" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        { "the", "", "die" }, { "file", "файл", "datei" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final String apiKey;
    private final String folderId;

    /**
     * Starts the service.
     *
     * @param port the port, 0 for any free one
     * @param apiKey the API key that it accepts
     * @param folderId the folder id that it accepts
     * @throws IOException if the port can't be bound
     */
    public TranslateService(int port, String apiKey, String folderId) throws IOException
    {
        this.apiKey = apiKey;
        this.folderId = folderId;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/translate/v2/languages", exchange -> answer(exchange, false)); //$NON-NLS-1$
        server.createContext("/translate/v2/translate", exchange -> answer(exchange, true)); //$NON-NLS-1$
        server.start();
    }

    /**
     * Returns the address of the service, for the system property yandex.translate.apiUrl.
     *
     * @return the address, such as http://127.0.0.1:8080
     */
    public String getUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort(); //$NON-NLS-1$
    }

    /**
     * Stops the service.
     */
    public void stop()
    {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, boolean translation) throws IOException
    {
        JsonObject request;
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
        {
            request = JsonParser.parseReader(reader).getAsJsonObject();
        }
        if (!("Api-Key " + apiKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) //$NON-NLS-1$ //$NON-NLS-2$
        {
            send(exchange, 401, error(16, "Unknown api key")); //$NON-NLS-1$
        }
        else if (!request.has("folderId") || !folderId.equals(request.get("folderId").getAsString())) //$NON-NLS-1$ //$NON-NLS-2$
        {
            send(exchange, 403, error(7, "Permission to folder denied")); //$NON-NLS-1$
        }
        else if (!translation)
        {
            List<Map<String, String>> languages = new ArrayList<>();
            for (int i = 0; i < CODES.length; i++)
            {
                languages.add(Map.of("code", CODES[i], "name", NAMES[i])); //$NON-NLS-1$ //$NON-NLS-2$
            }
            send(exchange, 200, Map.of("languages", languages)); //$NON-NLS-1$
        }
        else
        {
            translate(exchange, request);
        }
    }

    private void translate(HttpExchange exchange, JsonObject request) throws IOException
    {
        String source = request.has("sourceLanguageCode") ? request.get("sourceLanguageCode").getAsString() : "en"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        int from = List.of(CODES).indexOf(source);
        int to = List.of(CODES).indexOf(request.get("targetLanguageCode").getAsString()); //$NON-NLS-1$
        if (from < 0 || to < 0)
        {
            send(exchange, 501, error(12, "Unsupported language")); //$NON-NLS-1$
            return;
        }
        int length = 0;
        List<Map<String, String>> translations = new ArrayList<>();
        for (JsonElement text : request.getAsJsonArray("texts")) //$NON-NLS-1$
        {
            length += text.getAsString().length();
            translations.add(Map.of("text", translate(text.getAsString(), from, to), "detectedLanguageCode", source)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (length > TEXT_LIMIT)
        {
            send(exchange, 414, error(3, "Texts too long")); //$NON-NLS-1$
            return;
        }
        send(exchange, 200, Map.of("translations", translations)); //$NON-NLS-1$
    }

    /**
     * Translates word by word; a word that the list does not hold stays as it is, and one that has
     * no counterpart in the target language is left out.
     */
    private static String translate(String text, int from, int to)
    {
        List<String> words = new ArrayList<>();
        for (String word : text.trim().split("\\s+")) //$NON-NLS-1$
        {
            String translated = word;
            for (String[] row : WORDS)
            {
                if (row[from].equalsIgnoreCase(word))
                {
                    translated = row[to];
                }
            }
            if (!translated.isEmpty())
            {
                words.add(translated);
            }
        }
        return String.join(" ", words); //$NON-NLS-1$
    }

    private static Map<String, Object> error(int code, String message)
    {
        return Map.of("code", code, "message", message); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private void send(HttpExchange exchange, int status, Object body) throws IOException
    {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    /**
     * Starts the service until the process ends.
     *
     * @param args the port, the API key and the folder id that it accepts
     * @throws IOException if the port can't be bound
     */
    public static void main(String[] args) throws IOException
    {
        TranslateService service = new TranslateService(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Translation service stand-in at " + service.getUrl()); //$NON-NLS-1$
    }
}

/*
 * Builds requests with YandexQueryBuilder and reads them back to check the JSON body, the
 * Authorization header and the URI path of the translation and languages calls. The body helper
 * drains the request's body publisher into a string and parses it, so the tests see exactly what
 * would be sent.
 */
package com.e1c.langtool.yandex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.http.HttpRequest;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.Flow;

import org.junit.jupiter.api.Test;

class YandexQueryBuilderTest
{
    @Test
    void translationBodyCarriesModelOnlyWhenSet()
    {
        // With a model set, the body carries it under "model", and the single text sits first in
        // the "texts" array.
        JsonObject withModel = body(YandexQueryBuilder.createTranslationQuery().folderId("f").key("k") //$NON-NLS-1$ //$NON-NLS-2$
            .language("en", "ru").text("hello").model("m").build()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        assertEquals("m", withModel.get("model").getAsString()); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("hello", withModel.getAsJsonArray("texts").get(0).getAsString()); //$NON-NLS-1$ //$NON-NLS-2$

        // An empty model name counts as unset: the built body must lack the "model" key
        // altogether, not hold an empty value.
        HttpRequest request = YandexQueryBuilder.createTranslationQuery().folderId("f").key("k") //$NON-NLS-1$ //$NON-NLS-2$
            .language("en", "ru").text("hello").model("").build(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        assertFalse(body(request).has("model")); //$NON-NLS-1$
        // The key travels in the Authorization header as "Api-Key " followed by the key.
        assertEquals("Api-Key k", request.headers().firstValue("Authorization").get()); //$NON-NLS-1$ //$NON-NLS-2$
        // The URI path equals the route exactly, so the base address carries no path of its own.
        assertEquals("/translate/v2/translate", request.uri().getPath()); //$NON-NLS-1$
    }

    @Test
    void languagesBodyCarriesOnlyFolder()
    {
        HttpRequest request = YandexQueryBuilder.createGettingSupportedLanguagesQuery().folderId("f").key("k").build(); //$NON-NLS-1$ //$NON-NLS-2$
        // The body holds no field but folderId.
        assertEquals(Set.of("folderId"), body(request).keySet()); //$NON-NLS-1$
        assertEquals("/translate/v2/languages", request.uri().getPath()); //$NON-NLS-1$
    }

    /**
     * Subscribes to the request's body publisher, collects each buffer as UTF-8 text and parses
     * the whole as one JSON object; get() throws if the request has no body publisher.
     */
    private static JsonObject body(HttpRequest request)
    {
        StringBuilder text = new StringBuilder();
        // The string publisher hands its bytes over within subscribe.
        request.bodyPublisher().get().subscribe(new Flow.Subscriber<ByteBuffer>()
        {
            @Override
            public void onSubscribe(Flow.Subscription subscription)
            {
                // Demands every item at once, so the publisher can push all buffers without
                // waiting for further requests.
                subscription.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(ByteBuffer item)
            {
                // Buffers are appended in the order they arrive.
                text.append(StandardCharsets.UTF_8.decode(item));
            }

            @Override
            public void onError(Throwable throwable)
            {
            }

            @Override
            public void onComplete()
            {
            }
        });
        return JsonParser.parseString(text.toString()).getAsJsonObject();
    }
}

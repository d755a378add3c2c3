/*
 * Parses a suggestion response with two current employers through Gson, passes its response body
 * to RefDataHelper.processTextSuggestData, and checks that each employer string becomes one
 * RefDataRes.Data entry named after it, kept in input order.
 */
package com.zenletix.videointerview.util;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.zenletix.videointerview.model.RefDataRes;
import com.zenletix.videointerview.model.TextSuggestionRes;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How RefDataHelper turns text suggestions into reference entries.
 */
@RunWith(RobolectricTestRunner.class)
public class RefDataHelperTest {

    @Test
    public void eachCurrentEmployerBecomesANamedEntry() {
        TextSuggestionRes res = new Gson().fromJson(
                "{\"response\":{\"employCur\":[\"Acme\",\"Globex\"]}}", TextSuggestionRes.class);

        // The helper returns a raw ArrayList, so entries are cast to RefDataRes.Data before their
        // getters are read.
        ArrayList entries = RefDataHelper.processTextSuggestData(res.getResponse());

        // Two employer strings give exactly two entries.
        assertEquals(2, entries.size());
        RefDataRes.Data first = (RefDataRes.Data) entries.get(0);
        assertEquals("Acme", first.getName());
        assertEquals("locationPrf", first.getFieldType());
        // The second entry carries the second string, which shows the order is kept.
        assertEquals("Globex", ((RefDataRes.Data) entries.get(1)).getName());
    }
}

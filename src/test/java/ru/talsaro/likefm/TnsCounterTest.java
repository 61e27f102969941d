/*
 * Checks that TnsCounterHelper.encodeURIComponent escapes like JavaScript's function and passes
 * null through.
 */
package ru.talsaro.likefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import ru.talsaro.likefm.features.analitics.TnsCounterHelper;

/** The stream address the listening counter carries is escaped as JavaScript's encodeURIComponent does. */
public class TnsCounterTest {

    @Test
    public void reservedCharactersAreEscapedAndMarksAreKept() {
        // ':', '/', '?', '=', '&' become %XX, and the space becomes %20, not '+'.
        assertEquals("http%3A%2F%2Fradio.example%2Fstream%2F100%2F128.mp3%3Fa%3D1%26b%3Dx%20y",
                TnsCounterHelper.encodeURIComponent("http://radio.example/stream/100/128.mp3?a=1&b=x y"));
        // The marks -_.!~*'() stay as they are; Я is two UTF-8 bytes, each written as %XX.
        assertEquals("-_.!~*'()%D0%AF", TnsCounterHelper.encodeURIComponent("-_.!~*'()Я"));
        assertNull(TnsCounterHelper.encodeURIComponent(null));
    }
}

/*
 * Checks the app's local storage under Robolectric's Application. A string written to the cache
 * table comes back by its key only while it is younger than the time-out given to getCache. A like
 * list saved through PersistenceHelper reads back with one entry per track id.
 * StaticValues.getObject turns a Gson-parsed map into a Cover and turns null into null.
 */
package ru.talsaro.likefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.talsaro.likefm.core.StaticValues;
import ru.talsaro.likefm.core.Utils.PersistenceHelper;
import ru.talsaro.likefm.core.Utils.model.LikeDO;
import ru.talsaro.likefm.core.Utils.model.PersDO;
import ru.talsaro.likefm.features.mainScreen.domain.model.cashe.DB;
import ru.talsaro.likefm.features.mainScreen.domain.model.title.Cover;

/** The app's local storage: the REST cache table, pers.json and the Gson conversions. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void cachedValueComesBackWithinItsTimeOutOnly() throws Exception {
        DB db = DB.getInstance(RuntimeEnvironment.getApplication());
        db.insertToCache("getTrackInfo", "{\"a\":1}");
        assertEquals("{\"a\":1}", db.getCache("getTrackInfo", 60_000));
        // Same key again: the read must give the later string, not the first.
        db.insertToCache("getTrackInfo", "{\"a\":2}");
        assertEquals("the newer value replaces the older", "{\"a\":2}", db.getCache("getTrackInfo", 60_000));
        assertNull("another key", db.getCache("getHistory", 60_000));
        // Sleeping 30 ms makes the entry older than the 10 ms time-out asked for on the next line,
        // so the read must miss.
        Thread.sleep(30);
        assertNull("past its time-out", db.getCache("getTrackInfo", 10));
    }

    @Test
    public void likeSurvivesThePersFileRoundTrip() {
        Application app = RuntimeEnvironment.getApplication();
        // No pers data has been saved in this test's application, so the read gives null rather
        // than an empty PersDO.
        assertNull("nothing stored yet", PersistenceHelper.getPersDO(app));
        PersDO pers = new PersDO();
        pers.addToLikeList(1001L);
        // Second add of the same id; the size check below expects one entry.
        pers.addToLikeList(1001L);
        PersistenceHelper.savePersDO(app, pers);

        PersDO read = PersistenceHelper.getPersDO(app);
        assertTrue(read.containsInLikeList(new LikeDO(1001L)));
        assertFalse(read.containsInLikeList(new LikeDO(1002L)));
        assertEquals("a second like of one track is not stored twice", 1, read.getLikeList().likeList.size());
    }

    @Test
    public void gsonParsedMapConvertsToTheModel() {
        // Gson parses into a Map, and the nested object is itself a map, so getObject must convert
        // a map rather than receive a ready Cover.
        Object parsed = new Gson().fromJson("{\"cover\":{\"cover400\":\"http://radio.example/covers/1001_400.png\"}}", java.util.Map.class);
        Cover cover = (Cover) StaticValues.getObject(((java.util.Map<?, ?>) parsed).get("cover"), Cover.class);
        assertEquals("http://radio.example/covers/1001_400.png", cover.getCover400());
        assertNull(StaticValues.getObject(null, Cover.class));
    }
}

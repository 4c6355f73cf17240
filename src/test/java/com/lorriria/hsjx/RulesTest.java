/*
 * Tests the helpers the jobs build on, called directly instead of through MainActivity:
 * PreloadUtil's download, unzip and cache, ParseJsonUtil's resolution of the zip address, and
 * ConsoleLogUtil's enable switch. Callbacks append to results, and await waits on its size.
 */
package com.lorriria.hsjx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorriria.driverlibrary.preload.PreloadUtil;
import com.lorriria.driverlibrary.util.ConsoleLogUtil;
import com.lorriria.driverlibrary.util.ParseJsonUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;

/** The rules the jobs rest on. */
public class RulesTest extends AppTestBase {
    /**
     * Callbacks may run on worker threads while the test reads the list.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Test
    public void preloadSkipsEntriesOutsideItsFolderAndReusesWhatItHas() throws Exception {
        // One entry's name climbs two folders up, one sits in a subfolder, and one is the index
        // page.
        routes.put("http://cdn.example/z/g.zip", new MockResponse().setBody(zip("../../evil.txt", "x", "a/b.txt", "y", "index.html", "z")));
        // Records the finish flag and the index file name the preload reports.
        PreloadUtil.PreloadCallback callback = (finish, info, indexHtml) -> results.add(finish + " " + indexHtml);
        // The folder is preloadPath, then "http/", then the game URL's host and folder.
        String dir = PreloadUtil.preloadPath + "http/game.example/g/";
        new PreloadUtil(RuntimeEnvironment.getApplication()).preloadGame("http://cdn.example/z/g.zip", "http://game.example/g/index.html", callback);
        await(() -> results.size() == 1);
        assertEquals("true index.html", results.get(0));
        assertTrue(new File(dir + "a/b.txt").isFile());
        // The entry that climbs out of the folder must not be written anywhere relative to it.
        assertFalse(new File(dir + "../../evil.txt").exists());
        // A second call with the files already present answers at once, with no await, and sends
        // no new request.
        new PreloadUtil(RuntimeEnvironment.getApplication()).preloadGame("http://cdn.example/z/g.zip", "http://game.example/g/index.html", callback);
        assertEquals("true index.html", results.get(1));
        assertEquals(1, requests.size());
        // After deleteCache, the third call must download and unpack again.
        new PreloadUtil(RuntimeEnvironment.getApplication()).deleteCache();
        new PreloadUtil(RuntimeEnvironment.getApplication()).preloadGame("http://cdn.example/z/g.zip", "http://game.example/g/index.html", callback);
        await(() -> results.size() == 3);
        assertEquals("true index.html", results.get(2));
        assertTrue(new File(dir + "a/b.txt").isFile());
    }

    @Test
    public void parseJoinsARelativeZipNameToTheFolderOfItsJson() {
        routes.put("http://cdn.example/a/rel.json", new MockResponse().setBody("{\"zip\":\"g.zip\",\"host\":\"http://game.example/\"}"));
        routes.put("http://cdn.example/a/abs.json", new MockResponse().setBody("{\"zip\":\"http://other.example/g.zip\",\"host\":\"http://other.example/\"}"));
        ParseJsonUtil.ParseCallback callback = new ParseJsonUtil.ParseCallback() {
            @Override
            public void parseSuccess(String zipHref, String host) {
                results.add(zipHref + " " + host);
            }

            @Override
            public void parseFail(String error) {
                results.add(error);
            }
        };
        new ParseJsonUtil().parseFileJsonOnLine("http://cdn.example/a/rel.json", callback);
        await(() -> results.size() == 1);
        new ParseJsonUtil().parseFileJsonOnLine("http://cdn.example/a/abs.json", callback);
        await(() -> results.size() == 2);
        new ParseJsonUtil().parseFileJsonOnLine("http://cdn.example/a/none.json", callback);
        await(() -> results.size() == 3);
        // The relative name is joined to the JSON's folder, the absolute address is kept as it is,
        // and the missing file reports "errorCode:404".
        assertEquals("[http://cdn.example/a/g.zip http://game.example/, http://other.example/g.zip http://other.example/, errorCode:404]", results.toString());
    }

    @Test
    public void consoleKeepsNothingWhileDisabled() {
        // While disabled, logI adds nothing; once enabled, each line ends with "I: ", the message
        // and a newline.
        ConsoleLogUtil.setEnable(false);
        ConsoleLogUtil.logI("hidden");
        assertEquals("", ConsoleLogUtil.stringBuffer.toString());
        ConsoleLogUtil.setEnable(true);
        ConsoleLogUtil.logI("shown");
        assertTrue(ConsoleLogUtil.stringBuffer.toString().endsWith("I: shown\n"));
    }
}

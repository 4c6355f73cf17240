/*
 * Checks that a plain launch fetches the init data first and then shows the engine, started on the
 * game URL.
 */
package com.lorriria.hsjx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;

public class LaunchTest extends AppTestBase {
    @Test
    public void launchFetchesInitDataAndStartsTheEngineOnTheGameUrl() {
        launch("url", "0");
        assertEquals(GAME_URL, engine.url);
        ViewGroup content = activity.findViewById(R.id.content);
        assertSame(engine.getRootFrameLayout(), content.getChildAt(0));
        // The first recorded request must be the init fetch, with the device language in its path.
        assertTrue(requests.get(0), requests.get(0).startsWith("GET http://init.example/sdk/init/language/en "));
    }
}

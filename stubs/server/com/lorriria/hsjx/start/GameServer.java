/*
 * Stand-in for the game's servers, for the start: the init server, the server of the game's config JSON
 * and zip, and the log server, all in one MockWebServer dispatcher. The code's host names reach it
 * through the JVM proxy settings; the URLs in its own files name it by address ($SERVER). It prints
 * each request it gets.
 */
package com.lorriria.hsjx.start;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class GameServer extends Dispatcher {
    private static final File DIR = new File("stubs/server");
    private final String initName;
    private final String address;

    /** initName picks stubs/server/init-NAME.json; address is this server's host:port. */
    public GameServer(String initName, String address) {
        this.initName = initName;
        this.address = address;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String target = request.getRequestLine().split(" ")[1];
        String body = request.getBody().readUtf8();
        MockResponse response;
        try {
            response = answer(target);
        } catch (IOException e) {
            response = new MockResponse().setResponseCode(500);
        }
        System.out.println("[server] " + request.getRequestLine() + " " + URLDecoder.decode(body) + " -> " + response.getStatus());
        return response;
    }

    private MockResponse answer(String target) throws IOException {
        if (target.startsWith("http://log.example/")) {
            return new MockResponse().setBody("{}");
        }
        if (target.startsWith("http://init.example/")) {
            return file(new File(DIR, "init-" + initName + ".json"));
        }
        String path = target.replaceFirst("^http://[^/]+", "");
        if (path.equals("/game.zip")) {
            return new MockResponse().setBody(zip(new File(DIR, "game")));
        }
        return file(new File(DIR, path));
    }

    private MockResponse file(File file) throws IOException {
        if (!file.isFile()) {
            return new MockResponse().setResponseCode(404);
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return new MockResponse().setBody(text.replace("$SERVER", address));
    }

    private static Buffer zip(File dir) throws IOException {
        Buffer buffer = new Buffer();
        try (ZipOutputStream zip = new ZipOutputStream(buffer.outputStream())) {
            for (File file : dir.listFiles()) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
            }
        }
        return buffer;
    }
}

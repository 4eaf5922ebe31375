/*
 * Answers the update check's https requests from a queue. Checks that a newer version is announced
 * at start and that repairgui version answers only after the site has replied.
 */
package com.gmail.legamemc.repairgui;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateTest extends Host {

    @Test
    void aNewerVersionIsToldAtStartAndByTheVersionCommand(@TempDir File root) {
        // What the update site answers, one request each; an empty queue is a slow site.
        BlockingQueue<String> answers = new LinkedBlockingQueue<>(List.of("2.0"));
        // Java lets this factory be set only once per JVM. Protocols other than https get null
        // here and keep their default handlers.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            protected URLConnection openConnection(URL url) {
                return new HttpURLConnection(url) {
                    public InputStream getInputStream() throws IOException {
                        try {
                            // Each read takes the next queued answer, waiting up to five seconds
                            // for one, and appends a newline.
                            return new ByteArrayInputStream((answers.poll(5, TimeUnit.SECONDS) + "\n").getBytes());
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                    }

                    public void connect() {
                    }

                    public void disconnect() {
                    }

                    public boolean usingProxy() {
                        return false;
                    }
                };
            }
        });
        start(root, false);
        printed("[RepairGui] Info - You do not have the most updated version of RepairGui! (v2.0)");
        run("repairgui version");
        // The start used up the only queued answer, so this request waits and the command's reply
        // must not appear yet.
        assertFalse(server.takeOutput().contains("[RepairGui] Current Version: 1.0"), "the command waited for the site");
        answers.add("2.0");
        // Adding an answer lets the pending request finish, and this tick then prints both version
        // lines.
        server.tick(1);
        printed("[RepairGui] Current Version: 1.0", "[RepairGui] Latest version: 2.0");
    }
}

package com.gmail.legamemc.repairgui;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateTest extends Host {

    @Test
    void aNewerVersionIsToldAtStartAndByTheVersionCommand(@TempDir File root) {
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            protected URLConnection openConnection(URL url) {
                return new HttpURLConnection(url) {
                    public InputStream getInputStream() {
                        return new ByteArrayInputStream("2.0\n".getBytes());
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
        printed("[RepairGui] Current Version: 1.0", "[RepairGui] Latest version: 2.0");
    }
}

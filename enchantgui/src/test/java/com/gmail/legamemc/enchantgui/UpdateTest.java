/*
 * Installs a JVM-wide URL handler whose https connections all read the body 2.0, then starts the
 * plugin. It checks that the newer version is printed at the console and told to an op player on
 * joining, while a player without op sees only the join line.
 */
package com.gmail.legamemc.enchantgui;

import static com.gmail.legamemc.enchantgui.Host.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateTest {

    @Test
    void aNewerVersionIsToldToTheConsoleAndToAdminsOnJoin(@TempDir File root) {
        // URL.setURLStreamHandlerFactory throws if it is called a second time in one JVM;
        // returning null for any protocol other than https keeps that protocol's default handler.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            protected URLConnection openConnection(URL url) {
                return new HttpURLConnection(url) {
                    public InputStream getInputStream() {
                        return new ByteArrayInputStream("2.0\n".getBytes());
                    }

                    // connect, disconnect and usingProxy do nothing, so the body comes only from
                    // getInputStream and no network is used.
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
        List<String> output = Host.start(root, false, false);
        assertTrue(output.contains("[EnchantGui] You do not have the most updated version of EnchantGui! (v2.0)"), output::toString);
        assertTrue(run("join Ann op").contains("[Ann] [EnchantGui] You do not have the most updated version of EnchantGui (v2.0)!"));
        // The only line for the player without op is the join line, so the notice is limited to
        // admins.
        assertEquals(List.of("Bob joined the game"), run("join Bob"));
    }
}

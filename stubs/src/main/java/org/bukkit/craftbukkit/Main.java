// Part of the stand-in game server: the runnable jar's main class; runs the console on standard input.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.craftbukkit.v1_16_R3.StandInServer;

public final class Main {
    private static final String USAGE =
            "Usage: java -jar standin-server-1.0-all.jar [--legacy] [--combat] [--dir <dir>] <plugin jar or classes dir>...";
    private static final long TICK_NANOS = 50_000_000L;

    private Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        boolean legacy = false;
        boolean combat = false;
        File dir = new File("run");
        List<File> plugins = new ArrayList<>();
        // Unlike CraftBukkit's Main, plug-ins are named as arguments rather than read from a
        // plugins folder.
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--legacy" -> legacy = true;
                case "--combat" -> combat = true;
                case "--dir" -> {
                    if (++i == args.length) {
                        System.err.println(USAGE);
                        System.exit(2);
                    }
                    dir = new File(args[i]);
                }
                default -> {
                    if (args[i].startsWith("--")) {
                        System.err.println(USAGE);
                        System.exit(2);
                    }
                    plugins.add(new File(args[i]));
                }
            }
        }
        StandInServer server = StandInServer.start(dir, legacy, combat, plugins.toArray(new File[0]));
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    server.queue(line);
                }
            } catch (IOException e) {
                server.print("Cannot read the console: " + e);
            }
            server.queue("stop");
        }, "console reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (!server.isStopped()) {
            server.tick(1);
            next += TICK_NANOS;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                Thread.sleep(sleep / 1_000_000, (int) (sleep % 1_000_000));
            }
        }
        // bStats keeps a non-daemon thread, so the JVM is ended here.
        System.exit(0);
    }
}

// Part of the stand-in game server: the 1.12 server (its package tag v1_12_R1 makes the plug-ins take their legacy branches).
package org.bukkit.craftbukkit.v1_12_R1;

import java.io.File;

import org.bukkit.craftbukkit.v1_16_R3.StandInServer;

public class LegacyServer extends StandInServer {
    public LegacyServer(File root) {
        super(root);
    }
}

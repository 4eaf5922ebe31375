// Part of the stand-in game server: a command known by its name.
package org.bukkit.command;

/**
 * Not abstract and has no execute, unlike Bukkit's Command.
 */
public class Command {
    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

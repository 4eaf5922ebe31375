// Part of the stand-in game server: a command a plug-in declared in plugin.yml, run by its executor.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final String usage;
    private final List<String> aliases;
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage, List<String> aliases, Plugin owner) {
        super(name);
        this.usage = usage;
        this.aliases = List.copyOf(aliases);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public List<String> getAliases() {
        return aliases;
    }

    /**
     * Runs the executor; when it returns false (or there is none) the usage is sent with
     * &lt;command&gt; replaced by the label. A disabled plug-in's command refuses to run.
     */
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Bukkit throws a CommandException here instead of messaging.
        if (!owner.isEnabled()) {
            sender.sendMessage("Cannot run /" + label + ": " + owner.getName() + " is disabled");
            return false;
        }
        // Bukkit defaults the executor to the owning plugin, never null.
        boolean handled = executor != null && executor.onCommand(sender, this, label, args);
        if (!handled && !usage.isEmpty()) {
            sender.sendMessage(usage.replace("<command>", label));
        }
        return handled;
    }

    /** The completer's suggestions, or null when there is no completer or it has none. */
    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        if (completer == null || !owner.isEnabled()) {
            return null;
        }
        return completer.onTabComplete(sender, this, label, args);
    }
}

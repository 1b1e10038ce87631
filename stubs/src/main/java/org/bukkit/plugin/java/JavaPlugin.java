// Stands in for the server's JavaPlugin.
package org.bukkit.plugin.java;

import java.util.logging.Logger;

/** A plug-in's main class, which the server creates, enables and disables. */
public abstract class JavaPlugin {

    private final Logger logger = Logger.getLogger(getClass().getSimpleName());

    public Logger getLogger() {
        return logger;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}

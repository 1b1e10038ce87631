// Stands in for ZenleNix's ExecutionContext.
package dev.zenlenix.runtime;

/** Where a script line runs: the script's name, the line's number and the running player, if any. */
public final class ExecutionContext {

    public final String script;
    public final int line;
    public final Object player;

    public ExecutionContext(String script, int line, Object player) {
        this.script = script;
        this.line = line;
        this.player = player;
    }
}

// Stands in for ZenleNix's addon API, and for the part of ZenleNix that reads one script line.
package dev.zenlenix.api;

import dev.zenlenix.lang.Node;
import dev.zenlenix.runtime.ExecutionContext;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** What addons register with ZenleNix: events, and rules for the words of its lines. */
public final class ZenleNixAPI {

    /** An expression's words: {@code matches} only peeks, {@code parse} reads them. */
    public interface ExpressionRule {
        boolean matches(Reader r);
        Node.Expression parse(Reader r);
    }

    /** A statement's words: {@code matches} only peeks, {@code parse} reads them. */
    public interface StatementRule {
        boolean matches(Reader r);
        Node.Statement parse(Reader r);
    }

    // Each event and rule maps to its addon; rules keep the order registered, in which they are tried.
    private static final Map<String, String> events = new HashMap<>();
    static final Map<ExpressionRule, String> expressions = new LinkedHashMap<>();
    private static final Map<StatementRule, String> statements = new LinkedHashMap<>();

    private ZenleNixAPI() {}

    public static void registerEvent(String addon, String[] names) {
        for (String name : names) {
            events.put(name, addon);
        }
    }

    public static void registerExpression(String addon, ExpressionRule rule) {
        expressions.put(rule, addon);
    }

    public static void registerStatement(String addon, StatementRule rule) {
        statements.put(rule, addon);
    }

    public static void unregister(String addon) {
        events.values().removeIf(addon::equals);
        expressions.values().removeIf(addon::equals);
        statements.values().removeIf(addon::equals);
        System.out.println("ZenleNix: unregistered " + addon);
    }

    public static void fire(String event, String key, Map<String, Object> locals) {
        fire(event, key, locals, null);
    }

    /** Delivers a registered event to the scripts' handlers; here a line shows what they get. */
    public static void fire(String event, String key, Map<String, Object> locals, UUID trigger) {
        if (!events.containsKey(event)) {
            return;
        }
        String by = trigger != null && Bukkit.getEntity(trigger) instanceof Player player ? " by " + player.getName() : "";
        System.out.println("on " + event + " [" + key + "] " + new TreeMap<>(locals) + by);
    }

    /**
     * Reads one line into a {@link Node.Statement} or a {@link Node.Expression}: the first statement
     * rule that matches, else one value. The whole line must be used.
     */
    public static Object parse(ExecutionContext ctx, String line) {
        Reader r = new Reader(ctx, line);
        Object node = null;
        for (StatementRule rule : statements.keySet()) {
            if (rule.matches(r)) {
                node = rule.parse(r);
                break;
            }
        }
        if (node == null) {
            node = r.value();
        }
        if (!r.atEnd()) {
            throw r.error("the end of the line");
        }
        return node;
    }
}

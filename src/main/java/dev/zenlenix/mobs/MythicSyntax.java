/*
 * Defines the MythicMobs script words and turns each parsed line into a closure over a Mythic
 * engine. register declares three event names, then adds two expression rules and two statement
 * rules under the ADDON key. Each rule's matches only peeks at up to three words ahead. Its parse
 * consumes those words and returns a Node that evaluates its sub-expressions at run time, then
 * calls one Mythic method.
 */
package dev.zenlenix.mobs;

import dev.zenlenix.api.ZenleNixAPI;
import dev.zenlenix.api.Reader;
import dev.zenlenix.lang.Node;
import dev.zenlenix.lang.Values;
import dev.zenlenix.runtime.ExecutionContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The MythicMobs language surface for ZenleNix: what its words parse into,
 * such as {@code spawn mythic mob Shade at here} and {@code last mythic mob}.
 *
 * <p>The {@link Mythic} interface carries the engine's verbs, so the parsing
 * here imports no MythicMobs type.
 */
final class MythicSyntax {

    /**
     * The same key names the events and rules here and is passed to unregister in
     * HyperMobsPlugin.onDisable.
     */
    static final String ADDON = "HyperMobs";

    /** MythicMobs' verbs, as the script needs them. */
    interface Mythic {
        /**
         * Returns a handle to the new mob, or null when nothing spawned; the parser passes level 1
         * when the script gives none.
         */
        Object spawn(ExecutionContext ctx, String type, Object location, double level);
        /**
         * A null from is passed when the script names no caster; the plugin then uses the
         * context's player.
         */
        void cast(ExecutionContext ctx, String skill, Object from);
        void level(ExecutionContext ctx, Object creature, double level);
        /**
         * A null type means every mythic mob.
         */
        void remove(ExecutionContext ctx, String type);
        /** Answers for "last", "types", "exists", "items", "item", "alive", "level" and "type".
         *  Subjects: exists/item → a name; alive → a type name or null;
         *  level/type → an entity or player. */
        Object ask(ExecutionContext ctx, String what, Object subject);
        /** Gives a custom item from MythicMobs' own items. Default does nothing. */
        default void item(ExecutionContext ctx, String name, double amount, Object who) {}

        /** Drops a custom item in the world at a place. */
        default void dropItem(ExecutionContext ctx, String name, Object location) {}
        /** Active mythic mobs within a radius of a place. */
        default List<Object> within(ExecutionContext ctx, Object location, double blocks) {
            // A fresh list, so callers may add to it.
            return new ArrayList<>();
        }
        /** Sends a signal string to a mythic mob. Default does nothing. */
        default void signal(ExecutionContext ctx, Object creature, String signal) {}
    }

    /**
     * Only the static register is used; no instances are made.
     */
    private MythicSyntax() {}

    static void register(Mythic mythic) {
        // Event names are declared before any rule that could mention them.
        ZenleNixAPI.registerEvent(ADDON, new String[]{"mythic mob death", "mythic mob spawn", "mythic mob damage"});

        // ---- expressions -------------------------------------------------------
        // "mythic" alone is not enough: the peek looks at the following words
        // before deciding a line is ours.
        ZenleNixAPI.registerExpression(ADDON, new ZenleNixAPI.ExpressionRule() {
            // Needs a full three-word prefix, so a line that merely starts with "mythic" is not
            // claimed here.
            public boolean matches(Reader r) {
                return (r.peekWord("mythic") && r.peekWordAt(1, "item") && r.peekWordAt(2, "exists"))
                        || (r.peekWord("all") && r.peekWordAt(1, "mythic") && r.peekWordAt(2, "items"))
                        || (r.peekWord("mythic") && r.peekWordAt(1, "mobs") && r.peekWordAt(2, "within"));
            }

            public Node.Expression parse(Reader r) {
                // "all mythic items" is settled first, then "mythic mobs within", then "mythic
                // item exists".
                if (r.matchWord("all")) {
                    r.expectWord("mythic"); r.expectWord("items");
                    return ctx -> mythic.ask(ctx, "items", null);
                }
                r.expectWord("mythic");
                if (r.matchWord("mobs")) {
                    r.expectWord("within");
                    // The radius is parsed before the unit word; both "block" and "blocks" are
                    // accepted.
                    Node.Expression amount = r.value();
                    if (!r.matchWord("blocks")) {
                        r.expectWord("block");
                    }
                    r.expectWord("of");
                    Node.Expression location = r.value();
                    // The place is passed unevaluated for the engine to resolve; the radius is
                    // converted to a number at run time.
                    return ctx -> mythic.within(ctx, location.eval(ctx), Values.toNumber(amount.eval(ctx)));
                }
                r.expectWord("item");
                r.expectWord("exists");
                Node.Expression name = r.value();
                // Reads as a boolean, the result of ask("item").
                return ctx -> mythic.ask(ctx, "item", Values.text(name.eval(ctx)));
            }
        });

        // ---- statements -------------------------------------------------------
        ZenleNixAPI.registerStatement(ADDON, new ZenleNixAPI.StatementRule() {
            public boolean matches(Reader r) {
                // Matches "give mythic item …" directly, or a line whose word after the last "of"
                // is "mythic", the form with a leading amount such as "give 5 of mythic item …".
                return (r.peekWord("give") && (r.peekWordAt(1, "mythic") && r.peekWordAt(2, "item")
                                || "mythic".equals(r.wordAfterLast("of"))))
                        || (r.peekWord("signal") && r.peekWordAt(1, "mythic") && r.peekWordAt(2, "mob"))
                        || (r.peekWord("drop") && r.peekWordAt(1, "mythic") && r.peekWordAt(2, "item"));
            }

            // Tries drop, then signal, and treats anything else as give.
            public Node.Statement parse(Reader r) {
                if (r.matchWord("drop")) {
                    r.expectWord("mythic"); r.expectWord("item");
                    Node.Expression name = r.value();
                    r.expectWord("at");
                    Node.Expression at = r.value();
                    return ctx -> mythic.dropItem(ctx, Values.text(name.eval(ctx)), at.eval(ctx));
                }
                if (r.matchWord("signal")) {
                    r.expectWord("mythic"); r.expectWord("mob");
                    Node.Expression creature = r.value();
                    r.expectWord("with");
                    Node.Expression text = r.value();
                    // The signal text is converted to text at run time, and the creature is passed
                    // raw for the engine to resolve.
                    return ctx -> mythic.signal(ctx, creature.eval(ctx), Values.text(text.eval(ctx)));
                }
                r.expectWord("give");
                Node.Expression amount = null;
                if (!r.peekWord("mythic")) {            // without a leading amount, one item is given
                    amount = r.value();
                    r.expectWord("of");
                }
                r.expectWord("mythic");
                r.expectWord("item");
                Node.Expression name = r.value();
                r.expectWord("to");
                // The HyperMobsPlugin engine treats a recipient of "*" as every online player.
                Node.Expression who = r.audience();
                // amount is reassigned above, so it is copied into take, a local the lambda may
                // capture.
                Node.Expression take = amount;
                return ctx -> mythic.item(ctx, Values.text(name.eval(ctx)),
                        take == null ? 1 : Values.toNumber(take.eval(ctx)), who.eval(ctx));
            }
        });

        ZenleNixAPI.registerExpression(ADDON, new ZenleNixAPI.ExpressionRule() {
            public boolean matches(Reader r) {
                // && binds tighter than ||, giving three alternatives: "mythic mob/mobs/level",
                // "last mythic mob" and "all mythic mobs".
                return r.peekWord("mythic") && (r.peekWordAt(1, "mob") || r.peekWordAt(1, "mobs") || r.peekWordAt(1, "level"))
                        || r.peekWord("last") && r.peekWordAt(1, "mythic") && r.peekWordAt(2, "mob")
                        || r.peekWord("all") && r.peekWordAt(1, "mythic") && r.peekWordAt(2, "mobs");
            }

            public Node.Expression parse(Reader r) {
                if (r.matchWord("last")) {
                    r.expectWord("mythic");
                    r.expectWord("mob");
                    return ctx -> mythic.ask(ctx, "last", null);
                }
                if (r.matchWord("all")) {
                    r.expectWord("mythic");
                    r.expectWord("mobs");
                    return ctx -> mythic.ask(ctx, "types", null);
                }
                r.expectWord("mythic");
                if (r.matchWord("level")) {
                    r.expectWord("of");
                    Node.Expression who = r.value();
                    return ctx -> mythic.ask(ctx, "level", who.eval(ctx));
                }
                if (r.matchWord("mobs")) {
                    r.expectWord("alive");
                    // Without "of" every live mythic mob is counted; with it, only the named type.
                    if (!r.matchWord("of")) {
                        return ctx -> mythic.ask(ctx, "alive", null);
                    }
                    Node.Expression type = r.value();
                    return ctx -> mythic.ask(ctx, "alive", Values.text(type.eval(ctx)));
                }
                // The two remaining forms are "mythic mob exists X" and "mythic mob type of X".
                r.expectWord("mob");
                if (r.matchWord("exists")) {
                    Node.Expression type = r.value();
                    return ctx -> mythic.ask(ctx, "exists", Values.text(type.eval(ctx)));
                }
                r.expectWord("type");
                r.expectWord("of");
                Node.Expression who = r.value();
                return ctx -> mythic.ask(ctx, "type", who.eval(ctx));
            }
        });
        ZenleNixAPI.registerStatement(ADDON, new ZenleNixAPI.StatementRule() {
            public boolean matches(Reader r) {
                // Claims the four statement verbs spawn, cast, set and remove, each with its
                // "mythic" word pair.
                return (r.peekWord("spawn") && r.peekWordAt(1, "mythic") && r.peekWordAt(2, "mob"))
                        || (r.peekWord("cast") && r.peekWordAt(1, "mythic") && r.peekWordAt(2, "skill"))
                        || (r.peekWord("set") && r.peekWordAt(1, "mythic") && r.peekWordAt(2, "level"))
                        || (r.peekWord("remove") && r.peekWordAt(1, "mythic") && r.peekWordAt(2, "mobs"));
            }

            public Node.Statement parse(Reader r) {
                if (r.matchWord("spawn")) {
                    r.expectWord("mythic"); r.expectWord("mob");
                    Node.Expression type = r.value();
                    r.expectWord("at");
                    Node.Expression at = r.value();
                    // an optional 'level' sets the spawn level; without it the mob spawns at level one
                    Node.Expression level = r.matchWord("level") ? r.value() : null;
                    // The type is turned into text and the place is passed raw; a missing level
                    // becomes 1.
                    return ctx -> mythic.spawn(ctx, Values.text(type.eval(ctx)), at.eval(ctx),
                            level == null ? 1 : Values.toNumber(level.eval(ctx)));
                }
                if (r.matchWord("cast")) {
                    r.expectWord("mythic"); r.expectWord("skill");
                    Node.Expression skill = r.value();
                    r.expectWord("from");
                    Node.Expression from = r.value();
                    return ctx -> mythic.cast(ctx, Values.text(skill.eval(ctx)), from.eval(ctx));
                }
                if (r.matchWord("remove")) {
                    r.expectWord("mythic"); r.expectWord("mobs");
                    // bare 'remove mythic mobs' removes them all; a type narrows it
                    if (r.atEnd()) {
                        return ctx -> mythic.remove(ctx, null);
                    }
                    Node.Expression type = r.value();
                    return ctx -> mythic.remove(ctx, Values.text(type.eval(ctx)));
                }
                r.expectWord("set");
                r.expectWord("mythic"); r.expectWord("level"); r.expectWord("of");
                Node.Expression who = r.value();
                r.expectWord("to");
                Node.Expression level = r.value();
                // The level is converted to a number at run time; the engine raises values below 1
                // to 1.
                return ctx -> mythic.level(ctx, who.eval(ctx), Values.toNumber(level.eval(ctx)));
            }
        });
    }
}

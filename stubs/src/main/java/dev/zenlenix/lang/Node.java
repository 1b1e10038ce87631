// Stands in for ZenleNix's parsed script nodes.
package dev.zenlenix.lang;

import dev.zenlenix.runtime.ExecutionContext;

/** What a rule parses words into. */
public interface Node {

    /** Gives a value when run. */
    @FunctionalInterface
    interface Expression {
        Object eval(ExecutionContext ctx);
    }

    /** Does something when run. */
    @FunctionalInterface
    interface Statement {
        void run(ExecutionContext ctx);
    }
}

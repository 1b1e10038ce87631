// Stands in for ZenleNix's Reader.
package dev.zenlenix.api;

import dev.zenlenix.lang.Node;
import dev.zenlenix.runtime.ExecutionContext;
import dev.zenlenix.runtime.LocationValue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/** One script line's words, read from left to right; a "quoted text" is one word. */
public final class Reader {

    private static final Pattern WORD = Pattern.compile("\"[^\"]*\"|\\S+");

    private final ExecutionContext context;
    private final List<String> words = new ArrayList<>();
    private int at;

    Reader(ExecutionContext context, String line) {
        this.context = context;
        Matcher word = WORD.matcher(line);
        while (word.find()) {
            words.add(word.group());
        }
    }

    public boolean peekWord(String word) {
        return peekWordAt(0, word);
    }

    public boolean peekWordAt(int ahead, String word) {
        return at + ahead < words.size() && words.get(at + ahead).equals(word);
    }

    public boolean matchWord(String word) {
        if (!peekWord(word)) {
            return false;
        }
        at++;
        return true;
    }

    public void expectWord(String word) {
        if (!matchWord(word)) {
            throw error("'" + word + "'");
        }
    }

    public boolean atEnd() {
        return at >= words.size();
    }

    /** The word after the last {@code word} ahead, or null. */
    public String wordAfterLast(String word) {
        int last = words.lastIndexOf(word);
        return last >= at && last + 1 < words.size() ? words.get(last + 1) : null;
    }

    /**
     * An expression rule that matches, in the order registered; else one word: a quoted text, a
     * number, {@code here} (the running player's place), or any other word as text.
     */
    public Node.Expression value() {
        for (ZenleNixAPI.ExpressionRule rule : ZenleNixAPI.expressions.keySet()) {
            if (rule.matches(this)) {
                return rule.parse(this);
            }
        }
        if (atEnd()) {
            throw error("a value");
        }
        String word = words.get(at++);
        if (word.matches("\".*\"")) {
            String text = word.substring(1, word.length() - 1);
            return ctx -> text;
        }
        if (word.equals("here")) {
            return ctx -> {
                if (!(ctx.player instanceof Player player)) {
                    return null;
                }
                Location place = player.getLocation();
                return new LocationValue(place.getWorld().getName(), place.getX(), place.getY(), place.getZ());
            };
        }
        try {
            double number = Double.parseDouble(word);
            return ctx -> number;
        } catch (NumberFormatException notNumber) {
            return ctx -> word;
        }
    }

    /** {@code everyone} is "*", every online player; else a value. */
    public Node.Expression audience() {
        return matchWord("everyone") ? ctx -> "*" : value();
    }

    /** A parse error at the current word, naming the script and line. */
    IllegalArgumentException error(String expected) {
        String found = atEnd() ? "the end of the line" : "'" + words.get(at) + "'";
        return new IllegalArgumentException(context.script + ":" + context.line + ": expected " + expected + " but found " + found);
    }
}

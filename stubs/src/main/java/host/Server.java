// The example host: does the server's part. It starts an empty server and MythicMobs, loads the
// plug-in that plugin.yml names as a server does, and runs the script lines typed to it.
package host;

import dev.zenlenix.api.ZenleNixAPI;
import dev.zenlenix.lang.Node;
import dev.zenlenix.runtime.ExecutionContext;

import io.lumine.mythic.bukkit.MythicBukkit;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/** {@code host.Server [--without-mythicmobs] [script-file]}: standard input when no file is named. */
public final class Server {

    private Server() {}

    public static void main(String[] args) throws Exception {
        // One short line a log record, on standard output so that it stays in order with the rest.
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println(record.getLevel() + " [" + record.getLoggerName() + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        List<String> options = new ArrayList<>(List.of(args));
        if (!options.remove("--without-mythicmobs")) {
            Bukkit.getPluginManager().enablePlugin(new MythicBukkit());
        }
        Bukkit.getPluginManager().enablePlugin(load());
        String script = options.isEmpty() ? "stdin" : options.get(0);
        BufferedReader in = options.isEmpty() ? new BufferedReader(new InputStreamReader(System.in))
                : Files.newBufferedReader(Path.of(script));
        Player runner = null;
        int number = 0;
        // The update clause ticks the scheduler once after every line read, blank and # lines
        // included, whereas a real server ticks on its own clock, twenty times a second.
        for (String line; (line = in.readLine()) != null; Bukkit.getScheduler().tick()) {
            number++;
            String[] w = line.trim().split("\\s+");
            if (line.isBlank() || w[0].startsWith("#")) {
                continue;
            }
            try {
                switch (w[0]) {
                    case "/mob" -> mythic().addMob(w[1], EntityType.valueOf(w[2].toUpperCase(Locale.ROOT)));
                    case "/skill" -> mythic().addSkill(w[1]);
                    case "/item" -> mythic().addItem(w[1], w[2], w.length > 3 ? Integer.parseInt(w[3]) : 64);
                    case "/player" -> {
                        Location at = new Location(Bukkit.createWorld(w.length > 5 ? w[5] : "world"),
                                Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                        Player player = Bukkit.getPlayerExact(w[1]);
                        if (player != null) {
                            player.teleport(at);
                        } else {
                            // On a real server a player joins and the server creates him; here
                            // /player adds one directly, and the first one added becomes the
                            // player that script lines run as.
                            player = Bukkit.addEntity(new Player(w[1], at));
                            runner = runner == null ? player : runner;
                        }
                    }
                    case "/hit" -> hit(Bukkit.getPlayerExact(w[1]), Double.parseDouble(w[2]), w.length > 3 && w[3].equals("arrow"));
                    case "/inventory" -> {
                        for (ItemStack stack : Bukkit.getPlayerExact(w[1]).getInventory().getContents()) {
                            if (stack != null) {
                                System.out.println(stack);
                            }
                        }
                    }
                    default -> {
                        ExecutionContext ctx = new ExecutionContext(script, number, runner);
                        Object node = ZenleNixAPI.parse(ctx, line);
                        if (node instanceof Node.Statement statement) {
                            statement.run(ctx);
                        } else {
                            System.out.println("= " + ((Node.Expression) node).eval(ctx));
                        }
                    }
                }
            } catch (RuntimeException failed) {
                System.out.println(failed.getMessage());
            }
        }
        Bukkit.getPluginManager().disablePlugins();
    }

    private static MythicBukkit mythic() {
        return Objects.requireNonNull(MythicBukkit.inst(), "MythicMobs is not running");
    }

    /** Reads plugin.yml from the class path and makes its main class, as a server's loader does. */
    private static JavaPlugin load() throws Exception {
        try (InputStream yml = Server.class.getResourceAsStream("/plugin.yml")) {
            // Its flat "key: value" lines read as properties.
            Properties description = new Properties();
            description.load(yml);
            return (JavaPlugin) Class.forName(description.getProperty("main")).getDeclaredConstructor().newInstance();
        }
    }

    /** The player strikes, or shoots an arrow at, the nearest other living entity in his world. */
    private static void hit(Player player, double damage, boolean arrow) {
        Entity target = Bukkit.getEntities().stream()
                .filter(other -> other != player && !other.isDead() && other.getWorld() == player.getWorld())
                .min(Comparator.comparingDouble(other -> other.getLocation().distanceSquared(player.getLocation())))
                .orElseThrow(() -> new IllegalArgumentException(player.getName() + " has nothing to hit"));
        // A real arrow is spawned and flies to its target; this Projectile never enters the world,
        // and its blow lands at once.
        target.damage(damage, arrow ? new Projectile(EntityType.ARROW, player) : player);
    }
}

/*
 * These tests drive the plug-in the way a script would: each check is a line parsed by
 * ZenleNixAPI.parse and run as the player Steve. Results are read back in four places: the
 * MythicBukkit managers, the entities Bukkit holds, lines printed to standard output, and messages
 * sent to the "HyperMobsPlugin" logger. Before each test the server is reset, MythicMobs is
 * enabled with two mobs, one skill and one item, and only then is the plug-in enabled. Fired
 * events appear as printed lines beginning "on <event> ", because the ZenleNixAPI stub prints each
 * registered event it fires.
 */
package dev.zenlenix.mobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlenix.api.ZenleNixAPI;
import dev.zenlenix.lang.Node;
import dev.zenlenix.runtime.EntityValue;
import dev.zenlenix.runtime.ExecutionContext;

import io.lumine.mythic.bukkit.MythicBukkit;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The plug-in's jobs, as script lines run by Steve on a server that enabled it. */
final class HyperMobsPluginTest {

    /**
     * Kept so that stop can put the real standard output back after each test.
     */
    private final PrintStream console = System.out;
    /**
     * Collects every printed line of a test: fired events, casts, signals and item drops all land
     * here.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Logger logger = Logger.getLogger("HyperMobsPlugin");
    private final StringBuilder logged = new StringBuilder();
    /**
     * Keeps only each record's message text, one per line, so checks look for the message without
     * its level.
     */
    private final Handler log = new Handler() {
        @Override
        public void publish(LogRecord record) {
            logged.append(record.getMessage()).append('\n');
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private final HyperMobsPlugin plugin = new HyperMobsPlugin();
    private final MythicBukkit mythic = new MythicBukkit();
    private World world;
    private Player steve;

    @BeforeEach
    void start() {
        // Capture starts before anything is enabled, so output from enabling the plug-ins is
        // collected as well.
        System.setOut(new PrintStream(printed, true));
        logger.addHandler(log);
        // Clears entities, worlds and plug-ins left over from an earlier test.
        Bukkit.reset();
        // MythicMobs must be running before the plug-in is enabled;
        // withoutMythicMobsThePluginIsDisabled shows what happens otherwise.
        Bukkit.getPluginManager().enablePlugin(mythic);
        mythic.addMob("Shade", EntityType.ZOMBIE);
        mythic.addMob("Bone", EntityType.SKELETON);
        mythic.addSkill("Blink");
        mythic.addItem("Gem", "EMERALD", 16);
        world = Bukkit.createWorld("world");
        // Steve starts at 0, 64, 0 in "world", and the place and distance checks count from there.
        steve = Bukkit.addEntity(new Player("Steve", new Location(world, 0, 64, 0)));
        Bukkit.getPluginManager().enablePlugin(plugin);
    }

    @AfterEach
    void stop() {
        // The named logger outlives the test instance, so its handler is removed here; otherwise
        // later tests would keep appending to this test's builder.
        Bukkit.reset();
        logger.removeHandler(log);
        System.setOut(console);
    }

    /** Runs one line as Steve: a statement gives null, an expression its value. */
    private Object run(String line) {
        ExecutionContext ctx = new ExecutionContext("test", 1, steve);
        Object node = ZenleNixAPI.parse(ctx, line);
        if (node instanceof Node.Statement statement) {
            statement.run(ctx);
            return null;
        }
        // An unparsable line never reaches this point, because parse throws
        // IllegalArgumentException, which the assertThrows checks rely on.
        return ((Node.Expression) node).eval(ctx);
    }

    /** Spawns a mob with the script's words where Steve stands, after moving him x blocks east. */
    private Entity spawn(String type, double x) {
        Location home = steve.getLocation();
        // Moving Steve first makes "here" in the script line mean the point x blocks east.
        steve.teleport(new Location(home.getWorld(), x, 64, 0));
        run("spawn mythic mob " + type + " at here");
        // Steve is moved back so that later uses of "here" again mean 0, 64, 0.
        steve.teleport(home);
        return Bukkit.getEntity(((EntityValue) run("last mythic mob")).id);
    }

    private List<String> fired(String event) {
        // The space after the event name keeps one event's lines from matching another event whose
        // name merely starts the same way.
        return printed.toString().lines().filter(line -> line.startsWith("on " + event + " ")).toList();
    }

    private static List<UUID> ids(Object values) {
        return ((List<?>) values).stream().map(value -> ((EntityValue) value).id).toList();
    }

    private static String contents(Player player) {
        // Empty slots are dropped, so the text lists only filled stacks, in slot order.
        return Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull).toList().toString();
    }

    @Test
    void startRegistersWordsAndListenersAndStopUnregisters() {
        // MythicMobs holds Shade before Bone, so the sorted answer shows that the plug-in orders
        // the names itself.
        assertEquals(List.of("Bone", "Shade"), run("all mythic mobs"));
        spawn("Shade", 0).damage(1, steve);
        assertEquals(1, fired("mythic mob damage").size());
        Bukkit.getPluginManager().disablePlugin(plugin);
        // Once the rules are unregistered, "all" reads as a plain word, and the words left over
        // make parse fail with "expected the end of the line".
        assertThrows(IllegalArgumentException.class, () -> run("all mythic mobs"));
    }

    @Test
    void withoutMythicMobsThePluginIsDisabled() {
        // This reset removes MythicMobs, so the plug-in is enabled without it.
        Bukkit.reset();
        Bukkit.getPluginManager().enablePlugin(plugin);
        assertTrue(logged.toString().contains("HyperMobs needs MythicMobs"));
        assertThrows(IllegalArgumentException.class, () -> run("spawn mythic mob Shade at here"));
    }

    @Test
    void spawnAndLast() {
        run("spawn mythic mob Shade at here level 2.6");
        EntityValue last = (EntityValue) run("last mythic mob");
        assertEquals("zombie", last.type);
        assertEquals("Shade", last.name);
        // A level of 2.6 spawns as the whole level 3.
        assertEquals(3, mythic.getMobManager().getActiveMob(last.id).orElseThrow().getLevel());
        assertEquals(0, Bukkit.getEntity(last.id).getLocation().distanceSquared(steve.getLocation()));
    }

    @Test
    void spawnHoldsTheLevelAtOneAndWarnsOfAnUnknownTypeOrPlace() {
        assertEquals(1, mythic.getMobManager().getActiveMob(spawn("Shade", 0).getUniqueId()).orElseThrow().getLevel());
        run("spawn mythic mob Shade at here level -5");
        run("spawn mythic mob Ghost at here");
        run("spawn mythic mob Shade at nowhere");
        // Only two mobs are alive, the first Shade and the "level -5" one, and both are at level
        // 1. Ghost is unknown and "nowhere" is not a place, so those lines spawn nothing.
        assertEquals(List.of(1.0, 1.0), mythic.getMobManager().getActiveMobs().stream().map(mob -> mob.getLevel()).toList());
        assertTrue(logged.toString().contains("test:1 MythicMobs has no mob called 'Ghost'"));
        assertTrue(logged.toString().contains("test:1 a mythic mob is spawned at a place in a loaded world"));
    }

    @Test
    void castSkill() {
        run("cast mythic skill Blink from Steve");
        assertTrue(printed.toString().contains("Steve casts Blink"));
    }

    @Test
    void setAndReadTheLevel() {
        spawn("Shade", 0);
        run("set mythic level of last mythic mob to 2.5");
        // Setting the level keeps fractions, so 2.5 stays 2.5, while 0.5 is raised to 1.
        assertEquals(2.5, run("mythic level of last mythic mob"));
        run("set mythic level of last mythic mob to 0.5");
        assertEquals(1.0, run("mythic level of last mythic mob"));
    }

    @Test
    void removeMobsOfAType() {
        Entity shade = spawn("Shade", 0);
        Entity bone = spawn("Bone", 0);
        run("remove mythic mobs Shade");
        assertNull(Bukkit.getEntity(shade.getUniqueId()));
        assertNotNull(Bukkit.getEntity(bone.getUniqueId()));
    }

    @Test
    void removeAndAliveTrimTheTypeIgnoreCaseAndSkipTheDead() {
        // 20 damage kills this Shade, so it is never counted as alive.
        spawn("Shade", 0).damage(20, steve);
        spawn("Shade", 0);
        spawn("Bone", 0);
        // The quoted " bone " still matches Bone once it is trimmed and case is ignored;
        // afterwards only the living Shade is counted.
        run("remove mythic mobs \" bone \"");
        assertEquals(1.0, run("mythic mobs alive"));
        assertEquals(1.0, run("mythic mobs alive of \" SHADE \""));
    }

    @Test
    void askAboutMobs() {
        spawn("Shade", 0);
        assertEquals(List.of("Bone", "Shade"), run("all mythic mobs"));
        assertEquals(true, run("mythic mob exists Bone"));
        assertEquals(false, run("mythic mob exists Ghost"));
        assertEquals("Shade", run("mythic mob type of last mythic mob"));
        assertEquals(1.0, run("mythic mobs alive"));
        // Bone is defined but none is spawned, so the count is 0.0; counts are doubles.
        assertEquals(0.0, run("mythic mobs alive of Bone"));
    }

    @Test
    void askAboutItems() {
        mythic.addItem("Axe", "IRON_AXE", 1);
        assertEquals(List.of("Axe", "Gem"), run("all mythic items"));
        assertEquals(true, run("mythic item exists Gem"));
        assertEquals(false, run("mythic item exists Ghost"));
    }

    @Test
    void giveItems() {
        Player alex = Bukkit.addEntity(new Player("Alex", steve.getLocation()));
        run("give 20 of mythic item Gem to Steve");
        run("give mythic item Gem to everyone");
        // The 20 Gems split by the maximum of 16 into 16 and 4; the one Gem from "everyone" then
        // joins the 4, giving 5.
        assertEquals("[16 EMERALD, 5 EMERALD]", contents(steve));
        assertEquals("[1 EMERALD]", contents(alex));
    }

    @Test
    void giveHoldsTheAmountSplitsByTheMaximumAndDropsWhatDoesNotFit() {
        mythic.addItem("Coin", "GOLD_NUGGET", 64);
        mythic.addItem("Odd", "STICK", 0);
        Player alex = Bukkit.addEntity(new Player("Alex", new Location(world, 9, 64, 0)));
        run("give 5000 of mythic item Coin to Alex");
        run("give 0 of mythic item Coin to Alex");
        // The whole printed output is compared, so giving 0 must print nothing; the single drop
        // lands at Alex's place.
        assertEquals(List.of("world: 1 GOLD_NUGGET dropped at 9.0, 64.0, 0.0"), printed.toString().lines().toList());
        run("give 2.6 of mythic item Odd to Steve");
        // 2.6 gives three Sticks, and a maximum of 0 puts each one in a stack of its own.
        assertEquals("[1 STICK, 1 STICK, 1 STICK]", contents(steve));
        run("give mythic item Ghost to Steve");
        assertTrue(logged.toString().contains("MythicMobs has no item called 'Ghost'"));
    }

    @Test
    void dropItem() {
        run("drop mythic item Gem at here");
        // trim drops the trailing line break of the single printed line.
        assertEquals("world: 1 EMERALD dropped at 0.0, 64.0, 0.0", printed.toString().trim());
    }

    @Test
    void mobsWithin() {
        Entity shade = spawn("Shade", 3);
        assertEquals(List.of(shade.getUniqueId()), ids(run("mythic mobs within 10 blocks of here")));
    }

    @Test
    void withinIsNearestFirstInclusiveAndInOneWorld() {
        // Bone is 2.5 blocks west of Steve and the first Shade is exactly 5 east, so the list
        // shows both nearest first and that a distance equal to the radius counts.
        Entity near = spawn("Bone", -2.5);
        Entity far = spawn("Shade", 5);
        // This Shade, 6 blocks away, is outside the radius.
        spawn("Shade", 6);
        steve.teleport(new Location(Bukkit.createWorld("nether"), 0, 64, 0));
        // This Shade is 0 blocks from Steve's point but in the nether, and it must be left out.
        spawn("Shade", 0);
        steve.teleport(new Location(world, 0, 64, 0));
        assertEquals(List.of(near.getUniqueId(), far.getUniqueId()), ids(run("mythic mobs within 5 blocks of here")));
        // An unknown place gives an empty list rather than an error.
        assertEquals(List.of(), run("mythic mobs within 5 blocks of nowhere"));
    }

    @Test
    void parsingTakesBlockAndBareRemoveAndRefusesAMissingWord() {
        Entity shade = spawn("Shade", 1);
        // "block" in the singular is accepted, and a mob 1 block away counts.
        assertEquals(List.of(shade.getUniqueId()), ids(run("mythic mobs within 1 block of here")));
        // Without a type, every mythic mob is removed.
        run("remove mythic mobs");
        assertEquals(0.0, run("mythic mobs alive"));
        // The missing "at" makes parsing throw.
        assertThrows(IllegalArgumentException.class, () -> run("spawn mythic mob Shade here"));
    }

    @Test
    void signalMob() {
        spawn("Shade", 0);
        run("signal mythic mob last mythic mob with attack");
        assertTrue(printed.toString().contains("Shade got the signal 'attack'"));
    }

    @Test
    void anUnknownSkillOrASignalToANonMythicMobWarns() {
        run("cast mythic skill Nope from Steve");
        // Steve is a player, not a mythic mob, so the signal only logs a warning.
        run("signal mythic mob Steve with attack");
        assertTrue(logged.toString().contains("test:1 MythicMobs has no skill called 'Nope'"));
        assertTrue(logged.toString().contains("test:1 that is not a mythic mob"));
    }

    @Test
    void damageEvent() {
        spawn("Shade", 0).damage(5, steve);
        String hit = fired("mythic mob damage").get(0);
        // Locals print in key order because the stub puts them in a TreeMap, and " by Steve" is
        // added because the trigger is a Player.
        assertTrue(hit.startsWith("on mythic mob damage [shade] {cause=ENTITY_ATTACK, damage=5.0, level=1.0, location=0.0, 64.0, 0.0 in world, mob=Shade the zombie"));
        assertTrue(hit.endsWith(", type=Shade} by Steve"));
    }

    @Test
    void damageCountsAnArrowAsItsShootersBlowAndSkipsPlayers() {
        Entity shade = spawn("Shade", 0);
        // Steve being hit fires nothing, since players are not mythic mobs.
        steve.damage(1, shade);
        // The arrow's shooter, Steve, is reported as the one who struck.
        shade.damage(1, new Projectile(EntityType.ARROW, steve));
        // A Bone's blow is reported with no " by" part, because the stub adds one only when the
        // trigger is a Player.
        shade.damage(1, spawn("Bone", 0));
        List<String> hits = fired("mythic mob damage");
        assertEquals(2, hits.size());
        assertTrue(hits.get(0).contains("cause=PROJECTILE") && hits.get(0).endsWith("} by Steve"));
        assertTrue(hits.get(1).contains("cause=ENTITY_ATTACK") && hits.get(1).endsWith("}"));
    }

    @Test
    void deathEvent() {
        spawn("Shade", 0).damage(20, steve);
        List<String> deaths = fired("mythic mob death");
        assertEquals(1, deaths.size());
        assertTrue(deaths.get(0).startsWith("on mythic mob death [shade] {level=1.0,"));
        assertTrue(deaths.get(0).endsWith(", type=Shade} by Steve"));
    }

    @Test
    void spawnEventFiresOnTheNextTickUnlessTheMobIsGone() {
        spawn("Shade", 0);
        // Nothing fires at spawn time; the event waits for the next tick.
        assertEquals(List.of(), fired("mythic mob spawn"));
        Bukkit.getScheduler().tick();
        assertTrue(fired("mythic mob spawn").get(0).startsWith("on mythic mob spawn [shade] {level=1.0,"));
        // This Bone is removed before the tick, so no second spawn event fires.
        spawn("Bone", 0).remove();
        Bukkit.getScheduler().tick();
        assertEquals(1, fired("mythic mob spawn").size());
    }
}

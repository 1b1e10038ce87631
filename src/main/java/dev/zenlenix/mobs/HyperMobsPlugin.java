/*
 * Connects a script engine to MythicMobs. onEnable first checks that MythicMobs answers and that
 * the core API has a four-argument fire method. It then registers the syntax rules with this
 * object as the engine, and only then subscribes to Bukkit events. Parsed scripts call back into
 * the Mythic methods, which turn script values (entity handles, player names, LocationValue
 * places) into Bukkit entities and locations and act through MythicMobs' mob and item managers.
 * The mutable state is the registered flag, read on disable, and the last-spawned handle. Three
 * listeners turn MythicMobs spawn, death and damage into script events that carry a map of locals.
 */
package dev.zenlenix.mobs;

import dev.zenlenix.api.ZenleNixAPI;
import dev.zenlenix.runtime.EntityValue;
import dev.zenlenix.runtime.ExecutionContext;
import dev.zenlenix.runtime.LocationValue;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicMobDeathEvent;
import io.lumine.mythic.bukkit.events.MythicMobSpawnEvent;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The MythicMobs bridge for ZenleNix.
 *
 * <p>Everything here runs against MythicMobs' own API: spawning through
 * {@code MythicBukkit.getAPIHelper()} and reading from the active mob registry.
 * The language surface (which words parse) lives in {@link MythicSyntax}; this
 * class is the engine underneath it.
 */
public final class HyperMobsPlugin extends JavaPlugin implements MythicSyntax.Mythic, Listener {

    /**
     * Set only after MythicSyntax.register returns, so onDisable unregisters only what was
     * registered; a plugin disabled by either check in onEnable leaves it false.
     */
    private boolean registered;

    /** The mob most recently spawned by a script, read back with {@code last mythic mob}. */
    private EntityValue last;

    /**
     * The steps run in this order: MythicMobs check, API check, syntax registration, listener
     * registration. A failed check disables the plugin and returns, so listeners are never
     * registered without the syntax.
     */
    @Override
    public void onEnable() {
        try {
            // The returned manager is discarded; any runtime or linkage error thrown here is taken
            // to mean MythicMobs is absent.
            MythicBukkit.inst().getMobManager(); // is MythicMobs actually enabled?
        } catch (RuntimeException | LinkageError missing) {
            getLogger().severe("HyperMobs needs MythicMobs, which is not running. Install MythicMobs and restart.");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        // Reflective check: an older core disables this plugin with a reason
        // instead of failing later with a LinkageError.
        try {
            // Looks up fire(String, String, Map, UUID), the overload the damage and death handlers
            // use to pass a player trigger; if it is missing, NoSuchMethodException lands in the
            // catch before register runs.
            ZenleNixAPI.class.getMethod("fire", String.class, String.class,
                    Map.class, UUID.class);
            MythicSyntax.register(this);
            registered = true;
        } catch (ReflectiveOperationException | LinkageError outdated) {
            getLogger().severe("HyperMobs needs ZenleNix 1.7.4 or newer. Update ZenleNix and restart.");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        Bukkit.getPluginManager().registerEvents(this, this);
        getLogger().info("Scripts can now use 'spawn mythic mob', 'cast mythic skill' and 'on mythic mob death'.");
    }

    @Override
    public void onDisable() {
        // Skips unregistering when onEnable returned before registration.
        if (registered) {
            ZenleNixAPI.unregister(MythicSyntax.ADDON);
        }
    }

    // ---- engine surface ----------------------------------------------------

    private void warn(ExecutionContext ctx, String problem) {
        getLogger().warning(ctx.script + ":" + ctx.line + " " + problem);
    }

    /**
     * Builds the script-side handle from the UUID, the enum type name lower-cased with Locale.ROOT
     * (ZOMBIE becomes zombie, whatever the server locale), and the custom name, which may be null.
     */
    private static EntityValue value(Entity entity) {
        return new EntityValue(entity.getUniqueId(), entity.getType().name().toLowerCase(Locale.ROOT),
                entity.getCustomName());
    }

    /** The entity a subject names — a handle read earlier in the script, or a player's name. */
    private static Entity entity(ExecutionContext ctx, Object subject) {
        // A handle resolves by UUID and gives null when that entity is no longer loaded.
        if (subject instanceof EntityValue handle) {
            return Bukkit.getEntity(handle.id);
        }
        // No subject falls back to the context's player, and only when it is a Player.
        if (subject == null) {
            return ctx.player instanceof Player player ? player : null;
        }
        // Any other subject is turned into text and matched as an exact online player name; no
        // match gives null.
        return Bukkit.getPlayerExact(String.valueOf(subject));
    }

    private static ActiveMob active(Entity entity) {
        if (entity == null) {
            return null;
        }
        // A null entity, a non-mythic entity (empty Optional) and a failed lookup all give null,
        // so callers need only one null check.
        try {
            return MythicBukkit.inst().getMobManager().getActiveMob(entity.getUniqueId()).orElse(null);
        } catch (RuntimeException | LinkageError unknown) {
            return null;
        }
    }

    private static Location place(Object value) {
        // Only a LocationValue counts as a place; anything else, null included, gives null.
        if (!(value instanceof LocationValue at)) {
            return null;
        }
        // The world is looked up by name, so a place in an unloaded world also gives null.
        World world = Bukkit.getWorld(at.world);
        return world == null ? null : new Location(world, at.x, at.y, at.z);
    }

    // ---- spawn -------------------------------------------------------------

    @Override
    public Object spawn(ExecutionContext ctx, String type, Object location, double level) {
        Location at = place(location);
        if (at == null) {
            warn(ctx, "a mythic mob is spawned at a place in a loaded world");
            return null;
        }
        MythicMob mob = MythicBukkit.inst().getMobManager().getMythicMob(type).orElse(null);
        if (mob == null) {
            warn(ctx, "MythicMobs has no mob called '" + type + "'");
            return null;
        }
        try {
            // The level is rounded and floored at 1 before the int cast: 2.6 becomes 3, 0.3 rounds
            // to 0 and becomes 1.
            Entity made = MythicBukkit.inst().getAPIHelper().spawnMythicMob(mob, at, (int) Math.max(1, Math.round(level)));
            // last is replaced on every spawn that reaches the helper, and set to null when the
            // helper returns no entity; the early returns above leave the previous value.
            last = made == null ? null : value(made);
            return last;
        } catch (Exception failed) {
            warn(ctx, "the mythic mob '" + type + "' could not be spawned: " + failed.getMessage());
            return null;
        }
    }

    // ---- casting -----------------------------------------------------------

    @Override
    public void cast(ExecutionContext ctx, String skill, Object from) {
        // A null from resolves to the context's player through entity().
        Entity caster = entity(ctx, from);
        if (caster == null) {
            return; // no caster found: nothing is cast and nothing is reported
        }
        try {
            // castSkill returning false is reported as an unknown or uncastable skill.
            if (!MythicBukkit.inst().getAPIHelper().castSkill(caster, skill)) {
                warn(ctx, "MythicMobs has no skill called '" + skill + "', or it could not be cast");
            }
        } catch (RuntimeException | LinkageError unknown) {
            warn(ctx, "the skill '" + skill + "' could not be cast: " + unknown.getMessage());
        }
    }

    // ---- level -------------------------------------------------------------

    @Override
    public void level(ExecutionContext ctx, Object creature, double level) {
        // An unresolved or non-mythic creature is ignored without a warning; levels below 1, such
        // as 0 or -3, are set as 1.
        ActiveMob mob = active(entity(ctx, creature));
        if (mob != null) {
            mob.setLevel(Math.max(1, level));
        }
    }

    // ---- remove ------------------------------------------------------------

    @Override
    public void remove(ExecutionContext ctx, String type) {
        // Walk a copy of the registry so removals do not disturb the iteration.
        List<ActiveMob> mobs = new ArrayList<>(MythicBukkit.inst().getMobManager().getActiveMobs());
        for (ActiveMob mob : mobs) {
            // A null type removes every active mob; otherwise names compare ignoring case after
            // trimming, so " shade " matches Shade.
            if (type != null && !mob.getMobType().equalsIgnoreCase(type.trim())) {
                continue;
            }
            try {
                // A mob whose entity is not loaded resolves to null and is left alone.
                Entity entity = Bukkit.getEntity(mob.getUniqueId());
                if (entity != null) {
                    entity.remove();
                }
            } catch (RuntimeException cannotRemove) {
                // a mob that cannot be removed is skipped
            }
        }
    }

    // ---- asking ------------------------------------------------------------

    @Override
    public Object ask(ExecutionContext ctx, String what, Object subject) {
        switch (what) {
            case "last" -> {
                return last;
            }
            case "types" -> {
                // A TreeSet drops duplicates and sorts in natural String order, so uppercase names
                // come before lowercase ones.
                return new ArrayList<>(new TreeSet<>(MythicBukkit.inst().getMobManager().getMobNames()));
            }
            case "exists" -> {
                return MythicBukkit.inst().getMobManager().getMythicMob(String.valueOf(subject)).isPresent();
            }
            case "items" -> {
                try {
                    return new ArrayList<>(new TreeSet<>(MythicBukkit.inst().getItemManager().getItemNames()));
                } catch (RuntimeException | LinkageError unknown) {
                    // A failing item manager yields an empty list instead of an error.
                    return new ArrayList<Object>();
                }
            }
            case "item" -> {
                try {
                    return MythicBukkit.inst().getItemManager().getItem(String.valueOf(subject)).isPresent();
                } catch (RuntimeException | LinkageError unknown) {
                    return false;
                }
            }
            // Counts only loaded, non-dead entities, all of them when the type is null; the count
            // is a double to match script numbers.
            case "alive" -> {
                String type = subject == null ? null : String.valueOf(subject).trim();
                double alive = 0;
                for (ActiveMob mob : MythicBukkit.inst().getMobManager().getActiveMobs()) {
                    Entity entity = Bukkit.getEntity(mob.getUniqueId());
                    if (entity == null || entity.isDead()) {
                        continue;
                    }
                    if (type == null || mob.getMobType().equalsIgnoreCase(type)) {
                        alive++;
                    }
                }
                return alive;
            }
            // Any other word lands here; only "level" returns the level, and every other word
            // returns the mob type. A non-mythic subject gives null.
            default -> { // type, level
                ActiveMob mob = active(entity(ctx, subject));
                if (mob == null) {
                    return null;
                }
                return what.equals("level") ? mob.getLevel() : mob.getMobType();
            }
        }
    }

    // ---- items -------------------------------------------------------------

    @Override
    public void item(ExecutionContext ctx, String name, double amount, Object who) {
        // "*" means every online player; otherwise one resolved Player, and a non-player leaves
        // the list empty, though the item is still looked up and may warn.
        List<Player> takers = new ArrayList<>();
        if ("*".equals(who)) {
            takers.addAll(Bukkit.getOnlinePlayers());
        } else {
            Entity one = entity(ctx, who);
            if (one instanceof Player player) {
                takers.add(player);
            }
        }
        ItemStack made;
        try {
            made = MythicBukkit.inst().getItemManager().getItemStack(name);
        } catch (RuntimeException | LinkageError unknown) {
            made = null;
        }
        if (made == null) {
            warn(ctx, "MythicMobs has no item called '" + name + "'");
            return;
        }
        // Rounds and clamps the amount to 1..2304 (64 × 36): 3.4 gives 3, 0 gives 1, 5000 gives
        // 2304.
        int left = (int) Math.max(1, Math.min(Math.round(amount), 64 * 36));
        for (Player taker : takers) {
            // Each taker receives the full amount independently.
            int still = left;
            while (still > 0) {
                ItemStack stack = made.clone();
                // Splits into stacks no larger than the item's max stack size, so 100 with a max
                // of 64 gives 64 then 36; the max(1, …) keeps the loop advancing if that size is
                // 0.
                stack.setAmount(Math.min(still, Math.max(1, stack.getMaxStackSize())));
                still -= stack.getAmount();
                // addItem returns what did not fit; that is dropped at the
                // player's feet.
                for (ItemStack over : taker.getInventory().addItem(stack).values()) {
                    taker.getWorld().dropItemNaturally(taker.getLocation(), over);
                }
            }
        }
    }

    @Override
    public void dropItem(ExecutionContext ctx, String name, Object location) {
        // With no resolvable place the item is still looked up, and a missing item still warns,
        // but nothing is dropped.
        Location at = place(location);
        ItemStack made;
        try {
            made = MythicBukkit.inst().getItemManager().getItemStack(name);
        } catch (RuntimeException | LinkageError unknown) {
            made = null;
        }
        if (made == null) {
            warn(ctx, "MythicMobs has no item called '" + name + "'");
        } else if (at != null) {
            at.getWorld().dropItemNaturally(at, made);
        }
    }

    // ---- crowds --------------------------------------------------------------

    @Override
    public List<Object> within(ExecutionContext ctx, Object location, double blocks) {
        Location from = place(location);
        List<Object> found = new ArrayList<>();
        // An unresolvable place gives an empty list, not null.
        if (from == null) {
            return found;
        }
        // mobs in another world are skipped rather than measured across worlds
        TreeMap<Double, List<Object>> byDistance = new TreeMap<>();
        for (ActiveMob mob : MythicBukkit.inst().getMobManager().getActiveMobs()) {
            Entity entity = Bukkit.getEntity(mob.getUniqueId());
            if (entity == null || entity.isDead() || !entity.getWorld().equals(from.getWorld())) {
                continue;
            }
            double far = entity.getLocation().distanceSquared(from);
            // Squared distances avoid a square root: radius 10 accepts squared distances up to
            // 100, and a negative radius behaves like its absolute value.
            if (far <= blocks * blocks) {
                // grouped by squared distance so the result comes out nearest first
                byDistance.computeIfAbsent(far, same -> new ArrayList<>()).add(value(entity));
            }
        }
        // Mobs at exactly the same distance keep the registry's iteration order.
        for (List<Object> same : byDistance.values()) {
            found.addAll(same);
        }
        return found;
    }

    // ---- signals -------------------------------------------------------------

    @Override
    public void signal(ExecutionContext ctx, Object creature, String signal) {
        ActiveMob mob = active(entity(ctx, creature));
        if (mob == null) {
            warn(ctx, "that is not a mythic mob, so it cannot be sent a signal");
            return;
        }
        try {
            // The mob's own entity is passed as the signal's source.
            mob.signalMob(mob.getEntity(), signal);
        } catch (RuntimeException | LinkageError unknown) {
            warn(ctx, "the signal '" + signal + "' could not be sent: " + unknown.getMessage());
        }
    }

    // ---- damage hook ---------------------------------------------------------

    /**
     * Fires {@code mythic mob damage} when something hurts a mythic mob. Players
     * are skipped. The player who dealt the blow, when there is one, rides as the
     * trigger. {@code type}, {@code mob}, {@code level}, {@code location},
     * {@code damage} and {@code cause} describe the blow.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHurt(EntityDamageEvent event) {
        // Players are skipped before any MythicMobs lookup runs.
        if (event.getEntity() instanceof Player) {
            return;
        }
        // Damage to an entity that is not an active mythic mob fires nothing.
        ActiveMob mob = active(event.getEntity());
        if (mob == null) {
            return;
        }
        String type = mob.getMobType();
        Map<String, Object> locals = locals(event.getEntity(), type, mob.getLevel());
        // getFinalDamage is the amount after the event's modifiers; the cause is the enum name,
        // such as ENTITY_ATTACK.
        locals.put("damage", event.getFinalDamage());
        locals.put("cause", event.getCause().name());
        // the entity that dealt the blow, or the shooter of the projectile that did
        Entity by = event instanceof EntityDamageByEntityEvent hit ? hit.getDamager() : null;
        // The shooter replaces the projectile only when the shooter is an Entity; a non-entity
        // shooter leaves the projectile as the damager.
        if (by instanceof Projectile shot && shot.getShooter() instanceof Entity shooter) {
            by = shooter;
        }
        // A player damager is passed by UUID through the four-argument fire; any other damager
        // fires without a trigger. The lower-cased type is the event's key.
        if (by instanceof Player) {
            ZenleNixAPI.fire("mythic mob damage", type.toLowerCase(Locale.ROOT), locals, by.getUniqueId());
        } else {
            ZenleNixAPI.fire("mythic mob damage", type.toLowerCase(Locale.ROOT), locals);
        }
    }

    /**
     * Builds a fresh HashMap on each call, so the damage handler can add its own keys; location is
     * added only when the entity's world is non-null.
     */
    private static Map<String, Object> locals(Entity entity, String type, double level) {
        Map<String, Object> locals = new HashMap<>();
        locals.put("mob", value(entity));
        locals.put("type", type);
        locals.put("level", level);
        Location at = entity.getLocation();
        if (at.getWorld() != null) {
            locals.put("location", new LocationValue(at.getWorld().getName(), at.getX(), at.getY(), at.getZ()));
        }
        return locals;
    }

    // ---- events ------------------------------------------------------------

    /** Fires {@code mythic mob death}; a player killer rides along as the trigger. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(MythicMobDeathEvent event) {
        // The MythicMobs internal name is both the type local and, lower-cased, the event key.
        String type = event.getMobType().getInternalName();
        Map<String, Object> locals = locals(event.getEntity(), type, event.getMobLevel());
        // A null or non-player killer fires without a trigger.
        if (event.getKiller() instanceof Player) {
            ZenleNixAPI.fire("mythic mob death", type.toLowerCase(Locale.ROOT), locals,
                    event.getKiller().getUniqueId());
        } else {
            ZenleNixAPI.fire("mythic mob death", type.toLowerCase(Locale.ROOT), locals);
        }
    }

    /**
     * Fires {@code mythic mob spawn} one tick after the spawn, and only if the
     * entity is still valid by then. The lower-cased mob type is passed along
     * with the event.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSpawn(MythicMobSpawnEvent event) {
        String type = event.getMobType().getInternalName();
        Entity entity = event.getEntity();
        // Entity and type are captured now, but the level is read from the event when the task
        // runs a tick later; the validity check skips entities removed or unloaded in between.
        Bukkit.getScheduler().runTask(this, () -> {
            if (entity == null || !entity.isValid()) {
                return;
            }
            ZenleNixAPI.fire("mythic mob spawn", type.toLowerCase(Locale.ROOT), locals(entity, type, event.getMobLevel()));
        });
    }

    /** The live registry's mob names. */
    List<String> types() {
        // Unlike ask("types"), this copy is not sorted.
        return new ArrayList<>(MythicBukkit.inst().getMobManager().getMobNames());
    }
}

// Stands in for the server's PlayerInventory.
package org.bukkit.inventory;

import java.util.HashMap;

/** A player's 36 slots. */
public final class PlayerInventory {

    private final ItemStack[] slots = new ItemStack[36];

    public ItemStack[] getContents() {
        return slots.clone();
    }

    /**
     * Fills stacks of the same kind first, then empty slots, at most the maximum stack size (at
     * least 1) a slot; returns what did not fit, by argument index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack adding = stacks[i];
            int max = Math.max(1, adding.getMaxStackSize());
            int still = adding.getAmount();
            for (boolean same : new boolean[]{true, false}) {
                for (int slot = 0; slot < slots.length && still > 0; slot++) {
                    if (same ? slots[slot] == null || !slots[slot].getType().equals(adding.getType()) : slots[slot] != null) {
                        continue;
                    }
                    if (slots[slot] == null) {
                        slots[slot] = adding.clone();
                        slots[slot].setAmount(0);
                    }
                    int put = Math.max(0, Math.min(still, max - slots[slot].getAmount()));
                    slots[slot].setAmount(slots[slot].getAmount() + put);
                    still -= put;
                }
            }
            if (still > 0) {
                ItemStack over = adding.clone();
                over.setAmount(still);
                left.put(i, over);
            }
        }
        return left;
    }
}

// Stands in for the server's ItemStack.
package org.bukkit.inventory;

/** An amount of one kind of item. */
public final class ItemStack {

    private final String type;
    private final int maxStackSize;
    private int amount;

    /**
     * Max stack size is given here; Bukkit takes it from the material.
     */
    public ItemStack(String type, int amount, int maxStackSize) {
        this.type = type;
        this.amount = amount;
        this.maxStackSize = maxStackSize;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public ItemStack clone() {
        return new ItemStack(type, amount, maxStackSize);
    }

    @Override
    public String toString() {
        return amount + " " + type;
    }
}

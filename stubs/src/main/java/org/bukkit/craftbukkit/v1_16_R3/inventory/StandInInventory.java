// Part of the stand-in game server: an inventory (a menu's chest) that really holds items and stacks them.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    private final ItemStack[] slots;

    public StandInInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    /** How many slots, from 0, addItem, firstEmpty and all use. */
    int storageSize() {
        return slots.length;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack item = slots[index];
        if (item != null && (item.getAmount() <= 0 || item.getType() == Material.AIR)) {
            slots[index] = item = null;
        }
        return item;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getAmount() <= 0 || item.getType() == Material.AIR ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            ItemStack item = items[n];
            // Null items are skipped, unlike CraftBukkit, whose addItem rejects a null element
            // with an IllegalArgumentException.
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }
            int left = item.getAmount();
            int max = item.getType().getMaxStackSize();
            for (int i = 0; i < storageSize() && left > 0; i++) {
                ItemStack own = getItem(i);
                if (own != null && own.isSimilar(item) && own.getAmount() < max) {
                    int moved = Math.min(left, max - own.getAmount());
                    own.setAmount(own.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int i = 0; i < storageSize() && left > 0; i++) {
                if (getItem(i) == null) {
                    slots[i] = item.clone();
                    slots[i].setAmount(Math.min(left, max));
                    left -= slots[i].getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftovers.put(n, rest);
            }
        }
        return leftovers;
    }

    @Override
    public HashMap<Integer, ItemStack> all(Material material) {
        return matching(item -> item.getType() == material);
    }

    @Override
    public HashMap<Integer, ItemStack> all(ItemStack stack) {
        return matching(item -> item.equals(stack));
    }

    private HashMap<Integer, ItemStack> matching(Predicate<ItemStack> test) {
        HashMap<Integer, ItemStack> found = new HashMap<>();
        for (int i = 0; i < storageSize(); i++) {
            ItemStack item = getItem(i);
            if (item != null && test.test(item)) {
                found.put(i, item);
            }
        }
        return found;
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) {
            if (getItem(i) == null) {
                return i;
            }
        }
        return -1;
    }

    /** Every slot in order, null for the empty ones. */
    @Override
    public Iterator<ItemStack> iterator() {
        return new Iterator<>() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < slots.length;
            }

            @Override
            public ItemStack next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return getItem(next++);
            }
        };
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public String getTitle() {
        return title;
    }
}

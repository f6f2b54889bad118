// Stand-in for Minecraft's Player: inventory, open menu, game mode and the chat lines shown to it.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final Inventory inventory;
    private final Abilities abilities = new Abilities();
    private final String name;
    /** Chat and action-bar lines sent to this player, oldest first. */
    public final List<Component> messages = new ArrayList<>();
    @Nullable
    public AbstractContainerMenu containerMenu;
    private boolean spectator;

    protected Player(Level level, String name, @Nullable Inventory shared) {
        super(level);
        this.name = name;
        this.inventory = shared == null ? new Inventory(this) : new Inventory(this, shared);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public String getScoreboardName() {
        return name;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        // The actionBar flag is ignored, so chat and action-bar lines land in the same list; the
        // game shows action-bar lines above the hotbar.
        messages.add(message);
    }

    @Override
    public boolean isSpectator() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.ordinal() - EquipmentSlot.FEET.ordinal());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.ordinal() - EquipmentSlot.FEET.ordinal(), stack);
        }
    }

    @Override
    protected float width() {
        return 0.6f;
    }

    @Override
    protected float height() {
        return 1.8f;
    }

    public static class Abilities {
        public boolean instabuild;
    }
}

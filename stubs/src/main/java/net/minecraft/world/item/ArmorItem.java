// Stand-in for Minecraft's ArmorItem: a piece of armor for one slot.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Only stores its arguments, unlike Minecraft's, which also derives armor and toughness attribute
 * modifiers from the material.
 */
public class ArmorItem extends Item {
    private final Holder<ArmorMaterial> material;
    private final Type type;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, 11),
        CHESTPLATE(EquipmentSlot.CHEST, 16),
        LEGGINGS(EquipmentSlot.LEGS, 15),
        BOOTS(EquipmentSlot.FEET, 13),
        BODY(EquipmentSlot.CHEST, 16);

        private final EquipmentSlot slot;
        private final int durability;

        Type(EquipmentSlot slot, int durability) {
            this.slot = slot;
            this.durability = durability;
        }

        public EquipmentSlot getSlot() {
            return slot;
        }

        public int getDurability(int multiplier) {
            return durability * multiplier;
        }
    }
}

// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod names.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/**
 * Wraps each sound in an unregistered direct holder; Minecraft registers them.
 */
public final class SoundEvents {
    public static final Holder<SoundEvent> ARMOR_EQUIP_LEATHER = sound("item.armor.equip_leather");
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = sound("ui.button.click");

    private SoundEvents() {}

    private static Holder<SoundEvent> sound(String name) {
        return Holder.direct(SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(name)));
    }
}

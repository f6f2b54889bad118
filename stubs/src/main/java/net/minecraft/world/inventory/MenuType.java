// Stand-in for Minecraft's MenuType: builds the client's copy of a menu from the server's buffer.
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
    private final IContainerFactory<T> factory;

    public MenuType(IContainerFactory<T> factory) {
        this.factory = factory;
    }

    public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf extra) {
        return factory.create(containerId, inventory, extra);
    }
}

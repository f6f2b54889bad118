// Stand-in for NeoForge's ConfigurationScreen: the generic screen over a mod's registered configs.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;

public class ConfigurationScreen extends Screen {
    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.literal(container.getModId()));
    }
}

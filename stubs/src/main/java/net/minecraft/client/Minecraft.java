// Stand-in for Minecraft's Minecraft: the client, with the player, level, font, sounds, models and renderers; the host joins it to a world.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    /**
     * Built when the class loads, with player, level, game mode and screen left null until set;
     * the real client is made once at game start.
     */
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public MultiPlayerGameMode gameMode;
    @Nullable
    public Screen screen;
    public final Font font = new Font();
    private final SoundManager sounds = new SoundManager();
    private final ModelManager models = new ModelManager();
    private final BlockRenderDispatcher blocks = new BlockRenderDispatcher();
    private final ItemRenderer items = new ItemRenderer();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public SoundManager getSoundManager() {
        return sounds;
    }

    public ModelManager getModelManager() {
        return models;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blocks;
    }

    public ItemRenderer getItemRenderer() {
        return items;
    }
}

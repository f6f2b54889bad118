package com.obnerel.chipfoundry;

import com.obnerel.chipfoundry.client.AssemblyStationScreen;
import com.obnerel.chipfoundry.client.ControllerScreen;
import com.obnerel.chipfoundry.client.MachineRenderer;
import com.obnerel.chipfoundry.client.MachineScreen;
import com.obnerel.chipfoundry.client.MachineSounds;
import com.obnerel.chipfoundry.recipe.RecipeIndex;
import com.obnerel.chipfoundry.registry.ModBlocks;
import com.obnerel.chipfoundry.registry.ModFluids;
import com.obnerel.chipfoundry.registry.ModRecipes;

import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RecipesUpdatedEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

// This class will not load on dedicated servers. Accessing client side code from here is safe.
@Mod(value = ChipFoundry.MODID, dist = Dist.CLIENT)
public class ChipFoundryClient {
    /**
     * Uses NeoForge's generic config screen, built from the registered specs.
     */
    public ChipFoundryClient(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        // Game-bus events, which the mod bus below refuses.
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, ClientModBusEvents::onLoggingOut);
        NeoForge.EVENT_BUS.addListener(RecipesUpdatedEvent.class, ClientModBusEvents::onRecipes);
        NeoForge.EVENT_BUS.addListener(ItemTooltipEvent.class, ClientModBusEvents::onTooltip);
    }

    // The client events: screens, renderers, models and fluid looks come on the mod bus; the
    // constructor puts sounds, recipe updates and tooltips on the game bus.
    @EventBusSubscriber(modid = ChipFoundry.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModBusEvents {
        @SubscribeEvent
        static void onRegisterScreens(RegisterMenuScreensEvent event) {
            event.register(ModRecipes.MACHINE_MENU.get(), MachineScreen::new);
            event.register(ModRecipes.CONTROLLER_MENU.get(), ControllerScreen::new);
            event.register(ModRecipes.ASSEMBLY_MENU.get(), AssemblyStationScreen::new);
        }

        @SubscribeEvent
        static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // Only the machine block entity has a special renderer.
            event.registerBlockEntityRenderer(ModBlocks.MACHINE_BE.get(), MachineRenderer::new);
        }

        @SubscribeEvent
        static void onRegisterModels(ModelEvent.RegisterAdditional event) {
            // These models are not referenced by any blockstate. They must be registered here to
            // be baked and fetchable by the renderer.
            MachineRenderer.wholeModels().forEach(event::register);
        }

        @SubscribeEvent
        static void onClientExtensions(RegisterClientExtensionsEvent event) {
            // Our liquids look like water, in their own colour.
            var still = ResourceLocation.withDefaultNamespace("block/water_still");
            var flowing = ResourceLocation.withDefaultNamespace("block/water_flow");
            // One extension per fluid. All share the vanilla water textures, and only the tint
            // differs, which is read as an ARGB colour.
            for (var liquid : ModFluids.all()) {
                event.registerFluidType(new IClientFluidTypeExtensions() {
                    @Override public ResourceLocation getStillTexture() { return still; }
                    @Override public ResourceLocation getFlowingTexture() { return flowing; }
                    @Override public int getTintColor() { return liquid.tint(); }
                }, liquid.type().get());
            }
        }

        // Machine sounds belong to the player's world - leaving it drops the table.
        static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
            // Leaving the world drops the sound table, so no machine sound outlives the world it
            // belongs to.
            MachineSounds.clear();
        }

        // A reload may change the recipes - the client's index must forget them then.
        static void onRecipes(RecipesUpdatedEvent event) {
            // The client index is rebuilt lazily from the new recipes after this.
            RecipeIndex.invalidate();
        }

        // Our own items get '<item>.tooltip' in grey, whenever that translation key exists.
        static void onTooltip(ItemTooltipEvent event) {
            var id = BuiltInRegistries.ITEM.getKey(
                event.getItemStack().getItem());
            // Items from other mods are skipped, even if their '.tooltip' key exists.
            if (!ChipFoundry.MODID.equals(id.getNamespace())) return;

            var key = event.getItemStack().getDescriptionId() + ".tooltip";
            // Only checked in the client's current language. Items without the key get no extra
            // line.
            if (I18n.exists(key)) {
                event.getToolTip().add(Component.translatable(key)
                    .withStyle(ChatFormatting.GRAY));
            }
        }
    }
}

package com.obnerel.chipfoundry;

import com.mojang.logging.LogUtils;
import com.obnerel.chipfoundry.ae2integration.Ae2Integration;
import com.obnerel.chipfoundry.cleanroom.CleanroomPortBlock;
import com.obnerel.chipfoundry.cleanroom.Cleanrooms;
import com.obnerel.chipfoundry.cleanroom.EnergyPortBlock;
import com.obnerel.chipfoundry.deko.DekoBlocks;
import com.obnerel.chipfoundry.machine.MachineType;
import com.obnerel.chipfoundry.machine.StructurePartBlock;
import com.obnerel.chipfoundry.recipe.RecipeIndex;
import com.obnerel.chipfoundry.registry.Ae2Parts;
import com.obnerel.chipfoundry.registry.DataCenterLine;
import com.obnerel.chipfoundry.registry.ModBlocks;
import com.obnerel.chipfoundry.registry.ModFluids;
import com.obnerel.chipfoundry.registry.ModItems;
import com.obnerel.chipfoundry.registry.ModRecipes;
import com.obnerel.chipfoundry.registry.ModSounds;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

/**
 * Entry point for both sides. The mod loader builds it with the mod event bus, on which every
 * registry below must be attached.
 */
@Mod(ChipFoundry.MODID)
public class ChipFoundry {
    /**
     * Must match the mod id that the loader declares. It is also the namespace of every id() and
     * the namespace the client tooltip check compares against.
     */
    public static final String MODID = "chipfoundry";

    public static final Logger LOGGER = LogUtils.getLogger();

    // The creative tabs of this mod.
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    // The main tab: the machines, the other block items and the plain items.
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_TAB =
        CREATIVE_MODE_TABS.register("main", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.chipfoundry"))
            .withTabsBefore(CreativeModeTabs.COMBAT)
            .icon(() -> ModItems.CHIPS.get(Node.NM_180).get().getDefaultInstance())
            .displayItems((parameters, output) -> {
                // The data center line is opt-in - without it, its machines and items
                // stay hidden.
                boolean line = DataCenterLine.active();
                // The AE2 bridge the same way: without AE2, no ME parts.
                boolean ae2 = Ae2Parts.active();

                // Machines go in first, so they lead the tab. The data-center machines are skipped
                // unless the line is active.
                for (var machine : MachineType.values()) {
                    if (line || !DataCenterLine.MACHINES.contains(machine)) {
                        output.accept(ModBlocks.MACHINE_ITEMS.get(machine).get());
                    }
                }
                // All other block items - as long as they are not machines (those come
                // above), decoration, a line part without an active line or an AE2 part
                // without AE2.
                ModBlocks.BLOCK_ITEMS.getEntries().stream()
                    .filter(item -> ModBlocks.MACHINE_ITEMS.values().stream()
                        .noneMatch(item::equals))
                    .filter(item -> !DekoBlocks.isDeko(item.get()))
                    .filter(item -> line || !DataCenterLine.isLineItem(item.get()))
                    .filter(item -> ae2 || !Ae2Parts.isAe2Item(item.get()))
                    .forEach(item -> output.accept(item.get()));
                // The plain items
                ModItems.ITEMS.getEntries().stream()
                    .filter(item -> line || !DataCenterLine.isLineItem(item.get()))
                    .forEach(item -> output.accept(item.get()));
            })
            .build());


    /**
     * Deferred registers only fill if they are attached here, before the mod bus fires its
     * registration events. Attaching one later leaves its entries unregistered.
     */
    public ChipFoundry(IEventBus modEventBus, ModContainer modContainer) {
        // Register the mod's registries.
        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModFluids.register(modEventBus);
        ModRecipes.register(modEventBus);
        ModSounds.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        // The optional bridge to Applied Energistics 2 - without the mod, nothing is
        // touched.
        if (ModList.get().isLoaded("ae2")) Ae2Integration.init(modEventBus);

        // Capability registration is a mod-bus event, unlike the reload, unload and stop listeners
        // below, which sit on the game bus.
        modEventBus.addListener(ChipFoundry::registerCapabilities);
        // Datapacks can change recipes at any time - drop the cached index then.
        NeoForge.EVENT_BUS.addListener(
            (AddReloadListenerEvent event) -> event
                .addListener((ResourceManagerReloadListener) manager -> RecipeIndex.invalidate()));
        // Forget the cleanrooms of an unloading level.
        NeoForge.EVENT_BUS.addListener((LevelEvent.Unload event) -> {
            // The unload event carries a LevelAccessor. Only a real Level is used as the key for
            // forgetting its cleanrooms.
            if (event.getLevel() instanceof Level level) Cleanrooms.forget(level);
        });
        // Clears every remaining cleanroom once the server is gone, so nothing from one world
        // carries into the next world opened in the same session.
        NeoForge.EVENT_BUS.addListener(
            (ServerStoppedEvent event) -> Cleanrooms.forgetAll());


        // The common spec holds machines and cleanrooms, the client spec holds sound. Each is
        // written to its own config file.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, Config.CLIENT_SPEC);
        LOGGER.info("{} loaded", MODID);
    }

    /** A resource location in this mod's namespace. */
    public static ResourceLocation id(String path) {
        // For example, id("main") gives chipfoundry:main. The path must use only the characters a
        // resource location allows.
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    /**
     * Each provider runs per lookup. Returning null means the block offers no such capability on
     * that side.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Machines: their energy buffer, items and fluids by side.
        event.registerBlockEntity(
            Capabilities.EnergyStorage.BLOCK, ModBlocks.MACHINE_BE.get(),
            (be, side) -> be.energy());
        // Items and fluids depend on the side asked. Energy is one buffer on all sides.
        event.registerBlockEntity(
            Capabilities.ItemHandler.BLOCK, ModBlocks.MACHINE_BE.get(),
            (be, side) -> be.automation(side));
        event.registerBlockEntity(
            Capabilities.FluidHandler.BLOCK, ModBlocks.MACHINE_BE.get(),
            (be, side) -> be.fluids(side));
        // The energy port registers its capabilities itself.
        EnergyPortBlock.registerCapabilities(event, ModBlocks.CLEANROOM_ENERGY_PORT.get());
        // Automation can feed filter cartridges into the controller.
        event.registerBlockEntity(
            Capabilities.ItemHandler.BLOCK, ModBlocks.CONTROLLER_BE.get(),
            (be, side) -> be.cartridgeIntake());
        // Combustion generator: its buffer and its fuel intake.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
            ModBlocks.GENERATOR_BE.get(), (be, side) -> be.energy());
        // The generator offers only its fuel intake, and it is the same on every side.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
            ModBlocks.GENERATOR_BE.get(), (be, side) -> be.intake());
        // Assembly station: its buffer and its items, the same on every side.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK,
            ModBlocks.ASSEMBLY_BE.get(), (be, side) -> be.energy());
        // Unlike the machine, the assembly station ignores the side.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
            ModBlocks.ASSEMBLY_BE.get(), (be, side) -> be.automation());

        // The cleanroom port registers its capabilities itself.
        CleanroomPortBlock.registerCapabilities(event, ModBlocks.CLEANROOM_PORT.get());

        // Multiblock parts expose the energy, items and fluids of their linked machine.
        var structureParts = new Block[] {
            ModBlocks.SCANNER_CASING_BLOCK.get(), ModBlocks.SCANNER_WINDOW.get(),
            ModBlocks.EUV_MIRROR.get(), ModBlocks.EUV_SOURCE.get(),
            ModBlocks.TOWER_CASING_BLOCK.get(), ModBlocks.TOWER_GLASS.get(),
            ModBlocks.HEATER_COIL.get(), ModBlocks.GRAPHITE_ELECTRODE.get(),
            ModBlocks.LINE_CASING_BLOCK.get(), ModBlocks.CONVEYOR.get(),
            ModBlocks.BOND_HEAD.get(), ModBlocks.LINE_HOOD.get()
        };
        // Structure parts have no capability of their own. Each lookup asks for the linked
        // machine, so a part that isn't linked yields null and automation sees nothing there.
        event.registerBlock(Capabilities.EnergyStorage.BLOCK,
            (level, pos, state, be, side) -> {
                var machine = StructurePartBlock.linked(level, pos, state);
                return machine == null ? null : machine.energy();
            }, structureParts);
        event.registerBlock(Capabilities.ItemHandler.BLOCK,
            (level, pos, state, be, side) -> {
                var machine = StructurePartBlock.linked(level, pos, state);
                return machine == null ? null : machine.automation(side);
            }, structureParts);
        event.registerBlock(Capabilities.FluidHandler.BLOCK,
            (level, pos, state, be, side) -> {
                var machine = StructurePartBlock.linked(level, pos, state);
                return machine == null ? null : machine.fluids(side);
            }, structureParts);
    }
}

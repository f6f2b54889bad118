/*
 * Declares the mod's blocks, their block items and block entity types as deferred entries under
 * the "chipfoundry" namespace, plus block tag keys that name the parts of its multiblock
 * structures. Static initializers run top to bottom, so the machine loop fills its two enum maps
 * first, then each field queues one block or item, and the block entity suppliers read block
 * holders queued earlier. The queued suppliers build no objects until register attaches the three
 * registers to the mod event bus and the registries fire. The helpers metal, part and panel supply
 * shared material settings for each group of blocks.
 */
package com.obnerel.chipfoundry.registry;

import com.obnerel.chipfoundry.ChipFoundry;
import com.obnerel.chipfoundry.assembly.AssemblyStationBlock;
import com.obnerel.chipfoundry.assembly.AssemblyStationBlockEntity;
import com.obnerel.chipfoundry.cleanroom.AirlockDoorBlock;
import com.obnerel.chipfoundry.cleanroom.CleanroomControllerBlock;
import com.obnerel.chipfoundry.cleanroom.CleanroomControllerBlockEntity;
import com.obnerel.chipfoundry.cleanroom.CleanroomGlassBlock;
import com.obnerel.chipfoundry.cleanroom.CleanroomMePortBlock;
import com.obnerel.chipfoundry.cleanroom.CleanroomPortBlock;
import com.obnerel.chipfoundry.cleanroom.EnergyPortBlock;
import com.obnerel.chipfoundry.cleanroom.FilterUnitBlock;
import com.obnerel.chipfoundry.deko.DekoBlocks;
import com.obnerel.chipfoundry.generator.GeneratorBlock;
import com.obnerel.chipfoundry.generator.GeneratorBlockEntity;
import com.obnerel.chipfoundry.machine.MachineBlock;
import com.obnerel.chipfoundry.machine.MachineBlockEntity;
import com.obnerel.chipfoundry.machine.MachineType;
import com.obnerel.chipfoundry.machine.StructurePartBlock;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Block, item, and block-entity registrations for the mod. */
public final class ModBlocks {

    /**
     * The three registers share the mod namespace; each register call below only records a
     * supplier and hands back a holder, so every entry has to be queued before the register fires.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("chipfoundry");
    public static final DeferredRegister.Items BLOCK_ITEMS =
            DeferredRegister.createItems("chipfoundry");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "chipfoundry");

    // ---- Multiblock part tags ----
    public static final TagKey<Block> CLEANROOM_SHELL = BlockTags.create(ChipFoundry.id("cleanroom_shell"));
    /**
     * Each key only names a block tag; which blocks belong to it comes from tag data, so adding a
     * part block here does not put it in any tag.
     */
    public static final TagKey<Block> CLEANROOM_FILTERS = BlockTags.create(ChipFoundry.id("cleanroom_filters"));
    public static final TagKey<Block> CLEANROOM_CURTAINS = BlockTags.create(ChipFoundry.id("cleanroom_curtains"));
    public static final TagKey<Block> SCANNER_CASING = BlockTags.create(ChipFoundry.id("scanner_casing"));
    public static final TagKey<Block> SCANNER_WINDOWS = BlockTags.create(ChipFoundry.id("scanner_windows"));
    public static final TagKey<Block> SCANNER_MIRRORS = BlockTags.create(ChipFoundry.id("scanner_mirrors"));
    public static final TagKey<Block> SCANNER_SOURCES = BlockTags.create(ChipFoundry.id("scanner_sources"));
    public static final TagKey<Block> TOWER_CASING = BlockTags.create(ChipFoundry.id("tower_casing"));
    public static final TagKey<Block> TOWER_WINDOWS = BlockTags.create(ChipFoundry.id("tower_windows"));
    public static final TagKey<Block> HEATER_COILS = BlockTags.create(ChipFoundry.id("heater_coils"));
    public static final TagKey<Block> ELECTRODES = BlockTags.create(ChipFoundry.id("electrodes"));
    public static final TagKey<Block> LINE_CASING = BlockTags.create(ChipFoundry.id("line_casing"));
    public static final TagKey<Block> CONVEYORS = BlockTags.create(ChipFoundry.id("conveyors"));
    public static final TagKey<Block> BOND_HEADS = BlockTags.create(ChipFoundry.id("bond_heads"));
    public static final TagKey<Block> LINE_HOODS = BlockTags.create(ChipFoundry.id("line_hoods"));
    public static final TagKey<Block> CLEANROOM_FINE_FILTERS = BlockTags.create(ChipFoundry.id("cleanroom_fine_filters"));

    // ---- Machines (one block per MachineType) ----
    public static final Map<MachineType, DeferredBlock<MachineBlock>> MACHINES =
            new EnumMap<>(MachineType.class);
    /**
     * Keyed by the same MachineType as MACHINES; an EnumMap iterates in enum declaration order, so
     * MACHINES.values() always lists machine blocks in MachineType order.
     */
    public static final Map<MachineType, DeferredItem<BlockItem>> MACHINE_ITEMS =
            new EnumMap<>(MachineType.class);

    static {
        // This block runs before the GENERATOR field is initialized because static initializers
        // execute in textual order, so machine ids are queued ahead of all other blocks.
        for (MachineType type : MachineType.values()) {
            // The type's serialized name serves as both the block id and the item id.
            DeferredBlock<MachineBlock> block = BLOCKS.register(type.getSerializedName(),
                    () -> new MachineBlock(type, metal().noOcclusion()
                            .lightLevel(state -> state.getValue(MachineBlock.LIT) ? 7 : 0)));
            // The lambda reads LIT from each state, giving light 7 when lit and 0 otherwise, so
            // MachineBlock's state definition has to include that property.
            MACHINES.put(type, block);
            MACHINE_ITEMS.put(type, blockWithItem(type.getSerializedName(), block));
        }
    }

    // ---- Power ----
    public static final DeferredBlock<GeneratorBlock> GENERATOR = BLOCKS.register("generator",
            () -> new GeneratorBlock(metal().noOcclusion()
                    .lightLevel(state -> state.getValue(GeneratorBlock.LIT) ? 10 : 0)));
    /**
     * The generator glows at 10 when lit, brighter than the machines' 7.
     */
    public static final DeferredItem<BlockItem> GENERATOR_ITEM = blockWithItem("generator", GENERATOR);

    // ---- Assembly ----
    public static final DeferredBlock<AssemblyStationBlock> ASSEMBLY_STATION = BLOCKS.register("assembly_station",
            () -> new AssemblyStationBlock(metal().noOcclusion()
                    .lightLevel(state -> state.getValue(AssemblyStationBlock.LIT) ? 7 : 0)));
    /**
     * Lit assembly stations emit light 7, the same as the machines.
     */
    public static final DeferredItem<BlockItem> ASSEMBLY_STATION_ITEM =
            blockWithItem("assembly_station", ASSEMBLY_STATION);

    // ---- Multiblock part blocks ----
    public static final DeferredBlock<StructurePartBlock> SCANNER_CASING_BLOCK = BLOCKS.register("scanner_casing",
            () -> new StructurePartBlock(part(), false));
    /**
     * The glass-like parts (scanner window, tower glass, line hood) are the only
     * StructurePartBlocks given true as the second argument, and they also get glass sound and
     * never block view or suffocate.
     */
    public static final DeferredBlock<StructurePartBlock> SCANNER_WINDOW = BLOCKS.register("scanner_window",
            () -> new StructurePartBlock(part().sound(SoundType.GLASS).isViewBlocking((s, l, p) -> false)
                    .isSuffocating((s, l, p) -> false), true));
    public static final DeferredBlock<StructurePartBlock> EUV_MIRROR = BLOCKS.register("euv_mirror",
            () -> new StructurePartBlock(part(), false));
    /**
     * Light 12 is constant; the lambda ignores the state.
     */
    public static final DeferredBlock<StructurePartBlock> EUV_SOURCE = BLOCKS.register("euv_source",
            () -> new StructurePartBlock(part().lightLevel(state -> 12), false));

    /**
     * Each item field must follow its block field so the holder passed to blockWithItem is already
     * assigned.
     */
    public static final DeferredItem<BlockItem> SCANNER_CASING_ITEM = blockWithItem("scanner_casing", SCANNER_CASING_BLOCK);
    public static final DeferredItem<BlockItem> SCANNER_WINDOW_ITEM = blockWithItem("scanner_window", SCANNER_WINDOW);
    public static final DeferredItem<BlockItem> EUV_MIRROR_ITEM = blockWithItem("euv_mirror", EUV_MIRROR);
    public static final DeferredItem<BlockItem> EUV_SOURCE_ITEM = blockWithItem("euv_source", EUV_SOURCE);

    public static final DeferredBlock<StructurePartBlock> TOWER_CASING_BLOCK = BLOCKS.register("tower_casing",
            () -> new StructurePartBlock(part(), false));
    public static final DeferredBlock<StructurePartBlock> TOWER_GLASS = BLOCKS.register("tower_glass",
            () -> new StructurePartBlock(part().sound(SoundType.GLASS).isViewBlocking((s, l, p) -> false)
                    .isSuffocating((s, l, p) -> false), true));
    /**
     * Constant light 6 regardless of state.
     */
    public static final DeferredBlock<StructurePartBlock> HEATER_COIL = BLOCKS.register("heater_coil",
            () -> new StructurePartBlock(part().lightLevel(state -> 6), false));

    public static final DeferredItem<BlockItem> TOWER_CASING_ITEM = blockWithItem("tower_casing", TOWER_CASING_BLOCK);
    public static final DeferredItem<BlockItem> TOWER_GLASS_ITEM = blockWithItem("tower_glass", TOWER_GLASS);
    public static final DeferredItem<BlockItem> HEATER_COIL_ITEM = blockWithItem("heater_coil", HEATER_COIL);

    /**
     * An electrode with the plain part properties; it stays solid for view and suffocation, unlike
     * the glass parts.
     */
    public static final DeferredBlock<StructurePartBlock> GRAPHITE_ELECTRODE = BLOCKS.register("graphite_electrode",
            () -> new StructurePartBlock(part(), false));
    public static final DeferredItem<BlockItem> GRAPHITE_ELECTRODE_ITEM =
            blockWithItem("graphite_electrode", GRAPHITE_ELECTRODE);

    /**
     * The assembly line's casing, conveyor and bond head use plain part properties with false as
     * the second argument; only the hood below differs.
     */
    public static final DeferredBlock<StructurePartBlock> LINE_CASING_BLOCK = BLOCKS.register("line_casing",
            () -> new StructurePartBlock(part(), false));
    public static final DeferredBlock<StructurePartBlock> CONVEYOR = BLOCKS.register("conveyor",
            () -> new StructurePartBlock(part(), false));
    public static final DeferredBlock<StructurePartBlock> BOND_HEAD = BLOCKS.register("bond_head",
            () -> new StructurePartBlock(part(), false));
    public static final DeferredBlock<StructurePartBlock> LINE_HOOD = BLOCKS.register("line_hood",
            () -> new StructurePartBlock(part().sound(SoundType.GLASS).isViewBlocking((s, l, p) -> false)
                    .isSuffocating((s, l, p) -> false), true));

    public static final DeferredItem<BlockItem> LINE_CASING_ITEM = blockWithItem("line_casing", LINE_CASING_BLOCK);
    public static final DeferredItem<BlockItem> CONVEYOR_ITEM = blockWithItem("conveyor", CONVEYOR);
    public static final DeferredItem<BlockItem> BOND_HEAD_ITEM = blockWithItem("bond_head", BOND_HEAD);
    public static final DeferredItem<BlockItem> LINE_HOOD_ITEM = blockWithItem("line_hood", LINE_HOOD);

    // ---- Cleanroom building blocks ----
    public static final DeferredBlock<Block> CLEANROOM_WALL =
            BLOCKS.registerSimpleBlock("cleanroom_wall", panel());
    /**
     * Unlike the wall, the glass also drops occlusion so neighbouring faces still render through
     * it.
     */
    public static final DeferredBlock<CleanroomGlassBlock> CLEANROOM_GLASS = BLOCKS.register("cleanroom_glass",
            () -> new CleanroomGlassBlock(panel().sound(SoundType.GLASS).noOcclusion()
                    .isViewBlocking((s, l, p) -> false).isSuffocating((s, l, p) -> false)));
    // Air filter units
    public static final DeferredBlock<Block> FILTER_UNIT =
            BLOCKS.register("filter_unit", () -> new FilterUnitBlock(panel()));
    /**
     * Same class and properties as FILTER_UNIT; only the id differs, so any difference between the
     * two must come from tags or other data keyed on the id.
     */
    public static final DeferredBlock<Block> FINE_FILTER_UNIT =
            BLOCKS.register("fine_filter_unit", () -> new FilterUnitBlock(panel()));

    // Curtain strips: no collision, non-occluding.
    public static final DeferredBlock<TransparentBlock> CLEANROOM_CURTAIN =
            BLOCKS.register("cleanroom_curtain", () -> new TransparentBlock(panel()
                    .sound(SoundType.WOOL).noCollission().noOcclusion()
                    .isViewBlocking((s, l, p) -> false).isSuffocating((s, l, p) -> false)));
    /**
     * Light 15 is the maximum block light level, whatever the state.
     */
    public static final DeferredBlock<Block> CLEANROOM_LIGHT =
            BLOCKS.registerSimpleBlock("cleanroom_light", panel().lightLevel(state -> 15));
    // Peripheral ports
    public static final DeferredBlock<CleanroomPortBlock> CLEANROOM_PORT =
            BLOCKS.register("cleanroom_port", () -> new CleanroomPortBlock(panel()));
    /**
     * The two ME port entries differ only in the boolean passed to the constructor.
     */
    public static final DeferredBlock<CleanroomMePortBlock> CLEANROOM_ME_PORT =
            BLOCKS.register("cleanroom_me_port", () -> new CleanroomMePortBlock(panel(), false));
    public static final DeferredBlock<CleanroomMePortBlock> CLEANROOM_ME_PORT_DENSE =
            BLOCKS.register("cleanroom_me_port_dense", () -> new CleanroomMePortBlock(panel(), true));
    /**
     * The field is typed DeferredBlock<Block>, so get() yields a plain Block and callers must cast
     * to reach EnergyPortBlock members.
     */
    public static final DeferredBlock<Block> CLEANROOM_ENERGY_PORT =
            BLOCKS.register("cleanroom_energy_port", () -> new EnergyPortBlock(panel()));

    public static final DeferredBlock<CleanroomControllerBlock> CLEANROOM_CONTROLLER =
            BLOCKS.register("cleanroom_controller", () -> new CleanroomControllerBlock(panel()));

    // Two-tall door, placed through a DoubleHighBlockItem
    public static final DeferredBlock<AirlockDoorBlock> AIRLOCK_DOOR =
            BLOCKS.register("airlock_door", () -> new AirlockDoorBlock(AirlockDoorBlock.doorProperties()));
    /**
     * Registered directly rather than through blockWithItem so the item is a DoubleHighBlockItem;
     * AIRLOCK_DOOR.get() sits inside the supplier, which only runs when items register, after
     * blocks already exist.
     */
    public static final DeferredItem<BlockItem> AIRLOCK_DOOR_ITEM =
            BLOCK_ITEMS.register("airlock_door", () -> new DoubleHighBlockItem(
                    AIRLOCK_DOOR.get(), new Item.Properties()));

    /**
     * These ids match their block ids, so each block drops and places as the item of the same
     * name.
     */
    public static final DeferredItem<BlockItem> CLEANROOM_WALL_ITEM = blockWithItem("cleanroom_wall", CLEANROOM_WALL);
    public static final DeferredItem<BlockItem> CLEANROOM_GLASS_ITEM = blockWithItem("cleanroom_glass", CLEANROOM_GLASS);
    public static final DeferredItem<BlockItem> FILTER_UNIT_ITEM = blockWithItem("filter_unit", FILTER_UNIT);
    public static final DeferredItem<BlockItem> FINE_FILTER_UNIT_ITEM = blockWithItem("fine_filter_unit", FINE_FILTER_UNIT);
    public static final DeferredItem<BlockItem> CLEANROOM_CURTAIN_ITEM = blockWithItem("cleanroom_curtain", CLEANROOM_CURTAIN);
    public static final DeferredItem<BlockItem> CLEANROOM_LIGHT_ITEM = blockWithItem("cleanroom_light", CLEANROOM_LIGHT);
    public static final DeferredItem<BlockItem> CLEANROOM_PORT_ITEM = blockWithItem("cleanroom_port", CLEANROOM_PORT);
    public static final DeferredItem<BlockItem> CLEANROOM_ME_PORT_ITEM = blockWithItem("cleanroom_me_port", CLEANROOM_ME_PORT);
    public static final DeferredItem<BlockItem> CLEANROOM_ME_PORT_DENSE_ITEM = blockWithItem("cleanroom_me_port_dense", CLEANROOM_ME_PORT_DENSE);
    public static final DeferredItem<BlockItem> CLEANROOM_ENERGY_PORT_ITEM = blockWithItem("cleanroom_energy_port", CLEANROOM_ENERGY_PORT);
    public static final DeferredItem<BlockItem> CLEANROOM_CONTROLLER_ITEM = blockWithItem("cleanroom_controller", CLEANROOM_CONTROLLER);

    // ---- Block entities ----
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MachineBlockEntity>> MACHINE_BE =
            BLOCK_ENTITIES.register("machine", () -> BlockEntityType.Builder.of(MachineBlockEntity::new,
                    MACHINES.values().stream().map(DeferredHolder::get).toArray(MachineBlock[]::new))
                    .build(null));

    /**
     * Each block entity type lists the blocks allowed to host it: the machine type above gathers
     * every MachineBlock from MACHINES at registry time, so one type serves all MachineType
     * values, while this and the following types each bind one block. build(null) passes no
     * data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GeneratorBlockEntity>> GENERATOR_BE =
            BLOCK_ENTITIES.register("generator", () -> BlockEntityType.Builder.of(
                    GeneratorBlockEntity::new, GENERATOR.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AssemblyStationBlockEntity>> ASSEMBLY_BE =
            BLOCK_ENTITIES.register("assembly_station", () -> BlockEntityType.Builder.of(
                    AssemblyStationBlockEntity::new, ASSEMBLY_STATION.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CleanroomControllerBlockEntity>> CONTROLLER_BE =
            BLOCK_ENTITIES.register("cleanroom_controller", () -> BlockEntityType.Builder.of(
                    CleanroomControllerBlockEntity::new, CLEANROOM_CONTROLLER.get()).build(null));

    /**
     * Only static members; no instances.
     */
    private ModBlocks() {
    }

    /** Metallic machine block: needs the correct tool to drop. */
    private static BlockBehaviour.Properties metal() {
        // Hardness 3.5 and blast resistance 6.0; requiresCorrectToolForDrops means no drop without
        // the right tool, which is decided by tool tags, not here.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL).strength(3.5f, 6.0f)
                .requiresCorrectToolForDrops().sound(SoundType.METAL);
    }

    /** Structure part: metal feel, non-occluding, cannot be pushed by pistons. */
    private static BlockBehaviour.Properties part() {
        // Built on metal(), so every structure part shares the machines' hardness and tool rule;
        // changing metal() changes both groups.
        return metal().noOcclusion().pushReaction(PushReaction.BLOCK);
    }

    /** Cleanroom shell panel: mapColor SNOW, strength 2, explosion resistance 6. */
    private static BlockBehaviour.Properties panel() {
        // A fresh property set, not derived from metal(): softer (2 against 3.5) but with the same
        // blast resistance 6.
        return BlockBehaviour.Properties.of().mapColor(MapColor.SNOW)
                .strength(2.0f, 6.0f).requiresCorrectToolForDrops().sound(SoundType.METAL);
    }

    /**
     * Queues a plain BlockItem under the given name; the name is not checked against the block's
     * own id, so passing a mismatched name gives the item a different id.
     */
    public static DeferredItem<BlockItem> blockWithItem(String name, DeferredBlock<? extends Block> block) {
        return BLOCK_ITEMS.registerSimpleBlockItem(name, block);
    }

    /** Bootstraps the deko blocks first, then attaches all registers to the mod bus. */
    public static void register(IEventBus modEventBus) {
        // Calling this static method has already initialized ModBlocks, so every field above has
        // queued its entry before the registers attach; the deko bootstrap runs before BLOCKS is
        // attached.
        DekoBlocks.bootstrap();
        BLOCKS.register(modEventBus);
        BLOCK_ITEMS.register(modEventBus);
        // Block entity types are attached last; their suppliers call get() on block holders, which
        // only works once the block registry has fired.
        BLOCK_ENTITIES.register(modEventBus);
    }
}

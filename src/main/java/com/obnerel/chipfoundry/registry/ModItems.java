/*
 * Declares the mod's items, its cleanroom armor material and three item tag keys, adding each one
 * to a deferred register as the static fields initialize. Most entries are plain items. The wafer,
 * mask, chip and board families are built by perNode, which registers one item per Node constant
 * into an EnumMap keyed by node. The four cleanroom suit pieces are armor items built on
 * CLEANROOM_MATERIAL. Nothing exists in the game until register attaches both registers to the mod
 * event bus.
 */
package com.obnerel.chipfoundry.registry;

import com.obnerel.chipfoundry.ChipFoundry;
import com.obnerel.chipfoundry.Node;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Every item. Wafers, masks and chips are per-node variants.
 */
public final class ModItems {
  /**
   * Holds every item in this class under the chipfoundry namespace; each DeferredItem below is
   * only a handle until the register is attached to the bus.
   */
  public static final DeferredRegister.Items ITEMS =
      DeferredRegister.createItems("chipfoundry");
  /**
   * Holds only CLEANROOM_MATERIAL.
   */
  private static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
      DeferredRegister.create(Registries.ARMOR_MATERIAL, "chipfoundry");

  /** Cleanroom gear. */
  public static final TagKey<Item> CLEANROOM_SUIT =
      ItemTags.create(ChipFoundry.id("cleanroom_suit"));
  /** Items that count as modules. */
  public static final TagKey<Item> MODULES =
      ItemTags.create(ChipFoundry.id("modules"));
  /** Filter cartridges. */
  public static final TagKey<Item> FILTER_CARTRIDGES =
      ItemTags.create(ChipFoundry.id("filter_cartridges"));

  // Raw materials.
  public static final DeferredItem<Item> RAW_SILICON = ITEMS.registerSimpleItem("raw_silicon");
  public static final DeferredItem<Item> SILICON_BOULE = ITEMS.registerSimpleItem("silicon_boule");
  public static final DeferredItem<Item> SILICON_WAFER = ITEMS.registerSimpleItem("silicon_wafer");
  public static final DeferredItem<Item> SCRAP_WAFER = ITEMS.registerSimpleItem("scrap_wafer");
  /**
   * A name-only registerSimpleItem uses default Item.Properties, so these items stack normally and
   * take no damage.
   */
  public static final DeferredItem<Item> DEFECTIVE_DIE =
      ITEMS.registerSimpleItem("defective_die");
  public static final DeferredItem<Item> PHOTORESIST = ITEMS.registerSimpleItem("photoresist");
  public static final DeferredItem<Item> ETCHANT = ITEMS.registerSimpleItem("etchant");
  public static final DeferredItem<Item> DOPANT = ITEMS.registerSimpleItem("dopant");
  public static final DeferredItem<Item> LEAD_FRAME = ITEMS.registerSimpleItem("lead_frame");
  public static final DeferredItem<Item> MASK_BLANK = ITEMS.registerSimpleItem("mask_blank");

  // Module cards.
  public static final DeferredItem<Item> THROUGHPUT_MODULE =
      ITEMS.registerSimpleItem("throughput_module");
  public static final DeferredItem<Item> EFFICIENCY_MODULE =
      ITEMS.registerSimpleItem("efficiency_module");
  public static final DeferredItem<Item> PRECISION_MODULE =
      ITEMS.registerSimpleItem("precision_module");

  public static final DeferredItem<Item> MUTE_UPGRADE = ITEMS.registerSimpleItem("mute_upgrade");

  public static final DeferredItem<Item> FILTER_CARTRIDGE =
      ITEMS.registerSimpleItem("filter_cartridge");

  // PCB pipeline.
  public static final DeferredItem<Item> CIRCUIT_BOARD = ITEMS.registerSimpleItem("circuit_board");
  public static final DeferredItem<Item> MULTILAYER_BOARD =
      ITEMS.registerSimpleItem("multilayer_board");
  public static final DeferredItem<Item> HDI_BOARD = ITEMS.registerSimpleItem("hdi_board");
  public static final DeferredItem<Item> RESIN = ITEMS.registerSimpleItem("resin");
  public static final DeferredItem<Item> PLASTIC_GRANULATE =
      ITEMS.registerSimpleItem("plastic_granulate");
  public static final DeferredItem<Item> GLASS_FIBER = ITEMS.registerSimpleItem("glass_fiber");
  public static final DeferredItem<Item> COPPER_FOIL = ITEMS.registerSimpleItem("copper_foil");
  public static final DeferredItem<Item> COPPER_WIRE = ITEMS.registerSimpleItem("copper_wire");
  public static final DeferredItem<Item> SOLDER = ITEMS.registerSimpleItem("solder");
  public static final DeferredItem<Item> LAMINATE = ITEMS.registerSimpleItem("laminate");
  public static final DeferredItem<Item> COPPER_CLAD_BOARD =
      ITEMS.registerSimpleItem("copper_clad_board");
  public static final DeferredItem<Item> METAL_SHEET = ITEMS.registerSimpleItem("metal_sheet");

  // Assembly parts.
  public static final DeferredItem<Item> HOUSING = ITEMS.registerSimpleItem("housing");
  public static final DeferredItem<Item> HEATSINK = ITEMS.registerSimpleItem("heatsink");
  public static final DeferredItem<Item> BEZEL = ITEMS.registerSimpleItem("bezel");
  public static final DeferredItem<Item> CHIP_LID = ITEMS.registerSimpleItem("chip_lid");
  public static final DeferredItem<Item> FAN_BLADE = ITEMS.registerSimpleItem("fan_blade");
  public static final DeferredItem<Item> CONNECTOR = ITEMS.registerSimpleItem("connector");

  public static final DeferredItem<Item> PLASTIC_FRAME = ITEMS.registerSimpleItem("plastic_frame");
  public static final DeferredItem<Item> COIL = ITEMS.registerSimpleItem("coil");
  public static final DeferredItem<Item> FAN_UNIT = ITEMS.registerSimpleItem("fan_unit");
  public static final DeferredItem<Item> COOLER = ITEMS.registerSimpleItem("cooler");
  public static final DeferredItem<Item> POWER_MODULE = ITEMS.registerSimpleItem("power_module");

  /** Uses per solder spool. */
  public static final int SOLDER_USES = 128;
  /**
   * Setting durability gives the spool 128 damage points and a stack size of one, so uses are
   * counted per spool rather than per stack.
   */
  public static final DeferredItem<Item> SOLDER_SPOOL =
      ITEMS.registerSimpleItem("solder_spool", new Item.Properties().durability(SOLDER_USES));

  /** Uses per photomask. */
  public static final int MASK_USES = 256;

  /**
   * The same Properties instance is passed to every node's registration in a family, so all
   * photomasks share its 256-use durability.
   */
  public static final Map<Node, DeferredItem<Item>> PHOTOMASKS =
      perNode("photomask", new Item.Properties().durability(MASK_USES));
  public static final Map<Node, DeferredItem<Item>> EXPOSED_WAFERS =
      perNode("exposed_wafer", new Item.Properties());
  public static final Map<Node, DeferredItem<Item>> ETCHED_WAFERS =
      perNode("etched_wafer", new Item.Properties());
  public static final Map<Node, DeferredItem<Item>> DOPED_WAFERS =
      perNode("doped_wafer", new Item.Properties());
  /**
   * Each wafer stage and the chip map hold one entry per Node, keyed by the same constant, so a
   * lookup by one node walks the whole chain at that node.
   */
  public static final Map<Node, DeferredItem<Item>> CHIPS =
      perNode("chip", new Item.Properties());
  // Memory chain, with its own masks.
  public static final Map<Node, DeferredItem<Item>> MEMORY_PHOTOMASKS =
      perNode("memory_photomask", new Item.Properties().durability(MASK_USES));
  public static final Map<Node, DeferredItem<Item>> EXPOSED_MEMORY_WAFERS =
      perNode("exposed_memory_wafer", new Item.Properties());
  public static final Map<Node, DeferredItem<Item>> ETCHED_MEMORY_WAFERS =
      perNode("etched_memory_wafer", new Item.Properties());
  public static final Map<Node, DeferredItem<Item>> DOPED_MEMORY_WAFERS =
      perNode("doped_memory_wafer", new Item.Properties());
  public static final Map<Node, DeferredItem<Item>> MEMORY_CHIPS =
      perNode("memory_chip", new Item.Properties());

  /**
   * Covers every node, unlike the memory board map below, which only starts at NM_180.
   */
  public static final Map<Node, DeferredItem<Item>> POPULATED_BOARDS =
      perNode("populated_board", new Item.Properties());
  // Populated memory boards exist only from NM_180 on.
  public static final Map<Node, DeferredItem<Item>> POPULATED_MEMORY_BOARDS =
      perNode("populated_memory_board", new Item.Properties(), Node.NM_180);

  // Cleanroom suit armor material: 1 defense per piece, no toughness.
  public static final Holder<ArmorMaterial> CLEANROOM_MATERIAL = ARMOR_MATERIALS.register(
      "cleanroom",
      () -> new ArmorMaterial(
          Util.make(new EnumMap<>(ArmorItem.Type.class), map -> {
            // Every ArmorItem.Type constant gets defense 1, so no slot is missing from the map.
            // The later arguments set enchantability 1, the leather equip sound, wool as the
            // repair ingredient, a single texture layer, and zero knockback resistance.
            for (ArmorItem.Type type : ArmorItem.Type.values()) {
              map.put(type, 1);
            }
          }),
          1,
          SoundEvents.ARMOR_EQUIP_LEATHER,
          () -> Ingredient.of(ItemTags.WOOL),
          List.of(new ArmorMaterial.Layer(ChipFoundry.id("cleanroom"))),
          0f,
          0f));
  /**
   * Durability comes from the vanilla per-slot base times 8: helmet 11×8=88, chestplate 16×8=128,
   * leggings 15×8=120, boots 13×8=104.
   */
  public static final DeferredItem<ArmorItem> CLEANROOM_HOOD =
      suit("cleanroom_hood", ArmorItem.Type.HELMET);
  public static final DeferredItem<ArmorItem> CLEANROOM_COVERALL =
      suit("cleanroom_coverall", ArmorItem.Type.CHESTPLATE);
  public static final DeferredItem<ArmorItem> CLEANROOM_TROUSERS =
      suit("cleanroom_trousers", ArmorItem.Type.LEGGINGS);
  public static final DeferredItem<ArmorItem> CLEANROOM_BOOTS =
      suit("cleanroom_boots", ArmorItem.Type.BOOTS);

  /**
   * Static holder, never instantiated.
   */
  private ModItems() {}

  /** One item per node, ids suffixed with the node id. */
  private static Map<Node, DeferredItem<Item>> perNode(String base, Item.Properties props) {
    // Passing the first Node constant makes the ordinal check in the overload true for every node,
    // so the map gets an entry for each one. This needs Node to have at least one constant.
    return perNode(base, props, Node.values()[0]);
  }

  /** One item per node from {@code first} up. */
  private static Map<Node, DeferredItem<Item>> perNode(
      String base, Item.Properties props, Node first) {
    // An EnumMap keeps its keys in declaration order, so iterating a family visits nodes from
    // first to last.
    Map<Node, DeferredItem<Item>> map = new EnumMap<>(Node.class);
    for (Node node : Node.values()) {
      // Nodes before first get no key at all, so get returns null for them. For example,
      // POPULATED_MEMORY_BOARDS has no entry for any node declared before NM_180.
      if (node.ordinal() >= first.ordinal()) {
        // Each id is base, an underscore, then node.id(), for example "chip_" followed by the
        // node's id.
        map.put(node, ITEMS.registerSimpleItem(base + "_" + node.id(), props));
      }
    }
    return map;
  }

  /**
   * The supplier runs when the registry fills, so the ArmorItem is built then and reads
   * CLEANROOM_MATERIAL at that point.
   */
  private static DeferredItem<ArmorItem> suit(String path, ArmorItem.Type type) {
    return ITEMS.register(path, () -> new ArmorItem(CLEANROOM_MATERIAL, type,
        new Item.Properties().durability(type.getDurability(8))));
  }

  /**
   * Both registers have to be attached, or none of their entries are created.
   */
  public static void register(IEventBus modBus) {
    ITEMS.register(modBus);
    ARMOR_MATERIALS.register(modBus);
  }
}

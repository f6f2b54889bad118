/*
 * Registers one deco block per catalogue piece, plus a block item for each and a single creative
 * tab that lists those items. Blocks go through ModBlocks' block register and its blockWithItem
 * helper, in catalogue order. Block construction is deferred, so properties() runs only when the
 * registry calls each block supplier. bootstrap() must run before blocks(), items() or tab()
 * return anything useful. At least one piece is needed, because the tab icon is the first item.
 */
package com.obnerel.chipfoundry.deko;

import com.obnerel.chipfoundry.ChipFoundry;
import com.obnerel.chipfoundry.registry.ModBlocks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Registers the catalogue's deco blocks, their items and their creative tab, kept apart
 * from {@link com.obnerel.chipfoundry.registry.ModBlocks}'s own entries.
 */
public final class DekoBlocks {
  private static final List<DeferredBlock<DekoBlock>> BLOCKS = new ArrayList<>();
  private static final List<DeferredItem<BlockItem>> ITEMS = new ArrayList<>();
  /**
   * Stays null until bootstrap() has run.
   */
  private static DeferredHolder<CreativeModeTab, CreativeModeTab> tab;

  private DekoBlocks() {}

  public static void bootstrap() {
    // A non-empty BLOCKS list means an earlier call already registered everything, so a second
    // call registers nothing twice.
    if (!BLOCKS.isEmpty()) {
      return; // already registered
    }
    for (DekoCatalog.Piece piece : DekoCatalog.all()) {
      // The supplier captures this loop's piece, so each block gets its own piece when the
      // registry builds it later.
      var block = ModBlocks.BLOCKS.register(piece.name(), () -> new DekoBlock(piece, properties(piece)));
      BLOCKS.add(block);
      ITEMS.add(ModBlocks.blockWithItem(piece.name(), block));
    }
    var icon = ITEMS.get(0); // the catalogue's first piece
    // displayItems reads ITEMS when the tab is shown, so it lists the items in catalogue order.
    tab = ChipFoundry.CREATIVE_MODE_TABS.register("deko", () -> CreativeModeTab.builder()
      .title(Component.translatable("itemGroup.chipfoundry.deko"))
      .withTabsBefore(ChipFoundry.MAIN_TAB.getId())
      .icon(() -> icon.get().getDefaultInstance())
      .displayItems((params, output) -> ITEMS.forEach(item -> output.accept(item.get())))
      .build());
  }

  /**
   * A read-only view of the live list, not a copy.
   */
  public static List<DeferredBlock<DekoBlock>> blocks() {
    return Collections.unmodifiableList(BLOCKS);
  }

  public static List<DeferredItem<BlockItem>> items() {
    return Collections.unmodifiableList(ITEMS);
  }

  public static DeferredHolder<CreativeModeTab, CreativeModeTab> tab() {
    return tab;
  }

  /** Whether the item places a deco block. */
  public static boolean isDeko(Item item) {
    return item instanceof BlockItem bi && bi.getBlock() instanceof DekoBlock;
  }

  /** Block properties from the piece's material family. */
  static BlockBehaviour.Properties properties(DekoCatalog.Piece piece) {
    BlockBehaviour.Properties p = BlockBehaviour.Properties.of();
    boolean glass = "glas".equals(piece.material());
    // Pieces that are not full cubes, and all glass, skip occlusion, so faces behind them still
    // render.
    if (!piece.fullCube() || glass) {
      p = p.noOcclusion();
    }
    if (glass) {
      p = p.isViewBlocking((state, level, pos) -> false).isSuffocating((state, level, pos) -> false);
    }
    // An unrecognised material throws and names the piece, during deferred registration.
    p = switch (piece.material()) {
      case "holz" -> p.mapColor(MapColor.WOOD).strength(1.5f).sound(SoundType.WOOD);
      case "stein" -> p.mapColor(MapColor.STONE).strength(1.5f).sound(SoundType.STONE);
      case "metall" -> p.mapColor(MapColor.METAL).strength(2.0f).sound(SoundType.METAL);
      case "ton" -> p.mapColor(MapColor.TERRACOTTA_ORANGE).strength(0.5f).sound(SoundType.DECORATED_POT);
      case "stoff" -> p.mapColor(MapColor.WOOL).strength(0.8f).sound(SoundType.WOOL);
      case "pappe" -> p.mapColor(MapColor.WOOD).strength(0.5f).sound(SoundType.WOOL);
      case "papier" -> p.mapColor(MapColor.SNOW).strength(0.3f).sound(SoundType.WOOL);
      case "pflanze" -> p.mapColor(MapColor.PLANT).strength(0.2f).sound(SoundType.GRASS);
      case "glas" -> p.mapColor(MapColor.NONE).strength(0.3f).sound(SoundType.GLASS);
      default -> throw new IllegalStateException("deko " + piece.name() + ": unknown material " + piece.material());
    };
    if (piece.light() > 0) {
      // Copied into a local variable so the lambda returns a fixed value; a light of zero or below
      // keeps the default.
      int light = piece.light();
      p = p.lightLevel(state -> light);
    }
    if (piece.hangs()) {
      // Hanging pieces are destroyed rather than moved when a piston pushes them.
      p = p.pushReaction(PushReaction.DESTROY);
    }
    return p;
  }
}

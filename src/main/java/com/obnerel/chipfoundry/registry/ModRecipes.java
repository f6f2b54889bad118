/*
 * Registers the processing and assembly recipe types and serializers, plus the menu types for the
 * assembly station, machines and the cleanroom controller. It uses three deferred registers, which
 * register attaches to the mod event bus. Each recipe kind reuses one path ("processing" or
 * "assembly") in both the type and the serializer registry. The paths don't collide because the
 * registries are separate.
 */
package com.obnerel.chipfoundry.registry;

import com.obnerel.chipfoundry.ChipFoundry;
import com.obnerel.chipfoundry.assembly.AssemblyStationMenu;
import com.obnerel.chipfoundry.cleanroom.ControllerMenu;
import com.obnerel.chipfoundry.machine.MachineMenu;
import com.obnerel.chipfoundry.recipe.AssemblyRecipe;
import com.obnerel.chipfoundry.recipe.ProcessingRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Recipe types/serializers and menu types.
 */
public final class ModRecipes {
  /**
   * RecipeType entries; their paths match the ids passed to RecipeType.simple below.
   */
  private static final DeferredRegister<RecipeType<?>> TYPES =
      DeferredRegister.create(Registries.RECIPE_TYPE, "chipfoundry");
  private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
      DeferredRegister.create(Registries.RECIPE_SERIALIZER, "chipfoundry");
  private static final DeferredRegister<MenuType<?>> MENUS =
      DeferredRegister.create(Registries.MENU, "chipfoundry");

  /**
   * RecipeType.simple names the type chipfoundry:processing, the same id the register assigns, so
   * lookups by either agree.
   */
  public static final DeferredHolder<RecipeType<?>, RecipeType<ProcessingRecipe>>
      PROCESSING = TYPES.register("processing",
          () -> RecipeType.simple(ChipFoundry.id("processing")));

  /**
   * The register calls the serializer's no-arg constructor once, when the registry fills.
   */
  public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ProcessingRecipe>>
      PROCESSING_SERIALIZER = SERIALIZERS.register("processing",
          ProcessingRecipe.Serializer::new);

  public static final DeferredHolder<RecipeType<?>, RecipeType<AssemblyRecipe>>
      ASSEMBLY = TYPES.register("assembly",
          () -> RecipeType.simple(ChipFoundry.id("assembly")));

  public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<AssemblyRecipe>>
      ASSEMBLY_SERIALIZER = SERIALIZERS.register("assembly",
          AssemblyRecipe.Serializer::new);

  /**
   * IMenuTypeExtension.create takes a factory that also receives a network buffer, so the
   * client-side menu can be built from extra data sent when the menu opens.
   */
  public static final DeferredHolder<MenuType<?>, MenuType<AssemblyStationMenu>>
      ASSEMBLY_MENU = MENUS.register("assembly_station", () -> IMenuTypeExtension.create(AssemblyStationMenu::new));

  public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> MACHINE_MENU =
      MENUS.register("machine", () -> IMenuTypeExtension.create(MachineMenu::new));

  public static final DeferredHolder<MenuType<?>, MenuType<ControllerMenu>> CONTROLLER_MENU =
      MENUS.register("cleanroom_controller", () -> IMenuTypeExtension.create(ControllerMenu::new));

  private ModRecipes() {}

  /**
   * All three registers must be attached, or recipes and menus that use these handles have nothing
   * behind them.
   */
  public static void register(IEventBus modBus) {
    TYPES.register(modBus);
    SERIALIZERS.register(modBus);
    MENUS.register(modBus);
  }
}

/*
 * Adds the mod's recipes to JEI. Each machine type gets a processing category, and the assembly
 * station gets one only while DataCenterLine is active. registerCategories, registerRecipes and
 * registerRecipeCatalysts each apply the same skip test for the line's machines. They must stay in
 * step, or recipes and catalysts would point at a category that was never registered. When the
 * runtime comes up it is kept in a static field for runtime(), and the items of inactive lines are
 * removed from the ingredient list. Progress arrows in the station and machine screens are made
 * clickable, opening the matching category.
 */
package com.obnerel.chipfoundry.jeiintegration;

import com.obnerel.chipfoundry.ChipFoundry;
import com.obnerel.chipfoundry.assembly.AssemblyStationMenu;
import com.obnerel.chipfoundry.client.AssemblyStationScreen;
import com.obnerel.chipfoundry.client.MachineScreen;
import com.obnerel.chipfoundry.machine.MachineBlockEntity;
import com.obnerel.chipfoundry.machine.MachineType;
import com.obnerel.chipfoundry.recipe.AssemblyIndex;
import com.obnerel.chipfoundry.recipe.ProcessingRecipe;
import com.obnerel.chipfoundry.registry.Ae2Parts;
import com.obnerel.chipfoundry.registry.DataCenterLine;
import com.obnerel.chipfoundry.registry.ModBlocks;
import com.obnerel.chipfoundry.registry.ModRecipes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGuiClickableArea;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.jetbrains.annotations.Nullable;

/**
 * JEI integration: a processing category per machine type, plus the assembly
 * station while the data center line is active. Items of inactive lines are
 * hidden.
 */
@JeiPlugin
public class ChipFoundryJeiPlugin implements IModPlugin {

    private static final ResourceLocation UID = ChipFoundry.id("jei");

    /** The current JEI runtime, or null while JEI has none available. */
    @Nullable
    private static IJeiRuntime runtime;

    /**
     * Returns null before JEI calls onRuntimeAvailable and after onRuntimeUnavailable, so callers
     * must check for it.
     */
    @Nullable
    public static IJeiRuntime runtime() {
        return runtime;
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        // The runtime is stored first, so runtime() is usable even while the hiding below runs.
        runtime = jeiRuntime;
        // Hide the data center line's items while the line is inactive.
        if (!DataCenterLine.active()) {
            List<ItemStack> hidden = new ArrayList<>();
            // Walks every registered item. Each item that belongs to the line is hidden through
            // its default stack.
            for (Item item : BuiltInRegistries.ITEM)
                if (DataCenterLine.isLineItem(item)) hidden.add(item.getDefaultInstance());
            jeiRuntime.getIngredientManager().removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, hidden);
        }

        // Same, for the AE2 parts while AE2 support is inactive.
        if (!Ae2Parts.active()) {
            // Same walk as above, but the test is Ae2Parts.isAe2Item. The two removals are
            // independent, so either one or both may apply.
            List<ItemStack> hidden = new ArrayList<>();
            for (Item item : BuiltInRegistries.ITEM)
                if (Ae2Parts.isAe2Item(item)) hidden.add(item.getDefaultInstance());
            jeiRuntime.getIngredientManager().removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, hidden);
        }
    }

    @Override
    public void onRuntimeUnavailable() {
        runtime = null;
    }

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        var helpers = registration.getJeiHelpers();
        var gui = helpers.getGuiHelper();

        boolean line = DataCenterLine.active();
        for (MachineType machine : MachineType.values()) {
            // With the line inactive, its machines get no category. registerRecipes and
            // registerRecipeCatalysts skip the same types.
            if (!line && DataCenterLine.MACHINES.contains(machine)) continue;
            registration.addRecipeCategories(new ProcessingCategory(gui, machine));
        }
        if (line) registration.addRecipeCategories(new AssemblyCategory(gui));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Recipes come from the client level's recipe manager. With no level loaded nothing is
        // added, and the categories stay empty.
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        var recipeManager = level.getRecipeManager();
        var all = recipeManager.getAllRecipesFor(ModRecipes.PROCESSING.get());

        boolean line = DataCenterLine.active();
        for (MachineType machine : MachineType.values()) {
            if (!line && DataCenterLine.MACHINES.contains(machine)) continue;
            // Recipes are split by machine type from a single list. Within a type they are sorted
            // by energy, with ties broken by the id string, so JEI shows them in a stable order.
            List<ProcessingRecipe> recipes = all.stream()
                    .filter(holder -> holder.value().machine() == machine)
                    // Cheapest first, then by id for a stable order.
                    .sorted(Comparator.comparing((RecipeHolder<ProcessingRecipe> h) -> h.value().energy())
                            .thenComparing(h -> h.id().toString()))
                    .map(RecipeHolder::value)
                    .toList();
            registration.addRecipes(ProcessingCategory.type(machine), recipes);
        }

        // Assembly recipes are only added when the assembly category itself was registered.
        if (line) registerAssembly(registration, level);
    }

    /** Registers the assembly recipes as listed by AssemblyIndex. */
    private static void registerAssembly(IRecipeRegistration registration, ClientLevel level) {
        // The list comes from AssemblyIndex.all rather than from the PROCESSING recipe type
        // queried above.
        registration.addRecipes(AssemblyCategory.TYPE,
                AssemblyIndex.all(level.getRecipeManager()).stream()
                        .map(RecipeHolder::value)
                        .toList());
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Clicking the progress arrow opens the matching recipe category.

        registration.addGuiContainerHandler(AssemblyStationScreen.class, new IGuiContainerHandler<>() {
            @Override
            public Collection<IGuiClickableArea> getGuiClickableAreas(AssemblyStationScreen screen, double x, double y) {
                return List.of(new IGuiClickableArea() {
                    @Override
                    public Rect2i getArea() {
                        // The clickable area uses the menu's arrow constants. It has to line up
                        // with where the station screen draws its arrow.
                        return new Rect2i(AssemblyStationMenu.ARROW_X, AssemblyStationMenu.ARROW_Y,
                                AssemblyStationMenu.ARROW_WIDTH, AssemblyStationMenu.ARROW_HEIGHT);
                    }

                    @Override
                    public boolean isTooltipEnabled() {
                        // With the tooltip off, JEI shows no hover text on the area. Clicking
                        // still opens the category.
                        return false;
                    }

                    @Override
                    public void onClick(IFocusFactory focusFactory, IRecipesGui recipesGui) {
                        recipesGui.showTypes(List.of(AssemblyCategory.TYPE));
                    }
                });
            }
        });

        registration.addGuiContainerHandler(MachineScreen.class, new IGuiContainerHandler<>() {
            @Override
            public Collection<IGuiClickableArea> getGuiClickableAreas(MachineScreen screen, double x, double y) {
                // Only while the settings page is closed.
                MachineBlockEntity machine = screen.getMenu().machine();
                // Returning an empty list removes the click area. That happens while the settings
                // page is open or when the menu has no machine.
                if (machine == null || screen.getMenu().settingsOpen) return List.of();
                // The type is read when the areas are built. The click handler then opens the
                // category for that machine.
                MachineType type = machine.type();
                return List.of(new IGuiClickableArea() {
                    @Override
                    public Rect2i getArea() {
                        return new Rect2i(MachineScreen.ARROW_X, MachineScreen.ARROW_Y,
                                MachineScreen.ARROW_WIDTH, MachineScreen.ARROW_HEIGHT);
                    }

                    @Override
                    public boolean isTooltipEnabled() {
                        return false;
                    }

                    @Override
                    public void onClick(IFocusFactory focusFactory, IRecipesGui recipesGui) {
                        // Opens only this machine type's processing category, not all of them.
                        recipesGui.showTypes(List.of(ProcessingCategory.type(type)));
                    }
                });
            }
        });
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        boolean line = DataCenterLine.active();
        // The assembly station item is a catalyst only while the line is active, matching when its
        // category exists.
        if (line)
            registration.addRecipeCatalyst(ModBlocks.ASSEMBLY_STATION_ITEM.get().getDefaultInstance(),
                    AssemblyCategory.TYPE);

        for (MachineType machine : MachineType.values()) {
            if (!line && DataCenterLine.MACHINES.contains(machine)) continue;
            // Each machine's item, looked up by type in MACHINE_ITEMS, becomes the catalyst for
            // its own processing category.
            registration.addRecipeCatalyst(ModBlocks.MACHINE_ITEMS.get(machine).get().getDefaultInstance(),
                    ProcessingCategory.type(machine));
        }
    }
}

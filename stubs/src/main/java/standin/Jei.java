// The stand-in host's JEI: runs the JEI plugins, keeps what they register, lays recipes out and clicks screens.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.handlers.IGuiClickableArea;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public final class Jei implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IGuiHandlerRegistration, IJeiHelpers, IGuiHelper, IJeiRuntime, IIngredientManager, IRecipesGui {

    /** One laid-out slot: its role, place, the ingredients it cycles through, and what its tooltip callbacks add. */
    public record Slot(RecipeIngredientRole getRole, int x, int y, List<Object> ingredients, List<Component> tooltip)
            implements IRecipeSlotView {}

    private final List<IModPlugin> plugins;
    private final Map<ResourceLocation, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<ResourceLocation, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<ResourceLocation, List<ItemStack>> catalysts = new LinkedHashMap<>();
    private final Map<Class<?>, IGuiContainerHandler<?>> handlers = new LinkedHashMap<>();
    private final List<ItemStack> ingredients = new ArrayList<>();
    private List<RecipeType<?>> shown = List.of();

    /** Runs every plugin through JEI's steps, as JEI does when a world opens. */
    Jei(List<IModPlugin> plugins) {
        this.plugins = plugins;
        // The ingredient list is every registered item's default stack, where JEI gathers items
        // from creative tabs and ingredient registrations.
        BuiltInRegistries.ITEM.forEach(item -> ingredients.add(item.getDefaultInstance()));
        // JEI's subtype, ingredient and transfer-handler registration steps are not run here.
        plugins.forEach(plugin -> plugin.registerCategories(this));
        plugins.forEach(plugin -> plugin.registerRecipes(this));
        plugins.forEach(plugin -> plugin.registerRecipeCatalysts(this));
        plugins.forEach(plugin -> plugin.registerGuiHandlers(this));
        plugins.forEach(plugin -> plugin.onRuntimeAvailable(this));
    }

    /** JEI withdraws its runtime, as when the world closes. */
    void close() {
        plugins.forEach(IModPlugin::onRuntimeUnavailable);
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... added) {
        for (IRecipeCategory<?> category : added) {
            categories.put(category.getRecipeType().getUid(), category);
        }
    }

    @Override
    public <T> void addRecipes(RecipeType<T> type, List<T> added) {
        recipes.computeIfAbsent(known(type), id -> new ArrayList<>()).addAll(added);
    }

    @Override
    public void addRecipeCatalyst(ItemStack catalyst, RecipeType<?>... types) {
        for (RecipeType<?> type : types) {
            catalysts.computeIfAbsent(known(type), id -> new ArrayList<>()).add(catalyst);
        }
    }

    private ResourceLocation known(RecipeType<?> type) {
        if (!categories.containsKey(type.getUid())) {
            throw new IllegalStateException("No recipe category " + type.getUid());
        }
        return type.getUid();
    }

    @Override
    public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> screen, IGuiContainerHandler<T> handler) {
        handlers.put(screen, handler);
    }

    @Override
    public IDrawable createDrawableItemLike(ItemLike item) {
        return drawable(16, (graphics, x, y) -> graphics.renderFakeItem(new ItemStack(item), x, y));
    }

    @Override
    public IDrawable getSlotDrawable() {
        // A flat grey square, where JEI draws the vanilla slot texture.
        return drawable(18, (graphics, x, y) -> graphics.fill(x, y, x + 18, y + 18, 0xFF8B8B8B));
    }

    private interface Painter {
        void paint(GuiGraphics graphics, int x, int y);
    }

    private static IDrawable drawable(int size, Painter painter) {
        return new IDrawable() {
            @Override
            public int getWidth() {
                return size;
            }

            @Override
            public int getHeight() {
                return size;
            }

            @Override
            public void draw(GuiGraphics graphics, int x, int y) {
                painter.paint(graphics, x, y);
            }
        };
    }

    @Override
    public IIngredientManager getIngredientManager() {
        return this;
    }

    @Override
    public <T> void removeIngredientsAtRuntime(IIngredientType<T> type, Collection<T> removed) {
        // Only item stacks are matched and removed, whatever the type argument names, where JEI
        // removes ingredients of any registered type.
        ingredients.removeIf(shownStack -> removed.stream().anyMatch(gone -> gone instanceof ItemStack stack
                && ItemStack.isSameItemSameComponents(stack, shownStack)));
    }

    @Override
    public void showTypes(List<RecipeType<?>> types) {
        shown = List.copyOf(types);
    }

    public Map<ResourceLocation, IRecipeCategory<?>> categories() {
        return categories;
    }

    public List<Object> recipes(RecipeType<?> type) {
        return recipes.getOrDefault(type.getUid(), List.of());
    }

    public List<ItemStack> catalysts(RecipeType<?> type) {
        return catalysts.getOrDefault(type.getUid(), List.of());
    }

    /** The ingredient list JEI shows. */
    public List<ItemStack> ingredients() {
        return ingredients;
    }

    /** The recipe types the recipe view last opened on. */
    public List<RecipeType<?>> shown() {
        return shown;
    }

    @SuppressWarnings("unchecked")
    private <T> IRecipeCategory<T> category(RecipeType<?> type) {
        return (IRecipeCategory<T>) categories.get(type.getUid());
    }

    /** The slots the type's category lays out for a recipe, with the tooltip lines of each. */
    public List<Slot> layout(RecipeType<?> type, Object recipe) {
        IRecipeCategory<Object> category = category(type);
        List<Slot> slots = new ArrayList<>();
        List<IRecipeSlotRichTooltipCallback> callbacks = new ArrayList<>();
        category.setRecipe((role, x, y) -> {
            Slot slot = new Slot(role, x, y, new ArrayList<>(), new ArrayList<>());
            slots.add(slot);
            return new IRecipeSlotBuilder() {
                @Override
                public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) {
                    slot.ingredients().addAll(stacks);
                    return this;
                }

                @Override
                public IRecipeSlotBuilder addItemStack(ItemStack stack) {
                    return addItemStacks(List.of(stack));
                }

                @Override
                public IRecipeSlotBuilder addIngredients(Ingredient ingredient) {
                    return addItemStacks(Arrays.asList(ingredient.getItems()));
                }

                @Override
                public <I> IRecipeSlotBuilder addIngredients(IIngredientType<I> type, List<I> added) {
                    slot.ingredients().addAll(added);
                    return this;
                }

                @Override
                public <I> IRecipeSlotBuilder addIngredient(IIngredientType<I> type, I ingredient) {
                    slot.ingredients().add(ingredient);
                    return this;
                }

                @Override
                public IRecipeSlotBuilder setFluidRenderer(long capacity, boolean showCapacity, int width, int height) {
                    // Ignores every argument, where JEI sets how the slot renders fluids.
                    return this;
                }

                @Override
                public IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback) {
                    // The callback runs once, at layout, and its lines stay on the slot, where JEI
                    // calls it each time the slot's tooltip is shown.
                    callback.onRichTooltip(slot, slot.tooltip()::add);
                    return this;
                }
            };
        }, recipe, new IFocusGroup() {});
        return slots;
    }

    /** Draws a recipe as the type's category does, into a picture of the category's size. */
    public GuiGraphics draw(RecipeType<?> type, Object recipe) {
        IRecipeCategory<Object> category = category(type);
        GuiGraphics graphics = new GuiGraphics(category.getWidth(), category.getHeight());
        List<Slot> slots = layout(type, recipe);
        category.draw(recipe, () -> List.<IRecipeSlotView>copyOf(slots), graphics, 0, 0);
        return graphics;
    }

    /** Clicks a screen at a mouse position; true when one of JEI's click areas took it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean click(AbstractContainerScreen<?> screen, double mouseX, double mouseY) {
        for (Map.Entry<Class<?>, IGuiContainerHandler<?>> entry : handlers.entrySet()) {
            if (!entry.getKey().isInstance(screen)) {
                continue;
            }
            Collection<IGuiClickableArea> areas = ((IGuiContainerHandler) entry.getValue()).getGuiClickableAreas(screen, mouseX, mouseY);
            for (IGuiClickableArea area : areas) {
                Rect2i rect = area.getArea();
                if (rect.contains((int) mouseX - screen.getGuiLeft(), (int) mouseY - screen.getGuiTop())) {
                    area.onClick(new IFocusFactory() {}, this);
                    return true;
                }
            }
        }
        return false;
    }
}

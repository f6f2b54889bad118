// Stand-in for JEI's IIngredientType: a kind of ingredient, named by its class.
package mezz.jei.api.ingredients;

public record IIngredientType<T>(Class<? extends T> getIngredientClass) {
}

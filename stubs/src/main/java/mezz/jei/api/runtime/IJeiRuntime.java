// Stand-in for JEI's IJeiRuntime: JEI while a world is open.
package mezz.jei.api.runtime;

public interface IJeiRuntime {
    IIngredientManager getIngredientManager();
}

// Stand-in for JEI's IFocusFactory: makes the focus a recipe view opens on; nothing here asks for one.
package mezz.jei.api.recipe;

public interface IFocusFactory {
}

// Stand-in for JEI's IFocusGroup: the ingredients the player looks up; layouts here get none.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}

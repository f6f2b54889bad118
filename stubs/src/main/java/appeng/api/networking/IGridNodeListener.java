// Stand-in for AE2's IGridNodeListener: how a node tells its owner that it needs saving.
package appeng.api.networking;

@FunctionalInterface
public interface IGridNodeListener<T> {
    void onSaveChanges(T nodeOwner, IGridNode node);
}

// Stand-in for Jade's JadeRayTraceCallback: may swap the accessor Jade built for an aimed target.
package snownee.jade.api.callback;

import net.minecraft.world.phys.HitResult;
import snownee.jade.api.Accessor;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface JadeRayTraceCallback {
    @Nullable
    Accessor<?> onRayTrace(HitResult hit, @Nullable Accessor<?> accessor, @Nullable Accessor<?> original);
}

// The example: boots the stand-in host with this mod and prints what loaded.
package standin;

import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModContainer;

public final class Example {
    private Example() {}

    public static void main(String[] args) {
        Host host = Host.boot();
        for (ModContainer mod : host.containers()) {
            String id = mod.getModId();
            System.out.println("== " + id + " ==");
            for (ResourceKey<?> key : BuiltInRegistries.keys()) {
                Registry<?> registry = BuiltInRegistries.registry(cast(key));
                long count = registry.keySet().stream().filter(k -> k.getNamespace().equals(id)).count();
                System.out.printf("%-28s %d%n", key.location().getPath(), count);
            }
            for (ResourceLocation tab : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
                if (tab.getNamespace().equals(id)) {
                    var items = host.tab(tab);
                    System.out.println("tab " + tab + " (" + items.size() + "): "
                            + items.stream().map(ItemStack::getItem).map(Object::toString).collect(Collectors.joining(", ")));
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static ResourceKey<? extends Registry<Object>> cast(ResourceKey<?> key) {
        return (ResourceKey<? extends Registry<Object>>) key;
    }
}

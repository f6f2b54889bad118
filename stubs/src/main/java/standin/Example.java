// The example: boots the stand-in host with this mod, prints what loaded, and plays one short session.
package standin;

import java.util.stream.Collectors;

import com.obnerel.chipfoundry.generator.GeneratorBlockEntity;
import com.obnerel.chipfoundry.machine.MachineBlockEntity;
import com.obnerel.chipfoundry.machine.MachineMenu;
import com.obnerel.chipfoundry.machine.MachineType;
import com.obnerel.chipfoundry.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
        play(host);
    }

    /** A generator beside an arc furnace: coal into the generator, sand and coal into the furnace, ticks until the craft ends. */
    private static void play(Host host) {
        BlockPos generator = new BlockPos(2, 0, 0);
        BlockPos machine = generator.east();
        host.place(new ItemStack(ModBlocks.GENERATOR_ITEM.get()), generator, Direction.UP, Direction.NORTH);
        host.place(new ItemStack(ModBlocks.MACHINE_ITEMS.get(MachineType.ARC_FURNACE).get()), machine, Direction.UP, Direction.NORTH);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COAL, 8));
        host.use(generator, Direction.UP);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.player().getInventory().add(new ItemStack(Items.SAND, 4));
        host.player().getInventory().add(new ItemStack(Items.COAL, 4));
        host.use(machine, Direction.UP);
        MachineMenu menu = (MachineMenu) host.player().containerMenu;
        for (int i = menu.slots.size() - 36; i < menu.slots.size(); i++) {
            menu.quickMoveStack(host.player(), i);
        }
        MachineBlockEntity be = (MachineBlockEntity) host.level().getBlockEntity(machine);
        int ticks = 0;
        while (ticks < 2000 && be.items().getStackInSlot(MachineBlockEntity.SLOT_OUTPUT).isEmpty()) {
            host.tick(1);
            ticks++;
        }
        System.out.println("after " + ticks + " ticks, " + MachineType.ARC_FURNACE.getSerializedName() + " holds:");
        for (int slot = 0; slot < be.slots(); slot++) {
            if (!be.items().getStackInSlot(slot).isEmpty()) {
                System.out.println("  slot " + slot + ": " + be.items().getStackInSlot(slot));
            }
        }
        System.out.println("status " + be.status().translationKey() + " (" + Component.translatable(be.status().translationKey()).getString()
                + "), energy " + be.energy().getEnergyStored() + "/" + be.energy().getMaxEnergyStored() + " FE");
        System.out.println("generator: " + ((GeneratorBlockEntity) host.level().getBlockEntity(generator)).report().getString());
        java.nio.file.Path png = host.gameDir().resolve("machine.png");
        host.render(0, 0, png);
        System.out.println("machine screen: " + png);
    }

    @SuppressWarnings("unchecked")
    private static ResourceKey<? extends Registry<Object>> cast(ResourceKey<?> key) {
        return (ResourceKey<? extends Registry<Object>>) key;
    }
}

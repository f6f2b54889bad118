/*
 * Shows live machine, assembly-station and cleanroom-controller state in Jade tooltips. Each
 * provider has a server half, appendServerData, which copies the block entity's menu data into a
 * CompoundTag under fixed keys. Its client half, appendTooltip, reads those same keys back and
 * turns them into translated lines. The key strings are the only link between the two halves. If
 * one side is renamed, the tooltip's contains() check fails and the provider quietly shows
 * nothing. A ray-trace callback sends formed structure parts to their controller, so the Machine
 * provider describes them.
 */
package com.obnerel.chipfoundry.jadeintegration;

import com.obnerel.chipfoundry.ChipFoundry;
import com.obnerel.chipfoundry.assembly.AssemblyStationBlock;
import com.obnerel.chipfoundry.assembly.AssemblyStationBlockEntity;
import com.obnerel.chipfoundry.cleanroom.CleanroomControllerBlock;
import com.obnerel.chipfoundry.cleanroom.CleanroomControllerBlockEntity;
import com.obnerel.chipfoundry.machine.MachineBlock;
import com.obnerel.chipfoundry.machine.MachineBlockEntity;
import com.obnerel.chipfoundry.machine.MachineStatus;
import com.obnerel.chipfoundry.machine.StructurePartBlock;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.phys.BlockHitResult;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/**
 * Jade tooltips. Server-side data providers push live machine state to the
 * client, Jade draws it.
 */
@WailaPlugin
public class ChipFoundryJadePlugin implements IWailaPlugin {

    /** "8" for 8%, "7.6" for 7.6% — counts in tenths of a percent. */
    private static String tenths(int value) {
        // Takes a value counted in tenths of a percent. A whole value drops the decimal: 80
        // becomes "8 %". Otherwise the last digit becomes the decimal: 76 becomes "7.6 %".
        return value % 10 == 0
                ? (value / 10) + " %"
                : (value / 10) + "." + (value % 10) + " %";
    }

    @Override
    public void register(IWailaCommonRegistration registration) {
        // Server data providers are keyed by block entity class, so a provider only runs for
        // entities of its class. Each INSTANCE is also the client component below, so both halves
        // share one UID.
        registration.registerBlockDataProvider(Machine.INSTANCE, MachineBlockEntity.class);
        registration.registerBlockDataProvider(Controller.INSTANCE, CleanroomControllerBlockEntity.class);
        registration.registerBlockDataProvider(Station.INSTANCE, AssemblyStationBlockEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // Client components are keyed by block class. Each pairs with the data provider registered
        // under the same INSTANCE.
        registration.registerBlockComponent(Machine.INSTANCE, MachineBlock.class);
        registration.registerBlockComponent(Controller.INSTANCE, CleanroomControllerBlock.class);
        registration.registerBlockComponent(Station.INSTANCE, AssemblyStationBlock.class);

        // A formed machine is one object: Jade should describe the whole machine
        // whichever of its structure parts you aim at.
        registration.addRayTraceCallback((hit, accessor, original) -> {
            // The callback only acts on a structure part whose FORMED property is true. Unformed
            // parts and all other targets go through with the original accessor.
            if (accessor instanceof BlockAccessor block
                    && block.getBlockState().getBlock() instanceof StructurePartBlock
                    && block.getBlockState().getValue(StructurePartBlock.FORMED)) {
                // A null controller, where none is found for this part, falls through and keeps
                // the original accessor.
                MachineBlockEntity controller = StructurePartBlock.controller(block.getLevel(), block.getPosition());
                if (controller != null) {
                    // Rebuilds the accessor with the controller's state, its block entity and a
                    // hit position moved onto it. The provider registered for MachineBlockEntity
                    // then supplies the data, as if the player aimed at the controller.
                    return registration.blockAccessor().from(block)
                            .blockState(controller.getBlockState())
                            .blockEntity(controller)
                            .hit(((BlockHitResult) block.getHitResult()).withPosition(controller.getBlockPos()))
                            .build();
                }
            }
            return accessor;
        });
    }

    private static final class Machine implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
        static final Machine INSTANCE = new Machine();
        private static final ResourceLocation UID = ChipFoundry.id("machine");

        @Override
        public ResourceLocation getUid() {
            return UID;
        }

        @Override
        public void appendServerData(CompoundTag tag, BlockAccessor accessor) {
            // Any other block entity adds nothing. The tag then stays without "Cleanliness", and
            // appendTooltip stops at its first check.
            if (accessor.getBlockEntity() instanceof MachineBlockEntity machine) {
                ContainerData data = machine.menuData();
                tag.putInt("Progress", data.get(MachineBlockEntity.DATA_PROGRESS));
                tag.putInt("Time", data.get(MachineBlockEntity.DATA_TIME));
                tag.putInt("Runs", data.get(MachineBlockEntity.DATA_RUNS));
                tag.putInt("Cleanliness", data.get(MachineBlockEntity.DATA_CLEANLINESS));
                tag.putInt("Yield", data.get(MachineBlockEntity.DATA_YIELD));
                tag.putInt("Status", data.get(MachineBlockEntity.DATA_STATUS));
                tag.putInt("LastGood", data.get(MachineBlockEntity.DATA_LAST_GOOD));
                tag.putInt("LastLost", data.get(MachineBlockEntity.DATA_LAST_LOST));
                tag.putBoolean("Eject", machine.ejects());
                tag.putBoolean("Pull", machine.pulls());
            }
        }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            CompoundTag tag = accessor.getServerData();
            if (!tag.contains("Cleanliness")) return; // nothing synced yet

            // The raw status number is mapped back with MachineStatus.byId. It is stored as an int
            // because the tag only carries what menuData exposes.
            int time = tag.getInt("Time");
            int runs = tag.getInt("Runs");
            MachineStatus status = MachineStatus.byId(tag.getInt("Status"));

            // While running, the tooltip shows progress as a whole percent, rounded down: progress
            // 45 of time 200 gives 45*100/200 = 22. It also shows the run count. The time > 0 test
            // keeps a zero time out of the division and falls back to the plain status text.
            tooltip.add(status == MachineStatus.RUNNING && time > 0
                    ? Component.translatable("chipfoundry.jade.working",
                            tag.getInt("Progress") * 100 / time, runs)
                    : Component.translatable(status.translationKey()));

            // Outcome of the last cycle, once there has been one.
            if (tag.getInt("LastGood") + tag.getInt("LastLost") > 0) {
                // The line only appears when the last cycle produced at least one good or one lost
                // item. Before any cycle both values are zero.
                tooltip.add(Component.translatable("chipfoundry.machine.last_cycle",
                        tag.getInt("LastGood"), tag.getInt("LastLost")));
            }

            if (tag.getBoolean("Eject")) tooltip.add(Component.translatable("chipfoundry.jade.eject"));
            if (tag.getBoolean("Pull")) tooltip.add(Component.translatable("chipfoundry.jade.pull"));

            // A negative yield means the machine has none; show plain cleanliness then.
            int best = tag.getInt("Yield");
            // Both numbers are in tenths of a percent. Cleanliness 953 with yield 876 reads "95.3
            // %" and "87.6 %".
            tooltip.add(best < 0
                    ? Component.translatable("chipfoundry.machine.cleanliness", tenths(tag.getInt("Cleanliness")))
                    : Component.translatable("chipfoundry.machine.cleanliness_yield",
                            tenths(tag.getInt("Cleanliness")), tenths(best)));
        }
    }

    private static final class Station implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
        static final Station INSTANCE = new Station();
        private static final ResourceLocation UID = ChipFoundry.id("assembly_station");

        @Override
        public ResourceLocation getUid() {
            return UID;
        }

        @Override
        public void appendServerData(CompoundTag tag, BlockAccessor accessor) {
            // The keys are prefixed "Station". This keeps them apart from the Machine provider's
            // "Progress" and "Time" if both write into the same tag.
            if (accessor.getBlockEntity() instanceof AssemblyStationBlockEntity station) {
                ContainerData data = station.menuData();
                tag.putInt("StationProgress", data.get(AssemblyStationBlockEntity.DATA_PROGRESS));
                tag.putInt("StationTime", data.get(AssemblyStationBlockEntity.DATA_TIME));
                tag.putInt("StationStatus", data.get(AssemblyStationBlockEntity.DATA_STATUS));
            }
        }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            CompoundTag tag = accessor.getServerData();
            // An empty tag means no station data arrived, so no line is added.
            if (!tag.contains("StationStatus")) return;

            // When not running, or when time is zero, the status number is appended to a key
            // prefix. Status 0, for example, looks up "chipfoundry.assembly.status.0". The working
            // line reuses the machine key with a fixed count of 1.
            int time = tag.getInt("StationTime");
            int status = tag.getInt("StationStatus");
            // Status 1 is running.
            tooltip.add(status == AssemblyStationBlockEntity.STATUS_RUNNING && time > 0
                    ? Component.translatable("chipfoundry.jade.working",
                            tag.getInt("StationProgress") * 100 / time, 1)
                    : Component.translatable("chipfoundry.assembly.status." + status));
        }
    }

    private static final class Controller implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
        static final Controller INSTANCE = new Controller();
        private static final ResourceLocation UID = ChipFoundry.id("cleanroom_controller");

        @Override
        public ResourceLocation getUid() {
            return UID;
        }

        @Override
        public void appendServerData(CompoundTag tag, BlockAccessor accessor) {
            if (accessor.getBlockEntity() instanceof CleanroomControllerBlockEntity cleanroom) {
                // The report Component is sent as a JSON string, written with the level's registry
                // access. The client parses it with the same call in reverse.
                tag.putString("Report", Component.Serializer.toJson(
                        cleanroom.report(), accessor.getLevel().registryAccess()));
            }
        }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            // Raw JSON: Component text arrives from the server.
            CompoundTag tag = accessor.getServerData();
            // A missing "Report" means no controller data was synced. A JSON string that parses to
            // null is also skipped, below.
            if (!tag.contains("Report")) return;
            Component line = Component.Serializer.fromJson(tag.getString("Report"), accessor.getLevel().registryAccess());
            if (line != null) tooltip.add(line);
        }
    }
}

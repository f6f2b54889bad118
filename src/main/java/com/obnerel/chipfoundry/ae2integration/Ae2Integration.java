/*
 * Creates the block entity type shared by the normal and dense cleanroom ME port blocks and wires
 * it into the mod at startup. Calling init attaches the deferred register to the mod bus,
 * subscribes the capability handler, and installs the port block entity constructor into
 * CleanroomMePortBlock.factory.
 */
package com.obnerel.chipfoundry.ae2integration;

import appeng.api.AECapabilities;

import com.obnerel.chipfoundry.cleanroom.CleanroomMePortBlock;
import com.obnerel.chipfoundry.registry.ModBlocks;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class Ae2Integration {
    private static final DeferredRegister<BlockEntityType<?>> TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "chipfoundry");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MePortBlockEntity>> ME_PORT_BE =
            TYPES.register("cleanroom_me_port", () -> BlockEntityType.Builder
                    .of(MePortBlockEntity::new, ModBlocks.CLEANROOM_ME_PORT.get(), ModBlocks.CLEANROOM_ME_PORT_DENSE.get())
                    .build(null));

    private Ae2Integration() {}

    public static void init(IEventBus modEventBus) {
        TYPES.register(modEventBus);
        modEventBus.addListener(Ae2Integration::capabilities);
        CleanroomMePortBlock.factory = MePortBlockEntity::new;
    }

    private static void capabilities(RegisterCapabilitiesEvent event) {
        // The lambda ignores the side context and returns the port itself, so the port block
        // entity itself has to be the in-world grid node host.
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, ME_PORT_BE.get(),
                (port, context) -> port);
    }
}

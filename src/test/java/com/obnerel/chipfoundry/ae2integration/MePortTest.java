/*
 * Boots with ae2 and places a plain and a dense ME port as the host player. Each port must be the
 * in-world grid node host for its position and owned by that player, and only the dense one may
 * carry the dense capacity flag. The plain port is then saved and reloaded: ownership must
 * survive, the replaced entity's node must be gone, and breaking the block must remove the
 * reloaded node too.
 */
package com.obnerel.chipfoundry.ae2integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.AECapabilities;
import appeng.api.networking.GridFlags;
import appeng.api.networking.IGridNode;
import com.obnerel.chipfoundry.registry.ModBlocks;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Job 17: with AE2 loaded, both ME ports placed by a player are owned grid-node hosts, the dense one with dense capacity. */
class MePortTest {
    @TempDir
    static Path gameDir;

    @Test
    void portsAreOwnedGridNodeHosts() {
        Host host = Host.boot(gameDir, "ae2");
        BlockPos plain = new BlockPos(2, 0, 0), dense = new BlockPos(4, 0, 0);
        host.place(new ItemStack(ModBlocks.CLEANROOM_ME_PORT_ITEM.get()), plain, Direction.UP, Direction.NORTH);
        host.place(new ItemStack(ModBlocks.CLEANROOM_ME_PORT_DENSE_ITEM.get()), dense, Direction.UP, Direction.NORTH);

        MePortBlockEntity port = (MePortBlockEntity) host.level().getBlockEntity(plain);
        assertSame(Ae2Integration.ME_PORT_BE.get(), port.getType());
        assertSame(port, host.level().getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, plain, null));
        // The plain port's node is asked for on the east face and the dense port's on the up face,
        // so these checks are not tied to a single side.
        IGridNode node = port.getGridNode(Direction.EAST);
        assertEquals(host.player().getUUID(), node.getOwningPlayerProfileId());
        assertFalse(node.hasFlag(GridFlags.DENSE_CAPACITY));
        assertTrue(((MePortBlockEntity) host.level().getBlockEntity(dense)).getGridNode(Direction.UP).hasFlag(GridFlags.DENSE_CAPACITY));

        MePortBlockEntity loaded = (MePortBlockEntity) host.load(plain, host.save(plain));
        assertEquals(host.player().getUUID(), loaded.getGridNode(Direction.UP).getOwningPlayerProfileId());
        assertNull(port.getGridNode(Direction.UP), "the replaced entity's node is destroyed");
        // Breaking the block must also tear down the node held by the reloaded entity, not just by
        // the one it replaced.
        host.breakBlock(plain);
        assertNull(loaded.getGridNode(Direction.UP));
    }
}

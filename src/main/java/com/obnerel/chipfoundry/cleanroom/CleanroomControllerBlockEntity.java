package com.obnerel.chipfoundry.cleanroom;

import com.obnerel.chipfoundry.Config;
import com.obnerel.chipfoundry.registry.ModBlocks;
import com.obnerel.chipfoundry.registry.ModItems;
import com.obnerel.chipfoundry.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The cleanroom controller. Every {@code SCAN_INTERVAL} ticks it finds the
 * box-shaped interior behind its facing side, tallies the hull (filters,
 * curtains) and the unsuited players inside, draws the filters' energy from its
 * store, and eases its cleanliness toward a target — quickly upward, slowly
 * down while the room is sealed and faster otherwise.
 *
 * <p>The menu reads this state through a {@link ContainerData}.
 */
public class CleanroomControllerBlockEntity extends BlockEntity implements MenuProvider {

    public enum Status {UNKNOWN, OK, NO_ROOM, TOO_BIG, LEAK, NO_POWER}

    /**
     * Menu data slots. The energy values are split into two slots (lo 16 bits,
     * hi the rest), cleanliness and target travel in permille.
     */
    public static final int DATA_ENERGY_LO = 0;
    public static final int DATA_ENERGY_HI = 1;
    public static final int DATA_CAPACITY_LO = 2;
    public static final int DATA_CAPACITY_HI = 3;
    public static final int DATA_STATUS = 4;
    public static final int DATA_CLEANLINESS = 5; // permille
    public static final int DATA_TARGET = 6;      // permille
    public static final int DATA_FILTERS = 7;
    public static final int DATA_FINE_FILTERS = 8;
    public static final int DATA_FILTERS_NEEDED = 9;
    public static final int DATA_PEOPLE = 10;
    public static final int DATA_SIZE_X = 11;
    public static final int DATA_SIZE_Y = 12;
    public static final int DATA_SIZE_Z = 13;
    /** 1 while the filters are at full performance, 0 once they have worn in. */
    public static final int DATA_FRESH = 14;
    /** Offset of the problem position, relative to the controller, per axis;
     * zero while there is none. */
    public static final int DATA_PROBLEM_X = 15;
    public static final int DATA_PROBLEM_Y = 16;
    public static final int DATA_PROBLEM_Z = 17;
    /** Energy draw per tick, split lo/hi like the energy store. */
    public static final int DATA_DRAW_LO = 18;
    public static final int DATA_DRAW_HI = 19;
    /** The configured interior size limit. */
    public static final int DATA_MAX_INTERIOR = 20;
    public static final int DATA_COUNT = 21;

    /** Ticks between rescans. */
    public static final int SCAN_INTERVAL = 40;
    private static final int CAPACITY = 200_000;
    private static final double LEAK_LOSS = 0.1;   // cleanliness per scan
    private static final double IDLE_LOSS = 0.02;  // per scan while the room is sealed

    private final Energy energy = new Energy();

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int i) {
            // Fields are copied once so each null check and the read after it see the same
            // reference.
            BoundingBox box = interior;
            BlockPos gap = problem;
            return switch (i) {
                // Menu data slots carry only 16 bits each, so ints are sent as two halves and
                // rejoined as lo | hi << 16. For example, 200000 is sent as lo 3392, hi 3.
                case DATA_ENERGY_LO -> stored & 0xFFFF;
                case DATA_ENERGY_HI -> stored >>> 16;
                case DATA_CAPACITY_LO -> energy.getMaxEnergyStored() & 0xFFFF;
                case DATA_CAPACITY_HI -> energy.getMaxEnergyStored() >>> 16;
                // The client decodes this by ordinal, so the order of Status constants must match
                // on both sides.
                case DATA_STATUS -> status.ordinal();
                // Permille, rounded: a cleanliness of 0.8734 is sent as 873.
                case DATA_CLEANLINESS -> (int) Math.round(cleanliness * 1000);
                case DATA_TARGET -> (int) Math.round(target * 1000);
                case DATA_FILTERS -> filters;
                case DATA_FINE_FILTERS -> fineFilters;
                case DATA_FILTERS_NEEDED -> filtersNeeded();
                case DATA_PEOPLE -> people;
                case DATA_SIZE_X -> box == null ? 0 : box.getXSpan();
                case DATA_SIZE_Y -> box == null ? 0 : box.getYSpan();
                case DATA_SIZE_Z -> box == null ? 0 : box.getZSpan();
                case DATA_FRESH -> fresh ? 1 : 0;
                case DATA_PROBLEM_X -> gap == null ? 0 : gap.getX() - worldPosition.getX();
                case DATA_PROBLEM_Y -> gap == null ? 0 : gap.getY() - worldPosition.getY();
                case DATA_PROBLEM_Z -> gap == null ? 0 : gap.getZ() - worldPosition.getZ();
                case DATA_DRAW_LO -> draw() & 0xFFFF;
                case DATA_DRAW_HI -> draw() >>> 16;
                case DATA_MAX_INTERIOR -> Config.MAX_INTERIOR.get();
                default -> 0;
            };
        }

        @Override
        public void set(int i, int value) {
            // Server authority: synced one-way; nothing writes back.
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    // ── cartridge slot ──

    /** The cartridge inventory; only filter cartridges fit. */
    private final ItemStackHandler cartridges = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return stack.is(ModItems.FILTER_CARTRIDGES);
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    /** Insert-only view of the cartridge slot: nothing can be pulled out. */
    private final IItemHandler cartridgeIntake = new IItemHandler() {
        @Override
        public int getSlots() {
            return 1;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return cartridges.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return cartridges.insertItem(slot, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            return cartridges.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return cartridges.isItemValid(slot, stack);
        }
    };

    // ── cartridge economics ──
    // The filters run on a wear timer: one cartridge buys CARTRIDGE_SECONDS of
    // full-performance runtime per filter; when it runs out another is drawn
    // from the slot.

    /** Game ticks of runtime the current reserve still buys; ≤ 0 means a
     * cartridge gets consumed on the next filter tick. */
    private long wear;
    /** True when the filters are at full performance — read for menus/books. */
    private boolean fresh;

    private int stored;
    private double cleanliness;
    // Cleanroom sounds: ready when cleanliness reaches the room's target, once
    // per recovery and debounced, and a dirty cue when the room then fails or
    // its target drops measurably below the confirmed one.
    private boolean settled;
    private double settledTarget;
    private boolean soundPrimed;
    /**
     * A quarter of Long.MIN_VALUE keeps now - lastSoundTick from overflowing. It also makes the
     * first ready sound pass the debounce at once.
     */
    private long lastSoundTick = Long.MIN_VALUE / 4;

    private Status status = Status.UNKNOWN;
    @Nullable
    private BoundingBox interior;
    @Nullable
    private BlockPos problem;
    private int filters;
    private int fineFilters;
    private int curtains;
    private int people;
    private double target;

    public CleanroomControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.CONTROLLER_BE.get(), pos, state);
    }

    public IEnergyStorage energy() {
        return energy;
    }

    private final class Energy implements IEnergyStorage {
        @Override
        public int receiveEnergy(int amount, boolean simulate) {
            // The outer max(0, …) keeps a store that is above a shrunken capacity from returning a
            // negative amount.
            int accepted = Math.max(0, Math.min(amount, getMaxEnergyStored() - stored));
            if (!simulate && accepted > 0) {
                stored += accepted;
                setChanged();
            }
            return accepted;
        }

        @Override
        public int extractEnergy(int amount, boolean simulate) {
            return 0;
        }

        @Override
        public int getEnergyStored() {
            return stored;
        }

        @Override
        public int getMaxEnergyStored() {
            // Scales with the installation: at least four scans' worth of draw.
            long fourScansDraw = 4L * filters * Config.FILTER_ENERGY.getAsInt() * SCAN_INTERVAL;
            // With 100 filters at 50 per tick the capacity is 4 × 100 × 50 × 40 = 800000. Removing
            // filters can lower it below stored.
            return (int) Math.min(Integer.MAX_VALUE, Math.max(CAPACITY, fourScansDraw));
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    }

    /** The per-tick draw, clamped so thousands of filters read as huge
     * rather than wrapping negative. */
    private int draw() {
        return (int) Math.min(Integer.MAX_VALUE, (long) filters * Config.FILTER_ENERGY.getAsInt());
    }

    public ContainerData menuData() {
        return data;
    }

    // ── name + menu ──

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new ControllerMenu(containerId, inventory, this);
    }

    /** The raw cartridge inventory. */
    public ItemStackHandler cartridges() {
        return cartridges;
    }

    /** Insert-only view of the cartridge slot. */
    public IItemHandler cartridgeIntake() {
        return cartridgeIntake;
    }

    /** Whether the filters are at full performance — read by menus/books. */
    public boolean fresh() {
        return fresh;
    }

    /**
     * One scan's worth of cartridge economics. Returns whether the filters are
     * at full performance: false only when consuming is enabled, the filters
     * have worn through, and the slot holds no cartridge. With consuming
     * disabled or no filters, nothing wears.
     */
    private boolean useCartridges() {
        long life = Config.CARTRIDGE_SECONDS.getAsInt() * 20L;
        if (life <= 0 || filters == 0) {
            return true;
        }
        // Wear may already be negative here, left over from an earlier scan that emptied the slot.
        // The drawn cartridge resets it to a full life rather than adding to the deficit.
        if (wear <= 0) {
            // Nothing left: draw a cartridge or stop here — no wear credited.
            if (cartridges.extractItem(0, 1, false).isEmpty()) {
                return false;
            }
            wear = life;
        }
        // Wear is paid per filter per scan. With CARTRIDGE_SECONDS at 600, one cartridge buys
        // 12000 ticks. Ten filters take 400 ticks a scan, so one cartridge lasts 30 scans.
        wear -= (long) filters * SCAN_INTERVAL;
        // Draw further cartridges until the wear is covered or the slot is empty.
        while (wear <= 0 && !cartridges.extractItem(0, 1, false).isEmpty()) {
            wear += life;
        }
        return true;
    }

    // ── read accessors for the renderer and the computer interface ──

    public double cleanliness() {
        return cleanliness;
    }

    public Status status() {
        return status;
    }

    @Nullable
    public BlockPos problem() {
        return problem;
    }

    @Nullable
    public BoundingBox interior() {
        return interior;
    }

    public int filters() {
        return filters;
    }

    public int fineFilters() {
        return fineFilters;
    }

    public int curtains() {
        return curtains;
    }

    public double target() {
        return target;
    }

    /** Whether a position lies inside the current interior. */
    public boolean contains(BlockPos pos) {
        return interior != null && interior.isInside(pos);
    }

    /** Whether a position lies in the hull layer directly around the interior. */
    public boolean inHull(BlockPos pos) {
        // This covers the whole one-block layer, including edges and corners, and is false with no
        // current interior.
        return interior != null
                && !interior.isInside(pos)
                && interior.inflatedBy(1).isInside(pos);
    }

    /** Interior block volume. */
    public int volume() {
        if (interior == null) {
            return 0;
        }
        return interior.getXSpan() * interior.getYSpan() * interior.getZSpan();
    }

    /** Filters this interior needs at the current room-volume rate. */
    public int filtersNeeded() {
        // For example, a volume of 1000 with FILTER_VOLUME at 64 needs ceil(15.625) = 16 filters.
        // With no interior it needs 0.
        return Mth.ceil((double) volume() / Config.FILTER_VOLUME.getAsInt());
    }

    // ── server tick ──

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide) {
            Cleanrooms.add(level, this);
        }
    }

    @Override
    public void setRemoved() {
        if (level != null && !level.isClientSide) {
            Cleanrooms.remove(level, this);
        }
        super.setRemoved();
    }

    @Override
    public void onChunkUnloaded() {
        if (level != null && !level.isClientSide) {
            Cleanrooms.remove(level, this);
        }
        super.onChunkUnloaded();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  CleanroomControllerBlockEntity be) {
        // Stagger rescans across blocks so mass-placed rooms don't scan in unison.
        if ((level.getGameTime() + Math.floorMod(pos.hashCode(), SCAN_INTERVAL)) % SCAN_INTERVAL == 0) {
            be.update(level, pos, state);
        }
    }

    /** A full scan + power draw + cleanliness easing step. */
    public void update(Level level, BlockPos pos, BlockState state) {
        Cleanrooms.add(level, this); // keeps the registry in sync
        if (!scan(level, pos, state)) {
            return; // deferred: chunks around the room are not loaded
        }

        // Captured before the power check, so a sealed room that runs out of energy still falls at
        // IDLE_LOSS on this scan, not LEAK_LOSS.
        boolean running = status == Status.OK;
        if (running) {
            // Computed in long so large banks can't wrap. It is subtracted only when it fits in
            // stored, so the int cast can't overflow. Ten filters at 50 per tick cost 20000 per
            // scan.
            long upkeep = (long) filters * Config.FILTER_ENERGY.getAsInt() * SCAN_INTERVAL;
            if (stored >= upkeep) {
                stored -= (int) upkeep;
            } else {
                status = Status.NO_POWER;
            }
        }

        // Cartridges only wear while the room is sealed and powered.
        fresh = status == Status.OK && useCartridges();

        if (status == Status.OK) {
            // max(1, …) guards against division by zero. Coverage is capped at 1, so extra filters
            // beyond filtersNeeded add nothing.
            double coverage = Math.min(
                    1.0,
                    (double) filters * Config.FILTER_VOLUME.getAsInt() / Math.max(1, volume()));
            // Fine filters carry the top of the performance range; an all-coarse
            // bank settles at the configurable floor.
            double coarse = Config.COARSE_FILTER_LIMIT.getAsDouble();
            // Fine filters are also counted in filters, so the fine share is at most 1. With a
            // coarse limit of 0.6 and 3 fine of 10 filters, quality is 0.6 + 0.4 × 0.3 = 0.72.
            double quality = filters == 0
                    ? 0.0
                    : coarse + (1.0 - coarse) * fineFilters / filters;
            // Worn-in filters strain: the ceiling scales down, cartridges
            // restore it to 100 %.
            double worn = fresh ? 1.0 : Config.WORN_FILTER_FACTOR.getAsDouble();
            // Each curtain and each unsuited person takes a fixed share off. The factor is clamped
            // at 0 so a crowded room can't yield a negative target.
            double air = Math.max(0.0, 1.0 - curtains * Config.CURTAIN_LOSS.getAsDouble());
            double crowd = Math.max(0.0, 1.0 - people * Config.PERSON_PENALTY.getAsDouble());
            target = coverage * quality * worn * air * crowd;
        } else {
            target = 0.0;
        }

        // Rise toward the target at the configurable SecondsToClean rate; fall
        // slowly while the room was sealed, faster otherwise.
        double riseRate = SCAN_INTERVAL / (Config.SECONDS_TO_CLEAN.getAsInt() * 20.0);
        double fallRate = running ? IDLE_LOSS : LEAK_LOSS;
        // Each scan moves cleanliness by at most riseRate up or fallRate down. With SecondsToClean
        // at 60, riseRate is 40 / 1200 ≈ 0.033, about 30 scans from 0 to 1. A leak drops a full
        // room to 0 in 10 scans.
        double step = Mth.clamp(target - cleanliness, -fallRate, riseRate);
        cleanliness = Mth.clamp(cleanliness + step, 0.0, 1.0);

        setChanged();
        announce(level, pos);

        // LIT shows whether the room currently holds.
        boolean lit = status == Status.OK;
        if (state.getValue(CleanroomControllerBlock.LIT) != lit) {
            level.setBlock(pos, state.setValue(CleanroomControllerBlock.LIT, lit), Block.UPDATE_ALL);
        }
    }

    /** Fires the ready / lost-cleanliness sounds on their transitions. */
    private void announce(Level level, BlockPos pos) {
        // Ideal reached: cleanliness has caught up with a target worth announcing.
        boolean idealReached = status == Status.OK
                && target >= 0.5 && Math.abs(cleanliness - target) < 0.01;
        // soundPrimed is not saved, so after every load or placement the first update stays silent
        // and only records the current state.
        if (!soundPrimed) {
            // First contact after a (re)load: adopt the state silently.
            soundPrimed = true;
            settled = idealReached;
            settledTarget = target;
            return;
        }
        long now = level.getGameTime();
        // At most one ready sound per 1200 ticks, a minute at 20 ticks per second. A dirty sound
        // also restarts that minute.
        if (!settled && idealReached && now - lastSoundTick > 1200L) {
            settled = true;
            settledTarget = target;
            lastSoundTick = now;
            level.playSound(null, pos, ModSounds.CLEANROOM_READY, SoundSource.BLOCKS, 1.0f, 1.0f);
        } else if (settled && (status != Status.OK || target < settledTarget - 0.03)) {
            // Only a real drop below the confirmed target counts — small
            // target wobble stays silent.
            settled = false;
            lastSoundTick = now;
            level.playSound(null, pos, ModSounds.CLEANROOM_DIRTY, SoundSource.BLOCKS, 1.0f, 1.0f);
        }
    }

    /**
     * Finds the interior behind the controller and updates the hull tallies.
     *
     * @return false when the room's chunks aren't loaded yet — the caller must
     *         leave every last-known value untouched.
     */
    private boolean scan(Level level, BlockPos pos, BlockState state) {
        // The room is searched from the block behind the controller's front face.
        BlockPos start = pos.relative(state.getValue(CleanroomControllerBlock.FACING).getOpposite());
        if (!level.isLoaded(start)) {
            return false;
        }

        int max = Config.MAX_INTERIOR.getAsInt();
        int[] reach = new int[6];
        // A shell block directly behind the controller means there is no interior at all, which
        // gives NO_ROOM.
        boolean reached = !shell(level, start);

        // Grow each face from the start block until it meets shell; a face that
        // runs past MAX_INTERIOR makes the room too big.
        BlockPos tooBig = null;
        for (Direction dir : Direction.values()) {
            int steps = 0;
            // Once tooBig is set or the start is shell, the remaining directions record 0 steps.
            // That is harmless because no box is built from them.
            while (reached && tooBig == null) {
                BlockPos probe = start.relative(dir, steps + 1);
                if (!level.isLoaded(probe)) {
                    return false;
                }
                if (shell(level, probe)) {
                    break;
                }
                // A face may run at most max blocks from the start. The first non-shell probe
                // beyond that is reported as the problem.
                if (steps >= max) {
                    tooBig = probe;
                } else {
                    steps++;
                    continue;
                }
                break;
            }
            reach[dir.get3DDataValue()] = steps;
        }

        // Keep the previous tallies and problem in case the hull turns out to be unloaded.
        BlockPos previousProblem = problem;
        int previousFilters = filters;
        int previousFine = fineFilters;
        int previousPeople = people;
        int previousCurtains = curtains;
        problem = null;
        filters = 0;
        fineFilters = 0;
        curtains = 0;
        people = 0;
        if (!reached) {
            interior = null;
            status = Status.NO_ROOM;
            return true;
        }
        if (tooBig != null) {
            interior = null;
            status = Status.TOO_BIG;
            problem = tooBig;
            return true;
        }

        BoundingBox box = new BoundingBox(
                start.getX() - reach[Direction.WEST.get3DDataValue()],
                start.getY() - reach[Direction.DOWN.get3DDataValue()],
                start.getZ() - reach[Direction.NORTH.get3DDataValue()],
                start.getX() + reach[Direction.EAST.get3DDataValue()],
                start.getY() + reach[Direction.UP.get3DDataValue()],
                start.getZ() + reach[Direction.SOUTH.get3DDataValue()]);

        // Per-axis cap on top of the per-face fill: the reaches on both sides of
        // an axis can together exceed MAX_INTERIOR.
        if (box.getXSpan() > max || box.getYSpan() > max || box.getZSpan() > max) {
            interior = null;
            status = Status.TOO_BIG;
            return true;
        }

        // Walk the hull layer around the box; any non-shell or open block leaks.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // This walks the box grown by one, including hull edges and corners. Only blocks outside
        // the interior are examined.
        for (int x = box.minX() - 1; x <= box.maxX() + 1; x++) {
            for (int y = box.minY() - 1; y <= box.maxY() + 1; y++) {
                for (int z = box.minZ() - 1; z <= box.maxZ() + 1; z++) {
                    // Hull shell only (faces of the box grown by one).
                    boolean onHullShell = x < box.minX() || x > box.maxX()
                            || y < box.minY() || y > box.maxY()
                            || z < box.minZ() || z > box.maxZ();
                    if (!onHullShell) {
                        // Interior column: skip ahead to the far face.
                        z = box.maxZ();
                        continue;
                    }
                    cursor.set(x, y, z);
                    if (!level.isLoaded(cursor)) {
                        // Hull not loaded yet: restore the previous tallies and problem, and defer.
                        problem = previousProblem;
                        filters = previousFilters;
                        fineFilters = previousFine;
                        people = previousPeople;
                        curtains = previousCurtains;
                        return false;
                    }
                    BlockState at = level.getBlockState(cursor);
                    // The first leaking block ends the scan, and only that position is reported as
                    // the problem.
                    if (!at.is(ModBlocks.CLEANROOM_SHELL) || open(at)) {
                        interior = null;
                        status = Status.LEAK;
                        problem = cursor.immutable();
                        return true;
                    }
                    boolean fine = at.is(ModBlocks.CLEANROOM_FINE_FILTERS);
                    if (fine || at.is(ModBlocks.CLEANROOM_FILTERS)) {
                        filters++;
                    }
                    if (fine) {
                        fineFilters++;
                    }
                    if (at.is(ModBlocks.CLEANROOM_CURTAINS)) {
                        curtains++;
                    }
                }
            }
        }

        interior = box;
        status = Status.OK;

        // AABB.of covers the interior blocks. Players whose bounding box intersects it are
        // counted, spectators excepted.
        for (Player player : level.getEntitiesOfClass(Player.class, AABB.of(box))) {
            if (!player.isSpectator() && !suited(player)) {
                people++;
            }
        }
        return true;
    }

    /** Whether the block at a position belongs to the cleanroom shell. */
    private static boolean shell(Level level, BlockPos pos) {
        return level.getBlockState(pos).is(ModBlocks.CLEANROOM_SHELL);
    }

    /** Whether a hull block stands open; airlock doors never count as open. */
    private static boolean open(BlockState state) {
        // This is checked before the OPEN property, so an opened airlock door still seals the
        // hull.
        if (state.getBlock() instanceof AirlockDoorBlock) {
            return false; // airlock doors keep the seal
        }
        return state.hasProperty(BlockStateProperties.OPEN)
                && state.getValue(BlockStateProperties.OPEN);
    }

    private static boolean suited(Player player) {
        // Every armor slot must hold a suit piece. An empty slot fails the test, so a partial suit
        // counts as unsuited.
        for (ItemStack piece : player.getArmorSlots()) {
            if (!piece.is(ModItems.CLEANROOM_SUIT)) {
                return false;
            }
        }
        return true;
    }

    /** The click readout, state-coloured for the chat line. */
    public Component report() {
        return switch (status) {
            case UNKNOWN -> Component.translatable("chipfoundry.cleanroom.unknown")
                    .withStyle(ChatFormatting.GRAY);
            case NO_ROOM -> Component.translatable("chipfoundry.cleanroom.no_room")
                    .withStyle(ChatFormatting.RED);
            case TOO_BIG -> Component.translatable(
                            "chipfoundry.cleanroom.too_big", Config.MAX_INTERIOR.getAsInt())
                    .withStyle(ChatFormatting.RED);
            case LEAK -> Component.translatable(
                            "chipfoundry.cleanroom.leak",
                            problem == null ? "?" : problem.toShortString())
                    .withStyle(ChatFormatting.RED);
            // This shows the per-tick draw, not the per-scan upkeep that failed.
            case NO_POWER -> Component.translatable(
                            "chipfoundry.cleanroom.no_power",
                            filters * Config.FILTER_ENERGY.getAsInt(), percent(cleanliness))
                    .withStyle(ChatFormatting.GOLD);
            case OK -> {
                BoundingBox box = interior;
                Component size = box == null
                        ? Component.empty()
                        : Component.literal(box.getXSpan() + "x" + box.getYSpan() + "x" + box.getZSpan());
                MutableComponent full = Component.translatable(
                        "chipfoundry.cleanroom.ok",
                        size,
                        filters,
                        filtersNeeded(),
                        percent(cleanliness),
                        percent(target)).copy();
                // With the cartridge timer disabled, no cartridge text is shown.
                if (Config.CARTRIDGE_SECONDS.getAsInt() > 0) {
                    // Fresh filters show the cartridge stock, worn ones a warning.
                    full.append(" ").append(fresh
                            ? Component.translatable(
                                    "chipfoundry.cleanroom.cartridges",
                                    cartridges.getStackInSlot(0).getCount())
                            : Component.translatable(
                                    "chipfoundry.cleanroom.no_cartridges")
                                    .withStyle(ChatFormatting.GOLD));
                }
                if (people > 0) {
                    full.append(" ").append(Component.translatable(
                            "chipfoundry.cleanroom.people", people).withStyle(ChatFormatting.GOLD));
                }
                yield full;
            }
        };
    }

    private static String percent(double fraction) {
        return Math.round(fraction * 100) + " %";
    }

    // ── persistence ──

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Energy", stored);
        tag.putDouble("Cleanliness", cleanliness);
        tag.put("Cartridges", cartridges.serializeNBT(registries));
        tag.putLong("Wear", wear);
        // Remembered so the interior is known before the first rescan after load.
        if (interior != null) {
            tag.putIntArray("Interior", new int[]{
                    interior.minX(), interior.minY(), interior.minZ(),
                    interior.maxX(), interior.maxY(), interior.maxZ()});
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Loaded values are clamped into their valid ranges, so a stored tag can't produce
        // negative energy or cleanliness outside 0..1.
        stored = Math.max(0, tag.getInt("Energy"));
        cleanliness = Mth.clamp(tag.getDouble("Cleanliness"), 0.0, 1.0);
        cartridges.deserializeNBT(registries, tag.getCompound("Cartridges"));
        // A saved inventory of another size would otherwise replace the one-slot layout, and slot
        // 0 is assumed everywhere.
        if (cartridges.getSlots() != 1) {
            cartridges.setSize(1); // keep exactly one slot
        }
        wear = tag.getLong("Wear");
        // Fresh while wear remains or a cartridge is in stock.
        fresh = wear > 0 || !cartridges.getStackInSlot(0).isEmpty();
        int[] box = tag.getIntArray("Interior");
        // A missing tag reads as an empty array, which leaves the interior unknown until the next
        // scan.
        interior = box.length == 6
                ? new BoundingBox(box[0], box[1], box[2], box[3], box[4], box[5])
                : null;
    }
}

package com.obnerel.chipfoundry.client;

import com.obnerel.chipfoundry.Config;
import com.obnerel.chipfoundry.machine.MachineBlockEntity;
import com.obnerel.chipfoundry.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * The machines' own voices: one {@link AbstractTickableSoundInstance} per lit block,
 * looping the block's {@link ModSounds.Loop}. An instance fades out and stops by itself
 * once its block changes, goes dark, is muted or the player moves out of range.
 * <p>
 * The audible machines are capped - the closest ones win, the rest stay silent instead
 * of stacking into a wall of sound.
 */
public final class MachineSounds {
  /** At most this many loops play at once; the closest win, the rest stay quiet. */
  public static final int MAX_LOOPS = 8;

  /** How often, in ticks, a block re-offers the loop. */
  private static final int OFFER_INTERVAL = 10;
  /** Per-tick fade steps: in quickly, out slowly - a cut is a click. */
  private static final float FADE_IN = 0.1f;
  private static final float FADE_OUT = 0.05f;
  /**
   * A newcomer takes over the farthest seat only when its squared distance is below this
   * share of that seat's.
   */
  private static final double TAKE_OVER = 0.6;

  private static final Map<BlockPos, LoopInstance> ACTIVE = new HashMap<>();

  private MachineSounds() {}

  /**
   * Re-offer a lit block's loop. Only every {@link #OFFER_INTERVAL} ticks per block does
   * anything; the instance itself decides when to fade out.
   */
  public static void offer(Level level, BlockPos pos, BlockState state, ModSounds.Loop loop) {
    // floorMod keeps the result in 0..9 even for a negative hash. Adding the position's hash
    // staggers blocks, so they do not all offer on the same tick.
    if (!state.getValue(BlockStateProperties.LIT) || Math.floorMod(level.getGameTime() + pos.hashCode(), OFFER_INTERVAL) != 0) {
      return;
    }
    Minecraft mc = Minecraft.getInstance();
    Player player = mc.player;
    // Offers from any level but the one the client shows are ignored, and a volume setting of 0
    // starts nothing.
    if (player == null || mc.level != level || volume() <= 0) {
      return;
    }
    double distance = player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    // Both sides are squared: a range of 16 compares against 256.
    if (distance > loop.range() * loop.range()) {
      return; // not now - the offer comes again in half a second
    }
    // Drop stopped instances before counting seats.
    ACTIVE.values().removeIf(AbstractTickableSoundInstance::isStopped);

    LoopInstance own = ACTIVE.get(pos);
    if (own != null && !own.fadingOut) {
      return; // it holds its seat already
    }
    // The cap is about loudness: a loop that is fading out is not anybody's voice, so
    // it does not hold a seat.
    int audible = 0;
    LoopInstance farthest = null;
    // Starts at -1 so the first audible instance, at any distance of 0 or more, becomes the
    // farthest.
    double reach = -1;
    for (LoopInstance active : ACTIVE.values()) {
      if (active.fadingOut) {
        continue;
      }
      audible++;
      double d = active.distanceTo(player);
      if (d > reach) {
        reach = d;
        farthest = active;
      }
    }
    if (audible >= MAX_LOOPS) {
      // This keeps two machines at similar distances from swapping seats back and forth. With the
      // farthest seat at 100 (10 blocks), a newcomer needs under 60 (about 7.7 blocks).
      if (farthest == null || distance >= reach * TAKE_OVER) {
        return; // the seats are well taken
      }
      // It stays in ACTIVE until its fade ends, so a later offer for its block can still revive
      // it.
      farthest.fadingOut = true; // it fades, and its seat frees up as it does
    }
    if (own != null) {
      own.revive(); // reviving a fading loop claims a seat like a newcomer
      return;
    }
    // The map key must not change after insertion, and the caller's position may be mutable.
    LoopInstance instance = new LoopInstance(level, pos.immutable(), state.getBlock(), loop);
    ACTIVE.put(instance.pos, instance);
    mc.getSoundManager().play(instance);
  }

  /** Drop every running loop, instantly. */
  public static void clear() {
    ACTIVE.values().forEach(LoopInstance::halt);
    ACTIVE.clear();
  }

  /**
   * Also counts fading instances and stopped ones not yet pruned.
   */
  public static int count() {
    return ACTIVE.size();
  }

  /** The setting's value; the config may be not yet loaded during the earliest frames. */
  private static float volume() {
    try {
      return Config.MACHINE_VOLUME.get().floatValue();
    } catch (IllegalStateException notLoaded) {
      return 0.5f;
    }
  }

  private static final class LoopInstance extends AbstractTickableSoundInstance {
    private final Level level;
    private final BlockPos pos;
    private final Block block;
    private final ModSounds.Loop loop;
    private float fade;
    private boolean fadingOut;

    LoopInstance(Level level, BlockPos pos, Block block, ModSounds.Loop loop) {
      super(loop.sound(), SoundSource.BLOCKS, RandomSource.create());
      this.level = level;
      this.pos = pos;
      this.block = block;
      this.loop = loop;
      this.looping = true;
      this.delay = 0;
      this.pitch = loop.pitch();
      this.x = pos.getX() + 0.5;
      this.y = pos.getY() + 0.5;
      this.z = pos.getZ() + 0.5;
      // It starts at 0 and fades in. canStartSilent lets the sound manager start it at that
      // volume.
      this.volume = 0;
    }

    @Override
    public boolean canStartSilent() {
      return true;
    }

    void halt() {
      stop();
    }

    void revive() {
      fadingOut = false;
    }

    double distanceTo(Player player) {
      return player.distanceToSqr(x, y, z);
    }

    @Override
    public void tick() {
      Minecraft mc = Minecraft.getInstance();
      Player player = mc.player;
      // With no player or a changed level, the loop stops at once without a fade.
      if (player == null || mc.level != level) {
        stop();
        return;
      }
      if (!fadingOut) {
        // Fade out once the block changed, went dark or got muted, or the player moved
        // a little beyond the loop's range.
        BlockState state = level.getBlockState(pos);
        // This adds 10% slack over the offer range, so a player at the edge does not flip it on
        // and off. A range of 16 fades past 17.6 blocks.
        double overshoot = loop.range() * 1.1;
        if (!state.is(block) || !state.getValue(BlockStateProperties.LIT)
            || distanceTo(player) > overshoot * overshoot
            || level.getBlockEntity(pos) instanceof MachineBlockEntity machine && machine.muted()) {
          fadingOut = true;
        }
      }
      // Full volume is reached after 10 ticks, and silence after 20.
      fade = Mth.clamp(fade + (fadingOut ? -FADE_OUT : FADE_IN), 0, 1);
      if (fadingOut && fade <= 0) {
        stop();
        return;
      }
      // This is recomputed every tick, so a changed volume setting reaches running loops.
      volume = loop.gain() * MachineSounds.volume() * fade;
    }
  }
}

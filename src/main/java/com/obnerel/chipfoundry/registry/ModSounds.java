/*
 * Defines the mod's sound events and, for machines that loop a sound, the pitch, gain and range to
 * play it at. reg builds each SoundEvent eagerly and registers a supplier that returns that same
 * object, so the static fields can be used directly without resolving a holder. Loop bundles
 * playback settings, and loop looks them up per MachineType in a fixed map. The generator's loop
 * sits outside that map as its own constant. register must attach SOUNDS to the bus for the events
 * to exist.
 */
package com.obnerel.chipfoundry.registry;

import com.obnerel.chipfoundry.ChipFoundry;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Machine and cleanroom sound events, registered as variable-range events.
 * Loops are selected per machine type via {@link #loop}.
 */
public final class ModSounds {
  public static final DeferredRegister<SoundEvent> SOUNDS =
      DeferredRegister.create(Registries.SOUND_EVENT, "chipfoundry");

  /**
   * Besides the arc furnace, the reflow oven also plays this sound, at lower pitch.
   */
  public static final SoundEvent ARC = reg("machine.arc");

  public static final SoundEvent SMELTER = reg("machine.smelter");
  public static final SoundEvent CRYSTAL = reg("machine.crystal");
  public static final SoundEvent TOWER = reg("machine.tower");
  public static final SoundEvent SAW = reg("machine.saw");
  public static final SoundEvent LITHO = reg("machine.litho");
  public static final SoundEvent SCANNER = reg("machine.scanner");
  public static final SoundEvent VACUUM = reg("machine.vacuum");
  public static final SoundEvent PICK = reg("machine.pick");
  public static final SoundEvent LINE = reg("machine.line");
  public static final SoundEvent WATER = reg("machine.water");
  public static final SoundEvent COMPRESSOR = reg("machine.compressor");
  public static final SoundEvent GENERATOR = reg("machine.generator");

  /**
   * Sounds for a multiblock forming and breaking.
   */
  public static final SoundEvent STRUCTURE_FORM = reg("structure.form");
  public static final SoundEvent STRUCTURE_BREAK = reg("structure.break");

  /**
   * Cleanroom state-change and airlock sounds, with no loop entry.
   */
  public static final SoundEvent CLEANROOM_READY = reg("cleanroom.ready");
  public static final SoundEvent CLEANROOM_DIRTY = reg("cleanroom.dirty");
  public static final SoundEvent AIRLOCK_OPEN = reg("airlock.open");
  public static final SoundEvent AIRLOCK_CLOSE = reg("airlock.close");

  /**
   * Playback settings: pitch multiplier, gain (volume) and range in blocks.
   */
  public record Loop(SoundEvent sound, float pitch, float gain, double range) {}

  /** Loop for the generator. */
  public static final Loop GENERATOR_LOOP = new Loop(GENERATOR, 1f, 0.8f, 16.0);

  /**
   * Several types share a sound and differ only in pitch. VACUUM plays at 1.0 for ETCHER, 0.8 for
   * ION_IMPLANTER and 0.9 for BOARD_ETCHER. Each entry with range 36 also has gain 1, and every
   * other entry uses range 16.
   */
  private static final java.util.Map<com.obnerel.chipfoundry.machine.MachineType, Loop> LOOPS =
      java.util.Map.ofEntries(
          java.util.Map.entry(com.obnerel.chipfoundry.machine.MachineType.ARC_FURNACE,
              new Loop(ARC, 1f, 0.8f, 16.0)),
          java.util.Map.entry(com.obnerel.chipfoundry.machine.MachineType.ARC_SMELTER,
              new Loop(SMELTER, 1f, 1f, 36.0)),
          java.util.Map.entry(com.obnerel.chipfoundry.machine.MachineType.CRYSTAL_GROWER,
              new Loop(CRYSTAL, 1f, 0.8f, 16.0)),
          java.util.Map.entry(com.obnerel.chipfoundry.machine.MachineType.CRYSTAL_TOWER,
              new Loop(TOWER, 1f, 1f, 36.0)),
          java.util.Map.entry(com.obnerel.chipfoundry.machine.MachineType.WAFER_SAW,
              new Loop(SAW, 1f, 0.7f, 16.0)),
          java.util.Map.entry(com.obnerel.chipfoundry.machine.MachineType.LITHOGRAPH,
              new Loop(LITHO, 1f, 0.8f, 16.0)),
          java.util.Map.entry(com.obnerel.chipfoundry.machine.MachineType.EUV_SCANNER,
              new Loop(SCANNER, 1f, 1f, 36.0)),
          java.util.Map.entry(com.obnerel.chipfoundry.machine.MachineType.ETCHER,
              new Loop(VACUUM, 1f, 0.85f, 16.0)),
          java.util.Map.entry(com.obnerel.chipfoundry.machine.MachineType.ION_IMPLANTER,
              new Loop(VACUUM, 0.8f, 0.85f, 16.0)),
          java.util.Map.entry(com.obnerel.chipfoundry.machine.MachineType.PACKAGER,
              new Loop(PICK, 1f, 0.9f, 16.0)),
          java.util.Map.entry(com.obnerel.chipfoundry.machine.MachineType.ASSEMBLER,
              new Loop(PICK, 1.2f, 0.9f, 16.0)),
          java.util.Map.entry(com.obnerel.chipfoundry.machine.MachineType.LAMINATING_PRESS,
              new Loop(COMPRESSOR, 0.8f, 0.8f, 16.0)),
          java.util.Map.entry(com.obnerel.chipfoundry.machine.MachineType.BOARD_ETCHER,
              new Loop(VACUUM, 0.9f, 0.85f, 16.0)),
          java.util.Map.entry(com.obnerel.chipfoundry.machine.MachineType.SHEET_PRESS,
              new Loop(SAW, 0.8f, 0.7f, 16.0)),
          java.util.Map.entry(com.obnerel.chipfoundry.machine.MachineType.INJECTION_MOLDER,
              new Loop(COMPRESSOR, 1.2f, 0.8f, 16.0)),
          java.util.Map.entry(com.obnerel.chipfoundry.machine.MachineType.REFLOW_OVEN,
              new Loop(ARC, 0.8f, 0.7f, 16.0)),
          java.util.Map.entry(com.obnerel.chipfoundry.machine.MachineType.PACKAGING_LINE,
              new Loop(LINE, 1f, 1f, 36.0)),
          java.util.Map.entry(com.obnerel.chipfoundry.machine.MachineType.WATER_PURIFIER,
              new Loop(WATER, 1f, 0.8f, 16.0)),
          java.util.Map.entry(com.obnerel.chipfoundry.machine.MachineType.WASTE_TREATMENT,
              new Loop(WATER, 0.8f, 0.8f, 16.0)),
          java.util.Map.entry(com.obnerel.chipfoundry.machine.MachineType.AIR_SEPARATOR,
              new Loop(COMPRESSOR, 1f, 0.8f, 16.0)));

  /** The loop a machine type plays, or null if it has none. */
  public static Loop loop(com.obnerel.chipfoundry.machine.MachineType type) { return LOOPS.get(type); }

  /**
   * Static holder, never instantiated.
   */
  private ModSounds() {}

  /**
   * The event is created before registration, so the returned field and the registered entry are
   * the same object.
   */
  private static SoundEvent reg(String path) {
    // The path doubles as the event's id in the chipfoundry namespace, for example
    // chipfoundry:machine.arc.
    SoundEvent event = SoundEvent.createVariableRangeEvent(ChipFoundry.id(path));
    SOUNDS.register(path, () -> event);
    return event;
  }

  /**
   * Must be called, or none of the events above are registered.
   */
  public static void register(IEventBus bus) {
    SOUNDS.register(bus);
  }
}

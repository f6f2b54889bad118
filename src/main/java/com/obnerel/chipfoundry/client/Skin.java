package com.obnerel.chipfoundry.client;

import com.obnerel.chipfoundry.machine.MachineType;

import net.minecraft.client.gui.GuiGraphics;

/**
 * The machines' shared look: panels, recessed wells and gauges, drawn with flat fills,
 * with one accent colour per machine family.
 */
public final class Skin {
  /**
   * These are RGB only, with no alpha byte.
   */
  public static final int TEXT = 0xD7DEE6;
  public static final int MUTED = 0x8B96A3;
  public static final int GOOD = 0x56D97A;
  public static final int BAD = 0xFF6B5E;
  public static final int WARN = 0xF2B544;
  /** A translucent dark overlay. */
  public static final int VEIL = 0xC0161A20;
  /** Accents shared between machine families. */
  public static final int CLEANROOM = 0xFF4FC3F7;
  public static final int STATION = 0xFF2ED3A6;

  private static final int EDGE = 0xFF0B0E12;
  private static final int RIM_LIGHT = 0xFF56616F;
  private static final int RIM_DARK = 0xFF1A1E25;
  private static final int BODY = 0xFF2C323C;
  private static final int HEAD = 0xFF1D2229;
  private static final int WELL = 0xFF161A20;
  private static final int WELL_EDGE = 0xFF0D1014;
  private static final int WELL_LIP = 0xFF4A5461;

  private Skin() {}

  /** The one accent colour per machine family. */
  public static int accent(MachineType type) {
    return switch (type) {
      case ARC_FURNACE, ARC_SMELTER -> 0xFFFF8A3D;
      case CRYSTAL_GROWER, CRYSTAL_TOWER -> 0xFFFFB648;
      case WAFER_SAW -> 0xFF4FA8FF;
      case LITHOGRAPH, EUV_SCANNER -> 0xFFB388FF;
      case ETCHER -> 0xFFFF6FCF;
      case ION_IMPLANTER -> 0xFF40D9C8;
      case PACKAGER, PACKAGING_LINE -> 0xFF63E08A;
      case WATER_PURIFIER -> CLEANROOM;
      case WASTE_TREATMENT -> 0xFFB7C46A;
      case AIR_SEPARATOR -> 0xFFA9DCFF;
      case ASSEMBLER -> STATION;
      case LAMINATING_PRESS -> 0xFFD9B26F;
      case BOARD_ETCHER -> 0xFF5FD18B;
      case SHEET_PRESS -> 0xFFB0BAC6;
      case INJECTION_MOLDER -> 0xFFF2874B;
      case REFLOW_OVEN -> 0xFFFF5E5E;
    };
  }

  /**
   * The machine panel: hairline outline, bevelled rim, title bar with the accent stripe
   * and a small accent swatch, and grooves framing the player's inventory area.
   */
  public static void panel(GuiGraphics g, int x0, int y0, int w, int h, int accent, int inventoryY) {
    // Each fill paints over the one before. The light rim survives only on the top and left edges,
    // and the dark rim only on the bottom and right, which gives the bevel.
    g.fill(x0, y0, x0 + w, y0 + h, EDGE);
    g.fill(x0 + 1, y0 + 1, x0 + w - 1, y0 + h - 1, RIM_LIGHT);
    g.fill(x0 + 2, y0 + 2, x0 + w - 1, y0 + h - 1, RIM_DARK);
    g.fill(x0 + 2, y0 + 2, x0 + w - 2, y0 + h - 2, BODY);
    // Title bar with the family's stripe, and its accent swatch.
    g.fill(x0 + 2, y0 + 2, x0 + w - 2, y0 + 15, HEAD);
    g.fill(x0 + 2, y0 + 15, x0 + w - 2, y0 + 16, accent);
    g.fill(x0 + 2, y0 + 16, x0 + w - 2, y0 + 17, RIM_DARK);
    // A 6x4 dark frame near the top-right corner holds a 4x2 accent swatch.
    g.fill(x0 + w - 12, y0 + 6, x0 + w - 6, y0 + 10, EDGE);
    g.fill(x0 + w - 11, y0 + 7, x0 + w - 7, y0 + 9, accent);
    // Groove above the player's inventory, then its darker backdrop.
    g.fill(x0 + 2, y0 + inventoryY - 13, x0 + w - 2, y0 + inventoryY - 12, RIM_DARK);
    // inventoryY is measured from y0. The dark groove sits 13 px above it and this lit line 12
    // px above; the backdrop then runs to the bottom rim.
    g.fill(x0 + 2, y0 + inventoryY - 12, x0 + w - 2, y0 + inventoryY - 11, RIM_LIGHT);
    g.fill(x0 + 2, y0 + inventoryY - 11, x0 + w - 2, y0 + h - 2, HEAD);
  }

  /** A recessed well for slots and bars. */
  public static void well(GuiGraphics g, int x, int y, int w, int h) {
    g.fill(x, y, x + w, y + h, WELL_LIP); // lit lip on the bottom and right edges
    // This leaves the last column and row to the lip.
    g.fill(x, y, x + w - 1, y + h - 1, WELL_EDGE);
    g.fill(x + 1, y + 1, x + w - 1, y + h - 1, WELL);
  }

  /**
   * The power gauge: a well running up with the charge, shifting toward yellow at the
   * full end, as small cuts rather than a smooth fill. Filled rows get a lit left edge.
   */
  public static void energy(GuiGraphics g, int x, int y, int w, int h, int filled) {
    // The well is drawn 1 px outside, so its interior is exactly x..x+w by y..y+h.
    well(g, x - 1, y - 1, w + 2, h + 2);
    for (int row = 0; row < h; row++) {
      // Every third row stays empty so the well shows through.
      if (row % 3 == 2) continue; // the gauge's little cuts
      int colour;
      if (row < filled) {
        // Row 0 is the bottom row, so t runs from 0 there to just under 1 at the top. filled
        // counts rows: h or more fills all, 0 or less fills none.
        colour = blend(0xFFD9412B, 0xFFFFD166, row / (float) h); // yellower toward the top
      } else {
        colour = 0xFF2A2023;
      }
      int yy = y + h - 1 - row;
      g.fill(x, yy, x + w, yy + 1, colour);
      if (row < filled)
        g.fill(x, yy, x + 1, yy + 1, blend(colour, 0xFFFFFFFF, 0.35f)); // the lit edge
    }
  }

  /** A fluid window: tank shape, falling level, the fluid in its own colour. */
  public static void tank(GuiGraphics g, int x, int y, int w, int h, int filled, int colour) {
    well(g, x - 1, y - 1, w + 2, h + 2);
    if (filled > 0) {
      g.fill(x, y + h - filled, x + w, y + h, colour);
      // A lighter line sits on the fluid's surface and a darker column on its right edge.
      g.fill(x, y + h - filled, x + w, y + h - filled + 1, blend(colour, 0xFFFFFFFF, 0.45f));
      g.fill(x + w - 1, y + h - filled, x + w, y + h, blend(colour, 0xFF000000, 0.3f));
    }
    g.fill(x, y, x + 1, y + h, 0x40FFFFFF); // the glass's own light
    for (int seg = 1; seg < 4; seg++) {
      // The marks sit at quarter heights: h = 40 gives rows 10, 20 and 30 from y.
      int yy = y + h * seg / 4;
      g.fill(x + w - 2, yy, x + w, yy + 1, 0x90000000); // the marks
    }
  }

  /**
   * A job progress meter: a well filled from the left in segmented cells. While stuck
   * every cell shows a dull warning colour instead.
   */
  public static void progress(GuiGraphics g, int x, int y, int w, int h, int done, boolean stuck, int accent) {
    well(g, x - 1, y - 1, w + 2, h + 2);
    // Cells of 4 px: 3 filled, 1 gap.
    for (int cell = 0; cell * 4 < w; cell++) {
      int cx = x + cell * 4;
      // The last cell is clipped to the window's right edge.
      int cw = Math.min(cx + 3, x + w);
      // A cell lights once done passes its first pixel: done = 5 lights cells 0 and 1.
      boolean on = done > cell * 4;
      int colour = stuck ? 0xFF7A5A1E : on ? accent : 0xFF262C35;
      // This leaves a 1 px margin above and below inside the window.
      g.fill(cx, y + 1, cw, y + h - 1, colour);
      if (on && !stuck) g.fill(cx, y + 1, cw, y + 2, blend(colour, 0xFFFFFFFF, 0.4f));
    }
  }

  /** A horizontal gauge: filled from the left, with a white target mark. */
  public static void gauge(GuiGraphics g, int x, int y, int w, int h, int filled, int markAt, int colour) {
    well(g, x - 1, y - 1, w + 2, h + 2);
    g.fill(x, y, x + filled, y + h, colour);
    g.fill(x, y, x + filled, y + 1, blend(colour, 0xFFFFFFFF, 0.45f));
    // The mark overhangs the window by 1 px above and below.
    g.fill(x + markAt, y - 1, x + markAt + 1, y + h + 1, 0xFFFFFFFF); // the target mark
  }

  private static int blend(int a, int b, float t) {
    // The result is always opaque; the alpha bytes of both inputs are ignored.
    int result = 0xFF000000;
    // Shifts 0, 8 and 16 cover blue, green and red. Halfway between 0x00 and 0xFF, 127.5 rounds to
    // 128.
    for (int shift = 0; shift <= 16; shift += 8) {
      int ca = (a >> shift) & 0xFF, cb = (b >> shift) & 0xFF;
      result |= Math.round(ca + (cb - ca) * t) << shift;
    }
    return result;
  }
}

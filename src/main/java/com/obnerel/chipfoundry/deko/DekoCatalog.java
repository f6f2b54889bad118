package com.obnerel.chipfoundry.deko;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Die Deko-Module aus {@code deko.json} als geparste, benennbare Teile.
 *
 * <p>Ein Teil bringt {@link Piece#forms() seine Formen} (Boxen in Block.box-Einheiten)
 * und seine Lichtstaerke mit, {@link Piece#shape} dreht eine Form in die Blickrichtung.
 * Eintraege der Art "item" werden uebersprungen.
 */
public final class DekoCatalog {
    // "boden" steht, "wand" haengt an der Flaeche.
    public static final String FLOOR = "boden";
    public static final String WALL = "wand";

    /** Ein Deko-Modul, wie es in {@code deko.json} steht. */
    public record Piece(
        String name,
        String kind,
        String material,
        int light,
        /** Formen nach Schluessel ("boden", "wand", ...), je Box {x0,y0,z0,x1,y1,z1}. */
        Map<String, List<double[]>> forms
    ) {
        /** Hat das Modul eine Bodenform? */
        public boolean stands() {
            return forms.containsKey(FLOOR);
        }

        /** Hat das Modul eine Wandform? */
        public boolean hangs() {
            return forms.containsKey(WALL);
        }

        /** Fuellt die Bodenform eines reinen Bodenmoduls den ganzen Block? */
        public boolean fullCube() {
            List<double[]> boxes = forms.get(FLOOR);
            // A piece that also has a wall form never counts as a full cube, even when its floor
            // boxes fill the block.
            if (boxes == null || hangs()) {
                return false;
            }

            VoxelShape shape = Shapes.empty();
            for (double[] b : boxes) {
                shape = Shapes.or(shape, Block.box(b[0], b[1], b[2], b[3], b[4], b[5]));
            }

            // The boxes are joined and optimized first, so several adjacent boxes that together
            // cover 0..16 on every axis also count as full.
            return Block.isShapeFullBlock(shape.optimize());
        }

        /**
         * Das Modul als Form, gedreht in die Blickrichtung.
         *
         * @param form Schluessel der gewuenschten Form; fehlt sie, gilt Boden bzw. Wand
         * @param facing waagrechte Blickrichtung
         */
        public VoxelShape shape(String form, Direction facing) {
            List<double[]> boxes = forms.get(form);
            if (boxes == null) {
                // A missing key falls back to the floor form, or to the wall form for pieces
                // without a floor form.
                boxes = forms.get(stands() ? FLOOR : WALL);
            }

            VoxelShape shape = Shapes.empty();
            for (double[] b : boxes) {
                shape = Shapes.or(shape, turn(b, facing));
            }

            return shape.optimize();
        }

        /** Dreht eine nach Norden ausgerichtete Box um die senkrechte Achse in die Blickrichtung. */
        private static VoxelShape turn(double[] b, Direction facing) {
            double x0 = b[0], y0 = b[1], z0 = b[2];
            double x1 = b[3], y1 = b[4], z1 = b[5];

            return switch (facing) {
                // SOUTH turns the box by 180 degrees: x 2..6, z 0..4 becomes x 10..14, z 12..16.
                case SOUTH -> Block.box(16 - x1, y0, 16 - z1, 16 - x0, y1, 16 - z0);
                // WEST maps x to z and z to 16 - x. The same box becomes x 0..4, z 10..14, so a
                // box touching the north face ends up on the west face.
                case WEST -> Block.box(z0, y0, 16 - x1, z1, y1, 16 - x0);
                // EAST mirrors WEST: the same box becomes x 12..16, z 2..6.
                case EAST -> Block.box(16 - z1, y0, x0, 16 - z0, y1, x1);
                // NORTH, and also UP and DOWN, keep the box as stored.
                default -> Block.box(x0, y0, z0, x1, y1, z1);
            };
        }
    }

    /**
     * Loaded on first use and only read or written inside the synchronized all().
     */
    private static List<Piece> pieces;

    private DekoCatalog() {}

    /** Die Module in der Reihenfolge der Datei. */
    public static synchronized List<Piece> all() {
        if (pieces == null) {
            // If load throws, pieces stays null and the next call tries again.
            pieces = List.copyOf(load());
        }

        return pieces;
    }

    private static List<Piece> load() {
        try (InputStream in = DekoCatalog.class.getResourceAsStream(
            "/chipfoundry/deko/deko.json"
        )) {
            if (in == null) {
                throw new IllegalStateException("chipfoundry/deko/deko.json is missing");
            }

            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                .getAsJsonObject();

            List<Piece> out = new ArrayList<>();
            for (JsonElement e : root.getAsJsonArray("deko")) {
                JsonObject o = e.getAsJsonObject();
                // Eintraege der Art "item" bekommen kein Modul
                if ("item".equals(o.get("art").getAsString())) {
                    continue;
                }

                Map<String, List<double[]>> forms = new LinkedHashMap<>();
                for (var f : o.getAsJsonObject("form").entrySet()) {
                    List<double[]> boxes = new ArrayList<>();
                    for (JsonElement box : f.getValue().getAsJsonArray()) {
                        JsonArray a = box.getAsJsonArray();
                        double[] b = new double[6];
                        // Each box needs at least six numbers, and further values are ignored.
                        for (int i = 0; i < 6; i++) {
                            b[i] = a.get(i).getAsDouble();
                        }

                        boxes.add(b);
                    }

                    forms.put(f.getKey(), List.copyOf(boxes));
                }

                // Pieces without "licht" get light 0. Map.copyOf does not keep the file order of
                // the forms.
                out.add(new Piece(
                    o.get("name").getAsString(),
                    o.get("art").getAsString(),
                    o.get("material").getAsString(),
                    o.has("licht") ? o.get("licht").getAsInt() : 0,
                    Map.copyOf(forms)
                ));
            }

            return out;
        } catch (IOException ex) {
            throw new IllegalStateException("cannot read chipfoundry/deko/deko.json", ex);
        }
    }
}

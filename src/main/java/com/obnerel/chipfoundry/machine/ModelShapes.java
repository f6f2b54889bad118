/*
 * Derives block collision shapes from a block model's JSON elements, caching one shape for each
 * horizontal facing of each model. A lookup loads the model once, rotates every box a quarter turn
 * for each step from north, and merges the boxes. Any facing without a shape falls back to a full
 * block.
 */
package com.obnerel.chipfoundry.machine;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A model's silhouette, read from the elements themselves: the union of its boxes rotated to each
 * horizontal facing. Elements thinner than 0.4 on any axis are left out.
 */
public final class ModelShapes {
    private static final double THINNEST = 0.4;
    /**
     * Keyed by model name. A failed or empty load stores an empty map, so the full-block fallback
     * stays in place and the file is not read again.
     */
    private static final Map<String, Map<Direction, VoxelShape>> CACHE = new ConcurrentHashMap<>();

    private ModelShapes() {
    }

    public static VoxelShape of(String model, Direction facing) {
        // Up and down are never filled in, so they always get a full block, as does a missing
        // model, a model without elements or an empty shape.
        return CACHE.computeIfAbsent(model, ModelShapes::load).getOrDefault(facing, Shapes.block());
    }

    private static Map<Direction, VoxelShape> load(String model) {
        Map<Direction, VoxelShape> shapes = new EnumMap<>(Direction.class);
        try (InputStream in = ModelShapes.class.getResourceAsStream("/assets/chipfoundry/models/block/" + model + ".json")) {
            if (in == null) {
                return shapes;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!json.has("elements")) {
                return shapes;
            }
            JsonArray elements = json.getAsJsonArray("elements");
            for (Direction facing : Direction.Plane.HORIZONTAL) {
                // The number of quarter turns from north. North and all vertical facings use 0.
                int turns = switch (facing) {
                    case EAST -> 1;
                    case SOUTH -> 2;
                    case WEST -> 3;
                    default -> 0;
                };
                VoxelShape shape = Shapes.empty();
                for (JsonElement element : elements) {
                    double[] box = box(element.getAsJsonObject());
                    if (box == null) {
                        continue;
                    }
                    // Quarter-turn clockwise, seen from above: (x, z) -> (16 - z, x).
                    for (int turn = 0; turn < turns; turn++) {
                        // The box is stored as minX, minY, minZ, maxX, maxY, maxZ. For example, x
                        // 0..4 and z 0..8 turn into x 8..16 and z 0..4.
                        box = new double[]{16 - box[5], box[1], box[0], 16 - box[2], box[4], box[3]};
                    }
                    shape = Shapes.or(shape, Block.box(box[0], box[1], box[2], box[3], box[4], box[5]));
                }
                if (!shape.isEmpty()) {
                    shapes.put(facing, shape.optimize());
                }
            }
        } catch (Exception exception) {
            // Any parse error drops facings that were already built, so a model never ends up
            // partly shaped.
            shapes.clear();
        }
        return shapes;
    }

    /** Bounds of an element clamped to the block, or null if it is thinner than THINNEST on any axis. */
    private static double[] box(JsonObject element) {
        JsonArray from = element.getAsJsonArray("from");
        JsonArray to = element.getAsJsonArray("to");
        double[] box = new double[6];
        for (int i = 0; i < 3; i++) {
            // Coordinates are clamped to 0..16 before the thickness test. For example, from 7.8 to
            // 8.1 is 0.3 thick, so that element is skipped.
            box[i] = Math.clamp(from.get(i).getAsDouble(), 0, 16);
            box[i + 3] = Math.clamp(to.get(i).getAsDouble(), 0, 16);
            if (box[i + 3] - box[i] < THINNEST) {
                return null;
            }
        }
        return box;
    }
}

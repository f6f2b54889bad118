// Stand-in for Minecraft's VoxelShape: a union of boxes inside one block, in block units.
package net.minecraft.world.phys.shapes;

import java.util.List;
import java.util.TreeSet;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /**
     * Returns the boxes as they were built, possibly overlapping, not the merged boxes Minecraft
     * derives.
     */
    public List<AABB> toAabbs() {
        return boxes;
    }

    /**
     * Returns the shape unchanged, so boxes joined by Shapes.or stay separate, while Minecraft's
     * optimize merges them.
     */
    public VoxelShape optimize() {
        return this;
    }

    /** Whether the boxes together fill the unit cube, checked cell by cell on their own edges. */
    public boolean isFullBlock() {
        TreeSet<Double> xs = edges(0), ys = edges(1), zs = edges(2);
        if (xs.first() > 0 || xs.last() < 1 || ys.first() > 0 || ys.last() < 1 || zs.first() > 0 || zs.last() < 1) {
            return false;
        }
        Double[] x = xs.toArray(Double[]::new), y = ys.toArray(Double[]::new), z = zs.toArray(Double[]::new);
        for (int i = 0; i + 1 < x.length; i++) {
            for (int j = 0; j + 1 < y.length; j++) {
                for (int k = 0; k + 1 < z.length; k++) {
                    double cx = (x[i] + x[i + 1]) / 2, cy = (y[j] + y[j + 1]) / 2, cz = (z[k] + z[k + 1]) / 2;
                    if (cx > 0 && cx < 1 && cy > 0 && cy < 1 && cz > 0 && cz < 1 && boxes.stream().noneMatch(b ->
                            b.minX <= cx && cx <= b.maxX && b.minY <= cy && cy <= b.maxY && b.minZ <= cz && cz <= b.maxZ)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private TreeSet<Double> edges(int axis) {
        TreeSet<Double> edges = new TreeSet<>(List.of(0.0, 1.0));
        for (AABB b : boxes) {
            edges.add(Math.clamp(axis == 0 ? b.minX : axis == 1 ? b.minY : b.minZ, 0, 1));
            edges.add(Math.clamp(axis == 0 ? b.maxX : axis == 1 ? b.maxY : b.maxZ, 0, 1));
        }
        return edges;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VoxelShape other && boxes.equals(other.boxes);
    }

    @Override
    public int hashCode() {
        return boxes.hashCode();
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}

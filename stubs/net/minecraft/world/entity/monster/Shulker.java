// Stand-in for Minecraft's Shulker.
package net.minecraft.world.entity.monster;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Shulker {
	/** The cell beside the block in the facing direction, from the first offset to the second. */
	public static AABB getProgressDeltaAabb(float scale, Direction facing, float from, float to, Vec3 bottomCenter) {
		double[] x = span(bottomCenter.x(), facing.stepX, from, to);
		double[] y = span(bottomCenter.y() + 0.5, facing.stepY, from, to);
		double[] z = span(bottomCenter.z(), facing.stepZ, from, to);
		return new AABB(x[0], y[0], z[0], x[1], y[1], z[1]);
	}

	private static double[] span(double center, int step, float from, float to) {
		double a = center + step * (0.5 + from), b = center + step * (0.5 + to), pad = step == 0 ? 0.5 : 0;
		return new double[] {Math.min(a, b) - pad, Math.max(a, b) + pad};
	}
}

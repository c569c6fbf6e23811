// Stand-in for Minecraft's LootParams: the stand-in loot tables roll by their seed alone.
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;

public class LootParams {
	public static class Builder {
		public Builder(ServerLevel level) {
		}

		public Builder withParameter(String parameter, Object value) {
			return this;
		}

		public Builder withLuck(float luck) {
			return this;
		}

		public LootParams create(String parameterSet) {
			return new LootParams();
		}
	}
}

// Stand-in for Minecraft's LootParams: the values a loot roll is given.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;

public record LootParams(ServerLevel level, Map<String, Object> parameters, float luck) {
	public static class Builder {
		private final ServerLevel level;
		private final Map<String, Object> parameters = new HashMap<>();
		private float luck;

		public Builder(ServerLevel level) {
			this.level = level;
		}

		public Builder withParameter(String parameter, Object value) {
			parameters.put(parameter, value);
			return this;
		}

		public Builder withLuck(float luck) {
			this.luck = luck;
			return this;
		}

		public LootParams create(String parameterSet) {
			return new LootParams(level, parameters, luck);
		}
	}
}

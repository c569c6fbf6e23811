/*
 * Keeps a map from player UUID to that player's stored container slot lists, keyed by packed block
 * position, and saves and loads it as world saved data through a codec of nested player and
 * container entries. Each get or put first stamps the player's last-access time, then may prune:
 * at most once an hour, players not touched for 30 days are dropped with all their containers.
 * Item lists are copied both into and out of the map, so callers never hold the stacks the state
 * keeps. The public get and put are synchronized on the instance.
 */
package quarerio;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Persists rendered loot per player and block position.
 */
public final class QuareRioState extends SavedData {
	/**
	 * A player whose last access is older than now minus this value (2,592,000,000 ms) is removed
	 * in full at the next prune.
	 */
	private static final long TTL_MILLIS = Duration.ofDays(30).toMillis();
	/**
	 * Pruning is skipped until this many milliseconds (3,600,000) have passed since the last prune
	 * pass.
	 */
	private static final long PRUNE_INTERVAL_MILLIS = Duration.ofHours(1).toMillis();
	private static final Identifier STORAGE_ID = Identifier.fromNamespaceAndPath(QuareRio.MOD_ID, "phantom_loot");
	/**
	 * The whole state is one optional "players" list; a save without it decodes to an empty state,
	 * and encoding goes through toPlayerEntries.
	 */
	private static final Codec<QuareRioState> CODEC = PlayerEntry.CODEC.listOf()
		.optionalFieldOf("players", List.of())
		.xmap(QuareRioState::new, QuareRioState::toPlayerEntries)
		.codec();
	/**
	 * The no-argument constructor is the factory used when the level has nothing stored under
	 * STORAGE_ID yet.
	 */
	public static final SavedDataType<QuareRioState> TYPE = new SavedDataType<>(
		STORAGE_ID,
		QuareRioState::new,
		CODEC,
		DataFixTypes.SAVED_DATA_COMMAND_STORAGE
	);

	/**
	 * Inner map keys are BlockPos.asLong values; each list holds one container's slots in slot
	 * order.
	 */
	private final Map<UUID, PlayerLoot> players = new HashMap<>();
	/**
	 * Not saved, so it starts at 0 after every load and the first get or put then runs a prune
	 * pass.
	 */
	private long nextPruneAt;

	public QuareRioState() {
	}

	/**
	 * Decoding path: each entry's lists are copied at their own length. If a UUID or position
	 * appears twice, the later entry replaces the earlier one.
	 */
	private QuareRioState(List<PlayerEntry> entries) {
		for (PlayerEntry entry : entries) {
			Map<Long, List<ItemStack>> containers = new HashMap<>();
			for (ContainerEntry container : entry.containers()) {
				containers.put(container.pos().asLong(), copyItems(container.items(), container.items().size()));
			}

			this.players.put(entry.uuid(), new PlayerLoot(entry.lastAccess(), containers));
		}
	}

	public static QuareRioState get(ServerLevel level) {
		return level.getDataStorage().computeIfAbsent(TYPE);
	}

	/**
	 * Returns null only when nothing is stored for this position. Otherwise it returns a fresh
	 * copy padded or cut to size, so size 0 yields an empty but non-null list, which callers can
	 * use as an existence test. A read still creates the player's entry and updates the access
	 * time.
	 */
	public synchronized List<ItemStack> get(UUID uuid, BlockPos pos, int size, long now) {
		PlayerLoot playerLoot = touch(uuid, now);
		pruneExpired(now);

		List<ItemStack> items = playerLoot.containers().get(pos.asLong());
		return items == null ? null : copyItems(items, size);
	}

	/**
	 * Stores a copy at the list's own length, replacing any earlier list for the position.
	 */
	public synchronized void put(UUID uuid, BlockPos pos, List<ItemStack> items, long now) {
		PlayerLoot playerLoot = touch(uuid, now);
		playerLoot.containers().put(pos.asLong(), copyItems(items, items.size()));
		pruneExpired(now);
		this.setDirty();
	}

	/**
	 * A new entry is created with lastAccess already equal to now, so creation alone does not mark
	 * the state dirty; later calls mark it only when the millisecond value changes.
	 */
	private PlayerLoot touch(UUID uuid, long now) {
		PlayerLoot playerLoot = this.players.computeIfAbsent(uuid, ignored -> new PlayerLoot(now, new HashMap<>()));
		if (playerLoot.lastAccess() != now) {
			playerLoot.setLastAccess(now);
			this.setDirty();
		}

		return playerLoot;
	}

	/**
	 * Example: at now = T the next pass is allowed at T + 3,600,000, and players with lastAccess
	 * below T - 2,592,000,000 are removed.
	 */
	private void pruneExpired(long now) {
		if (now < this.nextPruneAt) {
			return;
		}

		this.nextPruneAt = now + PRUNE_INTERVAL_MILLIS;
		long cutoff = now - TTL_MILLIS;
		int before = this.players.size();
		// Only strictly older entries go. A lastAccess of 0, the decode default, is removed at the
		// first pass.
		this.players.entrySet().removeIf(entry -> entry.getValue().lastAccess() < cutoff);
		if (this.players.size() != before) {
			this.setDirty();
		}
	}

	/**
	 * Encoding path: rebuilds records from the live maps, unpacking each long key back into a
	 * BlockPos and copying the stacks.
	 */
	private List<PlayerEntry> toPlayerEntries() {
		List<PlayerEntry> entries = new ArrayList<>(this.players.size());
		for (Map.Entry<UUID, PlayerLoot> playerEntry : this.players.entrySet()) {
			List<ContainerEntry> containers = new ArrayList<>(playerEntry.getValue().containers().size());
			for (Map.Entry<Long, List<ItemStack>> containerEntry : playerEntry.getValue().containers().entrySet()) {
				containers.add(new ContainerEntry(
					BlockPos.of(containerEntry.getKey()),
					copyItems(containerEntry.getValue(), containerEntry.getValue().size())
				));
			}

			entries.add(new PlayerEntry(
				playerEntry.getKey(),
				playerEntry.getValue().lastAccess(),
				containers
			));
		}

		return entries;
	}

	/**
	 * Example: 3 items with size 5 give 3 copies and 2 EMPTY stacks; with size 2 they give copies
	 * of the first two only.
	 */
	private static List<ItemStack> copyItems(List<ItemStack> items, int size) {
		List<ItemStack> copy = new ArrayList<>(size);

		for (int i = 0; i < size; i++) {
			if (i < items.size()) {
				copy.add(items.get(i).copy());
			} else {
				copy.add(ItemStack.EMPTY);
			}
		}

		return copy;
	}

	/**
	 * Mutable per-player holder, so touch can update the access time in place without replacing
	 * the map entry.
	 */
	private static final class PlayerLoot {
		private long lastAccess;
		private final Map<Long, List<ItemStack>> containers;

		private PlayerLoot(long lastAccess, Map<Long, List<ItemStack>> containers) {
			this.lastAccess = lastAccess;
			this.containers = containers;
		}

		private long lastAccess() {
			return this.lastAccess;
		}

		private void setLastAccess(long lastAccess) {
			this.lastAccess = lastAccess;
		}

		private Map<Long, List<ItemStack>> containers() {
			return this.containers;
		}
	}

	private record PlayerEntry(UUID uuid, long lastAccess, List<ContainerEntry> containers) {
		/**
		 * The UUID is stored as a string. Entries with no last_access decode as 0 and so fall to
		 * the first prune.
		 */
		private static final Codec<PlayerEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			UUIDUtil.STRING_CODEC.fieldOf("uuid").forGetter(PlayerEntry::uuid),
			Codec.LONG.optionalFieldOf("last_access", 0L).forGetter(PlayerEntry::lastAccess),
			ContainerEntry.CODEC.listOf().optionalFieldOf("containers", List.of()).forGetter(PlayerEntry::containers)
		).apply(instance, PlayerEntry::new));
	}

	private record ContainerEntry(BlockPos pos, List<ItemStack> items) {
		/**
		 * OPTIONAL_CODEC accepts empty stacks, so empty slots stay in the list and later slots
		 * keep their indexes.
		 */
		private static final Codec<ContainerEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			BlockPos.CODEC.fieldOf("pos").forGetter(ContainerEntry::pos),
			ItemStack.OPTIONAL_CODEC.listOf().optionalFieldOf("items", List.of()).forGetter(ContainerEntry::items)
		).apply(instance, ContainerEntry::new));
	}
}

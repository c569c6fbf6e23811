/*
 * Handles opening a container block that still has a loot table by showing the player a private
 * menu filled from their own entries in QuareRioState; the block entity itself is only read.
 * tryOpen checks the block, collects one segment per physical container (two for a double chest),
 * loads each segment's stored list and opens at once when all exist. If any are missing, it rolls
 * them in server tasks before storing and opening. The menu's TrackingContainer writes every
 * change back, split by segment, so later opens show the player's edits. Rolls use a seed mixed
 * from the block seed, player UUID, position, dimension and table id.
 */
package quarerio;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.piglin.PiglinAi;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Opens rendered QuareRio menus without mutating the underlying world container.
 */
public final class VirtualLootEngine {
	private VirtualLootEngine() {
	}

	/**
	 * Returns false, having changed nothing, when the open does not qualify. Returns true once a
	 * menu has been opened or scheduled; stats are awarded then even if the scheduled menu never
	 * appears.
	 */
	public static boolean tryOpen(BlockState blockState, Level level, BlockPos pos, Player player) {
		if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
			return false;
		}

		// Only randomizable containers that still have a loot table and pass their own canOpen
		// check are handled.
		BlockEntity blockEntity = serverLevel.getBlockEntity(pos);
		if (!(blockEntity instanceof RandomizableContainerBlockEntity container)
			|| container.getLootTable() == null
			|| !container.canOpen(serverPlayer)) {
			return false;
		}

		if (!canPhysicallyOpen(serverLevel, blockState, pos, blockEntity)) {
			return false;
		}

		List<Segment> segments = collectSegments(serverLevel, blockState, pos, container, serverPlayer);
		// Example: two chest halves of 27 slots give 54, which is six rows; a total with no
		// matching menu layout is refused before anything is read or stored.
		if (segments.isEmpty() || !canRenderMenu(totalSize(segments))) {
			return false;
		}

		QuareRioState lootState = QuareRioState.get(serverLevel);
		UUID playerId = serverPlayer.getUUID();
		// Wall-clock time, the same clock QuareRioState uses for expiry.
		long now = System.currentTimeMillis();

		// Parallel to segments: a stored list at an index, or null where that segment still has to
		// be rolled.
		List<List<ItemStack>> loadedItems = new ArrayList<>(segments.size());
		List<Segment> missingSegments = new ArrayList<>();
		for (Segment segment : segments) {
			List<ItemStack> stored = lootState.get(playerId, segment.pos(), segment.size(), now);
			if (stored == null) {
				loadedItems.add(null);
				missingSegments.add(segment);
			} else {
				loadedItems.add(stored);
			}
		}

		if (missingSegments.isEmpty()) {
			openMenu(serverLevel, serverPlayer, playerId, segments, loadedItems, menuTitle(segments));
		} else {
			generateAndOpen(serverLevel, serverPlayer, playerId, segments, loadedItems, missingSegments, menuTitle(segments));
		}

		awardOpenSideEffects(serverLevel, serverPlayer, blockState);
		return true;
	}

	/**
	 * A double chest becomes two segments only if the other half also has a loot table, passes
	 * canOpen and is not blocked; otherwise only the clicked half is used. The order depends only
	 * on which half is of type RIGHT, so clicking either half gives the same slot layout, with the
	 * RIGHT half's slots first.
	 */
	private static List<Segment> collectSegments(
		ServerLevel level,
		BlockState blockState,
		BlockPos pos,
		RandomizableContainerBlockEntity container,
		ServerPlayer player
	) {
		if (blockState.getBlock() instanceof ChestBlock && blockState.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
			BlockPos otherPos = ChestBlock.getConnectedBlockPos(pos, blockState);
			BlockEntity otherEntity = level.getBlockEntity(otherPos);

			if (otherEntity instanceof RandomizableContainerBlockEntity otherContainer
				&& otherContainer.getLootTable() != null
				&& otherContainer.canOpen(player)
				&& canPhysicallyOpen(level, level.getBlockState(otherPos), otherPos, otherEntity)) {
				Segment primary = createSegment(level, pos, container);
				Segment secondary = createSegment(level, otherPos, otherContainer);
				if (primary != null && secondary != null) {
					return blockState.getValue(ChestBlock.TYPE) == ChestType.RIGHT
						? List.of(primary, secondary)
						: List.of(secondary, primary);
				}
			}
		}

		Segment segment = createSegment(level, pos, container);
		return segment == null ? List.of() : List.of(segment);
	}

	/**
	 * Returns null when the block entity has no loot table. Otherwise the table is resolved now
	 * from the server's reloadable registries, and the position is made immutable so it can serve
	 * as a lasting key.
	 */
	private static Segment createSegment(ServerLevel level, BlockPos pos, RandomizableContainerBlockEntity container) {
		ResourceKey<LootTable> lootTableKey = container.getLootTable();
		if (lootTableKey == null) {
			return null;
		}

		LootTable lootTable = level.getServer().reloadableRegistries().getLootTable(lootTableKey);
		return new Segment(
			pos.immutable(),
			container.getContainerSize(),
			lootTableKey,
			lootTable,
			container.getLootTableSeed(),
			container.getDisplayName(),
			container.getCustomName()
		);
	}

	private static void generateAndOpen(
		ServerLevel level,
		ServerPlayer player,
		UUID playerId,
		List<Segment> segments,
		List<List<ItemStack>> loadedItems,
		List<Segment> missingSegments,
		Component title
	) {
		// Luck is read before the work is scheduled.
		float luck = player.getLuck();

		// Loot tables read the world, so rolling runs as a server task. Storing the results and
		// opening the menu follow as one more task.
		level.getServer()
			.execute(() -> {
				// Only rolling inside this task is covered here. The inner task runs later,
				// outside this try.
				try {
					List<GeneratedSegment> generated = new ArrayList<>(missingSegments.size());
					for (Segment segment : missingSegments) {
						generated.add(new GeneratedSegment(segment, generateLoot(level, player, playerId, segment, luck)));
					}

					level.getServer().execute(() -> {
						// If the player has left or changed level, the rolled items are dropped
						// and nothing is stored or opened.
						if (player.isRemoved() || player.level() != level) {
							return;
						}

						QuareRioState lootState = QuareRioState.get(level);
						long now = System.currentTimeMillis();
						for (GeneratedSegment generatedSegment : generated) {
							// An earlier open's stored roll, with the player's edits, stays.
							if (lootState.get(playerId, generatedSegment.segment().pos(), 0, now) != null) {
								continue;
							}

							lootState.put(playerId, generatedSegment.segment().pos(), generatedSegment.items(), now);
							CriteriaTriggers.GENERATE_LOOT.trigger(player, generatedSegment.segment().lootTableKey());
						}

						scheduleSave(level);

						// Each segment is read back from what is stored now, which also pads each
						// list to its segment size.
						List<List<ItemStack>> resolved = new ArrayList<>(loadedItems);
						// Every index is overwritten, so the copy of loadedItems serves only to
						// give the list its size.
						for (int i = 0; i < segments.size(); i++) {
							Segment segment = segments.get(i);
							resolved.set(i, lootState.get(playerId, segment.pos(), segment.size(), now));
						}

						openMenu(level, player, playerId, segments, resolved, title);
					});
				} catch (Exception e) {
					QuareRio.LOGGER.error("Failed to generate virtual loot", e);
				}
			});
	}

	/**
	 * Fills a throwaway container of the segment's size using the chest parameter set, with the
	 * block centre as origin and the player as THIS_ENTITY, then returns copies of its slots.
	 */
	private static List<ItemStack> generateLoot(ServerLevel level, ServerPlayer player, UUID playerId, Segment segment, float luck) {
		Container virtualContainer = new SimpleContainer(segment.size());
		LootParams params = new LootParams.Builder(level)
			.withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(segment.pos()))
			.withParameter(LootContextParams.THIS_ENTITY, player)
			.withLuck(luck)
			.create(LootContextParamSets.CHEST);

		segment.lootTable().fill(virtualContainer, params, playerBoundSeed(playerId, level, segment));
		return snapshot(virtualContainer);
	}

	private static void openMenu(
		ServerLevel level,
		ServerPlayer player,
		UUID playerId,
		List<Segment> segments,
		List<List<ItemStack>> segmentItems,
		Component title
	) {
		int totalSize = totalSize(segments);
		// The change callback must reach the container that is still being built, so it reads it
		// through this array; persist ignores calls made while the slot is still null.
		TrackingContainer[] holder = new TrackingContainer[1];
		TrackingContainer container = new TrackingContainer(
			totalSize,
			level,
			segments.getFirst().pos(),
			() -> persist(level, playerId, segments, holder[0])
		);
		holder[0] = container;

		// Segment lists are joined in segment order, the same order persist uses to split them
		// again.
		container.load(flatten(segmentItems));

		MenuProvider provider = new SimpleMenuProvider(
			(containerId, inventory, ignored) -> createMenu(containerId, inventory, container),
			title
		);

		player.openMenu(provider);
	}

	/**
	 * Example: a 54-slot double chest stores slots 0 to 26 under the first segment's position and
	 * 27 to 53 under the second. The subList views are copied by put, so none of them is kept.
	 */
	private static void persist(ServerLevel level, UUID playerId, List<Segment> segments, TrackingContainer container) {
		if (container == null) {
			return;
		}

		List<ItemStack> snapshot = container.snapshot();
		QuareRioState lootState = QuareRioState.get(level);
		long now = System.currentTimeMillis();
		int offset = 0;
		for (Segment segment : segments) {
			lootState.put(playerId, segment.pos(), snapshot.subList(offset, offset + segment.size()), now);
			offset += segment.size();
		}

		scheduleSave(level);
	}

	/**
	 * A size of 5 is a hopper; any other size that passed canRenderMenu is a multiple of 9 from 9
	 * to 54, so menuType gets 1 to 6 rows.
	 */
	private static AbstractContainerMenu createMenu(int containerId, Inventory inventory, TrackingContainer container) {
		if (container.getContainerSize() == 5) {
			return new HopperMenu(containerId, inventory, container);
		}

		int rows = container.getContainerSize() / 9;
		return new ChestMenu(menuType(rows), containerId, inventory, container, rows);
	}

	private static MenuType<?> menuType(int rows) {
		return switch (rows) {
			case 1 -> MenuType.GENERIC_9x1;
			case 2 -> MenuType.GENERIC_9x2;
			case 3 -> MenuType.GENERIC_9x3;
			case 4 -> MenuType.GENERIC_9x4;
			case 5 -> MenuType.GENERIC_9x5;
			case 6 -> MenuType.GENERIC_9x6;
			default -> throw new IllegalArgumentException("Unsupported row count: " + rows);
		};
	}

	/**
	 * Accepts 5 and 9, 18, 27, 36, 45, 54; for example 10 and 0 are refused.
	 */
	private static boolean canRenderMenu(int size) {
		return size == 5 || (size > 0 && size <= 9 * 6 && size % 9 == 0);
	}

	/**
	 * For two segments, the first custom name wins, then the second, then the generic double-chest
	 * title. A single segment uses its display name.
	 */
	private static Component menuTitle(List<Segment> segments) {
		if (segments.size() == 2) {
			Component firstCustom = segments.getFirst().customTitle();
			Component secondCustom = segments.get(1).customTitle();
			if (firstCustom != null) {
				return firstCustom;
			}

			if (secondCustom != null) {
				return secondCustom;
			}

			return Component.translatable("container.chestDouble");
		}

		return segments.getFirst().title();
	}

	private static int totalSize(List<Segment> segments) {
		int total = 0;
		for (Segment segment : segments) {
			total += segment.size();
		}

		return total;
	}

	private static List<ItemStack> flatten(List<List<ItemStack>> segmentItems) {
		List<ItemStack> flattened = new ArrayList<>();
		for (List<ItemStack> items : segmentItems) {
			flattened.addAll(items);
		}

		return flattened;
	}

	private static List<ItemStack> snapshot(Container container) {
		List<ItemStack> items = new ArrayList<>(container.getContainerSize());
		for (int i = 0; i < container.getContainerSize(); i++) {
			items.add(container.getItem(i).copy());
		}

		return items;
	}

	/**
	 * Only chests, barrels and shulker boxes award a stat and anger nearby piglins; other
	 * container blocks get neither.
	 */
	private static void awardOpenSideEffects(ServerLevel level, ServerPlayer player, BlockState blockState) {
		if (blockState.getBlock() instanceof ChestBlock) {
			player.awardStat(Stats.CUSTOM.get(Stats.OPEN_CHEST));
			PiglinAi.angerNearbyPiglins(level, player, true);
		} else if (blockState.getBlock() instanceof BarrelBlock) {
			player.awardStat(Stats.OPEN_BARREL);
			PiglinAi.angerNearbyPiglins(level, player, true);
		} else if (blockState.getBlock() instanceof ShulkerBoxBlock) {
			player.awardStat(Stats.OPEN_SHULKER_BOX);
			PiglinAi.angerNearbyPiglins(level, player, true);
		}
	}

	/**
	 * Chests use the vanilla blocked-chest test. A closed shulker box needs free space for its
	 * fully opened lid, with the box shrunk by a tiny margin so that merely touching a neighbour
	 * does not count. A box that is not closed, and any other block, always passes.
	 */
	private static boolean canPhysicallyOpen(ServerLevel level, BlockState blockState, BlockPos pos, BlockEntity blockEntity) {
		if (blockState.getBlock() instanceof ChestBlock) {
			return !ChestBlock.isChestBlockedAt(level, pos);
		}

		if (blockState.getBlock() instanceof ShulkerBoxBlock
			&& blockEntity instanceof ShulkerBoxBlockEntity shulkerBox) {
			if (shulkerBox.getAnimationStatus() != ShulkerBoxBlockEntity.AnimationStatus.CLOSED) {
				return true;
			}

			AABB lidOpenBoundingBox = Shulker
				.getProgressDeltaAabb(
					1.0F,
					blockState.getValue(ShulkerBoxBlock.FACING),
					0.0F,
					0.5F,
					Vec3.atBottomCenterOf(pos)
				)
				.deflate(1.0E-6);
			return level.noCollision(lidOpenBoundingBox);
		}

		return true;
	}

	/**
	 * A failed save request is logged as a warning, so it does not escape from a menu callback or
	 * server task.
	 */
	private static void scheduleSave(ServerLevel level) {
		try {
			level.getDataStorage().scheduleSave();
		} catch (IllegalStateException exception) {
			QuareRio.LOGGER.warn("Unable to schedule QuareRio save", exception);
		}
	}

	private static long playerBoundSeed(UUID playerId, ServerLevel level, Segment segment) {
		// A zero block seed is replaced by a fixed constant before mixing. Each part is then
		// folded in through its own mix64 round; the int hash codes are sign-extended to long by
		// the XOR.
		long seed = segment.lootTableSeed() == 0L ? 5700357407869327927L : segment.lootTableSeed();
		seed = mix64(seed ^ playerId.getMostSignificantBits());
		seed = mix64(seed ^ playerId.getLeastSignificantBits());
		seed = mix64(seed ^ segment.pos().asLong());
		seed = mix64(seed ^ level.dimension().identifier().hashCode());
		seed = mix64(seed ^ segment.lootTableKey().identifier().hashCode());
		return seed;
	}

	/**
	 * Three xorshift-and-multiply steps spread every input bit across the whole 64-bit result.
	 */
	private static long mix64(long value) {
		value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
		value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
		return value ^ (value >>> 31);
	}

	/**
	 * One physical container block: its slot count, its loot table key and the resolved table, the
	 * block's seed, its default display name, and a custom name that may be null.
	 */
	private record Segment(
		BlockPos pos,
		int size,
		ResourceKey<LootTable> lootTableKey,
		LootTable lootTable,
		long lootTableSeed,
		Component title,
		Component customTitle
	) {
	}

	private record GeneratedSegment(Segment segment, List<ItemStack> items) {
	}
}

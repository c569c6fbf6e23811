/*
 * Tests the loot engine, its saved per-player state and its tracking container on the world that
 * Example.start builds in a fresh temporary folder before each test. tryOpen clears the player's
 * menu and calls VirtualLootEngine.tryOpen directly. open also runs the server's queued tasks when
 * the engine answered true without opening a menu, which is how a first roll comes through. menu
 * reads the open TrackingContainer's snapshot, and stored reads QuareRioState for a 27-slot chest
 * at the current time, so tests can compare what a player sees with what is kept. One test instead
 * runs Example.main through the launcher and checks what it prints.
 */
package quarerio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import example.Example;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On the example's world: a loot chest, a double one and a plain one, facing north. */
class QuareRioTest {
	/**
	 * The positions Example.start fills: the single loot chest at x=0 and the LEFT and RIGHT
	 * halves of the double chest at x=2 and x=3.
	 */
	static final BlockPos CHEST = new BlockPos(0, 64, 0), LEFT = new BlockPos(2, 64, 0), RIGHT = new BlockPos(3, 64, 0);
	static final ItemStack STICK = new ItemStack("minecraft:stick", 1);
	/**
	 * Milliseconds, the unit of the times that j8 passes to QuareRioState.
	 */
	static final long DAY = 86_400_000, HOUR = 3_600_000;
	/**
	 * A new folder per test keeps saved state from one test out of the next; j7 starts a second
	 * server on the same folder.
	 */
	@TempDir
	Path world;
	ServerLevel level;
	ServerPlayer alex;
	ServerPlayer sam;

	@BeforeEach
	void start() {
		level = Example.start(world);
		alex = new ServerPlayer(new UUID(0, 1), level, CHEST);
		sam = new ServerPlayer(new UUID(0, 2), level, CHEST);
	}

	boolean tryOpen(ServerPlayer player, BlockPos pos) {
		// Cleared so a menu from an earlier open can't pass for one opened now.
		player.containerMenu = null;
		return VirtualLootEngine.tryOpen(level.getBlockState(pos), level, pos, player);
	}

	boolean open(ServerPlayer player, BlockPos pos) {
		boolean opened = tryOpen(player, pos);
		// True with no menu means the roll is waiting in the server queue; running the queue opens
		// the menu.
		if (opened && player.containerMenu == null) {
			level.getServer().runTasks();
		}

		return opened;
	}

	List<ItemStack> menu(ServerPlayer player) {
		// Throws if no menu is open or if its container is not a TrackingContainer.
		return ((TrackingContainer) player.containerMenu.container).snapshot();
	}

	List<ItemStack> stored(ServerPlayer player, BlockPos pos) {
		// Asks for 27 slots at wall-clock time; gives null when nothing is stored, as the stateGet
		// test shows.
		return QuareRioState.get(level).get(player.getUUID(), pos, 27, System.currentTimeMillis());
	}

	RandomizableContainerBlockEntity container(BlockPos pos) {
		return (RandomizableContainerBlockEntity) level.getBlockEntity(pos);
	}

	BlockPos obstructedShulkerBox(ShulkerBoxBlockEntity.AnimationStatus status) {
		// Placed at y=70, above the chests, with a plain block on top covering the lid; the tests
		// expect CLOSED to refuse and OPENING to open.
		BlockPos pos = new BlockPos(0, 70, 0);
		ShulkerBoxBlockEntity box = new ShulkerBoxBlockEntity(Example.DUNGEON);
		box.animationStatus = status;
		level.setBlock(pos, new BlockState(new ShulkerBoxBlock()).setValue(ShulkerBoxBlock.FACING, Direction.UP), box);
		level.setBlock(pos.above(), new BlockState(new Block()), null);
		return pos;
	}

	static String saved(QuareRioState state) {
		// The encoded JSON as text, so a test can look for a UUID in it.
		return QuareRioState.TYPE.codec().encode().apply(state).toString();
	}

	@Test
	void j1TheLauncherStartsTheModAndTheWovenClickOpensLoot() throws Exception {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		// Stderr goes into the same log, so anything printed there is searched too.
		System.setErr(System.out);
		try {
			// Runs Example.main through the launcher, so the mod's mixins are woven and its main
			// entrypoint runs first.
			Launcher.main(new String[] {"example.Example"});
		} finally {
			// Restored in finally, so a failing launch still leaves later tests with the real
			// streams.
			System.setOut(out);
			System.setErr(err);
		}

		String text = log.toString();
		assertTrue(text.contains("QuareRio initialized"), text);
		// The chest at x=-2 must print PASS and nothing after it, hence the newline.
		assertTrue(text.contains("alex opens the chest: SUCCESS, \"container.chest\" [") && text.contains("no loot table: PASS\n"), text);
	}

	@Test
	void j2FirstOpenRollsOnTheServersTurnThenOpensAChestMenu() throws Exception {
		assertTrue(tryOpen(alex, CHEST));
		// The first roll is deferred: tryOpen gives true, but no menu exists until the server's
		// queued tasks run.
		assertNull(alex.containerMenu);
		level.getServer().runTasks();
		assertEquals(MenuType.GENERIC_9x3, alex.containerMenu.menuType);
		assertEquals(stored(alex, CHEST), menu(alex));
		// The loot table stays on the block entity after the roll, so other players can still roll
		// their own.
		assertEquals(Example.DUNGEON, container(CHEST).getLootTable());
		assertEquals(List.of("stat minecraft:open_chest", "piglins angered", "criterion generate_loot minecraft:chests/simple_dungeon"), alex.events);
	}

	@Test
	void j3EachPlayerRollsTheirOwnOnceOnly() throws Exception {
		open(alex, CHEST);
		open(sam, CHEST);
		List<ItemStack> first = menu(alex);
		// Sam's roll differs from Alex's, so each player has their own items.
		assertFalse(first.equals(menu(sam)));
		// No runTasks here: a player who has already rolled gets the menu at once, with the same
		// items and no second generate_loot criterion.
		tryOpen(alex, CHEST);
		assertEquals(first, menu(alex));
		assertEquals(1, alex.events.stream().filter(event -> event.startsWith("criterion")).count());
	}

	@Test
	void j4EditsInTheMenuAreWrittenBack() throws Exception {
		open(alex, CHEST);
		// Edits slot 0 through the menu; the next open must show the edit, so it was written back
		// to the stored items.
		alex.containerMenu.container.setItem(0, STICK);
		List<ItemStack> edited = menu(alex);
		open(alex, CHEST);
		assertEquals(edited, menu(alex));
		// Stores a stick for Alex in the right half, which fills slots 0 to 26 of the double menu;
		// the left half fills 27 to 53.
		QuareRioState.get(level).put(alex.getUUID(), RIGHT, List.of(STICK), 0);
		tryOpen(alex, LEFT);
		// The edit is queued from inside a queued task, so it runs after every task already
		// queued, including anything the second tryOpen queues, and it must land in the menu Alex
		// ends up with.
		level.getServer().execute(() -> level.getServer().execute(() -> {
			alex.containerMenu.container.setItem(0, ItemStack.EMPTY);
			alex.containerMenu.container.setItem(27, STICK);
		}));
		tryOpen(alex, LEFT);
		level.getServer().runTasks();
		assertEquals(List.of(ItemStack.EMPTY, STICK), List.of(menu(alex).get(0), menu(alex).get(27)));
	}

	@Test
	void j5DoubleChestShowsTheRightHalfFirstAndSplitsEdits() throws Exception {
		open(alex, LEFT);
		// 54 slots: both halves together.
		assertEquals(MenuType.GENERIC_9x6, alex.containerMenu.menuType);
		assertEquals("container.chestDouble", alex.menuTitle.text());
		// Slot 30 is the left half's slot 3 (30 minus 27), which the stored list for LEFT must
		// show at once.
		alex.containerMenu.container.setItem(30, STICK);
		List<ItemStack> edited = menu(alex);
		assertEquals(STICK, stored(alex, LEFT).get(3));
		// Opening from the other half must give the same contents.
		open(alex, RIGHT);
		assertEquals(edited, menu(alex));
	}

	@Test
	void doubleChestTitleAndAHalfThatDoesNotQualify() throws Exception {
		// A name on either half titles the double menu; with both halves named, opening the left
		// half still shows the right half's name.
		container(LEFT).customName = new Component("Left");
		open(alex, RIGHT);
		assertEquals("Left", alex.menuTitle.text());
		container(RIGHT).customName = new Component("Right");
		open(alex, LEFT);
		assertEquals("Right", alex.menuTitle.text());
		// Once the left half has no loot table, only the right half qualifies, and it opens as a
		// single 27-slot chest.
		container(LEFT).lootTable = null;
		open(alex, RIGHT);
		assertEquals(MenuType.GENERIC_9x3, alex.containerMenu.menuType);
	}

	@Test
	void j6EachFallThroughChangesNothing() throws Exception {
		// Every case below must return false: no loot table here, then a client Level, a plain
		// Player, a locked container, a block above the chest, a block with no container, a closed
		// shulker box with its lid covered, and a 10-slot barrel.
		assertFalse(tryOpen(alex, new BlockPos(-2, 64, 0)));
		Level client = new Level(level.dimension());
		client.setBlock(CHEST, level.getBlockState(CHEST), container(CHEST));
		assertFalse(VirtualLootEngine.tryOpen(level.getBlockState(CHEST), client, CHEST, alex));
		assertFalse(VirtualLootEngine.tryOpen(level.getBlockState(CHEST), level, CHEST, new Player(alex.getUUID(), level, CHEST)));
		container(CHEST).locked = true;
		assertFalse(open(alex, CHEST));
		container(CHEST).locked = false;
		level.setBlock(CHEST.above(), new BlockState(new Block()), null);
		assertFalse(open(alex, CHEST));
		assertFalse(open(alex, CHEST.above()));
		assertFalse(open(alex, obstructedShulkerBox(ShulkerBoxBlockEntity.AnimationStatus.CLOSED)));
		level.setBlock(LEFT, new BlockState(new BarrelBlock()), new RandomizableContainerBlockEntity(10, new Component("Barrel"), Example.DUNGEON));
		assertFalse(open(alex, LEFT));
		// None of these cases may record a stat or criterion or store items.
		assertEquals(List.of(), alex.events);
		assertNull(stored(alex, CHEST));
	}

	@Test
	void anOpeningShulkerBoxNeedsNoClearanceAndFiveSlotsGiveAHopperMenu() throws Exception {
		// An OPENING box opens even with the block on top of it.
		assertTrue(open(alex, obstructedShulkerBox(ShulkerBoxBlockEntity.AnimationStatus.OPENING)));
		// Five slots give a hopper menu, where the 10-slot barrel in j6 was refused.
		level.setBlock(LEFT, new BlockState(new BarrelBlock()), new RandomizableContainerBlockEntity(5, new Component("Barrel"), Example.DUNGEON));
		assertTrue(open(alex, LEFT));
		assertEquals(MenuType.HOPPER, alex.containerMenu.menuType);
		assertTrue(alex.events.containsAll(List.of("stat minecraft:open_shulker_box", "stat minecraft:open_barrel")));
	}

	@Test
	void j7StoredLootSurvivesARestartWithEmptySlotsInPlace() throws Exception {
		open(alex, CHEST);
		List<ItemStack> items = menu(alex);
		// A second server on the same folder; level is swapped so that stored reads the new
		// server's state.
		level = Example.start(world);
		assertEquals(items, stored(alex, CHEST));
		// An empty JSON object decodes to a state with nothing stored.
		assertNull(QuareRioState.TYPE.codec().decode().apply(new JsonObject()).get(alex.getUUID(), CHEST, 27, 0));
	}

	@Test
	void j8PlayersUnseenForOverThirtyDaysArePrunedAtMostHourly() {
		QuareRioState state = new QuareRioState();
		// Sam was last seen at time 0.
		state.put(sam.getUUID(), CHEST, List.of(STICK), 0);
		// At exactly 30 days Sam is not over the limit and stays; one millisecond short of an hour
		// later Sam is over it, but the last check was less than an hour ago, so Sam still stays.
		state.get(alex.getUUID(), CHEST, 1, 30 * DAY);
		state.get(alex.getUUID(), CHEST, 1, 30 * DAY + HOUR - 1);
		assertTrue(saved(state).contains(sam.getUUID().toString()));
		// A full hour after the check at 30 days, pruning runs again and drops Sam.
		state.get(alex.getUUID(), CHEST, 1, 30 * DAY + HOUR);
		assertFalse(saved(state).contains(sam.getUUID().toString()));
		// A saved player with only a uuid is dropped by the first check after loading, at 30 days
		// and 1 ms.
		state = QuareRioState.TYPE.codec().decode().apply(new JsonParser().parse("{\"players\":[{\"uuid\":\"" + sam.getUUID() + "\"}]}"));
		state.get(alex.getUUID(), CHEST, 1, 30 * DAY + 1);
		assertFalse(saved(state).contains(sam.getUUID().toString()));
	}

	@Test
	void j9TheMenuClosesOutOfReachAndARollForAPlayerWhoLeftIsDropped() throws Exception {
		open(alex, CHEST);
		// Eight blocks along x is a squared distance of 64; tick closes the menu, so stillValid
		// refused it.
		alex.pos = new BlockPos(8, 64, 0);
		alex.tick();
		assertNull(alex.containerMenu);
		// Sam's roll is queued, and Sam leaves before the server's turn.
		tryOpen(sam, CHEST);
		sam.removed = true;
		level.getServer().runTasks();
		ServerPlayer kim = new ServerPlayer(new UUID(0, 3), level, CHEST);
		tryOpen(kim, CHEST);
		// Kim is moved to another level object of the same dimension before the queued roll runs.
		kim.level = new ServerLevel(level.getServer(), level.dimension(), null);
		level.getServer().runTasks();
		// Neither deferred roll stored anything.
		assertNull(stored(sam, CHEST));
		assertNull(stored(kim, CHEST));
	}

	@Test
	void stateGetIsNullForNothingStoredAndPadsOrCutsToTheAskedSize() {
		QuareRioState state = new QuareRioState();
		// With nothing stored the result is null, not a list of empty stacks.
		assertNull(state.get(alex.getUUID(), CHEST, 2, 0));
		state.put(alex.getUUID(), CHEST, List.of(STICK, STICK), 0);
		// Two stored stacks asked for as three get an EMPTY pad; asked for as one, they are cut to
		// the first.
		assertEquals(List.of(STICK, STICK, ItemStack.EMPTY), state.get(alex.getUUID(), CHEST, 3, 0));
		assertEquals(List.of(STICK), state.get(alex.getUUID(), CHEST, 1, 0));
	}

	@Test
	void trackingContainerLoadsSilentlyAndIsValidOnlyInReach() {
		// An array so the lambda can count.
		int[] changes = {0};
		TrackingContainer container = new TrackingContainer(2, level, CHEST, () -> changes[0]++);
		// load fills slots without calling the change callback and setItem calls it, so the count
		// ends at 1.
		container.load(List.of(STICK));
		assertEquals(0, changes[0]);
		container.setItem(1, STICK);
		container.load(List.of());
		assertEquals(1, changes[0]);
		// Squared distance from CHEST is 36+25+1=62, which is still valid, while the 64 in j9 was
		// not.
		alex.pos = new BlockPos(6, 69, 1);
		assertTrue(container.stillValid(alex));
		// A different Level object with the same dimension is not the container's level, so the
		// player is refused.
		alex.level = new Level(level.dimension());
		assertFalse(container.stillValid(alex));
		alex.level = level;
		// A removed player is refused too.
		alex.removed = true;
		assertFalse(container.stillValid(alex));
	}
}

// Stand-in for Minecraft's DimensionDataStorage: saved data in JSON files.
package net.minecraft.world.level.storage;

import com.google.gson.JsonParser;

import com.mojang.serialization.Codec;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
	private final Path folder;
	private final Map<SavedDataType<?>, SavedData> loaded = new HashMap<>();

	public DimensionDataStorage(Path folder) {
		this.folder = folder;
	}

	@SuppressWarnings("unchecked")
	public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
		// Stored as JSON named by the id path; the game writes NBT .dat files.
		Path file = folder.resolve(type.id().path() + ".json");
		// Ignores the data fix type, so no upgrade runs.
		return (T) loaded.computeIfAbsent(type, ignored -> Files.exists(file)
			? type.codec().decode().apply(new JsonParser().parse(io(() -> Files.readString(file))))
			: type.constructor().get());
	}

	/** Writes dirty data now. */
	@SuppressWarnings("unchecked")
	public void scheduleSave() {
		loaded.forEach((type, data) -> {
			if (data.isDirty()) {
				String json = ((Codec<SavedData>) type.codec()).encode().apply(data).toString();
				io(() -> Files.writeString(Files.createDirectories(folder).resolve(type.id().path() + ".json"), json));
				data.setDirty(false);
			}
		});
	}

	private static <T> T io(Callable<T> action) {
		try {
			return action.call();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

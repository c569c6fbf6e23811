// Stand-in for Minecraft's DimensionDataStorage: saved data in JSON files of a world folder, through each type's codec.
package net.minecraft.world.level.storage;

import com.google.gson.JsonParser;

import com.mojang.serialization.Codec;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
	private final Path folder;
	private final Map<SavedDataType<?>, SavedData> loaded = new HashMap<>();

	public DimensionDataStorage(Path folder) {
		this.folder = folder;
	}

	/** The loaded data, else the type's file decoded, else the type's new data. */
	@SuppressWarnings("unchecked")
	public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
		return (T) loaded.computeIfAbsent(type, ignored -> {
			Path file = file(type);
			if (!Files.exists(file)) {
				return type.constructor().get();
			}

			try (Reader reader = Files.newBufferedReader(file)) {
				return type.codec().decode().apply(new JsonParser().parse(reader));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}

	/** Writes every dirty data now. */
	@SuppressWarnings("unchecked")
	public void scheduleSave() {
		loaded.forEach((type, data) -> {
			if (data.isDirty()) {
				try {
					Files.createDirectories(folder);
					Files.writeString(file(type), ((Codec<SavedData>) type.codec()).encode().apply(data).toString());
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}

				data.setDirty(false);
			}
		});
	}

	private Path file(SavedDataType<?> type) {
		return folder.resolve(type.id().namespace() + "_" + type.id().path() + ".json");
	}
}

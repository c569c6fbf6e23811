/*
 * Fabric entry point that holds the mod id, used as the saved-data namespace, and the logger
 * shared by the other classes.
 */
package quarerio;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuareRio implements ModInitializer {
	public static final String MOD_ID = "quarerio";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		LOGGER.info("QuareRio initialized");
	}
}

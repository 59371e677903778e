package evbeRel.service.layout;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.time.Instant;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import evbeRel.FxToolkit;
import evbeRel.TestDatabase;
import evbeRel.service.db.PersistenceService;
import evbeRel.service.db.StorageMode;
import stubs.CloudServer;

class CloudTrialTest {

	private static CloudServer cloud;

	@AfterAll
	static void stop() throws Exception {
		Preferences.userRoot().node("rezeptsuite6").clear();
		cloud.stop();
	}

	@Test
	void anAccountPastItsTrialGetsTrialExpired() throws Exception {
		// Port 0 picks a free port; access tokens last 60 seconds and refresh tokens 600.
		cloud = CloudServer.start(0, 60, 600);
		cloud.addAccount("spaet", "geheim", Instant.now().minus(Duration.ofDays(31)));
		TestDatabase.useCloud(cloud, "spaet", "geheim");

		assertThrows(TrialExpiredException.class, () -> CategoryService.getInstance().refresh());
		// loading the cloud data tells the user instead, and shows no categories
		FxToolkit.start();
		PersistenceService.getInstance().storageModeProperty().set(StorageMode.CLOUD);
		assertTrue(PersistenceService.getInstance().getCategoryData().getCategories().isEmpty());
	}
}

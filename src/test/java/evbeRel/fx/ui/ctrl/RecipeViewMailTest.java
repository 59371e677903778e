/*
 * Runs a GreenMail SMTP server on a dynamic port with one user and points the mail settings at it.
 * The first test stores a recipe with a default image and starts the view's send action. It
 * answers the recipient dialog, then checks the subject, sender, body, attachment and the success
 * notification. The second test points the port at a closed socket and expects MailSender to
 * throw.
 */
package evbeRel.fx.ui.ctrl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import evbeRel.FxToolkit;
import evbeRel.TestDatabase;
import evbeRel.model.ImageSize;
import evbeRel.model.Settings;
import evbeRel.model.cayenne.BOImage;
import evbeRel.model.cayenne.BORezept;
import evbeRel.service.MailSender;
import evbeRel.service.db.DbOperation;
import evbeRel.service.db.ImageFileResolver;
import evbeRel.service.db.PersistenceService;

class RecipeViewMailTest {

	private static GreenMail greenMail;

	@BeforeAll
	static void start() throws Exception {
		TestDatabase.start();
		// The port is only known once the server runs, so each test sets mailPort itself from
		// getSmtp().getPort().
		greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		// The login and address match the mailUser, mailPassword and mailFrom settings below.
		greenMail.setUser("koch@localhost", "koch", "geheim");
		greenMail.start();
		Settings.getInstance().setString("mailHost", "localhost");
		Settings.getInstance().setString("mailUser", "koch");
		Settings.getInstance().setString("mailPassword", "geheim");
		Settings.getInstance().setString("mailFrom", "koch@localhost");
	}

	@AfterAll
	static void stop() {
		greenMail.stop();
	}

	@Test
	void theRecipeGoesWithItsPreviewImageToTheAddressEntered() throws Exception {
		Settings.getInstance().setString("mailPort", String.valueOf(greenMail.getSmtp().getPort()));
		BORezept recipe = TestDatabase.recipe("Kürbissuppe", "Kürbis würfeln", 0, new String[] { "Kürbis", "Zwiebel" }, TestDatabase.category("Suppen"));
		BOImage image = PersistenceService.getInstance().getContext().newObject(BOImage.class);
		image.setImagepath("kuerbis.jpg");
		// The default image is the one expected as the attachment, read from its preview-size
		// file.
		image.setDefault(true);
		recipe.addToImageArray(image);
		PersistenceService.getInstance().save(recipe, DbOperation.UPDATE);
		File file = ImageFileResolver.resolve(ImageSize.PREVIEW, "kuerbis.jpg");
		file.getParentFile().mkdirs();
		// The attachment is compared byte for byte with this file, so the content need not form a
		// real image.
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });

		RecipeViewController view = new RecipeViewController();
		view.showRecipeProperty().set(recipe);
		// the main window, where the notification shows
		FxToolkit.onFx(() -> {
			new Stage().show();
			return null;
		});
		// Queued on the FX thread, so the test thread stays free to find and answer the recipient
		// dialog.
		Platform.runLater(view::sendMailClicked);
		enterRecipient("gast@localhost");

		assertTrue(greenMail.waitForIncomingEmail(10000, 1));
		MimeMessage mail = greenMail.getReceivedMessages()[0];
		assertEquals("Rezept: Kürbissuppe", mail.getSubject());
		assertEquals("koch@localhost", mail.getFrom()[0].toString());
		assertEquals("gast@localhost", mail.getRecipients(Message.RecipientType.TO)[0].toString());
		MimeMultipart parts = (MimeMultipart) mail.getContent();
		// Name, lines, preparation and a closing line, with a blank line between blocks; CRLF is
		// turned into LF before comparing.
		assertEquals("Kürbissuppe\n\nKürbis\nZwiebel\n\nKürbis würfeln\n\nVersendet mit EvbeRel - https://www.kochbuch-app.example",
				parts.getBodyPart(0).getContent().toString().replace("\r\n", "\n"));
		BodyPart attachment = parts.getBodyPart(1);
		assertEquals("kuerbis.jpg", attachment.getFileName());
		assertArrayEquals(new byte[] { 1, 2, 3 }, attachment.getInputStream().readAllBytes());
		// Searches every window for a label showing the success text.
		assertTrue(FxToolkit.onFx(() -> Window.getWindows().stream().anyMatch(w -> w.getScene() != null
				&& w.getScene().getRoot().lookupAll(".label").stream().anyMatch(l -> "Mail erfolgreich versendet!".equals(((Labeled) l).getText())))));
	}

	@Test
	void aRefusedConnectionIsThrownForTheViewToShow() throws Exception {
		int closedPort;
		// Binds any free port and closes it at once, so nothing listens there when the mail is
		// sent.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		Settings.getInstance().setString("mailPort", String.valueOf(closedPort));
		// Called directly with no attachment; the refused connection is expected as a
		// MessagingException.
		assertThrows(MessagingException.class, () -> MailSender.sendMail("gast@localhost", "Rezept: Brot", "Brot", null));
	}

	/**
	 * Types the address into the recipient dialog once it shows, and confirms it.
	 */
	private static void enterRecipient(String address) throws Exception {
		// Polls up to 100 times, 100 ms apart, for a window whose root is a DialogPane, fills its
		// text field and fires OK; fails if none appears.
		for (int i = 0; i < 100; i++) {
			boolean entered = FxToolkit.onFx(() -> Window.getWindows().stream()
					.filter(w -> w.getScene() != null && w.getScene().getRoot() instanceof DialogPane).findFirst()
					.map(w -> {
						DialogPane pane = (DialogPane) w.getScene().getRoot();
						((TextField) pane.lookup(".text-field")).setText(address);
						((Button) pane.lookupButton(ButtonType.OK)).fire();
						return true;
					}).orElse(false));
			if (entered) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no recipient dialog");
	}
}

/*
 * Exports the test database's recipes to CookML twice on the same day and parses the first file
 * with dom4j. The second export must be named with suffix _2 and the first with _1. The checks
 * cover the progver attribute and a single recipe element even though the recipe is in two
 * categories. They also cover both category names, the ingredient items in order, and one
 * preparation element per line of the preparation text.
 */
package evbeRel.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

import evbeRel.TestDatabase;
import evbeRel.model.cayenne.BOKategorie;
import evbeRel.service.db.PersistenceService;

class CookmlExporterTest {

	/**
	 * Collects the text content of each element, in document order.
	 */
	private static List<String> texts(List<Element> elements) {
		return elements.stream().map(Element::getText).collect(Collectors.toList());
	}

	@Test
	void writesEachRecipeOnceWithAllItsCategoriesAndNumbersTheSecondFileOfTheDay() throws Exception {
		TestDatabase.start();
		BOKategorie soups = TestDatabase.category("Suppen");
		BOKategorie quick = TestDatabase.category("Schnell");
		TestDatabase.recipe("Linsensuppe", "Linsen waschen\nLinsen kochen", 0, new String[] { "Linsen", "Möhren" }, soups, quick);
		// The files go to an export folder under the directory named by the workDirectory system
		// property; mkdirs creates it when it is missing.
		File folder = new File(System.getProperty("workDirectory"), "export");
		folder.mkdirs();

		// as the export button of the active database's row calls it
		CookmlExporter.getInstance().exportRecipes(folder, PersistenceService.getInstance().getCategoryData().getCategories(), "6.0.0");
		CookmlExporter.getInstance().exportRecipes(folder, PersistenceService.getInstance().getCategoryData().getCategories(), "6.0.0");

		// The file name carries the current day as day-month-year with two-digit day and month,
		// followed by a running number per export.
		String name = "rezeptExport-" + new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		assertTrue(new File(folder, name + "_2.cml").exists());
		SAXReader reader = new SAXReader();
		// the doctype names cookml.dtd, which is not at hand
		reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		Element root = reader.read(new File(folder, name + "_1.cml")).getRootElement();
		assertEquals("6.0.0", root.attributeValue("progver"));
		List<Element> recipes = root.elements("recipe");
		// One recipe element, although the recipe is reachable through both categories passed to
		// the export.
		assertEquals(1, recipes.size());
		for (Element recipe : recipes) {
			assertEquals("Linsensuppe", recipe.element("head").attributeValue("title"));
			// The category names are sorted first, so their order in the file is not checked.
			assertEquals(List.of("Schnell", "Suppen"), texts(recipe.element("head").elements("cat")).stream().sorted().collect(Collectors.toList()));
			assertEquals(List.of("Linsen", "Möhren"),
					recipe.element("part").elements("ingredient").stream().map(i -> i.attributeValue("item")).collect(Collectors.toList()));
			// The text "Linsen waschen\nLinsen kochen" becomes two preparation elements, each with
			// one step.
			assertEquals(List.of("Linsen waschen", "Linsen kochen"),
					recipe.elements("preparation").stream().map(p -> p.elementText("step")).collect(Collectors.toList()));
		}
	}
}

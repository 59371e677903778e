/*
 * Checks RecipeFormatter's plain text for ingredient lists, scaled amounts and preparation
 * details, using BOZutate and BOZubereitung objects built in memory. The default locale is set to
 * Germany for the whole class and put back afterwards, so expected strings such as "1,3" hold.
 */
package evbeRel.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import evbeRel.model.cayenne.BOZubereitung;
import evbeRel.model.cayenne.BOZutate;
import evbeRel.util.Messages;

class RecipeFormatterTest {

	private static Locale saved;

	@BeforeAll
	static void german() {
		saved = Locale.getDefault();
		// The German locale gives the decimal comma seen in the scaled amounts.
		Locale.setDefault(Locale.GERMANY);
	}

	@AfterAll
	static void restore() {
		Locale.setDefault(saved);
	}

	static BOZutate ingredient(String menge, String einheit, String name, String label, int position) {
		BOZutate z = new BOZutate();
		z.setMenge(menge);
		z.setEinheit(einheit);
		z.setName(name);
		z.setLabel(label);
		z.setPosition(position);
		return z;
	}

	@Test
	void ingredientLinesLeaveABlankLineBeforeEachLabelledGroup() {
		List<BOZutate> list = List.of(ingredient("200", "g", "Mehl", null, 0), ingredient("1", null, "Ei", null, 1),
				ingredient("100", "ml", "Milch", "Soße", 2));
		// The third ingredient's label opens a group, preceded by an empty line and headed
		// "Soße:"; null labels add nothing, and an empty list gives "".
		assertEquals("200 g Mehl\n1 Ei\n\nSoße:\n100 ml Milch", RecipeFormatter.ingredientsToText(list));
		assertEquals("", RecipeFormatter.ingredientsToText(List.of()));

		// Only the flour is recalculated: 200 × 1.5 = 300, while the other lines keep their
		// amounts.
		list.get(0).reCalc(1.5f);
		assertEquals("300 g Mehl\n1 Ei\n\nSoße:\n100 ml Milch", RecipeFormatter.calculatedIngredientsText(list));
	}

	@Test
	void amountIsScaledAndRoundedHalfUpToOneDigit() {
		BOZubereitung prep = new BOZubereitung();
		prep.setAnzahl("2.5");
		prep.setAnzahltyp("Portionen");
		// 2.5 × 0.5 = 1.25, rounded half up to one digit, gives 1,3; 2.5 × 3 gives 7,5.
		assertEquals("1,3 Portionen", RecipeFormatter.amountText(0.5f, prep));
		assertEquals("7,5 Portionen", RecipeFormatter.amountText(3f, prep));
		// without a multiplier, or with an amount that is no number, the text stays as it is
		assertEquals("2.5 Portionen", RecipeFormatter.amountText(-1f, prep));
		prep.setAnzahl("zwei");
		assertEquals("zwei Portionen", RecipeFormatter.amountText(2f, prep));
		prep.setAnzahl(null);
		// With no amount at all there is no text, only null.
		assertNull(RecipeFormatter.amountText(2f, prep));
	}

	@Test
	void preparationTextNamesAmountTimeWithDefaultUnitAndNotes() {
		BOZubereitung prep = new BOZubereitung();
		prep.setAnzahl("4");
		prep.setZubereitungszeit("30");
		prep.setSonstiges("scharf");
		String text = RecipeFormatter.preparationToText(-1f, prep);
		// The expected text is built from the same message keys, so it holds for any bundle: an
		// amount line, a time line with the default unit because none is set, and a notes line.
		assertEquals(Messages.getMessage("ControlMainView.50") + "4\n" + Messages.getMessage("ControlMainView.53") + "30 "
				+ Messages.getMessage("BOZubereitung.1") + "\n" + Messages.getMessage("BORezept.0") + "scharf\n", text);
		assertTrue(RecipeFormatter.preparationToText(-1f, new BOZubereitung()).isEmpty());
	}
}

/*
 * Turns recipe data into display text: ingredient lists become newline-separated text, and a
 * preparation becomes amount, time and other-notes lines. The amount can be rescaled by a
 * multiplier. The static methods share no state. An instance only holds a category list that is
 * added to and removed from directly.
 */
package evbeRel.model;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;

import evbeRel.model.cayenne.BOKategorie;
import evbeRel.model.cayenne.BOZubereitung;
import evbeRel.model.cayenne.BOZutate;
import evbeRel.util.Messages;

public class RecipeFormatter {
	/**
	 * The list passed to the constructor is stored as is, so additions and removals change the
	 * caller's list.
	 */
	private List<BOKategorie> categories;

	/**
	 * Puts one ingredient per line using its toString. Any labelled ingredient after the first
	 * gets an extra empty line before it, e.g. [a, b(labelled), c] gives "a\n\nb\nc" with no
	 * trailing newline.
	 */
	public static String ingredientsToText(final List<BOZutate> zutaten) {
		final StringBuilder builder = new StringBuilder();
		for (int i = 0; i < zutaten.size(); i++) {
			final BOZutate ingredient = zutaten.get(i);
			if (i > 0) {
				if (ingredient.getLabel() != null) {
					builder.append("\n");
				}
			}
			builder.append(ingredient);
			if (i < (zutaten.size() - 1)) {
				builder.append("\n");
			}
		}
		return builder.toString();
	}

	/**
	 * Uses the same line and blank-line rules as ingredientsToText, but each line comes from
	 * toCalculatedString instead of toString.
	 */
	public static String calculatedIngredientsText(final List<BOZutate> zutaten) {
		final StringBuilder builder = new StringBuilder();
		for (int i = 0; i < zutaten.size(); i++) {
			final BOZutate ingredient = zutaten.get(i);
			if (i > 0) {
				if (ingredient.getLabel() != null) {
					builder.append("\n");
				}
			}
			builder.append(ingredient.toCalculatedString());
			if (i < (zutaten.size() - 1)) {
				builder.append("\n");
			}
		}
		return builder.toString();
	}

	/**
	 * Builds up to three lines, each ending in a newline: amount, time and other notes. Each line
	 * starts with a localized label and is left out when its value is empty, so an empty
	 * preparation gives "".
	 */
	public static String preparationToText(final float multiplikator, final BOZubereitung zubereitung) {
		final StringBuilder builder = new StringBuilder();
		// Anzahl
		String amount;
		if ((amount = amountText(multiplikator, zubereitung)) != null) {
			builder.append(Messages.getMessage("ControlMainView.50"));
			builder.append(amount);
			builder.append("\n");
		}
		// Zeit
		if (!org.apache.commons.lang3.StringUtils.isEmpty(zubereitung.getZubereitungszeit())) {
			builder.append(Messages.getMessage("ControlMainView.53"));
			if (zubereitung.getZubereitungszeit() != null) {
				builder.append(zubereitung.getZubereitungszeit());
				builder.append(" ");
			}
			if (zubereitung.getZubereitungseinheit() != null) {
				builder.append(zubereitung.getZubereitungseinheit());
			}
			builder.append("\n");
		}
		// Sonstiges
		if (!org.apache.commons.lang3.StringUtils.isEmpty(zubereitung.getSonstiges())) {
			builder.append(Messages.getMessage("BORezept.0"));
			builder.append(zubereitung.getSonstiges());
			builder.append("\n");
		}
		return builder.toString();
	}

	/**
	 * Method to compute/rescale the amount.
	 *
	 * @param multiplikator
	 *            Current multiplicator
	 * @param zubereitung
	 *            The Zubereitung object
	 * @return The modified/computed amount
	 */
	public static String amountText(final float multiplikator, final BOZubereitung zubereitung) {
		// Stays null when there is no amount, which tells preparationToText to skip the amount
		// line.
		String amount = null;
		// A numeric amount is only scaled when the multiplier is positive; otherwise the raw text
		// is kept.
		if (multiplikator > 0 && org.apache.commons.lang3.math.NumberUtils.isParsable(zubereitung.getAnzahl())) {
			final float scaledAmount = org.apache.commons.lang3.math.NumberUtils.toFloat(zubereitung.getAnzahl()) * multiplikator;
			final NumberFormat fmt = NumberFormat.getInstance();
			// Allows at most one decimal, rounded half up, in the default locale. For example "2"
			// × 0.333 = 0.666 becomes "0.7", and "3" × 1.5 gives "4.5".
			fmt.setMaximumFractionDigits(1);
			fmt.setRoundingMode(RoundingMode.HALF_UP);
			amount = fmt.format(scaledAmount);
		} else {
			if (zubereitung != null && !org.apache.commons.lang3.StringUtils.isEmpty(zubereitung.getAnzahl())) {
				amount = zubereitung.getAnzahl();
			}
		}
		// The unit is only appended when there is an amount, e.g. "4.5" plus a unit of "pieces"
		// gives "4.5 pieces".
		if (amount != null && !org.apache.commons.lang3.StringUtils.isEmpty(zubereitung.getAnzahltyp())) {
			amount += " " + zubereitung.getAnzahltyp();
		}
		return amount;
	}

	public RecipeFormatter(final List<BOKategorie> categories) {
		this.categories = categories;
	}

	public void addCategory(final BOKategorie category) {
		getCategories().add(category);
	}

	public void removeCategory(final BOKategorie category) {
		categories.remove(category);
	}

	public List<BOKategorie> getCategories() {
		return categories;
	}
}

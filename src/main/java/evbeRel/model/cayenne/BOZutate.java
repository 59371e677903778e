package evbeRel.model.cayenne;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import evbeRel.model.cayenne.auto._BOZutate;

/**
 * One ingredient line of a recipe. The amount (menge) is text; when it is a number it can be scaled
 * with reCalc, and the scaled value is kept apart from the stored amount.
 */
public class BOZutate extends _BOZutate implements Comparable<BOZutate> {

	private float multiplicator = -1f;
	private Float calculated;

	public BOZutate() {
		super();
	}

	public String getId() {
		return (getObjectId() != null && !getObjectId().isTemporary()) ? getObjectId().getIdSnapshot().get("ID").toString() : null;
	}

	/**
	 * The amount scaled by the last reCalc, or the amount itself while none was made. An amount
	 * that is no number gives 0.
	 */
	public Float getCalculated() {
		if (calculated != null) {
			return calculated;
		}
		return NumberUtils.toFloat(StringUtils.replace(getMenge(), ",", "."), 0f);
	}

	/**
	 * Scales the amount by the given factor; the stored amount stays as it is.
	 */
	public void reCalc(final float multiplicator) {
		this.multiplicator = multiplicator;
		calculated = NumberUtils.toFloat(StringUtils.replace(getMenge(), ",", "."), 0f) * multiplicator;
	}

	/**
	 * The factor of the last reCalc, or -1 while none was made.
	 */
	public float getMultiplicator() {
		return multiplicator;
	}

	/**
	 * Like toString, with the scaled amount in place of the stored one when reCalc made one.
	 */
	public String toCalculatedString() {
		if (calculated == null || calculated <= 0f) {
			return toString();
		}
		final NumberFormat fmt = NumberFormat.getInstance();
		fmt.setMaximumFractionDigits(1);
		fmt.setRoundingMode(RoundingMode.HALF_UP);
		return line(fmt.format(calculated));
	}

	/**
	 * "amount unit name", leaving out the parts that are empty. A label starts its group with a
	 * line of its own.
	 */
	@Override
	public String toString() {
		return line(getMenge());
	}

	private String line(final String amount) {
		final StringBuilder builder = new StringBuilder();
		Optional.ofNullable(getLabel()).filter(StringUtils::isNotBlank).ifPresent(l -> builder.append(l).append(":\n"));
		for (final String part : new String[] { amount, getEinheit(), getName() }) {
			if (StringUtils.isNotBlank(part)) {
				if (builder.length() > 0 && builder.charAt(builder.length() - 1) != '\n') {
					builder.append(' ');
				}
				builder.append(part.trim());
			}
		}
		return builder.toString();
	}

	@Override
	public int compareTo(final BOZutate other) {
		// Lines keep the order of their position; a missing position goes first.
		return Integer.compare(Optional.ofNullable(getPosition()).orElse(0), Optional.ofNullable(other.getPosition()).orElse(0));
	}
}

/*
 * Builds two int tables, indexed by enum ordinal, that give each constant of the model BoxType and
 * of PrintLayoutBoxTO.BoxType a fixed number from 1 to 15. Constants of the same name get the same
 * number in both tables, so a switch over these numbers can treat a model box type and a transfer
 * box type alike. Slots of constants not listed stay 0, Java's default for a new int array. Each
 * assignment sits in its own try block, so a constant missing from the enum at run time raises
 * NoSuchFieldError, leaves only that slot at 0, and the remaining slots are still filled.
 */
package evbeRel.service.layout;

import de.melneno.evberel.domain.PrintLayoutBoxTO;
import evbeRel.model.BoxType;

/* ordinal lookup tables for switches over the model and transfer box types */
final class BoxTypeSwitchMap {

    /**
     * Indexed by BoxType.ordinal(); the value is the shared case number, or 0 for a constant that
     * has none.
     */
    static final int[] modelBoxTypeMap;

    static {
        // Sized to the number of BoxType constants, so every ordinal of that enum is a valid
        // index.
        modelBoxTypeMap = new int[BoxType.values().length];
        try {
            // Whatever ordinal BOXTYPE_TITLE has, that slot becomes 1; the empty catch skips only
            // this one entry if the constant cannot be resolved.
            modelBoxTypeMap[BoxType.BOXTYPE_TITLE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            modelBoxTypeMap[BoxType.BOXTYPE_DETAILS.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            modelBoxTypeMap[BoxType.BOXTYPE_IMAGE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            modelBoxTypeMap[BoxType.BOXTYPE_INGREDIENTS.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            modelBoxTypeMap[BoxType.BOXTYPE_PREPARATION.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            modelBoxTypeMap[BoxType.BOXTYPE_PICTURE.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            modelBoxTypeMap[BoxType.BOXTYPE_TEXT.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            modelBoxTypeMap[BoxType.BOXTYPE_BACKGROUND.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // The weekday types take 9 through 15 in order from Monday to Sunday, after the eight
            // layout box types numbered 1 to 8.
            modelBoxTypeMap[BoxType.BOXTYPE_MONDAY.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            modelBoxTypeMap[BoxType.BOXTYPE_TUESDAY.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            modelBoxTypeMap[BoxType.BOXTYPE_WEDNESDAY.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            modelBoxTypeMap[BoxType.BOXTYPE_THURSDAY.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            modelBoxTypeMap[BoxType.BOXTYPE_FRIDAY.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            modelBoxTypeMap[BoxType.BOXTYPE_SATURDAY.ordinal()] = 14;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            modelBoxTypeMap[BoxType.BOXTYPE_SUNDAY.ordinal()] = 15;
        } catch (NoSuchFieldError ignored) {
        }
    }

    /**
     * Uses the same numbering for the transfer enum and is sized to its constant count; e.g.
     * BOXTYPE_SUNDAY maps to 15 here and in modelBoxTypeMap, so both enums reach the same case.
     */
    static final int[] boxTypeMap = new int[PrintLayoutBoxTO.BoxType.values().length];

    static {
        // This block may index boxTypeMap because static initializers run in textual order, so the
        // field initializer above has already created the array.
        try {
            boxTypeMap[PrintLayoutBoxTO.BoxType.BOXTYPE_TITLE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            boxTypeMap[PrintLayoutBoxTO.BoxType.BOXTYPE_DETAILS.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            boxTypeMap[PrintLayoutBoxTO.BoxType.BOXTYPE_IMAGE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            boxTypeMap[PrintLayoutBoxTO.BoxType.BOXTYPE_INGREDIENTS.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            boxTypeMap[PrintLayoutBoxTO.BoxType.BOXTYPE_PREPARATION.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            boxTypeMap[PrintLayoutBoxTO.BoxType.BOXTYPE_PICTURE.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            boxTypeMap[PrintLayoutBoxTO.BoxType.BOXTYPE_TEXT.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            boxTypeMap[PrintLayoutBoxTO.BoxType.BOXTYPE_BACKGROUND.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            boxTypeMap[PrintLayoutBoxTO.BoxType.BOXTYPE_MONDAY.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            boxTypeMap[PrintLayoutBoxTO.BoxType.BOXTYPE_TUESDAY.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            boxTypeMap[PrintLayoutBoxTO.BoxType.BOXTYPE_WEDNESDAY.ordinal()] = 11;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            boxTypeMap[PrintLayoutBoxTO.BoxType.BOXTYPE_THURSDAY.ordinal()] = 12;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            boxTypeMap[PrintLayoutBoxTO.BoxType.BOXTYPE_FRIDAY.ordinal()] = 13;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            boxTypeMap[PrintLayoutBoxTO.BoxType.BOXTYPE_SATURDAY.ordinal()] = 14;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            boxTypeMap[PrintLayoutBoxTO.BoxType.BOXTYPE_SUNDAY.ordinal()] = 15;
        } catch (NoSuchFieldError ignored) {
        }
    }
}

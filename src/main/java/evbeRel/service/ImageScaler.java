package evbeRel.service;

import java.awt.Image;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageScaler {
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Shrinks only and keeps the aspect ratio. An image already within both limits is returned as
     * the same object. AWT reports -1 for a size not yet known, which also returns the image
     * unchanged.
     */
    public static Image scaleToFit(final Image image, final int maxWidth, final int maxHeight) {
        if ((image.getWidth(null) > maxWidth) || (image.getHeight(null) > maxHeight)) {
            final int imageWidth = image.getWidth(null);
            final int imageHeight = image.getHeight(null);

            // Portrait fits to the height first, e.g. 600x800 into 400x300 gives 225x300. Square
            // images take the landscape branch.
            if (imageWidth < imageHeight) {
                // für hochformat

                // wenn die bildHöhe auf die vorgegebene stehlenhöhe skaliert wird
                // prüfen ob die breite dann noch in die vorgabe passt
                int finalWidth = (int) (((float) imageWidth) * (((float) maxHeight) / ((float) imageHeight)));
                // If the width is still too wide, shrink again by maxWidth/finalWidth. E.g.
                // 300x400 into 100x200 gives width 150, then 100x133 after truncation.
                if (finalWidth > maxWidth) {
                    //  => auf breite der zu platzierten bildbreite skalieren
                    int finalHeight = (int) (((float) maxHeight) * (((float) maxWidth) / ((float) finalWidth)));
                    return image.getScaledInstance(maxWidth, finalHeight, Image.SCALE_SMOOTH);
                }

                return image.getScaledInstance(finalWidth, maxHeight, Image.SCALE_SMOOTH);
            } else {
                // für querformat

                // wenn die bildbreite auf die vorgegebene stehlenBreite gesklaiert wird
                // prüfen ob die höhe dann noch in die vorgabe passt
                int finalHeight = (int) (((float) imageHeight) * (((float) maxWidth) / ((float) imageWidth)));
                // E.g. 1000x500 into 400x300 gives 400x200, which needs no second step.
                if (finalHeight > maxHeight) {
                    //  => auf die vorgegebene höhe skalieren
                    int finalWidth = (int) (((float) maxWidth) * (((float) maxHeight) / ((float) finalHeight)));
                    return image.getScaledInstance(finalWidth, maxHeight, Image.SCALE_SMOOTH);
                }

                return image.getScaledInstance(maxWidth, finalHeight, Image.SCALE_SMOOTH);
            }
        }
        return image;
    }

}

/*
 * Turns the recipes of chosen categories into one CookML XML file. exportRecipes starts from the
 * builder's skeleton and loads each category's recipes through the persistence service. It appends
 * one recipe element per distinct recipe, with head, remark, part and preparation children. It
 * then picks an unused dated file name and pretty-prints the document there in UTF-8. Between
 * calls the class keeps only its singleton instance and date pattern.
 */
package evbeRel.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.slf4j.LoggerFactory;

import evbeRel.model.cayenne.BOImage;
import evbeRel.model.cayenne.BOKategorie;
import evbeRel.model.cayenne.BOZutate;
import evbeRel.model.recipe.Recipe;
import evbeRel.service.db.PersistenceService;

public final class CookmlExporter {

    private static CookmlExporter instance;
    /**
     * Day-month-year with dashes, used only in the export file name.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

    private CookmlExporter() {

    }

    public static CookmlExporter getInstance() {
        if (instance == null) {
            instance = new CookmlExporter();
        }
        return instance;
    }

    /**
     * Writes all recipes of the given categories into one new CookML file under exportBasePath.
     * Failures are logged, and false is returned; the file may then be missing or partial.
     */
    public final boolean exportRecipes(final File exportBasePath, final List<BOKategorie> kategorien, final String swversion) {

        try {
            Document document = CookmlDocumentBuilder.getInstance().createDocument(swversion);
            Element root = document.getRootElement();


            // Recipes are fetched per category in list order; a recipe found under several given
            // categories is written once, where it is found first.
            final Set<Recipe> exported = new HashSet<>();
            for (BOKategorie kategorie : kategorien) {

                // One lookup per category; an empty category list still writes a file holding just
                // the root element.
                List<Recipe> recipeList = PersistenceService.getInstance().getRecipesByCategory(kategorie);
                for (Recipe recipe : recipeList) {
                    // Set.add returns false for a recipe already written, as judged by Recipe's
                    // equals and hashCode.
                    if (!exported.add(recipe)) {
                        continue;
                    }
                    Element recipeElement = root.addElement("recipe");
                    recipeElement.addAttribute("lang", "DE");
                    Element headElement = recipeElement.addElement("head");
                    headElement.addAttribute("title", recipe.getName());
                    // Written with an empty value; no recipe id is exported.
                    headElement.addAttribute("rid", "");
                    headElement.addAttribute("servingqty", recipe.getToZubereitung().getAnzahl());
                    headElement.addAttribute("servingtype", recipe.getToZubereitung().getAnzahltyp());
                    // quality is left out entirely when no rating is set, rather than written
                    // empty.
                    if (recipe.getRating() != null) {
                        headElement.addAttribute("quality", recipe.getRating() + "");
                    }
                    headElement.addAttribute("createuser", recipe.getToRezeptdetails().getCreateuser());
                    headElement.addAttribute("createdate", CookmlDocumentBuilder.isoDateFormat.format(recipe.getToRezeptdetails().getCreatedate().getTime()));
                    headElement.addAttribute("changedate", CookmlDocumentBuilder.isoDateFormat.format(recipe.getToRezeptdetails().getChangedate().getTime()));

                    if (recipe.getToZubereitung().getZubereitungszeit() != null) {
                        headElement.addAttribute("timeallqty", recipe.getToZubereitung().getZubereitungszeit());
                    }

                    // Every category the recipe belongs to is listed, not just the categories
                    // chosen for this export.
                    for (BOKategorie boKategorie : recipe.getCategories()) {
                        Element kategorieElement = headElement.addElement("cat");
                        kategorieElement.setText(boKategorie.getName());
                    }

                    if (recipe.hasImage()) {
                        for (BOImage image : recipe.getImageArray()) {
                            // One picture element per image, holding the stored image path as
                            // CDATA, not the image data.
                            Element mainImageElement = headElement.addElement("picture");
                            mainImageElement.addCDATA(image.getImagepath());

                        }
                    }

                    // isEmpty treats null and the empty string alike, so the remark block appears
                    // only when there is text; the whole text goes into a single line element.
                    if (!StringUtils.isEmpty(recipe.getToZubereitung().getSonstiges())) {
                        Element remark = recipeElement.addElement("remark");
                        Element line = remark.addElement("line");
                        line.setText(recipe.getToZubereitung().getSonstiges());
                    }

                    // The part element is written even when the recipe has no ingredients.
                    Element partElement = recipeElement.addElement("part");


                    List<BOZutate> zutateArray = recipe.getZutateArray();
                    for (BOZutate zute : zutateArray) {
                        Element zuteElement = partElement.addElement("ingredient");
                        zuteElement.addAttribute("qty", zute.getMenge());
                        zuteElement.addAttribute("unit", zute.getEinheit());
                        zuteElement.addAttribute("item", zute.getName());
                    }

                    String text = recipe.getToZubereitung().getText();
                    if (text != null) {
                        // split drops empty pieces, so blank lines make no step, and each
                        // remaining line gets its own preparation element with one step. Example:
                        // Boil, a blank line, then Serve gives two preparation elements. A
                        // carriage return before a newline stays in the step text.
                        for (String step : StringUtils.split(text, "\n")) {
                            Element preparation = recipeElement.addElement("preparation");
                            Element stepElement = preparation.addElement("step");
                            stepElement.setText(step);
                        }
                    }
                }
            }

            // Exporting to file
            String absolutePath = exportBasePath.getAbsolutePath() + File.separator + "rezeptExport-" + dateFormat.format(new Date()) + "_1.cml";

            // The first candidate name ends in _1.cml and carries the current date.
            File cmlFile = new File(absolutePath);
            int i = 2;
            // Cutting six characters removes the trailing _1.cml from the first candidate, so each
            // try rebuilds from it: if _1 exists, try _2, then _3, until a name is free.
            while (cmlFile.exists()) {
                String filePath = absolutePath.substring(0, absolutePath.length() - 6);
                filePath = filePath + "_" + i + ".cml";
                i++;
                cmlFile = new File(filePath);
            }
            String cmlFilePath = cmlFile.getAbsolutePath();

            // lets write to a file
            OutputFormat format = OutputFormat.createPrettyPrint();

            // The file is encoded as UTF-8, and the stream is closed when the block ends, also on
            // failure.
            try (OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(cmlFilePath), StandardCharsets.UTF_8)) {
                XMLWriter writer = new XMLWriter(fileWriter, format);
                writer.write(document);
            }
            return true;

        } catch (IOException e) {
            // Only IOExceptions become false; runtime exceptions from the recipe data pass to the
            // caller.
            LoggerFactory.getLogger(getClass()).error(e.getMessage());
            return false;
        }
    }

}

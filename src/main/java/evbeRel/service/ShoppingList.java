/*
 * Keeps the shopping list as one shared observable list and moves it between memory and either a
 * local XML file or a remote service, chosen by the useLocal setting. Loading resolves stored
 * recipe and ingredient ids back to live objects and drops entries whose recipe or ingredient is
 * gone; saving writes only the ids. The list reloads when the storage mode changes, and its first
 * load waits until a current formatter is set.
 */
package evbeRel.service;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.beans.property.SimpleLongProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import evbeRel.model.BOShoppingEntry;
import evbeRel.model.BOShoppingZutatEntry;
import evbeRel.model.Settings;
import evbeRel.model.cayenne.BORezept;
import evbeRel.model.cayenne.BOZutate;
import evbeRel.service.db.IngredientRepository;
import evbeRel.service.db.PersistenceService;
import evbeRel.service.remote.ShoppingRemote;

public class ShoppingList {
    private final static Logger logger = LoggerFactory.getLogger(ShoppingList.class);
    private static ShoppingList instance = null;
    /**
     * Resolved against the workDirectory system property when the instance is created.
     */
    private final File file = new File(System.getProperty("workDirectory"), "shopping.xml");
    private final ObservableList<BOShoppingEntry> entries;
    /**
     * Holds the file's modification time after each local load or save; remote loads leave it
     * unchanged.
     */
    private final SimpleLongProperty lastModifiedProperty = new SimpleLongProperty(0);

    private ShoppingList() {
        entries = FXCollections.observableArrayList();
        // Any change of storage mode reloads the list from the newly chosen source.
        PersistenceService.getInstance().storageModeProperty().addListener((observable, oldValue, newValue) -> reload());
        // Without a formatter yet, loading is deferred to a one-shot ReloadListener.
        if (PersistenceService.getInstance().currentFormatterProperty().get() != null) {
            reload();
        } else {
            PersistenceService.getInstance().currentFormatterProperty().addListener(new ReloadListener(this));
        }

    }

    public static ShoppingList getInstance() {
        if (instance == null) {
            synchronized (ShoppingList.class) {
                if (instance == null) {
                    instance = new ShoppingList();
                }
            }
        }
        return instance;
    }

    public final ObservableList<BOShoppingEntry> getEntries() {

        return entries;
    }

    public final void addEntry(BOShoppingEntry entry) {
        // Duplicates are judged by BOShoppingEntry.equals, so adding an equal entry twice keeps
        // one.
        if (!entries.contains(entry)) {
            entries.add(entry);
        }
    }

    public final void removeEntry(BOShoppingEntry entry) {
        // The remote delete happens only when the list holds a single entry; the local removal
        // runs in every case.
        if (entries.size() == 1 && entry.getExternalId() != null) {
            //nur ein eintrag und externe id
            ShoppingRemote.getInstance().deleteEntry(entry.getExternalId());
        }
        entries.remove(entry);
    }

    public final void reload() {
        if (Settings.getInstance().getBoolean("useLocal", true)) {
            loadFromFile();
        } else {
            loadFromServer();
        }
    }

    private void loadFromServer() {
        entries.setAll(ShoppingRemote.getInstance().loadEntries());
    }

    private void loadFromFile() {
        logger.info("load shoppinglist");
        // Without the file, the current entries stay as they are.
        if (file.exists()) {
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                XStream xStream = new XStream(new DomDriver("UTF-8"));
                xStream.allowTypesByWildcard(new String[] { "evbeRel.model.**" });
                // The file is expected to hold a list of shopping entries as written by
                // saveEntries; only types under evbeRel.model may be read.
                entries.setAll((List<BOShoppingEntry>) xStream.fromXML(fileInputStream));

                Iterator<BOShoppingEntry> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    BOShoppingEntry entry = iterator.next();
                    // A null result removes the entry; otherwise the recipe is re-attached,
                    // because saving left it out.
                    BORezept rezept = PersistenceService.getInstance().findRecipe(entry.getRecipeId());
                    if (rezept != null) {
                        entry.setRecipe(rezept);

                        if (entry.getIngredients() != null) {
                            Iterator<BOShoppingZutatEntry> ingredientsIterator = entry.getIngredients().iterator();
                            while (ingredientsIterator.hasNext()) {
                                BOShoppingZutatEntry ingredientEntry = ingredientsIterator.next();
                                BOZutate boZutate = IngredientRepository.getInstance().findIngredient(ingredientEntry.getIngredientId());
                                if (boZutate != null) {
                                    ingredientEntry.setIngredient(boZutate);
                                    // reCalc is skipped for multiplicators of zero or less.
                                    if (entry.getMultiplicator() > 0f) {
                                        boZutate.reCalc(entry.getMultiplicator());
                                    }
                                } else {
                                    ingredientsIterator.remove();
                                }
                            }
                        }
                    } else {
                        iterator.remove();
                    }
                }
                lastModifiedProperty.set(file.lastModified());

            } catch (Exception e) {
                // Any failure while reading or resolving empties the list instead of leaving it
                // half loaded.
                logger.error(e.getMessage(), e);
                entries.clear();
            }
        }
    }

    public final void saveEntries() {
        if (Settings.getInstance().getBoolean("useLocal", true)) {
            XStream xStream = new XStream(new DomDriver("UTF-8"));
            // The linked recipe and ingredient objects are left out; the file keeps their ids,
            // which loadFromFile resolves again.
            xStream.omitField(BOShoppingEntry.class, "recipe");
            xStream.omitField(BOShoppingZutatEntry.class, "ingredient");

            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                // Copied into a plain ArrayList so the XML holds an ordinary list rather than the
                // observable wrapper.
                xStream.toXML(new ArrayList<>(entries), fileOutputStream);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
            // Runs even when writing failed, and then records the old file's time, or zero if no
            // file exists.
            lastModifiedProperty.set(file.lastModified());
        } else {
            // An empty list is not sent to the server.
            if (!entries.isEmpty()) {
                ShoppingRemote.getInstance().saveEntries(entries);
            }
        }
    }

    public final SimpleLongProperty getLastModifiedProperty() {
        return lastModifiedProperty;
    }
}

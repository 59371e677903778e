/*
 * A one-shot listener: on the first change of the persistence service's current formatter, it
 * detaches itself and reloads the shopping list it was given.
 */
package evbeRel.service;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import evbeRel.model.RecipeFormatter;
import evbeRel.service.db.PersistenceService;

final class ReloadListener implements ChangeListener<RecipeFormatter> {
    private ShoppingList shoppingList;

    ReloadListener(ShoppingList shoppingListModel) {
        this.shoppingList = shoppingListModel;
    }

    @Override
    public final void changed(final ObservableValue observable, final RecipeFormatter oldValue, final RecipeFormatter newValue) {
        // Removed first, so later formatter changes trigger no more reloads.
        PersistenceService.getInstance().currentFormatterProperty().removeListener(this);
        shoppingList.reload();
    }
}

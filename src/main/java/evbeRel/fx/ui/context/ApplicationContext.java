package evbeRel.fx.ui.context;

import java.util.ArrayDeque;
import java.util.Deque;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

import evbeRel.di.UiComponent;
import evbeRel.model.recipe.Recipe;

/**
 * State the screens share: the UI component with the controllers, the stack of views (the active
 * view is its top), the recipe being edited and whether the main window is up.
 */
public final class ApplicationContext {

	private static final SimpleBooleanProperty uiStartedProperty = new SimpleBooleanProperty(false);
	private static final ReadOnlyObjectWrapper<View> activeViewProperty = new ReadOnlyObjectWrapper<>();
	private static final SimpleObjectProperty<Recipe> editRecipeProperty = new SimpleObjectProperty<>();
	private static final Deque<View> views = new ArrayDeque<>();
	private static UiComponent uiAppComponent;

	private ApplicationContext() {
	}

	public static synchronized UiComponent getUI_APP_COMPONENT() {
		if (uiAppComponent == null) {
			uiAppComponent = UiComponent.create();
		}
		return uiAppComponent;
	}

	public static SimpleBooleanProperty getUiStartedProperty() {
		return uiStartedProperty;
	}

	/**
	 * Shows the view. A view already on the stack moves to its top, so each view is there once.
	 */
	public static void addView(final View view) {
		views.remove(view);
		views.push(view);
		activeViewProperty.set(view);
	}

	/**
	 * Removes the view; the one below it becomes active again.
	 */
	public static void removeView(final View view) {
		views.remove(view);
		activeViewProperty.set(views.peek());
	}

	public static ReadOnlyObjectProperty<View> getActiveViewProperty() {
		return activeViewProperty.getReadOnlyProperty();
	}

	/**
	 * Setting a recipe opens the editor on it; the editor sets it back to null when done.
	 */
	public static SimpleObjectProperty<Recipe> getEditRecipeProperty() {
		return editRecipeProperty;
	}
}

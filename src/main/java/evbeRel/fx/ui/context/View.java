package evbeRel.fx.ui.context;

/**
 * The screens of the main window. The window shows the one on top of ApplicationContext's view
 * stack.
 */
public enum View {
	RECIPES, RECIPE_SHOW, RECIPE_EDIT, RECIPE_PRINT, CALENDAR, SHOPPING, SETTINGS, HELP
}

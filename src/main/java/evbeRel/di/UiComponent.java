/*
 * Builds every UI controller through a cached provider and hands them out by typed accessor or by
 * Class lookup. initialize wires the providers in dependency order, each factory receiving the
 * cached providers of the controllers it needs, so a controller shared by several others is
 * created once per component. Instances come into being only on the first get(), not when the
 * component is built. The lookup map and the typed accessors read the same providers, so both
 * paths return the same object.
 */
package evbeRel.di;

import com.google.common.collect.ImmutableMap;

import dagger.internal.DoubleCheck;

import java.util.Map;

import javax.inject.Provider;

import evbeRel.fx.ui.ctrl.CalendarController;
import evbeRel.fx.ui.ctrl.CalendarController_Factory;
import evbeRel.fx.ui.ctrl.CategoriesPickController;
import evbeRel.fx.ui.ctrl.CategoriesPickController_Factory;
import evbeRel.fx.ui.ctrl.CategoriesSelectController;
import evbeRel.fx.ui.ctrl.CategoriesSelectController_Factory;
import evbeRel.fx.ui.ctrl.DialogController;
import evbeRel.fx.ui.ctrl.DialogController_Factory;
import evbeRel.fx.ui.ctrl.HelpController;
import evbeRel.fx.ui.ctrl.HelpController_Factory;
import evbeRel.fx.ui.ctrl.ImagePreviewController;
import evbeRel.fx.ui.ctrl.ImagePreviewController_Factory;
import evbeRel.fx.ui.ctrl.IngredientsEditController;
import evbeRel.fx.ui.ctrl.MainController;
import evbeRel.fx.ui.ctrl.RecipeEditController;
import evbeRel.fx.ui.ctrl.RecipeEditController_Factory;
import evbeRel.fx.ui.ctrl.RecipeImportController;
import evbeRel.fx.ui.ctrl.RecipeImportController_Factory;
import evbeRel.fx.ui.ctrl.RecipePrintController;
import evbeRel.fx.ui.ctrl.RecipePrintController_Factory;
import evbeRel.fx.ui.ctrl.RecipeViewController;
import evbeRel.fx.ui.ctrl.RecipeViewController_Factory;
import evbeRel.fx.ui.ctrl.RecipesController;
import evbeRel.fx.ui.ctrl.RecipesController_Factory;
import evbeRel.fx.ui.ctrl.SettingsController;
import evbeRel.fx.ui.ctrl.ShoppingController;
import evbeRel.fx.ui.ctrl.ToolBarController;

/**
 * Component holding one lazily created, cached instance per UI controller, in the style of
 * ResourceComponent. FXML asks it for its controllers through controller(Class), so a view and the
 * code that uses it share one instance.
 */
public class UiComponent {
  /**
   * Each field holds a DoubleCheck wrapper: the first get() builds the controller, and later calls
   * return that same instance.
   */
  private Provider<MainController> mainControllerProvider;
  private Provider<ToolBarController> toolBarControllerProvider;
  private Provider<CategoriesSelectController> categoriesSelectControllerProvider;
  private Provider<CategoriesPickController> categoriesPickControllerProvider;
  private Provider<IngredientsEditController> ingredientsEditControllerProvider;
  private Provider<RecipeEditController> recipeEditControllerProvider;
  private Provider<RecipeImportController> recipeImportControllerProvider;
  private Provider<RecipePrintController> recipePrintControllerProvider;
  private Provider<RecipeViewController> recipeViewControllerProvider;
  private Provider<RecipesController> recipesControllerProvider;
  private Provider<CalendarController> calendarControllerProvider;
  private Provider<HelpController> helpControllerProvider;
  private Provider<DialogController> dialogControllerProvider;
  private Provider<ImagePreviewController> imagePreviewControllerProvider;
  private Provider<ShoppingController> shoppingControllerProvider;
  private Provider<SettingsController> settingsControllerProvider;
  /**
   * Keyed by exact controller class; built once in initialize and not changed after.
   */
  private Map<Class<?>, Provider<?>> controllerProviders;

  /**
   * Package-private; callers outside the package go through create().
   */
  UiComponent() {
    this.initialize();
  }

  /**
   * Every call yields a fresh component with its own set of controllers, so instances are shared
   * only within one component.
   */
  public static UiComponent create() {
    return new UiComponent();
  }

  /**
   * Order matters: a provider must be assigned before it is passed to a factory, or the factory
   * would receive null.
   */
  private void initialize() {
    // Controllers without a factory of their own are built by their no-argument constructor.
    this.mainControllerProvider = DoubleCheck.provider(MainController::new);
    this.toolBarControllerProvider = DoubleCheck.provider(ToolBarController::new);
    // Receives the two cached providers, not instances, so it gets the same main and toolbar
    // controllers the accessors return.
    this.categoriesSelectControllerProvider =
        DoubleCheck.provider(CategoriesSelectController_Factory.create(mainControllerProvider, toolBarControllerProvider));
    this.categoriesPickControllerProvider = DoubleCheck.provider(CategoriesPickController_Factory.create(mainControllerProvider));
    this.ingredientsEditControllerProvider = DoubleCheck.provider(IngredientsEditController::new);
    // Needs three providers, all assigned above; recipeImport, recipeView and recipes in turn need
    // this one, so it must stay ahead of them.
    this.recipeEditControllerProvider = DoubleCheck.provider(RecipeEditController_Factory.create(mainControllerProvider,
        categoriesPickControllerProvider, ingredientsEditControllerProvider));
    this.recipeImportControllerProvider =
        DoubleCheck.provider(RecipeImportController_Factory.create(mainControllerProvider, recipeEditControllerProvider));
    this.recipePrintControllerProvider = DoubleCheck.provider(RecipePrintController_Factory.create(mainControllerProvider));
    this.recipeViewControllerProvider = DoubleCheck.provider(RecipeViewController_Factory.create(mainControllerProvider,
        recipeEditControllerProvider, recipePrintControllerProvider));
    // The widest dependency list: all five providers it takes are set on the lines above.
    this.recipesControllerProvider = DoubleCheck.provider(RecipesController_Factory.create(mainControllerProvider,
        toolBarControllerProvider, categoriesSelectControllerProvider, recipeEditControllerProvider, recipeImportControllerProvider));
    this.calendarControllerProvider = DoubleCheck.provider(CalendarController_Factory.create(mainControllerProvider));
    this.helpControllerProvider = DoubleCheck.provider(HelpController_Factory.create(mainControllerProvider));
    // No dependencies, so its factory is created with no arguments.
    this.dialogControllerProvider = DoubleCheck.provider(DialogController_Factory.create());
    this.imagePreviewControllerProvider = DoubleCheck.provider(ImagePreviewController_Factory.create());
    this.shoppingControllerProvider = DoubleCheck.provider(ShoppingController::new);
    this.settingsControllerProvider = DoubleCheck.provider(SettingsController::new);

    // ImmutableMap's builder fails on a repeated key or a null value, so every key here must be
    // distinct and every provider assigned beforehand.
    this.controllerProviders = ImmutableMap.<Class<?>, Provider<?>>builder()
        .put(MainController.class, mainControllerProvider)
        .put(ToolBarController.class, toolBarControllerProvider)
        .put(CategoriesSelectController.class, categoriesSelectControllerProvider)
        .put(CategoriesPickController.class, categoriesPickControllerProvider)
        .put(IngredientsEditController.class, ingredientsEditControllerProvider)
        .put(RecipeEditController.class, recipeEditControllerProvider)
        .put(RecipeImportController.class, recipeImportControllerProvider)
        .put(RecipePrintController.class, recipePrintControllerProvider)
        .put(RecipeViewController.class, recipeViewControllerProvider)
        .put(RecipesController.class, recipesControllerProvider)
        .put(CalendarController.class, calendarControllerProvider)
        .put(HelpController.class, helpControllerProvider)
        .put(DialogController.class, dialogControllerProvider)
        .put(ImagePreviewController.class, imagePreviewControllerProvider)
        .put(ShoppingController.class, shoppingControllerProvider)
        .put(SettingsController.class, settingsControllerProvider)
        .build();
  }

  /**
   * The component's instance of the given controller class, or null for a class it does not hold.
   */
  public Object controller(Class<?> type) {
    // Exact-key lookup: a subclass or interface of a listed controller finds nothing and yields
    // null. CategoryPickListItem reaches CategoriesPickController this way, and for
    // categoriesSelect, categoriesPick, ingredientsEdit and recipeImport, which have no typed
    // accessor, this is the only way in.
    Provider<?> provider = controllerProviders.get(type);
    return (provider != null) ? provider.get() : null;
  }

  /**
   * Same cached instance as controller(MainController.class) and as the one handed to the
   * controllers built from factories.
   */
  public MainController mainController() {
    return mainControllerProvider.get();
  }

  public ToolBarController toolBarController() {
    return toolBarControllerProvider.get();
  }

  /**
   * On first use this also builds the main, edit and print controllers it depends on, plus the
   * categories-pick and ingredients controllers behind the edit one.
   */
  public RecipeViewController recipeViewController() {
    return recipeViewControllerProvider.get();
  }

  public RecipesController recipesController() {
    return recipesControllerProvider.get();
  }

  public RecipeEditController recipeEditController() {
    return recipeEditControllerProvider.get();
  }

  public RecipePrintController recipePrintController() {
    return recipePrintControllerProvider.get();
  }

  public CalendarController calendarController() {
    return calendarControllerProvider.get();
  }

  public HelpController helpController() {
    return helpControllerProvider.get();
  }

  public DialogController dialogController() {
    return dialogControllerProvider.get();
  }

  public ImagePreviewController imagePreviewController() {
    return imagePreviewControllerProvider.get();
  }

  public ShoppingController shoppingController() {
    return shoppingControllerProvider.get();
  }

  /**
   * Neither this nor the shopping controller is passed to any factory, so nothing else here
   * depends on them.
   */
  public SettingsController settingsController() {
    return settingsControllerProvider.get();
  }
}

package evbeRel.fx.ui.ctrl;

import javafx.beans.property.StringProperty;

import evbeRel.fx.ui.service.StartableController;

/**
 * Controller of the tool bar: the search field, its switch between recipe name and recipe text, and
 * the buttons to the screens.
 */
public class ToolBarController implements StartableController {

	@Override
	public void postConstruct() {
		throw new UnsupportedOperationException("issue 4");
	}

	public StringProperty searchStringProperty() {
		throw new UnsupportedOperationException("issue 4");
	}

	public String getSearchString() {
		throw new UnsupportedOperationException("issue 4");
	}

	public boolean isSearchForRecipeName() {
		throw new UnsupportedOperationException("issue 4");
	}
}

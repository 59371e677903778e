package evbeRel.model;

import java.util.Calendar;
import java.util.List;

import evbeRel.model.cayenne.BOLayout;
import evbeRel.model.recipe.Recipe;

/**
 * A page to render and print: its layout boxes in four groups (0 the background, 1 the recipe's
 * own boxes, 2 the free boxes such as pictures and texts, 3 the weekday boxes of the week plan),
 * the recipe it shows or the date of the week it plans.
 */
public class BOPage {

	private String name;
	private BOLayout.LAYOUT_TYPE layoutType = BOLayout.LAYOUT_TYPE.PRINT_LAYOUT;
	private List<BOBox>[] layoutBoxes;
	private Recipe rezept;
	private Calendar date;
	private boolean rezeptPage = true;
	private String remoteId;

	public BOPage(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public BOLayout.LAYOUT_TYPE getLayoutType() {
		return layoutType;
	}

	public void setLayoutType(final BOLayout.LAYOUT_TYPE layoutType) {
		this.layoutType = layoutType;
	}

	public List<BOBox>[] getLayoutBoxes() {
		return layoutBoxes;
	}

	public void setLayoutBoxes(final List<BOBox>[] layoutBoxes) {
		this.layoutBoxes = layoutBoxes;
	}

	public Recipe getRezept() {
		return rezept;
	}

	public void setRezept(final Recipe rezept) {
		this.rezept = rezept;
	}

	public Calendar getDate() {
		return date;
	}

	public void setDate(final Calendar date) {
		this.date = date;
	}

	public boolean isRezeptPage() {
		return rezeptPage;
	}

	public void setRezeptPage(final boolean rezeptPage) {
		this.rezeptPage = rezeptPage;
	}

	public String getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(final String remoteId) {
		this.remoteId = remoteId;
	}
}

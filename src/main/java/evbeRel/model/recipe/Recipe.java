/*
 * Declares what the screens, the REST factory and the shopping list read of a recipe, whether it
 * is stored locally or loaded from the cloud. Each DTO is built only through these methods, so
 * both kinds of recipe give the same JSON.
 */
package evbeRel.model.recipe;

import java.util.List;

import evbeRel.model.BOPage;
import evbeRel.model.cayenne.BOImage;
import evbeRel.model.cayenne.BOKategorie;
import evbeRel.model.cayenne.BOLayout;
import evbeRel.model.cayenne.BORezeptdetails;
import evbeRel.model.cayenne.BOZubereitung;
import evbeRel.model.cayenne.BOZutate;

/**
 * A recipe as the screens see it, whether it lies in the local database (BORezept) or in the cloud
 * (CayenneRecipe).
 */
public interface Recipe {

	/**
	 * For a cloud recipe this returns the remote id, the same value as getRemoteId.
	 */
	String getId();

	String getName();

	Integer getRating();

	String getCountry();

	String getRemoteId();

	void setExternalId(String externalId);

	String getDefaultImageId();

	void setDefaultImageId(String imageId);

	Integer getRezeptIndex(String categoryId);

	void setRezeptIndex(BOKategorie category, Integer index);

	boolean isInCategory(String categoryId);

	List<BOKategorie> getCategories();

	void addKategorie(BOKategorie category);

	boolean hasImage();

	List<BOImage> getImageArray();

	List<BOZutate> getZutateArray();

	BOZubereitung getToZubereitung();

	BORezeptdetails getToRezeptdetails();

	/**
	 * The cloud implementation ignores the type and returns its one loaded page, or null.
	 */
	BOPage getLayoutPage(BOLayout.LAYOUT_TYPE type);

	void saveLayout(BOPage page, boolean saveFile);
}

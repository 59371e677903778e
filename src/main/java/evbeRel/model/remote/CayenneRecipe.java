package evbeRel.model.remote;

import evbeRel.model.BOPage;
import evbeRel.model.cayenne.BOLayout;
import evbeRel.model.cayenne.BORezept;

/**
 * A recipe held in the cloud. It is built from the API's answers and never stored in the local
 * database: its id is the remote one, and its layout page is the one loaded from the API.
 */
public class CayenneRecipe extends BORezept {

	private String remoteId;
	private String url;
	private boolean detailed;
	private boolean detailsLoaded;
	private String defaultImageId;
	private BOPage layoutPage;

	public CayenneRecipe() {
		super();
	}

	public CayenneRecipe(final String name) {
		super(name);
	}

	@Override
	public String getId() {
		return remoteId;
	}

	@Override
	public String getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(final String remoteId) {
		this.remoteId = remoteId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

	public boolean isDetailed() {
		return detailed;
	}

	/**
	 * Set once the details were loaded; true when all images came with them.
	 */
	public void setDetailed(final boolean detailed) {
		this.detailed = detailed;
		this.detailsLoaded = true;
	}

	public boolean isDetailsLoaded() {
		return detailsLoaded;
	}

	@Override
	public String getDefaultImageId() {
		return defaultImageId;
	}

	@Override
	public void setDefaultImageId(final String imageId) {
		this.defaultImageId = imageId;
	}

	/**
	 * The page loaded through the API, or null while none was loaded.
	 */
	@Override
	public BOPage getLayoutPage(final BOLayout.LAYOUT_TYPE type) {
		return layoutPage;
	}

	public void setLayoutPage(final BOPage layoutPage) {
		this.layoutPage = layoutPage;
	}
}

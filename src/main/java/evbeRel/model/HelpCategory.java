package evbeRel.model;

/**
 * A topic of the help screen and the address of its manual page.
 */
public class HelpCategory {

	private final String title;
	private final String url;

	public HelpCategory(final String title, final String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}

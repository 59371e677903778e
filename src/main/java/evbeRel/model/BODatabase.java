package evbeRel.model;

/**
 * One recipe database: its display name and its folder below the database directory. A database
 * that has just been added has no name yet.
 */
public class BODatabase {

	private String name;
	private String filePath;

	public BODatabase() {
	}

	public BODatabase(final String name, final String filePath) {
		this.name = name;
		this.filePath = filePath;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(final String filePath) {
		this.filePath = filePath;
	}

	@Override
	public String toString() {
		return name;
	}
}

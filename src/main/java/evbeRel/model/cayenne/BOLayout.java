/*
 * Layout entity that also holds the file locations for the print and preview layouts, plus an enum
 * of layout type codes.
 */
package evbeRel.model.cayenne;

import java.io.File;

import evbeRel.model.cayenne.auto._BOLayout;

/**
 * Class to get easy access to data of Layout table
 */
public class BOLayout extends _BOLayout {
	
	/**
	 * Both files live in the "workDirectory" system property. If it is unset, the parent is null
	 * and the paths are relative.
	 */
	static File previewLayoutFile = new File(System.getProperty("workDirectory"), "previewLayout.xml");
	static File printLayoutFile = new File(System.getProperty("workDirectory"), "printLayout.xml");

	public enum LAYOUT_TYPE {
		
		/**
		 * Numeric codes: print is 0 and preview is 1.
		 */
		PRINT_LAYOUT(0), PREVIEW_LAYOUT(1);
		
		private final int type;
		
		private LAYOUT_TYPE(final int type) {
			this.type = type;
		}

		public final int getType() {
			return type;
		}
	}

}

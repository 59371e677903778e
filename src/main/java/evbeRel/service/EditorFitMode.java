package evbeRel.service;

/**
 * How the layout editor scales its page: to the width of its pane, or to its height.
 */
public enum EditorFitMode {
	WIDTH, HEIGHT
}

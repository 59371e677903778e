/*
 * Names the two axes of a size: width and height.
 */
package evbeRel.service.util;

public enum Dimension {
  WIDTH, HEIGHT;
}

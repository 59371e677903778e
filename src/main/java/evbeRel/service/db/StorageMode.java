/*
 * Two storage choices, local or cloud, with no behavior attached.
 */
package evbeRel.service.db;

public enum StorageMode
{
	LOCAL, CLOUD;
}

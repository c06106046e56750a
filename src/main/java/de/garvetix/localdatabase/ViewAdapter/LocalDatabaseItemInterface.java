/*
 * Gives the text that LocalDatabaseSpinnerAdapter shows for one item.
 */
package de.garvetix.localdatabase.ViewAdapter;

public interface LocalDatabaseItemInterface
{
    String getItemText();
}

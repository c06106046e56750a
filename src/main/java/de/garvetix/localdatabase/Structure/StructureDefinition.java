/*
 * Holds the CREATE statement read from one asset file, with the table name taken from the file
 * name minus its extension and the schema version it belongs to. Structure runs each of these when
 * it creates the database.
 */
package de.garvetix.localdatabase.Structure;

public class StructureDefinition
{
    private int     version;
    private String  createStatement;
    private String  tableName;


    public StructureDefinition(int version, String tableName, String createStatement)
    {
        this.version            = version;
        this.tableName          = tableName;
        this.createStatement    = createStatement;
    }


    public int getVersion()
    {
        return this.version;
    }


    public String getTableName()
    {
        return this.tableName;
    }


    public String getCreateStatement()
    {
        return this.createStatement;
    }
}

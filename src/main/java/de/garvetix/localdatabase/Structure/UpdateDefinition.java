/*
 * Holds one upgrade SQL statement read from an asset file for the move from baseVersion to
 * targetVersion. It keeps the file name, which fixes its execution order.
 */
package de.garvetix.localdatabase.Structure;

import android.support.annotation.NonNull;

public class UpdateDefinition implements Comparable<UpdateDefinition>
{
    private int     baseVersion;
    private int     targetVersion;
    private String  statement;
    private String  fileName;


    public UpdateDefinition(int baseVersion, int targetVersion, String statement, String fileName)
    {
        this.baseVersion    = baseVersion;
        this.targetVersion  = targetVersion;
        this.statement      = statement;
        this.fileName       = fileName;
    }


    public int getBaseVersion()
    {
        return this.baseVersion;
    }


    public int getTargetVersion()
    {
        return this.targetVersion;
    }


    public String getStatement()
    {
        return this.statement;
    }

    @Override
    public int compareTo(@NonNull UpdateDefinition ud)
    {
        // Orders by file name with String.compareTo, character by character, so "10.sql" sorts
        // before "2.sql". Structure sorts the upgrades this way before running them.
        return this.fileName.compareTo(ud.getFileName());
    }

    public String getFileName()
    {
        return this.fileName;
    }
}

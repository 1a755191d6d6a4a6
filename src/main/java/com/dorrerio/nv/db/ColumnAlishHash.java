/*
 * Describes one column: its name, a category code (metadata, data or other), an aggregate function
 * and a matrix layout of row, column or bucket.
 */
package com.dorrerio.nv.db;

class ColumnAlishHash
{
  public static final short METADATA_COLUMN = 1;
  public static final short DATA_COLUMN = 2;
  public static final short OTHER_COLUMN = -1;
  
  public String columnName;
  public short columnType;
  public String aggFunction;
  public String matrixType;

  
  /**
   * Any code other than 1 or 2 maps to OTHER, not only -1.
   */
  public static String typeToString(short columnType)
  {
    if(columnType == METADATA_COLUMN)
      return "METADATA";
    else if(columnType == DATA_COLUMN)
      return "DATA";
    else
      return "OTHER";
  }


  public ColumnAlishHash(String columnName, short columnType, String aggFunction, boolean isrow, boolean isbucketFound){
    this.columnName = columnName;
    this.columnType = columnType;
    this.aggFunction = aggFunction;
    this.matrixType = isrow? "row": "column";
    // When a bucket is found, the matrix type is bucket regardless of isrow.
    this.matrixType = isbucketFound? "bucket": this.matrixType;
  }
}

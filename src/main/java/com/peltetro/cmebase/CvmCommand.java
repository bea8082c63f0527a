package com.peltetro.cmebase;

/*
Sub-commands of the CVM command (opcode 20); 17 reads the CVM status,
bit 0 of the reply set while the CVM program runs.
*/

public class CvmCommand
{
  public static final short GET_STATUS = 17;

  public static final String [] subCmdStrings = new String[GET_STATUS + 1];

  static
  {
    subCmdStrings[GET_STATUS] = "Get CVM Status";
  }
}

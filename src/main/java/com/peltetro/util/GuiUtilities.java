package com.peltetro.util;

/*
Titles shared by the screens.
*/

public class GuiUtilities
{
  /**
   * The CVM button test expects this exact text inside its missing-library warning.
   */
  public static final String PROGRAM_TITLE = "CVM Control Program";
}

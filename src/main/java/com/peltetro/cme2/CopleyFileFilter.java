/*
 * File chooser filter that shows directories, so the user can browse into them, plus files whose
 * names end in the given extension, ignoring case.
 */
package com.peltetro.cme2;

import java.io.File;
import javax.swing.filechooser.FileFilter;

/*
File chooser filter for one file extension.
*/

public class CopleyFileFilter extends FileFilter
{
  private String m_extension;
  private String m_description;

  public CopleyFileFilter(String extension, String description)
  {
    // The dot is added here: "ccx" matches "A.CCX".
    m_extension = "." + extension.toLowerCase();
    m_description = description;
  }

  public boolean accept(File file)
  {
    return file.isDirectory() || file.getName().toLowerCase().endsWith(m_extension);
  }

  public String getDescription()
  {
    return m_description;
  }
}

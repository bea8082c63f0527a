package com.peltetro.cme2;

import com.peltetro.canio.IoModuleFile;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;

import static org.junit.Assert.*;

/*
IoModuleFile's checks of a .cci file before it is restored.
*/

public class IoModuleFileTest
{
  static String check(String content) throws Exception
  {
    // Deleted when the JVM exits, since the test does not remove it.
    File file = File.createTempFile("module", ".cci");
    file.deleteOnExit();
    Files.writeString(file.toPath(), content);
    IoModuleFile ioModuleFile = new IoModuleFile();
    ioModuleFile.dataFile = new RandomAccessFile(file, "r");
    String result = ioModuleFile.isValid(0);
    ioModuleFile.closeFile();
    return result;
  }

  @Test
  public void emptyCorruptAndOldFilesAreRefused() throws Exception
  {
    // Each case in turn: empty, non-numeric version, no data lines, non-hex id, non-hex bank,
    // fewer than four fields.
    assertEquals("Empty file", check(""));
    assertEquals("This file is corrupt", check("one\n"));
    assertEquals("This file is corrupt", check("1\n"));
    assertEquals("This file is corrupt", check("1\n14,0,Host Config State,1:0:0:0\nx,0,Pull Up,5\n"));
    assertEquals("This file is corrupt", check("1\n14,0,Host Config State,1:0:0:0\n21,z,Pull Up,5\n"));
    assertEquals("This file is corrupt", check("1\n14,0,Host Config State,1:0:0:0\n21,0,Pull Up\n"));
    // Version 0 is older than the format the reader accepts.
    assertEquals(ConfigDataFile.FILE_NOT_COMPATIBLE_MSG, check("0\n"));
  }
}

// Stand-in for the installer library's file operations.
package oracle.sysman.oii.oiix;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

public class OiixFileOps
{
  public static void recdelete(File f)
  {
    File[] children = f.listFiles();
    if (children != null)
      for (int i = 0; i < children.length; i++)
        recdelete(children[i]);
    f.delete();
  }

  /** Copies src to dest; an existing dest is replaced only when overwrite is true. */
  public static void copyFile(String src, String dest, boolean overwrite, boolean keepTime) throws IOException
  {
    if (overwrite || !new File(dest).exists())
      Files.copy(new File(src).toPath(), new File(dest).toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /** Appends the contents of src to dest. */
  public static void appendFile(String dest, String src) throws IOException
  {
    Files.write(new File(dest).toPath(), Files.readAllBytes(new File(src).toPath()), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
  }

  public static void backUpFile(String src, String backup) throws IOException
  {
    copyFile(src, backup, true, false);
  }

  public static void appendLine(String file, String line) throws IOException
  {
    FileWriter w = new FileWriter(file, true);
    w.write(line + System.getProperty("line.separator"));
    w.close();
  }
}

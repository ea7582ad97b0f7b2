// Stand-in for the installer library's text logger: one log file, named by setLogLoc with a time
// stamp, that every call appends to.
package oracle.sysman.oii.oiio.oiiol;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OiiolTextLogger
{
  public static final int LOG_SEVERE = 1;
  public static final int LOG_WARNING = 2;

  private static String s_curLogFile = null;
  private static PrintWriter s_out = null;

  /** Opens dir/name-yyyy-MM-dd_HH-mm-ss.ext for appending. */
  public static synchronized void setLogLoc(String dir, String name, String ext) throws IOException
  {
    new File(dir).mkdirs();
    String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
    File f = new File(dir, name + "-" + stamp + ext);
    if (s_out != null)
      s_out.close();
    s_out = new PrintWriter(new FileWriter(f, true), true);
    s_curLogFile = f.getPath();
  }

  public static String getCurLogFileName()
  {
    return s_curLogFile;
  }

  public static synchronized void appendText(String text)
  {
    if (s_out != null)
      s_out.println(text);
  }

  public static void appendText(String text, int level)
  {
    appendText((level == LOG_SEVERE ? "SEVERE: " : "WARNING: ") + text);
  }

  public static synchronized void appendException(Throwable t)
  {
    if (s_out != null)
      t.printStackTrace(s_out);
  }

  public static void writeToLogAndConsole(String text)
  {
    System.out.println(text);
    appendText(text);
  }
}

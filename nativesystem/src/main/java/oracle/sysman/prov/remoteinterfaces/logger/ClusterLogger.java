package oracle.sysman.prov.remoteinterfaces.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs through java.util.logging; a message logged with bConsole true is also printed on the
 * console, which is how command-line tools report to their user.
 */
public class ClusterLogger
{
  public static final int LOG_INFO = 800;

  private static final Logger s_logger = Logger.getLogger("oracle.sysman.prov.remoteinterfaces");

  public static void log(String message)
  {
    log(message, Level.FINE.intValue(), false);
  }

  public static void log(Throwable t)
  {
    log(t, Level.FINE.intValue());
  }

  public static void log(String message, int level)
  {
    log(message, level, false);
  }

  public static void log(Throwable t, int level)
  {
    s_logger.log(Level.FINE, t.toString(), t);
  }

  public static void log(String message, int level, boolean bConsole)
  {
    // Routine messages stay at FINE; the console is where the user reads the outcome.
    s_logger.log(Level.FINE, message);
    if (bConsole)
    {
      System.out.println(message);
    }
  }
}

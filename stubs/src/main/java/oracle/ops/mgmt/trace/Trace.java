// Stand-in for the cluster tools' trace: messages go to java.util.logging at FINE.
package oracle.ops.mgmt.trace;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Trace
{
  private static final Logger s_logger = Logger.getLogger("oracle.ops.mgmt.trace");

  public static void out(String message)
  {
    s_logger.fine(message);
  }

  public static void out(Throwable t)
  {
    s_logger.log(Level.FINE, t.toString(), t);
  }
}

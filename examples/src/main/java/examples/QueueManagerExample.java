package examples;

import oracle.sysman.util.discover.wmq.MyQM;

/**
 * A queue manager's name: kept when given, else asked of the queue manager over PCF.
 * Usage: QueueManagerExample [host port]; with nothing listening there the name stays null.
 */
public class QueueManagerExample
{
  public static void main(String[] args)
  {
    System.out.println("given: " + new MyQM("QM1", "localhost", "1414").qmName);
    String host = args.length > 1 ? args[0] : "127.0.0.1";
    String port = args.length > 1 ? args[1] : "1";
    System.out.println("asked of " + host + ":" + port + ": " + new MyQM(null, host, port).qmName);
  }
}

/*
 * Fetches rows from the platform MBean server's Threading MBean three ways and prints each row as
 * an array. The first two use the same two attribute columns, in the flat and then the nested
 * view; the third takes the items of dumpAllThreads' result. A null operation in the JMXContext
 * means attributes, and its last flag picks the view.
 */
package examples;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import oracle.sysman.emd.fetchlets.JMX.generic.JMXColumn;
import oracle.sysman.emd.fetchlets.JMX.generic.JMXContext;
import oracle.sysman.emd.fetchlets.JMX.generic.JMXRowSet;

/**
 * Rows from the platform MBean server: attributes in the flat and nested views, then an
 * operation's result.
 */
public class JMXRowsExample
{
  public static void main(String[] args) throws Exception
  {
    MBeanServerConnection server = ManagementFactory.getPlatformMBeanServer();
    // a scalar and a primitive array attribute
    JMXColumn[] columns = { new JMXColumn("ThreadCount"), new JMXColumn("AllThreadIds") };
    ObjectName threading = new ObjectName("java.lang:type=Threading");

    print("flat", new JMXRowSet(new JMXContext(server, columns, null, null, null, false), threading));
    print("nested", new JMXRowSet(new JMXContext(server, columns, null, null, null, true), threading));

    JMXColumn[] threadColumns = { new JMXColumn("threadName"), new JMXColumn("threadState") };
    // dumpAllThreads takes two primitive booleans (locked monitors, locked synchronizers), so the
    // signature names two boolean types; the columns then pick the threadName and threadState
    // items out of each composite in the result.
    JMXContext dump = new JMXContext(server, threadColumns, "dumpAllThreads", new Object[] { Boolean.FALSE, Boolean.FALSE },
                                     new String[] { "boolean", "boolean" }, false);
    print("dumpAllThreads", new JMXRowSet(dump, threading));
  }

  private static void print(String title, JMXRowSet rows)
  {
    System.out.println(title + ":");
    for (Iterator i = rows.iterator(); i.hasNext();)
    {
      List list = (List) i.next();
      for (int r = 0; list != null && r < list.size(); r++)
        System.out.println("  " + Arrays.toString((Object[]) list.get(r)));
    }
  }
}

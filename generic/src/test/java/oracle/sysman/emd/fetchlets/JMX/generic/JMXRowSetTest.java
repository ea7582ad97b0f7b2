/*
 * Checks JMXRowSet against live platform MBeans. Each fetch must yield exactly one List of
 * Object[] rows. In the flat view shorter columns are padded with null to the longest, the nested
 * view yields the cross product, and operation results are split into their composite items.
 */
package oracle.sysman.emd.fetchlets.JMX.generic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.Iterator;
import java.util.List;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

/** Rows from attributes, flat and nested, and from an operation, against the platform MBean server. */
public class JMXRowSetTest
{
  private static final MBeanServer SERVER = ManagementFactory.getPlatformMBeanServer();

  /**
   * Wraps a fetch and asserts the iterator holds a single element, so each test sees all rows as
   * one list; exceptions from the fetch, such as for an unknown MBean, pass straight out.
   */
  private static List rows(JMXContext context, String mbean) throws Exception
  {
    Iterator i = new JMXRowSet(context, new ObjectName(mbean)).iterator();
    List rows = (List) i.next();
    assertFalse(i.hasNext());
    return rows;
  }

  private static JMXContext attributes(boolean nested)
  {
    return new JMXContext(SERVER, new JMXColumn[] { new JMXColumn("Name"), new JMXColumn("MemoryPoolNames") }, null, null, null, nested);
  }

  @Test
  public void flatViewTakesElementYOfEachColumn() throws Exception
  {
    String[] pools = (String[]) SERVER.getAttribute(new ObjectName("java.lang:type=MemoryManager,name=CodeCacheManager"), "MemoryPoolNames");
    List rows = rows(attributes(false), "java.lang:type=MemoryManager,name=CodeCacheManager");
    assertEquals(pools.length, rows.size());
    assertArrayEquals(new Object[] { "CodeCacheManager", pools[0] }, (Object[]) rows.get(0));
    // Name is a single value, so only the first row carries it; the last row has null in that
    // column while MemoryPoolNames still supplies its last pool name.
    assertArrayEquals(new Object[] { null, pools[pools.length - 1] }, (Object[]) rows.get(pools.length - 1));

    // the longest column gives the number of rows, wherever it stands
    JMXColumn[] poolsFirst = { new JMXColumn("MemoryPoolNames"), new JMXColumn("Name") };
    rows = rows(new JMXContext(SERVER, poolsFirst, null, null, null, false), "java.lang:type=MemoryManager,name=CodeCacheManager");
    assertEquals(pools.length, rows.size());
  }

  @Test
  public void nestedViewIsTheCrossProduct() throws Exception
  {
    JMXColumn[] columns = { new JMXColumn("AllThreadIds"), new JMXColumn("AllThreadIds") };
    long[] ids = (long[]) SERVER.getAttribute(new ObjectName("java.lang:type=Threading"), "AllThreadIds");
    List rows = rows(new JMXContext(SERVER, columns, null, null, null, true), "java.lang:type=Threading");
    // Both columns are the thread id array, so n ids give n times n rows, e.g. 20 ids give 400;
    // row 1 still has ids[0] first, so the first column varies slowest.
    assertEquals(ids.length * ids.length, rows.size());
    // a primitive array comes out boxed
    assertEquals(Long.valueOf(ids[0]), ((Object[]) rows.get(1))[0]);
  }

  @Test
  public void operationRowsTakeEachColumnsItem() throws Exception
  {
    // threadId and threadName are items of the ThreadInfo composite that getThreadInfo returns;
    // noSuchItem is absent from it, so JMXColumn yields null for that column rather than failing.
    JMXColumn[] columns = { new JMXColumn("threadId"), new JMXColumn("threadName"), new JMXColumn("noSuchItem") };
    JMXContext dump = new JMXContext(SERVER, columns, "getThreadInfo", new Object[] { Long.valueOf(1) },
                                     new String[] { "long" }, false);
    List rows = rows(dump, "java.lang:type=Threading");
    ThreadInfo main = ManagementFactory.getThreadMXBean().getThreadInfo(1);
    assertEquals(1, rows.size());
    assertArrayEquals(new Object[] { Long.valueOf(1), main.getThreadName(), null }, (Object[]) rows.get(0));
  }

  @Test(expected = InstanceNotFoundException.class)
  public void anUnknownMBeanIsNotFound() throws Exception
  {
    rows(attributes(false), "java.lang:type=NoSuchThing");
  }
}

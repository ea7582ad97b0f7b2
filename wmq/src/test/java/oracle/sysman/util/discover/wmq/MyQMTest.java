package oracle.sysman.util.discover.wmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;

import org.junit.Test;

/** The name given is kept; with none it is asked of the queue manager over PCF. */
public class MyQMTest
{
  @Test
  public void aGivenNameIsKept()
  {
    assertEquals("QM1", new MyQM("QM1", "localhost", "not a port").qmName);
  }

  @Test
  public void withNoQueueManagerTheNameStaysNull() throws Exception
  {
    ServerSocket s = new ServerSocket(0);
    int freePort = s.getLocalPort();
    s.close();
    MyQM qm = new MyQM(null, "127.0.0.1", String.valueOf(freePort));
    assertNull(qm.qmName);
    assertEquals(String.valueOf(freePort), qm.port);
  }

  @Test(expected = NumberFormatException.class)
  public void aNonNumericPortEscapes()
  {
    new MyQM(null, "127.0.0.1", "port");
  }
}

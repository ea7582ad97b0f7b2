/*
 * Holds the name, host and port of an IBM MQ queue manager. When no name is given, the constructor
 * connects over the server-connection channel and asks the queue manager for its own name with a
 * PCF inquiry.
 */
package oracle.sysman.util.discover.wmq;

import com.ibm.mq.MQException;
import com.ibm.mq.pcf.CMQC;
import com.ibm.mq.pcf.CMQCFC;
import com.ibm.mq.pcf.PCFMessage;
import com.ibm.mq.pcf.PCFMessageAgent;

import java.io.IOException;

public class MyQM {
    public MyQM(String _qmName, String _hostName, String _port) {
        this.hostName = _hostName;
        this.port = _port;
        // hostName and port must already be set here, because getQmgrName reads them to connect; a
        // failed inquiry leaves qmName null.
        if (_qmName == null) {
            this.qmName = getQmgrName();
        } else {
            qmName = _qmName;
        }
    }

    // Asks the queue manager at hostName:port for its name over PCF; null if that fails.
    private String getQmgrName() {
        String sQmgrName = null;
        PCFMessageAgent agent = null;
        try {
            // SERVER_CONN is already set, since field initializers run before the constructor
            // body. A non-numeric port throws NumberFormatException, which is not caught here.
            agent = new PCFMessageAgent(hostName, Integer.parseInt(port), SERVER_CONN);
            PCFMessage request = new PCFMessage(CMQCFC.MQCMD_INQUIRE_Q_MGR);
            PCFMessage[] responses = agent.send(request);
            if ((responses != null) && (responses.length > 0)) {
                // Only the first response is read.
                sQmgrName = (String) responses[0].getParameterValue(CMQC.MQCA_Q_MGR_NAME);
            }
        } catch (MQException e) {
            e.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            // The agent's connection is closed whether the inquiry succeeded or not.
            if (agent != null) {
                try {
                    agent.disconnect();
                } catch (MQException e) {
                    e.printStackTrace();
                }
            }
        }
        return sQmgrName;
    }

    final String SERVER_CONN = "SYSTEM.DEF.SVRCONN";
    public String qmName;
    public String hostName;
    public String port;
}

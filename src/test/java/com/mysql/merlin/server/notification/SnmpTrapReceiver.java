package com.mysql.merlin.server.notification;

import java.io.IOException;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Listens for SNMP traps on UDP 127.0.0.1:port and keeps the last one received, for the
 * notification tests.
 */
public class SnmpTrapReceiver implements CommandResponder {
    private final Snmp snmp;
    private PDU lastReceived;

    public SnmpTrapReceiver(int port) {
        try {
            snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port)));
            snmp.addCommandResponder(this);
            snmp.listen();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized void processPdu(CommandResponderEvent event) {
        lastReceived = event.getPDU();
        notifyAll();
    }

    /**
     * Waits up to timeoutMillis for a trap and hands it over, so the next call waits for a new
     * one; null when none arrived.
     */
    public synchronized PDU getLastReceived(int timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        long left = timeoutMillis;
        while (lastReceived == null && left > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            left = end - System.currentTimeMillis();
        }
        PDU pdu = lastReceived;
        lastReceived = null;
        return pdu;
    }

    public void close() {
        try {
            snmp.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}

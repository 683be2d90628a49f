/*
 * Drives HandTrace with a settable clock and a string-backed writer, so its exact output can be
 * compared. setUp fixes eight instants one second apart. It turns tracing on after reset, because
 * reset leaves tracing off.
 */
package com.mysql.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import junit.framework.TestCase;

public class HandTraceTest extends TestCase {
  private Date t1;
  private Date t2;
  private Date t3;
  private Date t4;
  private Date t5;
  private Date t6;
  private Date t7;
  private Date t8;
  private StringWriter sw;
  private PrintWriter pw;
  private HandTrace trace;
  private TestClock clock;

  @Override
  protected void setUp() {
    t1 = DateUtil.toDate("2006-02-14T12:00:01.000Z");
    t2 = DateUtil.toDate("2006-02-14T12:00:02.000Z");
    t3 = DateUtil.toDate("2006-02-14T12:00:03.000Z");
    t4 = DateUtil.toDate("2006-02-14T12:00:04.000Z");
    t5 = DateUtil.toDate("2006-02-14T12:00:05.000Z");
    t6 = DateUtil.toDate("2006-02-14T12:00:06.000Z");
    t7 = DateUtil.toDate("2006-02-14T12:00:07.000Z");
    t8 = DateUtil.toDate("2006-02-14T12:00:08.000Z");
    sw = new StringWriter();
    pw = new PrintWriter(sw);
    clock = new TestClock();
    clock.setTime(t1);
    trace = new HandTrace();
    trace.reset();
    trace.setPrintWriter(pw);
    trace.setClock(clock);
    trace.setTracing(true);
  }

  public void testTraceing() {
    // Each push stamps the clock's current time, so block1, block2 and block3 start at t1, t2 and
    // t3.
    trace.push(new Str().shortClassName(getClass()) + '.' + "block1", null);
    try {
      clock.setTime(t2);
      trace.push(new Str().shortClassName(getClass()) + '.' + "block2", null);
      try {
        clock.setTime(t3);
        trace.push(new Str().shortClassName(getClass()) + '.' + "block3", null);
        try {
          // No trace call happens while the clock reads t4, so t4 appears on no line; elapsed time
          // is taken at pop.
          clock.setTime(t4);
        }
        finally {
          clock.setTime(t5);
          trace.pop();
        }
      }
      finally {
        clock.setTime(t6);
        trace.pop();
      }
    }
    finally {
      clock.setTime(t7);
      trace.pop();
    }
    clock.setTime(t8);
    
    pw.flush();
    String EOL= System.getProperty("line.separator");
    // The indent after "Z: " grows by one space per open block. block3 runs from t3 to t5 (2s),
    // block2 from t2 to t6 (4s) and block1 from t1 to t7 (6s). t8 comes after the last pop and is
    // never printed. println uses the system line separator, so the expected text does too.
    String expected = 
       "2006-02-14T12:00:01.000Z:  HandTraceTest.block1 START"+ EOL +
       "2006-02-14T12:00:02.000Z:   HandTraceTest.block2 START"+ EOL +
       "2006-02-14T12:00:03.000Z:    HandTraceTest.block3 START"+ EOL +
       "2006-02-14T12:00:05.000Z:    HandTraceTest.block3 FINISH 00:00:02.000" + EOL + 
       "2006-02-14T12:00:06.000Z:   HandTraceTest.block2 FINISH 00:00:04.000" + EOL +
       "2006-02-14T12:00:07.000Z:  HandTraceTest.block1 FINISH 00:00:06.000"+ EOL;
    assertEquals(expected, sw.toString());
  }
  
  /**
   * Passes as long as nothing throws: pops on an empty stack are ignored, and a null block name
   * prints as null.
   */
  public void testErrorConditionsAndMisUse() {
    trace.push("block1", null);
    trace.push("block1", null);
    trace.pop();
    trace.pop();
    trace.pop();
    trace.pop();
    trace.pop();
    trace.push("block3", null);
    trace.push(null, null);
  }
  
}

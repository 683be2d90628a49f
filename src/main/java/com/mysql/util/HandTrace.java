/*
 * Times nested, named blocks of work and prints indented START and FINISH lines for them. push
 * records a start time on a stack, and pop removes the newest entry and prints its elapsed time.
 * The indent is one space per open entry, so the output nests like the calls. getThreadLocal gives
 * each thread its own instance, and tracing stays off until setTracing(true) is called.
 */
package com.mysql.util;

import java.io.PrintWriter;
import java.util.Date;
import java.util.LinkedList;

public class HandTrace {
  /**
   * Each thread gets one instance, created on its first request, so threads never share a stack.
   */
  private static ThreadLocal<HandTrace> contextStash = new ThreadLocal<HandTrace>();
  /**
   * While true, push and pop still maintain the stack but print nothing; reset sets it back to
   * true.
   */
  private boolean skip;
  private LinkedList<StackEntry> stack = new LinkedList<StackEntry>();
  private PrintWriter out;
  private Clock clock = new RealClock();
  private ListToString lts = new ListToString();
  

  public static HandTrace getThreadLocal() {
    HandTrace context = contextStash.get();  
    if (context == null) {
      context = new HandTrace();
      contextStash.set(context);
    }
    return context;
  }
  
  private static class StackEntry {

    public final Date startTime;
    public final String blockName;
    
    public StackEntry (Date startTime, String blockName) {
      this.startTime = startTime;
      this.blockName = blockName;
    }
    
  }
  
  public HandTrace(){
    reset();
  }
  
  public void reset() {
    skip = true;
    out = null;
    stack.clear();
  }
  
  public void setTracing (boolean val) {
    skip = !val;
  }
  
  public void setPrintWriter (PrintWriter out) {
    this.out = out;
  }
  
  /**
   * When no writer is set, each call returns a new auto-flushing writer on standard output.
   */
  public PrintWriter getOut () {
    // auto-flush, since this writer is discarded after use
    if (out == null) return new PrintWriter(System.out, true);
    return out;
  }
  
  public void setClock (Clock  clock) { 
    this.clock = clock;
  }
  
  public void pop() {
    // The FINISH line is printed before the entry is removed, so it gets the same indent as its
    // START line; a pop on an empty stack does nothing.
    if (!skip && stack.size() > 0) {
      StackEntry last = stack.getLast();
      Date end = clock.newDate();
      stamp(last.blockName, "FINISH", last.startTime, end);
    }
    if (stack.size() > 0) stack.removeLast();
  }
  
  public void push (String blockName, Object[] params) {
    Date startTime = clock.newDate();
    // The entry is kept even when skipping, so depth stays matched to later pops if tracing is
    // switched on mid-block.
    stack.add(new StackEntry(startTime, blockName));
    if (skip) return;
    
    PrintWriter pw = getOut();
    synchronized (pw) {
      stamp(blockName, "START", null, startTime);
      if (params != null && params.length > 0) {
        String depthIndent = depthIndent();
        pw.print(depthIndent);
        pw.print("                          params: ");
        pw.println(lts.toString(params[0]));
        // Later parameters are padded by the 26 spaces plus the 8 characters of "params: ", so
        // they line up under the first one.
        for (int i = 1; i < params.length; i++) {
          pw.print(depthIndent);
          pw.print("                                  ");
          pw.println(lts.toString(params[i]));
        }
      }
    }
  }
  
  private void stamp(String blockName, String name, Date sinceTime, Date now) {
    PrintWriter pw = getOut();
    synchronized (pw) {
      pw.print(DateUtil.toString(now));
      pw.print(": ");
      pw.print(depthIndent());
      pw.print(blockName);
      pw.print(" ");
      pw.print(name);
      // START passes no start time, so only FINISH lines carry an interval.
      if (sinceTime != null) {
        pw.print(" ");
        pw.print(new Interval(sinceTime, now).display());
      }
      pw.println();
    }
  }
  
  private String depthIndent() {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < stack.size(); i++) {
      buf.append(' ');
    }
    return buf.toString();
  }

}

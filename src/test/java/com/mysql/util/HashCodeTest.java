/*
 * Checks that HashCode keeps null inputs and short value lists apart.
 */
package com.mysql.util;

import junit.framework.TestCase;

public class HashCodeTest extends TestCase {

  public void testNulls () {
    String foo = null;
    int codeFoo = new HashCode (foo).hashCode();
    Object[] bar = null;
    // A null String becomes one null element (31), a null Object[] becomes no elements (1), and
    // two nulls give 961.
    int codeBar = new HashCode(bar).hashCode();
    int codeNulls = new HashCode(null,null).hashCode();
    
    assertTrue(codeFoo != codeBar);
    assertTrue(codeNulls != codeFoo);
    assertTrue(codeNulls != codeBar);
  }
  
  public void testSimple() {
    // 1 hashes to 32, (1,1) to 993 and (1,null) to 992.
    int code1 = new HashCode(1).hashCode();
    int code1_1 = new HashCode(1,1).hashCode();
    int code1_Null = new HashCode(1,null).hashCode();
    assertTrue(code1 < code1_1);
    assertTrue(code1 < code1_Null);
    assertTrue(code1_1 != code1_Null);
  }
}

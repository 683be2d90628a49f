/*
 * Combines the hashes of the given values as result = 31 * result + hash, starting at 1; a null
 * value counts as 0 and a null array as no values.
 */
package com.mysql.util;

public class HashCode {

  private static final int PRIME = 31;
  private Object[] objects;

  public HashCode(Object... objs){
    this.objects = (objs == null) ? new Object[0] : objs;
  }
  
  @Override
  public int hashCode() {
    int result = 1;
    for (Object obj : objects) {
      result = PRIME * result + nullSafeHashCode(obj);
    }
    return result;
  }
  
  private int nullSafeHashCode (Object obj){ 
    return (obj == null) ? 0 : obj.hashCode();
  }

}

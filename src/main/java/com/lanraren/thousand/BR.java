/*
 * Integer ids for data-binding properties, mapped back to these names by DataBinderMapperImpl.
 */
package com.lanraren.thousand;

public class BR {
  public static final int _all = 0;

  public static final int request = 1;
}

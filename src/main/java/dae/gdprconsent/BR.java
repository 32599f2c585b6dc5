package dae.gdprconsent;

/**
 * Binding variable ids of this module, the same as com.lanraren.thousand.BR.
 */
public class BR {
  public static final int _all = 0;

  public static final int request = 1;
}

/*
 * Hands out consecutive ints from a start value; getAndIncrease returns the current value, then
 * adds one.
 */
package seltavan.app.utility;

public class IntegerIncrementer {

  private int currentValue;

  public IntegerIncrementer(int initialValue) {
    this.currentValue = initialValue;
  }

  public int getAndIncrease() {
    return currentValue++;
  }

  public int getCurrentValue() {
    return currentValue;
  }
}

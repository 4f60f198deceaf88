/*
 * Maps an animation fraction to an eased value by straight-line interpolation between table
 * entries spaced evenly over 0 to 1.
 */
package app.animation;

import android.view.animation.Interpolator;

/**
 * 差值查找
 */

abstract class LookupInterpolator implements Interpolator {

  private final float[] values;
  private final float step;


  protected LookupInterpolator(float[] differenceValue) {
    this.values = differenceValue;
    this.step = 1f / (differenceValue.length - 1);
  }

  @Override
  public float getInterpolation(float input) {
    if (input >= 1.0f) {
      return 1.0f;
    }
    if (input <= 0.0f) {
      return 0.0f;
    }
    // With 5 entries, step is 0.25, so input 0.6 gives index 2 and weight (0.6-0.5)/0.25 = 0.4
    // between entries 2 and 3.
    int index = Math.min((int) (input * (values.length - 1)), values.length - 2);
    return values[index] + ((input - (index * step)) / step) * (values[index + 1] - values[index]);
  }
}

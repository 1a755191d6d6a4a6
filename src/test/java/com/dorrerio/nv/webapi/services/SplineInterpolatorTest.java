/*
 * Checks that the monotone cubic spline hits every point, never falls between x = 0 and 5, stays
 * within the y values of the two neighbouring points, and returns the end values for x outside the
 * range.
 */
package com.dorrerio.nv.webapi.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SplineInterpolatorTest
{
  @Test
  public void passesThroughThePointsAndStaysMonotoneWithoutOvershoot()
  {
    // a slow rise, then a steep one, then flat: a cubic spline with unlimited tangents leaves
    // the range of the points between 1 and 2
    List<Float> x = Arrays.asList(0f, 1f, 2f, 3f, 4f, 5f);
    List<Float> y = Arrays.asList(0f, 1f, 1.1f, 10f, 10f, 10f);
    SplineInterpolator spline = SplineInterpolator.createMonotoneCubicSpline(x, y);

    for (int i = 0; i < x.size(); i++)
      assertEquals(y.get(i), spline.interpolate(x.get(i)), 1e-9);

    double previous = spline.interpolate(0f);
    for (float v = 0f; v <= 5f; v += 0.01f)
    {
      double value = spline.interpolate(v);
      assertTrue("not monotone at " + v, value >= previous - 1e-9);
      // For v = 2.5, i is 2 and the bounds are 1.1 and 10; the min keeps i at 4 when v reaches 5,
      // so i + 1 stays inside the list.
      int i = Math.min((int) v, 4);
      assertTrue("overshoot at " + v, value >= y.get(i) - 1e-6 && value <= y.get(i + 1) + 1e-6);
      previous = value;
    }
    assertEquals(0.0, spline.interpolate(-3f), 0);
    assertEquals(10.0, spline.interpolate(9f), 0);
  }
}

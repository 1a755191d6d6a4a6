/*
 * Builds a curve through given points once and then returns y for any x. The factory checks the
 * points, works out one tangent per point and stores them; interpolate finds the interval holding
 * x and evaluates the cubic there.
 */
package com.dorrerio.nv.webapi.services;

import java.util.List;

/**
 * Monotone cubic (Hermite) spline through a set of points, with the tangents chosen by the
 * Fritsch-Carlson method: between two neighbouring points the curve never leaves the range of
 * their y values, so monotone data gives a monotone curve without overshoot. Outside the x range
 * the curve is flat at the first or last y.
 */
public class SplineInterpolator
{
  private final double[] x;
  private final double[] y;
  private final double[] m;

  private SplineInterpolator(double[] x, double[] y, double[] m)
  {
    this.x = x;
    this.y = y;
    this.m = m;
  }

  /**
   * x must be strictly increasing and hold as many values as y, at least two.
   */
  public static SplineInterpolator createMonotoneCubicSpline(List<Float> xs, List<Float> ys)
  {
    if(xs == null || ys == null || xs.size() != ys.size() || xs.size() < 2)
      throw new IllegalArgumentException("There must be at least two control points and the arrays must be of equal length.");

    int n = xs.size();
    double[] x = new double[n];
    double[] y = new double[n];
    for(int i = 0; i < n; i++)
    {
      x[i] = xs.get(i);
      y[i] = ys.get(i);
      if(i > 0 && !(x[i] > x[i - 1]))
        throw new IllegalArgumentException("The control points must have strictly increasing X values.");
    }

    // secant slopes of the intervals
    double[] d = new double[n - 1];
    for(int i = 0; i < n - 1; i++)
      d[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]);

    // initial tangents: one-sided at the ends, the mean of the secants inside, 0 at a local extremum
    double[] m = new double[n];
    m[0] = d[0];
    m[n - 1] = d[n - 2];
    for(int i = 1; i < n - 1; i++)
      m[i] = (d[i - 1] * d[i] <= 0) ? 0 : (d[i - 1] + d[i]) / 2;

    // limit the tangents so that no interval overshoots (alpha^2 + beta^2 <= 9)
    for(int i = 0; i < n - 1; i++)
    {
      // A flat interval forces both end tangents to 0 so the curve stays flat there; for points
      // (0,0),(1,1),(2,1) the tangents end as 1, 0, 0 and interpolate(0.5) gives 0.625.
      if(d[i] == 0)
      {
        m[i] = 0;
        m[i + 1] = 0;
        continue;
      }
      double a = m[i] / d[i];
      double b = m[i + 1] / d[i];
      double h = a * a + b * b;
      if(h > 9)
      {
        // Scales both tangents so that alpha^2 + beta^2 becomes exactly 9 while their ratio stays
        // the same; the next interval may lower m[i+1] again.
        double t = 3 / Math.sqrt(h);
        m[i] = t * a * d[i];
        m[i + 1] = t * b * d[i];
      }
    }
    return new SplineInterpolator(x, y, m);
  }

  public double interpolate(float value)
  {
    int n = x.length;
    if(Float.isNaN(value))
      return value;
    if(value <= x[0])
      return y[0];
    if(value >= x[n - 1])
      return y[n - 1];

    int i = 0;
    // Scans linearly from the first interval, and a value equal to an inner x returns that y
    // exactly.
    while(value >= x[i + 1])
    {
      i++;
      if(value == x[i])
        return y[i];
    }

    double h = x[i + 1] - x[i];
    double t = (value - x[i]) / h;
    // Cubic Hermite form in t from 0 to 1: t=0 gives y[i] and t=1 gives y[i+1], with the tangents
    // scaled by the interval width h.
    return (y[i] * (1 + 2 * t) + h * m[i] * t) * (1 - t) * (1 - t)
        + (y[i + 1] * (3 - 2 * t) + h * m[i + 1] * (t - 1)) * t * t;
  }
}

/*
 * Builds five x values and five rising y values, prints each list's size and passes both to
 * SplineInterpolator.createMonotoneCubicSpline without using any result.
 */
package com.dorrerio.nv.webapi.services;

import java.util.ArrayList;
import java.util.List;

class DataPoints {
  public static void main(String[] args)
  {
	  List<Float> x=new ArrayList<Float>();
	  List<Float> y=new ArrayList<Float>();
	  x.add(1f);
	  x.add(2f);
	  x.add(3f);
	  x.add(4f);
	  x.add(5f);
	  y.add(10f);
	  y.add(20f);
	  y.add(35f);
	  y.add(40f);
	  y.add(45f);
	  
	  System.out.println(x.size());
	  System.out.println(y.size());
	  SplineInterpolator.createMonotoneCubicSpline(x, y);
  }
}

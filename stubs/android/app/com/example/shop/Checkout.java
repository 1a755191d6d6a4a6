// Sample app for NVTransformExample: pay() is traced by @NVTrace, receipt() by nv-profile.txt, total() by neither.
package com.example.shop;

import com.dorrerio.nvcap.annotation.NVTrace;

@NVTrace
public class Checkout {
    private int paid;

    @NVTrace
    public void pay(int cents) {
        paid += cents;
    }

    public String receipt() {
        return "paid " + total();
    }

    public int total() {
        return paid;
    }
}

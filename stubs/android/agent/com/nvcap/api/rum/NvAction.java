// Stand-in for the mobile agent's NvAction: NVTransformer always instruments its startTransaction/endTransaction.
package com.nvcap.api.rum;

public class NvAction {
    private String transaction;

    public void startTransaction(String name) {
        transaction = name;
    }

    public void endTransaction(String name) {
        if (name.equals(transaction))
            transaction = null;
    }
}

/*
 * Holds store, terminal, associate and transaction values as a mutable bean with plain getters and
 * setters.
 */
package com.dorrerio.nv.db;

public class NVStoreFilter
{
  String storeName = "";
  /**
   * Defaults differ: storeId starts at -2, terminalId and associateId at -1, and both strings
   * empty, so a field never set reads back as these values rather than 0 or null.
   */
  int storeId = -2;
  int terminalId = -1;
  int associateId = -1;
  String transactionId = "";

  public String getStoreName() {
    return storeName;
  }

  public void setStoreName(String storeName) {
    this.storeName = storeName;
  }

  public int getStoreId() {
    return storeId;
  }

  public void setStoreId(int storeId) {
    this.storeId = storeId;
  }

  public int getTerminalId() {
    return terminalId;
  }

  public void setTerminalId(int terminalId) {
    this.terminalId = terminalId;
  }

  public int getAssociateId() {
    return associateId;
  }

  public void setAssociateId(int associateId) {
    this.associateId = associateId;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }
}

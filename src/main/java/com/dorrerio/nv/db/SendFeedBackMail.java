/*
 * Declares a public class that has no fields or methods.
 */
package com.dorrerio.nv.db;

public class SendFeedBackMail
{

}

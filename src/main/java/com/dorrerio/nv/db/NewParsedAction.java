/*
 * Declares the class NewParsedAction, which has no fields or methods.
 */
package com.dorrerio.nv.db;

public class NewParsedAction 
{
}

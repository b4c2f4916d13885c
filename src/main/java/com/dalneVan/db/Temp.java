/*
 * Declares Temp, an empty public class with no fields or methods.
 */
package com.dalneVan.db;

public class Temp {}

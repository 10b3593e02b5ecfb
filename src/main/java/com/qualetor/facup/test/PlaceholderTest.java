/*
 * Declares an empty public class with no fields or methods.
 */
package com.qualetor.facup.test;

public class PlaceholderTest
{

}

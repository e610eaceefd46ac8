/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.bravilor.utils;

public class GetSessionCookieTask
{
}

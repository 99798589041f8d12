/*
 * Declares a public class in this package with no fields or methods.
 */
package com.pridedex.activity;

public class AnalyticsService {
}

/*
 * Declares an empty class with no fields or methods.
 */
package com.draterix.gmcleaner.config;

public class ConstantVar {
}

/*
 * Declares a single operation, sum, which takes two int values and returns an int.
 */
package com.xy.dynamicload.service;

public interface ITestServiceInterface {
    int sum(int num1, int num2);
}

/*
 * Common type for login credentials. The LoginEntry code from getSignInType decides which endpoint
 * the data source calls and which class it casts the token to.
 */
package com.tds.xdg.architecture.entity;

public interface Token {

    int getSignInType();
}

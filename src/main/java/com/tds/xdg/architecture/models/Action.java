/*
 * Empty model type with no fields or behavior of its own.
 */
package com.tds.xdg.architecture.models;

public class Action {
}

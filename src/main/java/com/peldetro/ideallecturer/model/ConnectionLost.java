/*
 * Empty class with no fields, so instances carry only their type.
 */
package com.peldetro.ideallecturer.model;

public class ConnectionLost {
}

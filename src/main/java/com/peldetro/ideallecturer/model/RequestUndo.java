/*
 * Holds one private int fixed at 9999, with no constructor arguments and no accessors.
 */
package com.peldetro.ideallecturer.model;

public class RequestUndo {
    private int undo = 9999;
}

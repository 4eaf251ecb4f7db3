package com.fenreren.product;

/**
 * Stand-in for the calling product's log, which that product hands in: only the member that the
 * generator calls. Level 1 is info, level 3 a warning.
 */
public interface Log {

    public void log(int level, String message);
}

package com.fenreren.product.error;

import dalnovex.ErrorReport;

/**
 * Stand-in for the calling product's error handler, which that product hands in: only the member
 * that the generator calls.
 */
public interface ErrorHandler {

    public void report(ErrorReport error);
}

/*
 * Pairs a Python engine and an R engine in one value.
 */
package com.fenrevel.library.external;

public record CrossLangEngineContainer(PythonEngine python, REngine r) {
}

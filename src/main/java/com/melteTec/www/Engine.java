package com.melteTec.www;

/**
 * Handle of a native engine instance: made by melteTec.createEngine and only read by the native
 * library.
 */
class Engine {
}

package com.melteTec.www;

/**
 * Handle of a native frame editor: made by melteTec.createEdit and only read by the native library.
 */
class Edit {
}

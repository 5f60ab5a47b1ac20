package com.syrifen.liblibrary.utils.file;

/**
 * Why a file operation failed.
 */
public enum FileCode {
    /** The bitmap was null or already recycled. */
    NO_BITMAP,
    /** The file could not be written. */
    WRITE_FAILED
}

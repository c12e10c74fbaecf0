/*
 * States a load can be in: still loading, fresh or stale data, nothing found, or error.
 */
package com.mivorio.dev94242.app96775;

enum LoadStatus
{
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR
}

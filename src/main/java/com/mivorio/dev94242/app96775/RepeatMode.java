/*
 * Repeat setting kept in a PlaylistStore; OFF is the store's default.
 */
package com.mivorio.dev94242.app96775;

enum RepeatMode
{
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}

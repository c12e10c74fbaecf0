/*
 * Single value; setLoadMode accepts it and build always reads the track list.
 */
package com.mivorio.dev94242.app96775;

enum PlaylistLoadMode
{
    AUTOMATIC
}

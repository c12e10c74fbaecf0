/*
 * Receives the LookupResult of a details lookup.
 */
package com.mivorio.dev94242.app96775;

interface DetailsCallback
{
    void onLookupResult(LookupResult result);
}

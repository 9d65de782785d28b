/*
 * Declares a single callback that RefreshTask invokes once, after a refresh completes.
 */
package com.miterix.api.ads;

interface TaskListener
{
    public void onComplete();
}

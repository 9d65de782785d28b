/*
 * Declares an empty interface with no methods, so it only marks implementing types as ad
 * responses.
 */
package com.miterix.api.ads;

public interface AdResponse
{

}

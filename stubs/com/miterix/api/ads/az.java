/*
 * Stand-in for the Miterix SDK's banner listener (not in the tree); MiterixAd calls none of it.
 */
package com.miterix.api.ads;

public interface az {

    /** Ad received. */
    void a_();

    /** Default ad received. */
    void b_();

    /** Ad failed. */
    void c();

    /** Clicked. */
    void d();

    /** Resized. */
    void e();

    /** Resize closed. */
    void f();

    /** Expanded. */
    void g();

    /** Expand closed. */
    void h();
}

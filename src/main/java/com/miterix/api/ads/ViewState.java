package com.miterix.api.ads;

enum ak {
   DEFAULT,
   RESIZED,
   EXPANDED,
   HIDDEN,
   LEFT_BEHIND,
   OPENED;
}

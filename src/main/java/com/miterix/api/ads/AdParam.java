package com.miterix.api.ads;

/**
 * Keys of parameters to request list
 */
public enum AdParam
{
    /**
     * Width and height each have a separate required key and optional key.
     */
    Key_Age, Key_Distribution_Id, Key_Gender, Key_Keywords, Key_Alignment, Key_RequiredAdWidth, Key_RequiredAdHeight, Key_OptionalAdWidth, Key_OptionalAdHeight, Key_TestMode;
}

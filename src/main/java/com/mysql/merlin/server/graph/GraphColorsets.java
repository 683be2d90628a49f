/*
 * Defines four fixed color palettes as Paint arrays for chart series: a default set of 15, a
 * larger set of 40, a high-contrast set of 7 and a gray scale of 4.
 */
package com.mysql.merlin.server.graph;

import java.awt.Color;
import java.awt.Paint;

/**
 * Set of colors to be cycled through default color scheme set used for graphing
 * 
 */
public interface GraphColorsets
{
    /**
     * Interface fields are implicitly public, static and final, so each array is a single instance
     * that every user shares; final fixes the reference, not the elements.
     */
    Paint[] DEFAULT_SET = new Paint[]
    { new Color( 0xFF9929 ), new Color( 0x329ade ), new Color( 0xFF2900 ), new Color( 0x80b4c1 ), new Color( 0x990000 ),
            new Color( 0xFFCC00 ), new Color( 0x0066CC ), new Color( 0x6666CC ), new Color( 0xFF99AE ),
            new Color( 0x99CCFF ), new Color( 0x9999FF ), new Color( 0xc27e8a ), new Color( 0x996670 ),
            new Color( 0x666699 ), new Color( 0xccc975 ) };

    /**
     * Holds 40 colors, and includes both pure black 0x000000 and pure white 0xFFFFFF.
     */
    Paint[] MS_OFFICE_SET = new Paint[]
    { new Color( 0x669933 ), new Color( 0xCCCC33 ), new Color( 0xFF6633 ), new Color( 0x800080 ),
            new Color( 0x969696 ), new Color( 0xFF00FF ), new Color( 0x00CCFF ), new Color( 0x00FFFF ),
            new Color( 0x00FF00 ), new Color( 0xFFFF00 ), new Color( 0xFFCC00 ), new Color( 0x663399 ),
            new Color( 0xC0C0C0 ), new Color( 0xCC99FF ), new Color( 0x99CCFF ), new Color( 0x99FFFF ),
            new Color( 0xCCFFCC ), new Color( 0xFFFFCC ), new Color( 0xFFCC99 ), new Color( 0xFF99CC ),
            new Color( 0x000000 ), new Color( 0x003399 ), new Color( 0x003333 ), new Color( 0x003300 ),
            new Color( 0x663300 ), new Color( 0x800000 ), new Color( 0x993333 ), new Color( 0x333333 ),
            new Color( 0x000080 ), new Color( 0x0066FF ), new Color( 0x008080 ), new Color( 0x008000 ),
            new Color( 0x808000 ), new Color( 0xFF0000 ), new Color( 0x996666 ), new Color( 0x808080 ),
            new Color( 0x0000FF ), new Color( 0x0099FF ), new Color( 0x00CC99 ), new Color( 0xFFFFFF ) };

    /**
     * Black plus the primary and secondary colors, with each channel either fully on or off.
     */
    Paint[] HIGH_CONTRAST_SET = new Paint[]
    { new Color( 0x000000 ), new Color( 0xFF0000 ), new Color( 0xFFFF00 ), new Color( 0x00FF00 ),
            new Color( 0x00FFFF ), new Color( 0x0000FF ), new Color( 0xFF00FF ) };

    /**
     * The gray level rises from black through 0x60, 0xA0 and 0xE0 per channel, which is 0, 96, 160
     * and 224.
     */
    Paint[] GRAY_SET = new Paint[]
    { new Color( 0x000000 ), new Color( 0x606060 ), new Color( 0xA0A0A0 ), new Color( 0xE0E0E0 ) };
}

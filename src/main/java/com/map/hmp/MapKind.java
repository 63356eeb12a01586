/*
 * Services gated by PaymentHelper, where each ordinal indexes the h4d, p and g4ut arrays.
 */
package com.map.hmp;

public enum MapKind {
    addressyab,
    radyab,
    makanyab,
    masiryab,
    naghshshahr,
    oflin,
    noghtayab,
    manatghoflin,
    zakhiramakan
}

/*
 * Holds one banner's text, hint text and imageRecous integer as a mutable value.
 */
package com.elrofen.app.blecontrol.view.adapter

/**
 * As a data class, equals, hashCode and copy use all three fields.
 */
data class BannerData(var text:String, var imageRecous:Int, var textHint:String)

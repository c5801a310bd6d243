/*
 * Declares a memberless class whose instances carry meaning only through their type.
 */
package com.elrofen.app.blecontrol.bean

class UpdateSuccessfulNotify

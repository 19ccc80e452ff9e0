/*
 * Declares an empty class in the data package with no members.
 */
package com.eltavex.canales.data

class UpdateReceiverExternalSyntheticApiModelOutline0

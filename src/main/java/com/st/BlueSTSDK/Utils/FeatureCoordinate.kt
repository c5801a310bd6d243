/*
 * Pairs a service UUID with a characteristic UUID, and equality compares both.
 */
package com.st.BlueSTSDK.Utils

import java.util.UUID

data class FeatureCoordinate(val service: UUID, val characteristic: UUID)

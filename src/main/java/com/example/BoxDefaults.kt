/*
 * Supplies shared styling; cardBorder returns a 1 dp white border at 8 percent opacity.
 */
package com.example

import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object BoxDefaults {
    @Composable
    fun cardBorder(): BorderStroke {
        return BorderStroke(1.dp, Color.White.copy(alpha = 0.08f))
    }
}

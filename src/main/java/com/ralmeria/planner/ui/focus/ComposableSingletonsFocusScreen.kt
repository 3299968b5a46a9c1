/*
 * Holds the fixed composable pieces of a focus-session screen as single shared instances, each
 * wrapped by the keyed helper above with tracking turned off. Most pieces are either icon buttons
 * whose clicks do nothing or icons for close, settings, start/pause and reset, all tinted with the
 * theme's onSurface color. lambda_8 builds a centered top app bar and reads lambda_3 and lambda_4
 * from this same object when its body runs. By that point the object has finished initializing.
 */
package com.ralmeria.planner.ui.focus

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

// Wraps a composable lambda in a keyed, untracked ComposableLambda.
@Suppress("UNCHECKED_CAST")
private fun <T : Any> ComposableLambdaInstance(key: Int, tracked: Boolean, block: T): T =
	composableLambdaInstance(key, tracked, block) as T

/**
 * Each val is created once, when the object is first used, and every caller shares it afterwards.
 * Each value gets its own integer key.
 */
internal object ComposableSingletonsFocusScreen {

	/**
	 * The RowScope receiver fits a Row-based slot such as a bar's actions. The click handler and
	 * the button content are both empty.
	 */
	internal val lambda_1: @Composable RowScope.() -> Unit = ComposableLambdaInstance(
		key = 1819387493,
		tracked = false
	) {
		IconButton(onClick = {}) {}
	}

	/**
	 * The body is empty, so any slot given this lambda renders nothing.
	 */
	internal val lambda_2: @Composable RowScope.() -> Unit = ComposableLambdaInstance(
		key = -1562412366,
		tracked = false
	) {
	}

	/**
	 * This lambda takes no receiver, which matches the navigationIcon slot where lambda_8 places
	 * it.
	 */
	internal val lambda_3: @Composable () -> Unit = ComposableLambdaInstance(
		key = -1233426711,
		tracked = false
	) {
		IconButton(onClick = {}) {}
	}

	/**
	 * lambda_8 passes this empty body as actions, so its bar shows no action items.
	 */
	internal val lambda_4: @Composable RowScope.() -> Unit = ComposableLambdaInstance(
		key = -478282359,
		tracked = false
	) {
	}

	/**
	 * A plain Button for slots that take no receiver, with a no-op click and no content.
	 */
	internal val lambda_5: @Composable () -> Unit = ComposableLambdaInstance(
		key = -1580701605,
		tracked = false
	) {
		Button(onClick = {}) {}
	}

	internal val lambda_6: @Composable RowScope.() -> Unit = ComposableLambdaInstance(
		key = 1046723992,
		tracked = false
	) {
		IconButton(onClick = {}) {}
	}

	internal val lambda_7: @Composable RowScope.() -> Unit = ComposableLambdaInstance(
		key = -1052235604,
		tracked = false
	) {
		IconButton(onClick = {}) {}
	}

	/**
	 * The opt-in is required because Material 3 marks CenterAlignedTopAppBar as experimental.
	 */
	@OptIn(ExperimentalMaterial3Api::class)
	internal val lambda_8: @Composable () -> Unit = ComposableLambdaInstance(
		key = -1155265812,
		tracked = false
	) {
		// The title keeps to one line and ends in an ellipsis when it is too wide. The container
		// takes the background color, so the bar blends into the screen behind it.
		CenterAlignedTopAppBar(
			title = {
				Text(
					text = "Fokus–Session",
					style = MaterialTheme.typography.titleLarge,
					fontWeight = FontWeight.Bold,
					maxLines = 1,
					overflow = TextOverflow.Ellipsis
				)
			},
			navigationIcon = lambda_3,
			actions = lambda_4,
			colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = MaterialTheme.colorScheme.background, titleContentColor = MaterialTheme.colorScheme.onSurface)
		)
	}

	internal val lambda_9: @Composable RowScope.() -> Unit = ComposableLambdaInstance(
		key = -1765944415,
		tracked = false
	) {
		IconButton(onClick = {}) {}
	}

	internal val lambda_10: @Composable RowScope.() -> Unit = ComposableLambdaInstance(
		key = -376384232,
		tracked = false
	) {
		// The contentDescription gives screen readers a label, because the icon shows no text.
		Icon(
			imageVector = Icons.Default.Close,
			contentDescription = "Schließen",
			tint = MaterialTheme.colorScheme.onSurface
		)
	}

	internal val lambda_11: @Composable RowScope.() -> Unit = ComposableLambdaInstance(
		key = -2072407591,
		tracked = false
	) {
		Icon(
			imageVector = Icons.Default.Settings,
			contentDescription = "Einstellungen",
			tint = MaterialTheme.colorScheme.onSurface
		)
	}

	internal val lambda_12: @Composable RowScope.() -> Unit = ComposableLambdaInstance(
		key = 526536346,
		tracked = false
	) {
		IconButton(onClick = {}) {}
	}

	internal val lambda_13: @Composable () -> Unit = ComposableLambdaInstance(
		key = -1144019472,
		tracked = false
	) {
		// A single PlayArrow icon covers both start and pause, so its label names both actions.
		Icon(
			imageVector = Icons.Default.PlayArrow,
			contentDescription = "Start/Pause",
			tint = MaterialTheme.colorScheme.onSurface
		)
	}

	internal val lambda_14: @Composable () -> Unit = ComposableLambdaInstance(
		key = -67466063,
		tracked = false
	) {
		IconButton(onClick = {}) {}
	}

	internal val lambda_15: @Composable () -> Unit = ComposableLambdaInstance(
		key = -356293894,
		tracked = false
	) {
		// Same onSurface tint as the other icons, so they all look alike against the background.
		Icon(
			imageVector = Icons.Default.Refresh,
			contentDescription = "Reset",
			tint = MaterialTheme.colorScheme.onSurface
		)
	}

	internal val lambda_16: @Composable () -> Unit = ComposableLambdaInstance(
		key = -7657354,
		tracked = false
	) {
		IconButton(onClick = {}) {}
	}

	internal val lambda_17: @Composable () -> Unit = ComposableLambdaInstance(
		key = -994240043,
		tracked = false
	) {
		IconButton(onClick = {}) {}
	}
}

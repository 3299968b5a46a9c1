package com.ralmeria.planner.sync

import kotlinx.serialization.Serializable

// ── Request/response models ──────────────────────────────────────────────────

@Serializable
data class CategorySyncPushResponse(
    val applied: List<String>,
    val conflicts: List<CategorySyncConflict>,
)

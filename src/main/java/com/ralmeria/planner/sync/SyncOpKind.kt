/*
 * Names the two kinds of sync operation: insert-or-update and delete.
 */
package com.ralmeria.planner.sync

enum class SyncOpKind {
    UPSERT,
    DELETE,
}

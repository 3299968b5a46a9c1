package com.ralmeria.planner.data.repository

import com.ralmeria.planner.data.db.CategoryEntity
import com.ralmeria.planner.data.db.ProfileEntity
import com.ralmeria.planner.data.db.ProfileSettingsEntity
import com.ralmeria.planner.data.db.RewardDefinitionEntity
import com.ralmeria.planner.data.db.RoutineTemplateEntity
import com.ralmeria.planner.data.db.ScheduleBlockEntity
import com.ralmeria.planner.data.db.TaskEntity
import com.ralmeria.planner.domain.BlockKind
import com.ralmeria.planner.domain.CapacityLevel
import com.ralmeria.planner.domain.Category
import com.ralmeria.planner.domain.CategoryIcon
import com.ralmeria.planner.domain.CategoryId
import com.ralmeria.planner.domain.CelebrationIntensity
import com.ralmeria.planner.domain.Effort
import com.ralmeria.planner.domain.InformationDensity
import com.ralmeria.planner.domain.MissedReason
import com.ralmeria.planner.domain.Priority
import com.ralmeria.planner.domain.Profile
import com.ralmeria.planner.domain.ProfileId
import com.ralmeria.planner.domain.ProfileSettings
import com.ralmeria.planner.domain.RecurrenceRuleId
import com.ralmeria.planner.domain.ReminderMode
import com.ralmeria.planner.domain.RewardDefinition
import com.ralmeria.planner.domain.RewardId
import com.ralmeria.planner.domain.RoutineStep
import com.ralmeria.planner.domain.RoutineTemplate
import com.ralmeria.planner.domain.RoutineTemplateId
import com.ralmeria.planner.domain.ScheduleBlock
import com.ralmeria.planner.domain.ScheduleChangeMode
import com.ralmeria.planner.domain.Subtask
import com.ralmeria.planner.domain.SubtaskStatus
import com.ralmeria.planner.domain.Task
import com.ralmeria.planner.domain.TaskId
import com.ralmeria.planner.domain.TaskStatus
import com.ralmeria.planner.domain.TextSize

import kotlinx.datetime.Instant

/** Separator used to join routine steps in the flat [RoutineTemplateEntity] payload. */
private const val STEP_SEP = "~~"
private const val STEP_FIELD_SEP = "|"

/*
 * Mappers between database entities and domain models.
 *
 *  - Domain value classes are stored via their raw `String` value (e.g. `TaskId.value`).
 *  - Enums are stored by name and decoded with `valueOf`.
 */

// --- Profile ---

fun ProfileEntity.toDomain(): Profile = Profile(
    id = ProfileId(id),
    displayName = displayName,
    isPrimary = isPrimary,
)

fun Profile.toEntity(): ProfileEntity = ProfileEntity(
    id = id.value,
    displayName = displayName,
    isPrimary = isPrimary,
)

// --- ProfileSettings ---

fun ProfileSettingsEntity.toDomain(): ProfileSettings = ProfileSettings(
    profileId = ProfileId(profileId),
    onboardingCompleted = onboardingCompleted,
    visibleTaskCount = visibleTaskCount,
    offerMultipleChoicesForNext = offerMultipleChoicesForNext,
    askBeforeRevealingNext = askBeforeRevealingNext,
    reminderMode = ReminderMode.valueOf(reminderMode),
    reminderVibrationEnabled = reminderVibrationEnabled,
    persistentUntilAcknowledged = persistentUntilAcknowledged,
    defaultSnoozeMinutes = defaultSnoozeMinutes,
    wrapUpCheckInEnabled = wrapUpCheckInEnabled,
    wrapUpCheckInHour = wrapUpCheckInHour,
    scheduleChangeMode = ScheduleChangeMode.valueOf(scheduleChangeMode),
    preferMyRoutine = preferMyRoutine,
    defaultCapacityLevel = CapacityLevel.valueOf(defaultCapacityLevel),
    workloadCeilingMinutesLow = workloadCeilingMinutesLow,
    workloadCeilingMinutesOkay = workloadCeilingMinutesOkay,
    workloadCeilingMinutesGood = workloadCeilingMinutesGood,
    minimumProtectedFreeMinutes = minimumProtectedFreeMinutes,
    capacityCheckinEnabled = capacityCheckinEnabled,
    transitionBufferMinutes = transitionBufferMinutes,
    transitionBlockName = transitionBlockName,
    sleepStartHour = sleepStartHour,
    sleepStartMinute = sleepStartMinute,
    wakeHour = wakeHour,
    wakeMinute = wakeMinute,
    celebrationIntensity = CelebrationIntensity.valueOf(celebrationIntensity),
    pointsEnabled = pointsEnabled,
    textSize = TextSize.valueOf(textSize),
    informationDensity = InformationDensity.valueOf(informationDensity),
    highContrast = highContrast,
    reduceMotion = reduceMotion,
    iconsWithText = iconsWithText,
    analyticsOptIn = analyticsOptIn,
    syncServerUrl = syncServerUrl,
    settingsVersion = settingsVersion,
)

fun ProfileSettings.toEntity(): ProfileSettingsEntity = ProfileSettingsEntity(
    profileId = profileId.value,
    onboardingCompleted = onboardingCompleted,
    visibleTaskCount = visibleTaskCount,
    offerMultipleChoicesForNext = offerMultipleChoicesForNext,
    askBeforeRevealingNext = askBeforeRevealingNext,
    reminderMode = reminderMode.name,
    reminderVibrationEnabled = reminderVibrationEnabled,
    persistentUntilAcknowledged = persistentUntilAcknowledged,
    defaultSnoozeMinutes = defaultSnoozeMinutes,
    wrapUpCheckInEnabled = wrapUpCheckInEnabled,
    wrapUpCheckInHour = wrapUpCheckInHour,
    scheduleChangeMode = scheduleChangeMode.name,
    preferMyRoutine = preferMyRoutine,
    defaultCapacityLevel = defaultCapacityLevel.name,
    workloadCeilingMinutesLow = workloadCeilingMinutesLow,
    workloadCeilingMinutesOkay = workloadCeilingMinutesOkay,
    workloadCeilingMinutesGood = workloadCeilingMinutesGood,
    minimumProtectedFreeMinutes = minimumProtectedFreeMinutes,
    capacityCheckinEnabled = capacityCheckinEnabled,
    transitionBufferMinutes = transitionBufferMinutes,
    transitionBlockName = transitionBlockName,
    sleepStartHour = sleepStartHour,
    sleepStartMinute = sleepStartMinute,
    wakeHour = wakeHour,
    wakeMinute = wakeMinute,
    celebrationIntensity = celebrationIntensity.name,
    pointsEnabled = pointsEnabled,
    textSize = textSize.name,
    informationDensity = informationDensity.name,
    highContrast = highContrast,
    reduceMotion = reduceMotion,
    iconsWithText = iconsWithText,
    analyticsOptIn = analyticsOptIn,
    syncServerUrl = syncServerUrl,
    settingsVersion = settingsVersion,
)

// --- Category ---

fun CategoryEntity.toDomain(): Category = Category(
    id = CategoryId(id),
    profileId = ProfileId(profileId),
    name = name,
    colorHex = colorHex,
    icon = CategoryIcon.valueOf(icon),
)

/**
 * The icon is saved by name and read back with CategoryIcon.valueOf, and colorHex is passed
 * through as stored text with no parsing.
 */
fun Category.toEntity(): CategoryEntity = CategoryEntity(
    id = id.value,
    profileId = profileId.value,
    name = name,
    colorHex = colorHex,
    icon = icon.name,
)

// --- Task ---

fun TaskEntity.toDomain(): Task = Task(
    id = TaskId(id),
    profileId = ProfileId(profileId),
    categoryId = categoryId?.let(::CategoryId),
    title = title,
    notes = notes,
    parentTaskId = parentTaskId?.let(::TaskId),
    status = if (status == "completed") TaskStatus.DONE else TaskStatus.valueOf(status.uppercase()),
    waitingReason = waitingReason?.let { MissedReason.valueOf(it) },
    priority = Priority.valueOf(priority),
    effort = effort?.let { Effort.valueOf(it) },
    sensoryDemand = sensoryDemand,
    splittable = splittable,
    dueAt = dueAtEpochMillis?.let(Instant::fromEpochMilliseconds),
    earliestStartAt = earliestStartAtEpochMillis?.let(Instant::fromEpochMilliseconds),
    estimatedDurationMinutes = estimatedDurationMinutes,
    actualDurationMinutes = actualDurationMinutes,
    recurrenceRuleId = recurrenceRuleId?.let(::RecurrenceRuleId),
    createdFromTemplateId = createdFromTemplateId?.let(::RoutineTemplateId),
    createdAt = createdAtEpochMillis.let(Instant::fromEpochMilliseconds),
    updatedAt = updatedAtEpochMillis.let(Instant::fromEpochMilliseconds),
)

/**
 * Nullable ids, enums and times stay null in the entity through the ?. calls, and each Instant
 * becomes epoch milliseconds, so an Instant one second after the epoch is stored as 1000 and any
 * part finer than a millisecond is not kept. createdAt and updatedAt are never null and are always
 * converted.
 */
fun Task.toEntity(): TaskEntity = TaskEntity(
    id = id.value,
    profileId = profileId.value,
    categoryId = categoryId?.value,
    title = title,
    notes = notes,
    parentTaskId = parentTaskId?.value,
    // TaskDao's SQL spells the statuses 'active', 'waiting' and 'completed'.
    status = if (status == TaskStatus.DONE) "completed" else status.name.lowercase(),
    waitingReason = waitingReason?.name,
    priority = priority.name,
    effort = effort?.name,
    sensoryDemand = sensoryDemand,
    splittable = splittable,
    dueAtEpochMillis = dueAt?.toEpochMilliseconds(),
    earliestStartAtEpochMillis = earliestStartAt?.toEpochMilliseconds(),
    estimatedDurationMinutes = estimatedDurationMinutes,
    actualDurationMinutes = actualDurationMinutes,
    recurrenceRuleId = recurrenceRuleId?.value,
    createdFromTemplateId = createdFromTemplateId?.value,
    createdAtEpochMillis = createdAt.toEpochMilliseconds(),
    updatedAtEpochMillis = updatedAt.toEpochMilliseconds(),
)

/** A subtask counts as done with its completion time, the time it was last updated. */
fun Task.toSubtask(): Subtask = Subtask(
    id = id,
    title = title,
    status = if (status == TaskStatus.DONE) SubtaskStatus.DONE else SubtaskStatus.NOT_STARTED,
    completedAt = updatedAt.takeIf { status == TaskStatus.DONE },
)

// --- RoutineTemplate ---

fun RoutineTemplateEntity.toDomain(): RoutineTemplate = RoutineTemplate(
    id = RoutineTemplateId(id),
    profileId = ProfileId(profileId),
    name = name,
    steps = if (stepsPayload.isBlank()) emptyList() else stepsPayload.split(STEP_SEP).map { encoded ->
        val parts = encoded.split(STEP_FIELD_SEP)
        // The text before the first "|" is the title, and the text after it is parsed with
        // toIntOrNull, so an empty or non-numeric value yields null minutes. For example, the
        // payload "Brush teeth|5~~Shower|" decodes to two steps: Brush teeth with 5 minutes and
        // Shower with null. A blank payload is handled before split is called, so an empty
        // template gets an empty list and not one step with an empty title.
        RoutineStep(title = parts[0], estimatedDurationMinutes = parts.getOrNull(1)?.toIntOrNull())
    },
    defaultEffort = defaultEffort?.let { Effort.valueOf(it) },
    defaultSensoryDemand = defaultSensoryDemand,
)

/**
 * Writes each step as its title, "|", then its minutes, or nothing after the "|" when the minutes
 * are null, and joins the steps with "~~". For example, steps (Stretch, 10) and (Rest, null)
 * become "Stretch|10~~Rest|". An empty step list becomes the empty String, which the decoder maps
 * back to an empty list.
 */
fun RoutineTemplate.toEntity(): RoutineTemplateEntity = RoutineTemplateEntity(
    id = id.value,
    profileId = profileId.value,
    name = name,
    stepsPayload = steps.joinToString(STEP_SEP) { "${it.title}$STEP_FIELD_SEP${it.estimatedDurationMinutes ?: ""}" },
    defaultEffort = defaultEffort?.name,
    defaultSensoryDemand = defaultSensoryDemand,
)

// --- ScheduleBlock ---

fun ScheduleBlockEntity.toDomain(): ScheduleBlock = ScheduleBlock(
    id = id,
    profileId = ProfileId(profileId),
    taskId = taskId?.let(::TaskId),
    title = title,
    startAt = Instant.fromEpochMilliseconds(startAtEpochMillis),
    endAt = Instant.fromEpochMilliseconds(endAtEpochMillis),
    kind = if (kind == "GENERATED") BlockKind.FLEXIBLE else BlockKind.valueOf(kind),
    isManualOverride = isManualOverride,
)

/**
 * Unlike the other models, the block id is stored as it is, with no wrapper type. startAt and
 * endAt are always converted to epoch milliseconds, and kind is stored by name for
 * BlockKind.valueOf.
 */
fun ScheduleBlock.toEntity(): ScheduleBlockEntity = ScheduleBlockEntity(
    id = id,
    profileId = profileId.value,
    taskId = taskId?.value,
    title = title,
    startAtEpochMillis = startAt.toEpochMilliseconds(),
    endAtEpochMillis = endAt.toEpochMilliseconds(),
    // Scheduler output is stored as 'GENERATED', the kind ScheduleBlockDao.deleteGeneratedInRange clears.
    kind = if (kind == BlockKind.FLEXIBLE && !isManualOverride) "GENERATED" else kind.name,
    isManualOverride = isManualOverride,
)

// --- RewardDefinition ---

fun RewardDefinitionEntity.toDomain(): RewardDefinition = RewardDefinition(
    id = RewardId(id),
    profileId = ProfileId(profileId),
    name = name,
    costPoints = costPoints,
)

fun RewardDefinition.toEntity(): RewardDefinitionEntity = RewardDefinitionEntity(
    id = id.value,
    profileId = profileId.value,
    name = name,
    costPoints = costPoints,
)

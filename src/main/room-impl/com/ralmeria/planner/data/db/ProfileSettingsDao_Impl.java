/*
 * Stores and reads one settings row per profile in the `profile_settings` table through Room, and
 * exposes the results as Kotlin suspend calls and a Flow. Writes go through `upsert` and
 * `deleteForProfile`. Each one runs a single statement inside its own transaction through
 * `CoroutinesRoom.execute`, and both reuse statements compiled once in the constructor. `observe`
 * builds its query once per call and re-runs it whenever Room reports the table as changed,
 * turning each result into a `ProfileSettingsEntity` or null. Booleans are kept as 0/1 integers,
 * and only `visibleTaskCount` and `syncServerUrl` may be NULL.
 */
package com.ralmeria.planner.data.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class ProfileSettingsDao_Impl implements ProfileSettingsDao {
  // The database shared by every operation here; transactions, statement compilation and table
  // invalidation for the flow all go through it.
  private final RoomDatabase __db;

  // Holds the compiled INSERT OR REPLACE statement and binds one entity into it per insert, so the
  // SQL is not re-parsed on each upsert.
  private final EntityInsertionAdapter<ProfileSettingsEntity> __insertionAdapterOfProfileSettingsEntity;

  // One compiled DELETE statement shared across calls; each call must acquire it and release it
  // afterwards so the next caller can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteForProfile;

  public ProfileSettingsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The statement text and the `bind` order below must stay in step: placeholder N takes the
    // value bound at index N.
    this.__insertionAdapterOfProfileSettingsEntity = new EntityInsertionAdapter<ProfileSettingsEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes a row that conflicts on a unique or primary key be replaced instead of
        // raising an error, which is what lets `upsert` both create and overwrite. There are 35
        // columns and 35 placeholders; adding a column means adding a placeholder, a bind call and
        // a cursor read.
        return "INSERT OR REPLACE INTO `profile_settings` (`profileId`,`onboardingCompleted`,`visibleTaskCount`,`offerMultipleChoicesForNext`,`askBeforeRevealingNext`,`reminderMode`,`reminderVibrationEnabled`,`persistentUntilAcknowledged`,`defaultSnoozeMinutes`,`wrapUpCheckInEnabled`,`wrapUpCheckInHour`,`scheduleChangeMode`,`preferMyRoutine`,`defaultCapacityLevel`,`workloadCeilingMinutesLow`,`workloadCeilingMinutesOkay`,`workloadCeilingMinutesGood`,`minimumProtectedFreeMinutes`,`capacityCheckinEnabled`,`transitionBufferMinutes`,`transitionBlockName`,`sleepStartHour`,`sleepStartMinute`,`wakeHour`,`wakeMinute`,`celebrationIntensity`,`pointsEnabled`,`textSize`,`informationDensity`,`highContrast`,`reduceMotion`,`iconsWithText`,`analyticsOptIn`,`syncServerUrl`,`settingsVersion`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ProfileSettingsEntity entity) {
        // SQLite bind indices start at 1. Unlike `visibleTaskCount` and `syncServerUrl`, this
        // value is bound with no null check, so it is treated as always present.
        statement.bindString(1, entity.getProfileId());
        // Booleans are stored as integers, true as 1 and false as 0, and `observe` turns any
        // non-zero value back into true.
        final int _tmp = entity.getOnboardingCompleted() ? 1 : 0;
        statement.bindLong(2, _tmp);
        // The nullable count is bound as SQL NULL, not 0, so a missing value reads back as null
        // and stays distinct from a real count of 0.
        if (entity.getVisibleTaskCount() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getVisibleTaskCount());
        }
        final int _tmp_1 = entity.getOfferMultipleChoicesForNext() ? 1 : 0;
        statement.bindLong(4, _tmp_1);
        final int _tmp_2 = entity.getAskBeforeRevealingNext() ? 1 : 0;
        statement.bindLong(5, _tmp_2);
        statement.bindString(6, entity.getReminderMode());
        final int _tmp_3 = entity.getReminderVibrationEnabled() ? 1 : 0;
        statement.bindLong(7, _tmp_3);
        final int _tmp_4 = entity.getPersistentUntilAcknowledged() ? 1 : 0;
        statement.bindLong(8, _tmp_4);
        // Plain int getters widen to long for `bindLong`, so every int value fits without loss.
        statement.bindLong(9, entity.getDefaultSnoozeMinutes());
        final int _tmp_5 = entity.getWrapUpCheckInEnabled() ? 1 : 0;
        statement.bindLong(10, _tmp_5);
        statement.bindLong(11, entity.getWrapUpCheckInHour());
        statement.bindString(12, entity.getScheduleChangeMode());
        final int _tmp_6 = entity.getPreferMyRoutine() ? 1 : 0;
        statement.bindLong(13, _tmp_6);
        statement.bindString(14, entity.getDefaultCapacityLevel());
        statement.bindLong(15, entity.getWorkloadCeilingMinutesLow());
        statement.bindLong(16, entity.getWorkloadCeilingMinutesOkay());
        statement.bindLong(17, entity.getWorkloadCeilingMinutesGood());
        statement.bindLong(18, entity.getMinimumProtectedFreeMinutes());
        final int _tmp_7 = entity.getCapacityCheckinEnabled() ? 1 : 0;
        statement.bindLong(19, _tmp_7);
        statement.bindLong(20, entity.getTransitionBufferMinutes());
        statement.bindString(21, entity.getTransitionBlockName());
        statement.bindLong(22, entity.getSleepStartHour());
        statement.bindLong(23, entity.getSleepStartMinute());
        statement.bindLong(24, entity.getWakeHour());
        statement.bindLong(25, entity.getWakeMinute());
        statement.bindString(26, entity.getCelebrationIntensity());
        final int _tmp_8 = entity.getPointsEnabled() ? 1 : 0;
        statement.bindLong(27, _tmp_8);
        statement.bindString(28, entity.getTextSize());
        statement.bindString(29, entity.getInformationDensity());
        final int _tmp_9 = entity.getHighContrast() ? 1 : 0;
        statement.bindLong(30, _tmp_9);
        final int _tmp_10 = entity.getReduceMotion() ? 1 : 0;
        statement.bindLong(31, _tmp_10);
        final int _tmp_11 = entity.getIconsWithText() ? 1 : 0;
        statement.bindLong(32, _tmp_11);
        final int _tmp_12 = entity.getAnalyticsOptIn() ? 1 : 0;
        statement.bindLong(33, _tmp_12);
        // The optional URL is stored as NULL when absent, matching the `isNull` check on read.
        if (entity.getSyncServerUrl() == null) {
          statement.bindNull(34);
        } else {
          statement.bindString(34, entity.getSyncServerUrl());
        }
        // Index 35 is the last placeholder; the column count and bind count must match or the
        // insert fails.
        statement.bindLong(35, entity.getSettingsVersion());
      }
    };
    // This statement is compiled lazily by Room on its first acquire and then shared.
    this.__preparedStmtOfDeleteForProfile = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every row matching the id; an id with no row deletes nothing and raises no
        // error.
        final String _query = "DELETE FROM profile_settings WHERE profileId = ?";
        return _query;
      }
    };
  }

  // Returns Object because a Kotlin suspend function seen from Java returns either its result or
  // the suspension marker and resumes through `$completion`.
  @Override
  public Object upsert(final ProfileSettingsEntity settings,
      final Continuation<? super Unit> $completion) {
    // Passing true runs the callable as a write transaction off the caller's thread.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If `insert` throws, `setTransactionSuccessful` is skipped, and `endTransaction` in the
        // finally block then rolls the write back before the exception reaches the caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfProfileSettingsEntity.insert(settings);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteForProfile(final String profileId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The value is bound before the transaction starts. The outer finally releases the
        // statement even when the delete or commit fails, so a failure never leaves it held.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteForProfile.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, profileId);
        try {
          __db.beginTransaction();
          try {
            // Returns the number of rows removed, which is ignored here; 0 and 1 both count as
            // success.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteForProfile.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns a Flow that emits the settings row for the given profile, or null when there is none.
  // It emits again after writes to the table.
  @Override
  public Flow<ProfileSettingsEntity> observe(final String profileId) {
    final String _sql = "SELECT * FROM profile_settings WHERE profileId = ?";
    // The query comes from Room's shared pool with room for one argument. It is bound once here,
    // so the flow always watches the id passed in this call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, profileId);
    // Passing false means each run is a plain read with no transaction around it. Any write to
    // `profile_settings`, including rows for other profiles, invalidates the table and re-runs
    // `call`, so collectors can see repeat emissions of an unchanged row.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"profile_settings"}, new Callable<ProfileSettingsEntity>() {
      @Override
      @Nullable
      public ProfileSettingsEntity call() throws Exception {
        // Runs the same bound statement on every re-run of the flow, without copying the cursor
        // and with no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the order produced by SELECT * does not matter. A
          // missing column throws here instead of returning wrong data.
          final int _cursorIndexOfProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "profileId");
          final int _cursorIndexOfOnboardingCompleted = CursorUtil.getColumnIndexOrThrow(_cursor, "onboardingCompleted");
          final int _cursorIndexOfVisibleTaskCount = CursorUtil.getColumnIndexOrThrow(_cursor, "visibleTaskCount");
          final int _cursorIndexOfOfferMultipleChoicesForNext = CursorUtil.getColumnIndexOrThrow(_cursor, "offerMultipleChoicesForNext");
          final int _cursorIndexOfAskBeforeRevealingNext = CursorUtil.getColumnIndexOrThrow(_cursor, "askBeforeRevealingNext");
          final int _cursorIndexOfReminderMode = CursorUtil.getColumnIndexOrThrow(_cursor, "reminderMode");
          final int _cursorIndexOfReminderVibrationEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "reminderVibrationEnabled");
          final int _cursorIndexOfPersistentUntilAcknowledged = CursorUtil.getColumnIndexOrThrow(_cursor, "persistentUntilAcknowledged");
          final int _cursorIndexOfDefaultSnoozeMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultSnoozeMinutes");
          final int _cursorIndexOfWrapUpCheckInEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "wrapUpCheckInEnabled");
          final int _cursorIndexOfWrapUpCheckInHour = CursorUtil.getColumnIndexOrThrow(_cursor, "wrapUpCheckInHour");
          final int _cursorIndexOfScheduleChangeMode = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleChangeMode");
          final int _cursorIndexOfPreferMyRoutine = CursorUtil.getColumnIndexOrThrow(_cursor, "preferMyRoutine");
          final int _cursorIndexOfDefaultCapacityLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultCapacityLevel");
          final int _cursorIndexOfWorkloadCeilingMinutesLow = CursorUtil.getColumnIndexOrThrow(_cursor, "workloadCeilingMinutesLow");
          final int _cursorIndexOfWorkloadCeilingMinutesOkay = CursorUtil.getColumnIndexOrThrow(_cursor, "workloadCeilingMinutesOkay");
          final int _cursorIndexOfWorkloadCeilingMinutesGood = CursorUtil.getColumnIndexOrThrow(_cursor, "workloadCeilingMinutesGood");
          final int _cursorIndexOfMinimumProtectedFreeMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "minimumProtectedFreeMinutes");
          final int _cursorIndexOfCapacityCheckinEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "capacityCheckinEnabled");
          final int _cursorIndexOfTransitionBufferMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "transitionBufferMinutes");
          final int _cursorIndexOfTransitionBlockName = CursorUtil.getColumnIndexOrThrow(_cursor, "transitionBlockName");
          final int _cursorIndexOfSleepStartHour = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepStartHour");
          final int _cursorIndexOfSleepStartMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "sleepStartMinute");
          final int _cursorIndexOfWakeHour = CursorUtil.getColumnIndexOrThrow(_cursor, "wakeHour");
          final int _cursorIndexOfWakeMinute = CursorUtil.getColumnIndexOrThrow(_cursor, "wakeMinute");
          final int _cursorIndexOfCelebrationIntensity = CursorUtil.getColumnIndexOrThrow(_cursor, "celebrationIntensity");
          final int _cursorIndexOfPointsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "pointsEnabled");
          final int _cursorIndexOfTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "textSize");
          final int _cursorIndexOfInformationDensity = CursorUtil.getColumnIndexOrThrow(_cursor, "informationDensity");
          final int _cursorIndexOfHighContrast = CursorUtil.getColumnIndexOrThrow(_cursor, "highContrast");
          final int _cursorIndexOfReduceMotion = CursorUtil.getColumnIndexOrThrow(_cursor, "reduceMotion");
          final int _cursorIndexOfIconsWithText = CursorUtil.getColumnIndexOrThrow(_cursor, "iconsWithText");
          final int _cursorIndexOfAnalyticsOptIn = CursorUtil.getColumnIndexOrThrow(_cursor, "analyticsOptIn");
          final int _cursorIndexOfSyncServerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "syncServerUrl");
          final int _cursorIndexOfSettingsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "settingsVersion");
          final ProfileSettingsEntity _result;
          // An empty result makes `moveToFirst` false and the flow emits null. Only the first row
          // is read, and any further rows matching the id are ignored.
          if (_cursor.moveToFirst()) {
            final String _tmpProfileId;
            _tmpProfileId = _cursor.getString(_cursorIndexOfProfileId);
            final boolean _tmpOnboardingCompleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfOnboardingCompleted);
            // Any non-zero value is true; for example, a stored 2 reads as true, not only 1.
            _tmpOnboardingCompleted = _tmp != 0;
            final Integer _tmpVisibleTaskCount;
            // The NULL check comes first because `getInt` on a NULL column returns 0, which would
            // turn a missing count into 0.
            if (_cursor.isNull(_cursorIndexOfVisibleTaskCount)) {
              _tmpVisibleTaskCount = null;
            } else {
              _tmpVisibleTaskCount = _cursor.getInt(_cursorIndexOfVisibleTaskCount);
            }
            final boolean _tmpOfferMultipleChoicesForNext;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfOfferMultipleChoicesForNext);
            _tmpOfferMultipleChoicesForNext = _tmp_1 != 0;
            final boolean _tmpAskBeforeRevealingNext;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAskBeforeRevealingNext);
            _tmpAskBeforeRevealingNext = _tmp_2 != 0;
            final String _tmpReminderMode;
            _tmpReminderMode = _cursor.getString(_cursorIndexOfReminderMode);
            final boolean _tmpReminderVibrationEnabled;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfReminderVibrationEnabled);
            _tmpReminderVibrationEnabled = _tmp_3 != 0;
            final boolean _tmpPersistentUntilAcknowledged;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfPersistentUntilAcknowledged);
            _tmpPersistentUntilAcknowledged = _tmp_4 != 0;
            final int _tmpDefaultSnoozeMinutes;
            _tmpDefaultSnoozeMinutes = _cursor.getInt(_cursorIndexOfDefaultSnoozeMinutes);
            final boolean _tmpWrapUpCheckInEnabled;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfWrapUpCheckInEnabled);
            _tmpWrapUpCheckInEnabled = _tmp_5 != 0;
            final int _tmpWrapUpCheckInHour;
            _tmpWrapUpCheckInHour = _cursor.getInt(_cursorIndexOfWrapUpCheckInHour);
            final String _tmpScheduleChangeMode;
            _tmpScheduleChangeMode = _cursor.getString(_cursorIndexOfScheduleChangeMode);
            final boolean _tmpPreferMyRoutine;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfPreferMyRoutine);
            _tmpPreferMyRoutine = _tmp_6 != 0;
            final String _tmpDefaultCapacityLevel;
            _tmpDefaultCapacityLevel = _cursor.getString(_cursorIndexOfDefaultCapacityLevel);
            final int _tmpWorkloadCeilingMinutesLow;
            _tmpWorkloadCeilingMinutesLow = _cursor.getInt(_cursorIndexOfWorkloadCeilingMinutesLow);
            final int _tmpWorkloadCeilingMinutesOkay;
            _tmpWorkloadCeilingMinutesOkay = _cursor.getInt(_cursorIndexOfWorkloadCeilingMinutesOkay);
            final int _tmpWorkloadCeilingMinutesGood;
            _tmpWorkloadCeilingMinutesGood = _cursor.getInt(_cursorIndexOfWorkloadCeilingMinutesGood);
            final int _tmpMinimumProtectedFreeMinutes;
            _tmpMinimumProtectedFreeMinutes = _cursor.getInt(_cursorIndexOfMinimumProtectedFreeMinutes);
            final boolean _tmpCapacityCheckinEnabled;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfCapacityCheckinEnabled);
            _tmpCapacityCheckinEnabled = _tmp_7 != 0;
            final int _tmpTransitionBufferMinutes;
            _tmpTransitionBufferMinutes = _cursor.getInt(_cursorIndexOfTransitionBufferMinutes);
            final String _tmpTransitionBlockName;
            _tmpTransitionBlockName = _cursor.getString(_cursorIndexOfTransitionBlockName);
            final int _tmpSleepStartHour;
            _tmpSleepStartHour = _cursor.getInt(_cursorIndexOfSleepStartHour);
            final int _tmpSleepStartMinute;
            _tmpSleepStartMinute = _cursor.getInt(_cursorIndexOfSleepStartMinute);
            final int _tmpWakeHour;
            _tmpWakeHour = _cursor.getInt(_cursorIndexOfWakeHour);
            final int _tmpWakeMinute;
            _tmpWakeMinute = _cursor.getInt(_cursorIndexOfWakeMinute);
            final String _tmpCelebrationIntensity;
            _tmpCelebrationIntensity = _cursor.getString(_cursorIndexOfCelebrationIntensity);
            final boolean _tmpPointsEnabled;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfPointsEnabled);
            _tmpPointsEnabled = _tmp_8 != 0;
            final String _tmpTextSize;
            _tmpTextSize = _cursor.getString(_cursorIndexOfTextSize);
            final String _tmpInformationDensity;
            _tmpInformationDensity = _cursor.getString(_cursorIndexOfInformationDensity);
            final boolean _tmpHighContrast;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfHighContrast);
            _tmpHighContrast = _tmp_9 != 0;
            final boolean _tmpReduceMotion;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfReduceMotion);
            _tmpReduceMotion = _tmp_10 != 0;
            final boolean _tmpIconsWithText;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfIconsWithText);
            _tmpIconsWithText = _tmp_11 != 0;
            final boolean _tmpAnalyticsOptIn;
            final int _tmp_12;
            _tmp_12 = _cursor.getInt(_cursorIndexOfAnalyticsOptIn);
            _tmpAnalyticsOptIn = _tmp_12 != 0;
            final String _tmpSyncServerUrl;
            // Same NULL guard as for `visibleTaskCount`, so a missing URL stays null.
            if (_cursor.isNull(_cursorIndexOfSyncServerUrl)) {
              _tmpSyncServerUrl = null;
            } else {
              _tmpSyncServerUrl = _cursor.getString(_cursorIndexOfSyncServerUrl);
            }
            final int _tmpSettingsVersion;
            _tmpSettingsVersion = _cursor.getInt(_cursorIndexOfSettingsVersion);
            // The arguments are positional, so their order must match the entity constructor
            // exactly; swapping two values of the same type would compile but store fields in the
            // wrong place.
            _result = new ProfileSettingsEntity(_tmpProfileId,_tmpOnboardingCompleted,_tmpVisibleTaskCount,_tmpOfferMultipleChoicesForNext,_tmpAskBeforeRevealingNext,_tmpReminderMode,_tmpReminderVibrationEnabled,_tmpPersistentUntilAcknowledged,_tmpDefaultSnoozeMinutes,_tmpWrapUpCheckInEnabled,_tmpWrapUpCheckInHour,_tmpScheduleChangeMode,_tmpPreferMyRoutine,_tmpDefaultCapacityLevel,_tmpWorkloadCeilingMinutesLow,_tmpWorkloadCeilingMinutesOkay,_tmpWorkloadCeilingMinutesGood,_tmpMinimumProtectedFreeMinutes,_tmpCapacityCheckinEnabled,_tmpTransitionBufferMinutes,_tmpTransitionBlockName,_tmpSleepStartHour,_tmpSleepStartMinute,_tmpWakeHour,_tmpWakeMinute,_tmpCelebrationIntensity,_tmpPointsEnabled,_tmpTextSize,_tmpInformationDensity,_tmpHighContrast,_tmpReduceMotion,_tmpIconsWithText,_tmpAnalyticsOptIn,_tmpSyncServerUrl,_tmpSettingsVersion);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed after every run, while the statement stays bound so later re-runs
          // can reuse it.
          _cursor.close();
        }
      }

      // The pooled query goes back to Room's pool only when this callable is garbage-collected,
      // not when collection of the flow stops.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Empty because every column maps directly to a String, int, Integer or boolean, so no type
  // converters take part in reading or writing these rows.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

package com.example.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.Priority
import com.example.data.model.TaskItem
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class TaskDao_Impl(
  __db: RoomDatabase,
) : TaskDao {
  private val __db: RoomDatabase

  private val __converters: Converters = Converters()

  private val __insertAdapterOfTaskItem: EntityInsertAdapter<TaskItem>

  private val __updateAdapterOfTaskItem: EntityDeleteOrUpdateAdapter<TaskItem>
  init {
    this.__db = __db
    this.__insertAdapterOfTaskItem = object : EntityInsertAdapter<TaskItem>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `tasks` (`id`,`title`,`description`,`date`,`time`,`alertTimeMillis`,`isAlertEnabled`,`category`,`priority`,`isCompleted`,`completedAtMillis`,`checklistJson`,`sharedWith`,`collaborationStatus`,`createdAtMillis`,`updatedAtMillis`,`uid`,`ownerId`,`ownerName`,`lastEditedBy`,`isDirty`,`isDeleted`,`isPrivate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TaskItem) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.description)
        statement.bindText(4, entity.date)
        statement.bindText(5, entity.time)
        val _tmpAlertTimeMillis: Long? = entity.alertTimeMillis
        if (_tmpAlertTimeMillis == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpAlertTimeMillis)
        }
        val _tmp: Int = if (entity.isAlertEnabled) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindText(8, entity.category)
        statement.bindText(9, __converters.fromPriority(entity.priority))
        val _tmp_1: Int = if (entity.isCompleted) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
        val _tmpCompletedAtMillis: Long? = entity.completedAtMillis
        if (_tmpCompletedAtMillis == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpCompletedAtMillis)
        }
        statement.bindText(12, entity.checklistJson)
        statement.bindText(13, entity.sharedWith)
        statement.bindText(14, entity.collaborationStatus)
        statement.bindLong(15, entity.createdAtMillis)
        statement.bindLong(16, entity.updatedAtMillis)
        statement.bindText(17, entity.uid)
        statement.bindText(18, entity.ownerId)
        statement.bindText(19, entity.ownerName)
        statement.bindText(20, entity.lastEditedBy)
        val _tmp_2: Int = if (entity.isDirty) 1 else 0
        statement.bindLong(21, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.isDeleted) 1 else 0
        statement.bindLong(22, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.isPrivate) 1 else 0
        statement.bindLong(23, _tmp_4.toLong())
      }
    }
    this.__updateAdapterOfTaskItem = object : EntityDeleteOrUpdateAdapter<TaskItem>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `tasks` SET `id` = ?,`title` = ?,`description` = ?,`date` = ?,`time` = ?,`alertTimeMillis` = ?,`isAlertEnabled` = ?,`category` = ?,`priority` = ?,`isCompleted` = ?,`completedAtMillis` = ?,`checklistJson` = ?,`sharedWith` = ?,`collaborationStatus` = ?,`createdAtMillis` = ?,`updatedAtMillis` = ?,`uid` = ?,`ownerId` = ?,`ownerName` = ?,`lastEditedBy` = ?,`isDirty` = ?,`isDeleted` = ?,`isPrivate` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TaskItem) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.description)
        statement.bindText(4, entity.date)
        statement.bindText(5, entity.time)
        val _tmpAlertTimeMillis: Long? = entity.alertTimeMillis
        if (_tmpAlertTimeMillis == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpAlertTimeMillis)
        }
        val _tmp: Int = if (entity.isAlertEnabled) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindText(8, entity.category)
        statement.bindText(9, __converters.fromPriority(entity.priority))
        val _tmp_1: Int = if (entity.isCompleted) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
        val _tmpCompletedAtMillis: Long? = entity.completedAtMillis
        if (_tmpCompletedAtMillis == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpCompletedAtMillis)
        }
        statement.bindText(12, entity.checklistJson)
        statement.bindText(13, entity.sharedWith)
        statement.bindText(14, entity.collaborationStatus)
        statement.bindLong(15, entity.createdAtMillis)
        statement.bindLong(16, entity.updatedAtMillis)
        statement.bindText(17, entity.uid)
        statement.bindText(18, entity.ownerId)
        statement.bindText(19, entity.ownerName)
        statement.bindText(20, entity.lastEditedBy)
        val _tmp_2: Int = if (entity.isDirty) 1 else 0
        statement.bindLong(21, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.isDeleted) 1 else 0
        statement.bindLong(22, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.isPrivate) 1 else 0
        statement.bindLong(23, _tmp_4.toLong())
        statement.bindLong(24, entity.id)
      }
    }
  }

  public override suspend fun insertTask(task: TaskItem): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfTaskItem.insertAndReturnId(_connection, task)
    _result
  }

  public override suspend fun updateTask(task: TaskItem): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfTaskItem.handle(_connection, task)
  }

  public override fun observeTasksForDate(date: String): Flow<List<TaskItem>> {
    val _sql: String = "SELECT * FROM tasks WHERE date = ? AND isDeleted = 0"
    return createFlow(__db, false, arrayOf("tasks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, date)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfAlertTimeMillis: Int = getColumnIndexOrThrow(_stmt, "alertTimeMillis")
        val _columnIndexOfIsAlertEnabled: Int = getColumnIndexOrThrow(_stmt, "isAlertEnabled")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(_stmt, "isCompleted")
        val _columnIndexOfCompletedAtMillis: Int = getColumnIndexOrThrow(_stmt, "completedAtMillis")
        val _columnIndexOfChecklistJson: Int = getColumnIndexOrThrow(_stmt, "checklistJson")
        val _columnIndexOfSharedWith: Int = getColumnIndexOrThrow(_stmt, "sharedWith")
        val _columnIndexOfCollaborationStatus: Int = getColumnIndexOrThrow(_stmt, "collaborationStatus")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
        val _columnIndexOfOwnerName: Int = getColumnIndexOrThrow(_stmt, "ownerName")
        val _columnIndexOfLastEditedBy: Int = getColumnIndexOrThrow(_stmt, "lastEditedBy")
        val _columnIndexOfIsDirty: Int = getColumnIndexOrThrow(_stmt, "isDirty")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _columnIndexOfIsPrivate: Int = getColumnIndexOrThrow(_stmt, "isPrivate")
        val _result: MutableList<TaskItem> = mutableListOf()
        while (_stmt.step()) {
          val _item: TaskItem
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpTime: String
          _tmpTime = _stmt.getText(_columnIndexOfTime)
          val _tmpAlertTimeMillis: Long?
          if (_stmt.isNull(_columnIndexOfAlertTimeMillis)) {
            _tmpAlertTimeMillis = null
          } else {
            _tmpAlertTimeMillis = _stmt.getLong(_columnIndexOfAlertTimeMillis)
          }
          val _tmpIsAlertEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsAlertEnabled).toInt()
          _tmpIsAlertEnabled = _tmp != 0
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPriority: Priority
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfPriority)
          _tmpPriority = __converters.toPriority(_tmp_1)
          val _tmpIsCompleted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsCompleted).toInt()
          _tmpIsCompleted = _tmp_2 != 0
          val _tmpCompletedAtMillis: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAtMillis)) {
            _tmpCompletedAtMillis = null
          } else {
            _tmpCompletedAtMillis = _stmt.getLong(_columnIndexOfCompletedAtMillis)
          }
          val _tmpChecklistJson: String
          _tmpChecklistJson = _stmt.getText(_columnIndexOfChecklistJson)
          val _tmpSharedWith: String
          _tmpSharedWith = _stmt.getText(_columnIndexOfSharedWith)
          val _tmpCollaborationStatus: String
          _tmpCollaborationStatus = _stmt.getText(_columnIndexOfCollaborationStatus)
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          val _tmpUid: String
          _tmpUid = _stmt.getText(_columnIndexOfUid)
          val _tmpOwnerId: String
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          val _tmpOwnerName: String
          _tmpOwnerName = _stmt.getText(_columnIndexOfOwnerName)
          val _tmpLastEditedBy: String
          _tmpLastEditedBy = _stmt.getText(_columnIndexOfLastEditedBy)
          val _tmpIsDirty: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDirty).toInt()
          _tmpIsDirty = _tmp_3 != 0
          val _tmpIsDeleted: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          _tmpIsDeleted = _tmp_4 != 0
          val _tmpIsPrivate: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsPrivate).toInt()
          _tmpIsPrivate = _tmp_5 != 0
          _item = TaskItem(_tmpId,_tmpTitle,_tmpDescription,_tmpDate,_tmpTime,_tmpAlertTimeMillis,_tmpIsAlertEnabled,_tmpCategory,_tmpPriority,_tmpIsCompleted,_tmpCompletedAtMillis,_tmpChecklistJson,_tmpSharedWith,_tmpCollaborationStatus,_tmpCreatedAtMillis,_tmpUpdatedAtMillis,_tmpUid,_tmpOwnerId,_tmpOwnerName,_tmpLastEditedBy,_tmpIsDirty,_tmpIsDeleted,_tmpIsPrivate)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeDatesWithTasks(from: String, to: String): Flow<List<String>> {
    val _sql: String = "SELECT DISTINCT date FROM tasks WHERE isDeleted = 0 AND date BETWEEN ? AND ?"
    return createFlow(__db, false, arrayOf("tasks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, from)
        _argIndex = 2
        _stmt.bindText(_argIndex, to)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllActive(): List<TaskItem> {
    val _sql: String = "SELECT * FROM tasks WHERE isDeleted = 0 ORDER BY date ASC, time ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfAlertTimeMillis: Int = getColumnIndexOrThrow(_stmt, "alertTimeMillis")
        val _columnIndexOfIsAlertEnabled: Int = getColumnIndexOrThrow(_stmt, "isAlertEnabled")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(_stmt, "isCompleted")
        val _columnIndexOfCompletedAtMillis: Int = getColumnIndexOrThrow(_stmt, "completedAtMillis")
        val _columnIndexOfChecklistJson: Int = getColumnIndexOrThrow(_stmt, "checklistJson")
        val _columnIndexOfSharedWith: Int = getColumnIndexOrThrow(_stmt, "sharedWith")
        val _columnIndexOfCollaborationStatus: Int = getColumnIndexOrThrow(_stmt, "collaborationStatus")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
        val _columnIndexOfOwnerName: Int = getColumnIndexOrThrow(_stmt, "ownerName")
        val _columnIndexOfLastEditedBy: Int = getColumnIndexOrThrow(_stmt, "lastEditedBy")
        val _columnIndexOfIsDirty: Int = getColumnIndexOrThrow(_stmt, "isDirty")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _columnIndexOfIsPrivate: Int = getColumnIndexOrThrow(_stmt, "isPrivate")
        val _result: MutableList<TaskItem> = mutableListOf()
        while (_stmt.step()) {
          val _item: TaskItem
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpTime: String
          _tmpTime = _stmt.getText(_columnIndexOfTime)
          val _tmpAlertTimeMillis: Long?
          if (_stmt.isNull(_columnIndexOfAlertTimeMillis)) {
            _tmpAlertTimeMillis = null
          } else {
            _tmpAlertTimeMillis = _stmt.getLong(_columnIndexOfAlertTimeMillis)
          }
          val _tmpIsAlertEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsAlertEnabled).toInt()
          _tmpIsAlertEnabled = _tmp != 0
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPriority: Priority
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfPriority)
          _tmpPriority = __converters.toPriority(_tmp_1)
          val _tmpIsCompleted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsCompleted).toInt()
          _tmpIsCompleted = _tmp_2 != 0
          val _tmpCompletedAtMillis: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAtMillis)) {
            _tmpCompletedAtMillis = null
          } else {
            _tmpCompletedAtMillis = _stmt.getLong(_columnIndexOfCompletedAtMillis)
          }
          val _tmpChecklistJson: String
          _tmpChecklistJson = _stmt.getText(_columnIndexOfChecklistJson)
          val _tmpSharedWith: String
          _tmpSharedWith = _stmt.getText(_columnIndexOfSharedWith)
          val _tmpCollaborationStatus: String
          _tmpCollaborationStatus = _stmt.getText(_columnIndexOfCollaborationStatus)
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          val _tmpUid: String
          _tmpUid = _stmt.getText(_columnIndexOfUid)
          val _tmpOwnerId: String
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          val _tmpOwnerName: String
          _tmpOwnerName = _stmt.getText(_columnIndexOfOwnerName)
          val _tmpLastEditedBy: String
          _tmpLastEditedBy = _stmt.getText(_columnIndexOfLastEditedBy)
          val _tmpIsDirty: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDirty).toInt()
          _tmpIsDirty = _tmp_3 != 0
          val _tmpIsDeleted: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          _tmpIsDeleted = _tmp_4 != 0
          val _tmpIsPrivate: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsPrivate).toInt()
          _tmpIsPrivate = _tmp_5 != 0
          _item = TaskItem(_tmpId,_tmpTitle,_tmpDescription,_tmpDate,_tmpTime,_tmpAlertTimeMillis,_tmpIsAlertEnabled,_tmpCategory,_tmpPriority,_tmpIsCompleted,_tmpCompletedAtMillis,_tmpChecklistJson,_tmpSharedWith,_tmpCollaborationStatus,_tmpCreatedAtMillis,_tmpUpdatedAtMillis,_tmpUid,_tmpOwnerId,_tmpOwnerName,_tmpLastEditedBy,_tmpIsDirty,_tmpIsDeleted,_tmpIsPrivate)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getTaskById(id: Long): TaskItem? {
    val _sql: String = "SELECT * FROM tasks WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfAlertTimeMillis: Int = getColumnIndexOrThrow(_stmt, "alertTimeMillis")
        val _columnIndexOfIsAlertEnabled: Int = getColumnIndexOrThrow(_stmt, "isAlertEnabled")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(_stmt, "isCompleted")
        val _columnIndexOfCompletedAtMillis: Int = getColumnIndexOrThrow(_stmt, "completedAtMillis")
        val _columnIndexOfChecklistJson: Int = getColumnIndexOrThrow(_stmt, "checklistJson")
        val _columnIndexOfSharedWith: Int = getColumnIndexOrThrow(_stmt, "sharedWith")
        val _columnIndexOfCollaborationStatus: Int = getColumnIndexOrThrow(_stmt, "collaborationStatus")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
        val _columnIndexOfOwnerName: Int = getColumnIndexOrThrow(_stmt, "ownerName")
        val _columnIndexOfLastEditedBy: Int = getColumnIndexOrThrow(_stmt, "lastEditedBy")
        val _columnIndexOfIsDirty: Int = getColumnIndexOrThrow(_stmt, "isDirty")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _columnIndexOfIsPrivate: Int = getColumnIndexOrThrow(_stmt, "isPrivate")
        val _result: TaskItem?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpTime: String
          _tmpTime = _stmt.getText(_columnIndexOfTime)
          val _tmpAlertTimeMillis: Long?
          if (_stmt.isNull(_columnIndexOfAlertTimeMillis)) {
            _tmpAlertTimeMillis = null
          } else {
            _tmpAlertTimeMillis = _stmt.getLong(_columnIndexOfAlertTimeMillis)
          }
          val _tmpIsAlertEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsAlertEnabled).toInt()
          _tmpIsAlertEnabled = _tmp != 0
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPriority: Priority
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfPriority)
          _tmpPriority = __converters.toPriority(_tmp_1)
          val _tmpIsCompleted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsCompleted).toInt()
          _tmpIsCompleted = _tmp_2 != 0
          val _tmpCompletedAtMillis: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAtMillis)) {
            _tmpCompletedAtMillis = null
          } else {
            _tmpCompletedAtMillis = _stmt.getLong(_columnIndexOfCompletedAtMillis)
          }
          val _tmpChecklistJson: String
          _tmpChecklistJson = _stmt.getText(_columnIndexOfChecklistJson)
          val _tmpSharedWith: String
          _tmpSharedWith = _stmt.getText(_columnIndexOfSharedWith)
          val _tmpCollaborationStatus: String
          _tmpCollaborationStatus = _stmt.getText(_columnIndexOfCollaborationStatus)
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          val _tmpUid: String
          _tmpUid = _stmt.getText(_columnIndexOfUid)
          val _tmpOwnerId: String
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          val _tmpOwnerName: String
          _tmpOwnerName = _stmt.getText(_columnIndexOfOwnerName)
          val _tmpLastEditedBy: String
          _tmpLastEditedBy = _stmt.getText(_columnIndexOfLastEditedBy)
          val _tmpIsDirty: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDirty).toInt()
          _tmpIsDirty = _tmp_3 != 0
          val _tmpIsDeleted: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          _tmpIsDeleted = _tmp_4 != 0
          val _tmpIsPrivate: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsPrivate).toInt()
          _tmpIsPrivate = _tmp_5 != 0
          _result = TaskItem(_tmpId,_tmpTitle,_tmpDescription,_tmpDate,_tmpTime,_tmpAlertTimeMillis,_tmpIsAlertEnabled,_tmpCategory,_tmpPriority,_tmpIsCompleted,_tmpCompletedAtMillis,_tmpChecklistJson,_tmpSharedWith,_tmpCollaborationStatus,_tmpCreatedAtMillis,_tmpUpdatedAtMillis,_tmpUid,_tmpOwnerId,_tmpOwnerName,_tmpLastEditedBy,_tmpIsDirty,_tmpIsDeleted,_tmpIsPrivate)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getByUid(uid: String): TaskItem? {
    val _sql: String = "SELECT * FROM tasks WHERE uid = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uid)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfAlertTimeMillis: Int = getColumnIndexOrThrow(_stmt, "alertTimeMillis")
        val _columnIndexOfIsAlertEnabled: Int = getColumnIndexOrThrow(_stmt, "isAlertEnabled")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(_stmt, "isCompleted")
        val _columnIndexOfCompletedAtMillis: Int = getColumnIndexOrThrow(_stmt, "completedAtMillis")
        val _columnIndexOfChecklistJson: Int = getColumnIndexOrThrow(_stmt, "checklistJson")
        val _columnIndexOfSharedWith: Int = getColumnIndexOrThrow(_stmt, "sharedWith")
        val _columnIndexOfCollaborationStatus: Int = getColumnIndexOrThrow(_stmt, "collaborationStatus")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
        val _columnIndexOfOwnerName: Int = getColumnIndexOrThrow(_stmt, "ownerName")
        val _columnIndexOfLastEditedBy: Int = getColumnIndexOrThrow(_stmt, "lastEditedBy")
        val _columnIndexOfIsDirty: Int = getColumnIndexOrThrow(_stmt, "isDirty")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _columnIndexOfIsPrivate: Int = getColumnIndexOrThrow(_stmt, "isPrivate")
        val _result: TaskItem?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpTime: String
          _tmpTime = _stmt.getText(_columnIndexOfTime)
          val _tmpAlertTimeMillis: Long?
          if (_stmt.isNull(_columnIndexOfAlertTimeMillis)) {
            _tmpAlertTimeMillis = null
          } else {
            _tmpAlertTimeMillis = _stmt.getLong(_columnIndexOfAlertTimeMillis)
          }
          val _tmpIsAlertEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsAlertEnabled).toInt()
          _tmpIsAlertEnabled = _tmp != 0
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPriority: Priority
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfPriority)
          _tmpPriority = __converters.toPriority(_tmp_1)
          val _tmpIsCompleted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsCompleted).toInt()
          _tmpIsCompleted = _tmp_2 != 0
          val _tmpCompletedAtMillis: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAtMillis)) {
            _tmpCompletedAtMillis = null
          } else {
            _tmpCompletedAtMillis = _stmt.getLong(_columnIndexOfCompletedAtMillis)
          }
          val _tmpChecklistJson: String
          _tmpChecklistJson = _stmt.getText(_columnIndexOfChecklistJson)
          val _tmpSharedWith: String
          _tmpSharedWith = _stmt.getText(_columnIndexOfSharedWith)
          val _tmpCollaborationStatus: String
          _tmpCollaborationStatus = _stmt.getText(_columnIndexOfCollaborationStatus)
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          val _tmpUid: String
          _tmpUid = _stmt.getText(_columnIndexOfUid)
          val _tmpOwnerId: String
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          val _tmpOwnerName: String
          _tmpOwnerName = _stmt.getText(_columnIndexOfOwnerName)
          val _tmpLastEditedBy: String
          _tmpLastEditedBy = _stmt.getText(_columnIndexOfLastEditedBy)
          val _tmpIsDirty: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDirty).toInt()
          _tmpIsDirty = _tmp_3 != 0
          val _tmpIsDeleted: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          _tmpIsDeleted = _tmp_4 != 0
          val _tmpIsPrivate: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsPrivate).toInt()
          _tmpIsPrivate = _tmp_5 != 0
          _result = TaskItem(_tmpId,_tmpTitle,_tmpDescription,_tmpDate,_tmpTime,_tmpAlertTimeMillis,_tmpIsAlertEnabled,_tmpCategory,_tmpPriority,_tmpIsCompleted,_tmpCompletedAtMillis,_tmpChecklistJson,_tmpSharedWith,_tmpCollaborationStatus,_tmpCreatedAtMillis,_tmpUpdatedAtMillis,_tmpUid,_tmpOwnerId,_tmpOwnerName,_tmpLastEditedBy,_tmpIsDirty,_tmpIsDeleted,_tmpIsPrivate)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllUids(): List<String> {
    val _sql: String = "SELECT uid FROM tasks"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getUpcomingAlertTasks(fromMillis: Long): List<TaskItem> {
    val _sql: String = "SELECT * FROM tasks WHERE isAlertEnabled = 1 AND isCompleted = 0 AND isDeleted = 0 AND alertTimeMillis >= ? ORDER BY alertTimeMillis ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, fromMillis)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfAlertTimeMillis: Int = getColumnIndexOrThrow(_stmt, "alertTimeMillis")
        val _columnIndexOfIsAlertEnabled: Int = getColumnIndexOrThrow(_stmt, "isAlertEnabled")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(_stmt, "isCompleted")
        val _columnIndexOfCompletedAtMillis: Int = getColumnIndexOrThrow(_stmt, "completedAtMillis")
        val _columnIndexOfChecklistJson: Int = getColumnIndexOrThrow(_stmt, "checklistJson")
        val _columnIndexOfSharedWith: Int = getColumnIndexOrThrow(_stmt, "sharedWith")
        val _columnIndexOfCollaborationStatus: Int = getColumnIndexOrThrow(_stmt, "collaborationStatus")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
        val _columnIndexOfOwnerName: Int = getColumnIndexOrThrow(_stmt, "ownerName")
        val _columnIndexOfLastEditedBy: Int = getColumnIndexOrThrow(_stmt, "lastEditedBy")
        val _columnIndexOfIsDirty: Int = getColumnIndexOrThrow(_stmt, "isDirty")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _columnIndexOfIsPrivate: Int = getColumnIndexOrThrow(_stmt, "isPrivate")
        val _result: MutableList<TaskItem> = mutableListOf()
        while (_stmt.step()) {
          val _item: TaskItem
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpTime: String
          _tmpTime = _stmt.getText(_columnIndexOfTime)
          val _tmpAlertTimeMillis: Long?
          if (_stmt.isNull(_columnIndexOfAlertTimeMillis)) {
            _tmpAlertTimeMillis = null
          } else {
            _tmpAlertTimeMillis = _stmt.getLong(_columnIndexOfAlertTimeMillis)
          }
          val _tmpIsAlertEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsAlertEnabled).toInt()
          _tmpIsAlertEnabled = _tmp != 0
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPriority: Priority
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfPriority)
          _tmpPriority = __converters.toPriority(_tmp_1)
          val _tmpIsCompleted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsCompleted).toInt()
          _tmpIsCompleted = _tmp_2 != 0
          val _tmpCompletedAtMillis: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAtMillis)) {
            _tmpCompletedAtMillis = null
          } else {
            _tmpCompletedAtMillis = _stmt.getLong(_columnIndexOfCompletedAtMillis)
          }
          val _tmpChecklistJson: String
          _tmpChecklistJson = _stmt.getText(_columnIndexOfChecklistJson)
          val _tmpSharedWith: String
          _tmpSharedWith = _stmt.getText(_columnIndexOfSharedWith)
          val _tmpCollaborationStatus: String
          _tmpCollaborationStatus = _stmt.getText(_columnIndexOfCollaborationStatus)
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          val _tmpUid: String
          _tmpUid = _stmt.getText(_columnIndexOfUid)
          val _tmpOwnerId: String
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          val _tmpOwnerName: String
          _tmpOwnerName = _stmt.getText(_columnIndexOfOwnerName)
          val _tmpLastEditedBy: String
          _tmpLastEditedBy = _stmt.getText(_columnIndexOfLastEditedBy)
          val _tmpIsDirty: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDirty).toInt()
          _tmpIsDirty = _tmp_3 != 0
          val _tmpIsDeleted: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          _tmpIsDeleted = _tmp_4 != 0
          val _tmpIsPrivate: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsPrivate).toInt()
          _tmpIsPrivate = _tmp_5 != 0
          _item = TaskItem(_tmpId,_tmpTitle,_tmpDescription,_tmpDate,_tmpTime,_tmpAlertTimeMillis,_tmpIsAlertEnabled,_tmpCategory,_tmpPriority,_tmpIsCompleted,_tmpCompletedAtMillis,_tmpChecklistJson,_tmpSharedWith,_tmpCollaborationStatus,_tmpCreatedAtMillis,_tmpUpdatedAtMillis,_tmpUid,_tmpOwnerId,_tmpOwnerName,_tmpLastEditedBy,_tmpIsDirty,_tmpIsDeleted,_tmpIsPrivate)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getDirty(): List<TaskItem> {
    val _sql: String = "SELECT * FROM tasks WHERE isDirty = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfAlertTimeMillis: Int = getColumnIndexOrThrow(_stmt, "alertTimeMillis")
        val _columnIndexOfIsAlertEnabled: Int = getColumnIndexOrThrow(_stmt, "isAlertEnabled")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(_stmt, "isCompleted")
        val _columnIndexOfCompletedAtMillis: Int = getColumnIndexOrThrow(_stmt, "completedAtMillis")
        val _columnIndexOfChecklistJson: Int = getColumnIndexOrThrow(_stmt, "checklistJson")
        val _columnIndexOfSharedWith: Int = getColumnIndexOrThrow(_stmt, "sharedWith")
        val _columnIndexOfCollaborationStatus: Int = getColumnIndexOrThrow(_stmt, "collaborationStatus")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
        val _columnIndexOfOwnerName: Int = getColumnIndexOrThrow(_stmt, "ownerName")
        val _columnIndexOfLastEditedBy: Int = getColumnIndexOrThrow(_stmt, "lastEditedBy")
        val _columnIndexOfIsDirty: Int = getColumnIndexOrThrow(_stmt, "isDirty")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _columnIndexOfIsPrivate: Int = getColumnIndexOrThrow(_stmt, "isPrivate")
        val _result: MutableList<TaskItem> = mutableListOf()
        while (_stmt.step()) {
          val _item: TaskItem
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpTime: String
          _tmpTime = _stmt.getText(_columnIndexOfTime)
          val _tmpAlertTimeMillis: Long?
          if (_stmt.isNull(_columnIndexOfAlertTimeMillis)) {
            _tmpAlertTimeMillis = null
          } else {
            _tmpAlertTimeMillis = _stmt.getLong(_columnIndexOfAlertTimeMillis)
          }
          val _tmpIsAlertEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsAlertEnabled).toInt()
          _tmpIsAlertEnabled = _tmp != 0
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPriority: Priority
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfPriority)
          _tmpPriority = __converters.toPriority(_tmp_1)
          val _tmpIsCompleted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsCompleted).toInt()
          _tmpIsCompleted = _tmp_2 != 0
          val _tmpCompletedAtMillis: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAtMillis)) {
            _tmpCompletedAtMillis = null
          } else {
            _tmpCompletedAtMillis = _stmt.getLong(_columnIndexOfCompletedAtMillis)
          }
          val _tmpChecklistJson: String
          _tmpChecklistJson = _stmt.getText(_columnIndexOfChecklistJson)
          val _tmpSharedWith: String
          _tmpSharedWith = _stmt.getText(_columnIndexOfSharedWith)
          val _tmpCollaborationStatus: String
          _tmpCollaborationStatus = _stmt.getText(_columnIndexOfCollaborationStatus)
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          val _tmpUid: String
          _tmpUid = _stmt.getText(_columnIndexOfUid)
          val _tmpOwnerId: String
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          val _tmpOwnerName: String
          _tmpOwnerName = _stmt.getText(_columnIndexOfOwnerName)
          val _tmpLastEditedBy: String
          _tmpLastEditedBy = _stmt.getText(_columnIndexOfLastEditedBy)
          val _tmpIsDirty: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDirty).toInt()
          _tmpIsDirty = _tmp_3 != 0
          val _tmpIsDeleted: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          _tmpIsDeleted = _tmp_4 != 0
          val _tmpIsPrivate: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsPrivate).toInt()
          _tmpIsPrivate = _tmp_5 != 0
          _item = TaskItem(_tmpId,_tmpTitle,_tmpDescription,_tmpDate,_tmpTime,_tmpAlertTimeMillis,_tmpIsAlertEnabled,_tmpCategory,_tmpPriority,_tmpIsCompleted,_tmpCompletedAtMillis,_tmpChecklistJson,_tmpSharedWith,_tmpCollaborationStatus,_tmpCreatedAtMillis,_tmpUpdatedAtMillis,_tmpUid,_tmpOwnerId,_tmpOwnerName,_tmpLastEditedBy,_tmpIsDirty,_tmpIsDeleted,_tmpIsPrivate)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getCloudLinked(): List<TaskItem> {
    val _sql: String = "SELECT * FROM tasks WHERE ownerId != ''"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfAlertTimeMillis: Int = getColumnIndexOrThrow(_stmt, "alertTimeMillis")
        val _columnIndexOfIsAlertEnabled: Int = getColumnIndexOrThrow(_stmt, "isAlertEnabled")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(_stmt, "isCompleted")
        val _columnIndexOfCompletedAtMillis: Int = getColumnIndexOrThrow(_stmt, "completedAtMillis")
        val _columnIndexOfChecklistJson: Int = getColumnIndexOrThrow(_stmt, "checklistJson")
        val _columnIndexOfSharedWith: Int = getColumnIndexOrThrow(_stmt, "sharedWith")
        val _columnIndexOfCollaborationStatus: Int = getColumnIndexOrThrow(_stmt, "collaborationStatus")
        val _columnIndexOfCreatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "createdAtMillis")
        val _columnIndexOfUpdatedAtMillis: Int = getColumnIndexOrThrow(_stmt, "updatedAtMillis")
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
        val _columnIndexOfOwnerName: Int = getColumnIndexOrThrow(_stmt, "ownerName")
        val _columnIndexOfLastEditedBy: Int = getColumnIndexOrThrow(_stmt, "lastEditedBy")
        val _columnIndexOfIsDirty: Int = getColumnIndexOrThrow(_stmt, "isDirty")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _columnIndexOfIsPrivate: Int = getColumnIndexOrThrow(_stmt, "isPrivate")
        val _result: MutableList<TaskItem> = mutableListOf()
        while (_stmt.step()) {
          val _item: TaskItem
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpTime: String
          _tmpTime = _stmt.getText(_columnIndexOfTime)
          val _tmpAlertTimeMillis: Long?
          if (_stmt.isNull(_columnIndexOfAlertTimeMillis)) {
            _tmpAlertTimeMillis = null
          } else {
            _tmpAlertTimeMillis = _stmt.getLong(_columnIndexOfAlertTimeMillis)
          }
          val _tmpIsAlertEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsAlertEnabled).toInt()
          _tmpIsAlertEnabled = _tmp != 0
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPriority: Priority
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfPriority)
          _tmpPriority = __converters.toPriority(_tmp_1)
          val _tmpIsCompleted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsCompleted).toInt()
          _tmpIsCompleted = _tmp_2 != 0
          val _tmpCompletedAtMillis: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAtMillis)) {
            _tmpCompletedAtMillis = null
          } else {
            _tmpCompletedAtMillis = _stmt.getLong(_columnIndexOfCompletedAtMillis)
          }
          val _tmpChecklistJson: String
          _tmpChecklistJson = _stmt.getText(_columnIndexOfChecklistJson)
          val _tmpSharedWith: String
          _tmpSharedWith = _stmt.getText(_columnIndexOfSharedWith)
          val _tmpCollaborationStatus: String
          _tmpCollaborationStatus = _stmt.getText(_columnIndexOfCollaborationStatus)
          val _tmpCreatedAtMillis: Long
          _tmpCreatedAtMillis = _stmt.getLong(_columnIndexOfCreatedAtMillis)
          val _tmpUpdatedAtMillis: Long
          _tmpUpdatedAtMillis = _stmt.getLong(_columnIndexOfUpdatedAtMillis)
          val _tmpUid: String
          _tmpUid = _stmt.getText(_columnIndexOfUid)
          val _tmpOwnerId: String
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          val _tmpOwnerName: String
          _tmpOwnerName = _stmt.getText(_columnIndexOfOwnerName)
          val _tmpLastEditedBy: String
          _tmpLastEditedBy = _stmt.getText(_columnIndexOfLastEditedBy)
          val _tmpIsDirty: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDirty).toInt()
          _tmpIsDirty = _tmp_3 != 0
          val _tmpIsDeleted: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          _tmpIsDeleted = _tmp_4 != 0
          val _tmpIsPrivate: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsPrivate).toInt()
          _tmpIsPrivate = _tmp_5 != 0
          _item = TaskItem(_tmpId,_tmpTitle,_tmpDescription,_tmpDate,_tmpTime,_tmpAlertTimeMillis,_tmpIsAlertEnabled,_tmpCategory,_tmpPriority,_tmpIsCompleted,_tmpCompletedAtMillis,_tmpChecklistJson,_tmpSharedWith,_tmpCollaborationStatus,_tmpCreatedAtMillis,_tmpUpdatedAtMillis,_tmpUid,_tmpOwnerId,_tmpOwnerName,_tmpLastEditedBy,_tmpIsDirty,_tmpIsDeleted,_tmpIsPrivate)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteTaskById(id: Long): Unit {
    val _sql: String = "DELETE FROM tasks WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markClean(uid: String, updatedAt: Long): Int {
    val _sql: String = "UPDATE tasks SET isDirty = 0 WHERE uid = ? AND updatedAtMillis = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uid)
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun purgeTombstone(uid: String, updatedAt: Long): Int {
    val _sql: String = "DELETE FROM tasks WHERE uid = ? AND isDeleted = 1 AND updatedAtMillis = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uid)
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun claimLocalTasks(ownerId: String, ownerName: String): Int {
    val _sql: String = "UPDATE tasks SET ownerId = ?, ownerName = ?, isDirty = 1 WHERE ownerId = '' AND isPrivate = 0"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, ownerId)
        _argIndex = 2
        _stmt.bindText(_argIndex, ownerName)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateOwnerName(ownerId: String, name: String): Unit {
    val _sql: String = "UPDATE tasks SET ownerName = ? WHERE ownerId = ? AND ownerName != ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        _argIndex = 2
        _stmt.bindText(_argIndex, ownerId)
        _argIndex = 3
        _stmt.bindText(_argIndex, name)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteCloudLinked(): Unit {
    val _sql: String = "DELETE FROM tasks WHERE ownerId != ''"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

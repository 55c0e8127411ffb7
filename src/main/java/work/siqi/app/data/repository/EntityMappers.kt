/*
 * Converts between stored entity rows and domain models with a pair of extension functions per
 * record type, most copying fields one to one. Enums are stored as strings: message role by its
 * API value, message status and compression strategy by storage values, the rest by constant name
 * read back through fromName. Backed-up messages are JSON written with a caller-supplied Json,
 * plugin permissions with a private lenient Json, and both read back as an empty list when
 * decoding fails. Providers and SSH hosts map only toward the domain, where encrypted secrets
 * become flags that are true when the stored text is not blank.
 */
package work.siqi.app.data.repository

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import work.siqi.app.data.local.entity.ChatMessageEntity
import work.siqi.app.data.local.entity.CompressedBackupEntity
import work.siqi.app.data.local.entity.ModelEntity
import work.siqi.app.data.local.entity.PluginEntity
import work.siqi.app.data.local.entity.ProjectEntity
import work.siqi.app.data.local.entity.ProviderEntity
import work.siqi.app.data.local.entity.QuickNoteEntity
import work.siqi.app.data.local.entity.RootAuditLogEntity
import work.siqi.app.data.local.entity.SessionEntity
import work.siqi.app.data.local.entity.SshHostEntity
import work.siqi.app.data.local.entity.TaskRecordEntity
import work.siqi.app.data.local.entity.ToolExecutionLogEntity
import work.siqi.app.data.local.entity.WorkflowEntity
import work.siqi.app.domain.model.ChatMessage
import work.siqi.app.domain.model.ChatSession
import work.siqi.app.domain.model.CompressedBackup
import work.siqi.app.domain.model.CompressionStrategy
import work.siqi.app.domain.model.MessageRole
import work.siqi.app.domain.model.MessageStatus
import work.siqi.app.domain.model.ModelInfo
import work.siqi.app.domain.model.PluginInfo
import work.siqi.app.domain.model.PluginType
import work.siqi.app.domain.model.ProjectSpace
import work.siqi.app.domain.model.ProviderConfig
import work.siqi.app.domain.model.ProviderType
import work.siqi.app.domain.model.QuickNote
import work.siqi.app.domain.model.RootAuditLog
import work.siqi.app.domain.model.RootAuditStatus
import work.siqi.app.domain.model.SshAuthType
import work.siqi.app.domain.model.SshHostRecord
import work.siqi.app.domain.model.TaskRecord
import work.siqi.app.domain.model.TaskStatus
import work.siqi.app.domain.model.ToolExecutionLog
import work.siqi.app.domain.model.ToolExecutionStatus
import work.siqi.app.domain.model.WorkflowDefinition

// ---------------------------------------------------------------------------
// Session ↔ Entity
// ---------------------------------------------------------------------------

fun SessionEntity.toDomain(): ChatSession = ChatSession(
    id = id,
    title = title,
    providerId = providerId,
    modelId = modelId,
    projectId = projectId,
    systemPrompt = systemPrompt,
    tokenCount = tokenCount,
    createdAt = createdAt,
    updatedAt = updatedAt,
    pinned = pinned,
    archived = archived
)

fun ChatSession.toEntity(): SessionEntity = SessionEntity(
    id = id,
    title = title,
    providerId = providerId,
    modelId = modelId,
    projectId = projectId,
    systemPrompt = systemPrompt,
    tokenCount = tokenCount,
    createdAt = createdAt,
    updatedAt = updatedAt,
    pinned = pinned,
    archived = archived
)

// ---------------------------------------------------------------------------
// Message ↔ Entity
// ---------------------------------------------------------------------------

fun ChatMessageEntity.toDomain(): ChatMessage = ChatMessage(
    id = id,
    sessionId = sessionId,
    role = MessageRole.fromApiValue(role),
    content = content,
    tokenEstimate = tokenEstimate,
    createdAt = createdAt,
    status = MessageStatus.fromStorageValue(status),
    error = error,
    isCompressedSummary = isCompressedSummary,
    isSimulated = isSimulated,
    toolCallId = toolCallId,
    toolCallsJson = toolCallsJson
)

/**
 * Role is written as its API value and read back with MessageRole.fromApiValue, so the stored
 * column holds the same string sent to the API. toolCallsJson is kept as raw text in both
 * directions and is never parsed here.
 */
fun ChatMessage.toEntity(): ChatMessageEntity = ChatMessageEntity(
    id = id,
    sessionId = sessionId,
    role = role.apiValue,
    content = content,
    tokenEstimate = tokenEstimate,
    createdAt = createdAt,
    status = status.storageValue,
    error = error,
    isCompressedSummary = isCompressedSummary,
    isSimulated = isSimulated,
    toolCallId = toolCallId,
    toolCallsJson = toolCallsJson
)

// ---------------------------------------------------------------------------
// Provider ↔ Entity
// ---------------------------------------------------------------------------

fun ProviderEntity.toDomain(maskedApiKey: String): ProviderConfig = ProviderConfig(
    id = id,
    name = name,
    type = ProviderType.fromName(type),
    baseUrl = baseUrl,
    hasApiKey = encryptedApiKey.isNotBlank(),
    maskedApiKey = maskedApiKey,
    enabled = enabled,
    sortOrder = sortOrder,
    createdAt = createdAt,
    updatedAt = updatedAt
)

// ---------------------------------------------------------------------------
// Model ↔ Entity
// ---------------------------------------------------------------------------

fun ModelEntity.toDomain(): ModelInfo = ModelInfo(
    id = id,
    providerId = providerId,
    modelId = modelId,
    displayName = displayName,
    contextWindow = contextWindow,
    supportsStreaming = supportsStreaming,
    isDefault = isDefault
)

/**
 * The row id and modelId are separate fields and both are kept, so a ModelInfo saved and reloaded
 * keeps its own id as well as the provider's model identifier.
 */
fun ModelInfo.toEntity(): ModelEntity = ModelEntity(
    id = id,
    providerId = providerId,
    modelId = modelId,
    displayName = displayName,
    contextWindow = contextWindow,
    supportsStreaming = supportsStreaming,
    isDefault = isDefault
)

// ---------------------------------------------------------------------------
// CompressedBackup ↔ Entity
// ---------------------------------------------------------------------------

fun CompressedBackupEntity.toDomain(json: Json): CompressedBackup {
    // Any decoding failure, such as malformed text or a message shape that no longer matches
    // ChatMessage, yields an empty list instead of throwing, so the backup still loads with its
    // summary.
    val originalMessages = runCatching {
        // Decoding uses the Json passed in, so that instance's settings decide whether older rows
        // with extra or missing keys decode or fall back to empty.
        json.decodeFromString(ListSerializer(ChatMessage.serializer()), originalMessagesJson)
    }.getOrDefault(emptyList())
    // originalMessageCount comes from its own column rather than originalMessages.size, so after a
    // decode fallback the count can stay at, for example, 12 while the list is empty.
    return CompressedBackup(
        id = id,
        sessionId = sessionId,
        summaryMessageId = summaryMessageId,
        summaryContent = summaryContent,
        originalMessages = originalMessages,
        originalMessageCount = originalMessageCount,
        savedTokens = savedTokens,
        strategy = CompressionStrategy.fromStorageValue(strategy),
        createdAt = createdAt
    )
}

fun CompressedBackup.toEntity(json: Json): CompressedBackupEntity = CompressedBackupEntity(
    id = id,
    sessionId = sessionId,
    summaryMessageId = summaryMessageId,
    summaryContent = summaryContent,
    originalMessagesJson = json.encodeToString(ListSerializer(ChatMessage.serializer()), originalMessages),
    originalMessageCount = originalMessageCount,
    savedTokens = savedTokens,
    strategy = strategy.storageValue,
    createdAt = createdAt
)

// ---------------------------------------------------------------------------
// ProjectSpace ↔ Entity
// ---------------------------------------------------------------------------

fun ProjectEntity.toDomain(): ProjectSpace = ProjectSpace(
    id = id,
    name = name,
    description = description,
    systemPrompt = systemPrompt,
    knowledge = knowledge,
    createdAt = createdAt,
    updatedAt = updatedAt
)

fun ProjectSpace.toEntity(): ProjectEntity = ProjectEntity(
    id = id,
    name = name,
    description = description,
    systemPrompt = systemPrompt,
    knowledge = knowledge,
    createdAt = createdAt,
    updatedAt = updatedAt
)

// ---------------------------------------------------------------------------
// TaskRecord ↔ Entity
// ---------------------------------------------------------------------------

fun TaskRecordEntity.toDomain(): TaskRecord = TaskRecord(
    id = id,
    title = title,
    category = category,
    status = TaskStatus.fromName(status),
    progress = progress,
    summary = summary,
    createdAt = createdAt,
    updatedAt = updatedAt,
    workRequestId = workRequestId
)

/**
 * Status is stored as the enum constant name, for example a constant named RUNNING becomes
 * "RUNNING", so renaming a TaskStatus constant changes what is written and what
 * TaskStatus.fromName must accept for older rows.
 */
fun TaskRecord.toEntity(): TaskRecordEntity = TaskRecordEntity(
    id = id,
    title = title,
    category = category,
    status = status.name,
    progress = progress,
    summary = summary,
    createdAt = createdAt,
    updatedAt = updatedAt,
    workRequestId = workRequestId
)

// ---------------------------------------------------------------------------
// PluginInfo ↔ PluginEntity
// ---------------------------------------------------------------------------

private val mapperJson = Json { ignoreUnknownKeys = true; isLenient = true }

/**
 * Permissions come from a JSON array of strings and pluginType from its stored constant name; all
 * other fields, including scriptContent, pass through unchanged.
 */
fun PluginEntity.toDomain(): PluginInfo = PluginInfo(
    id = id,
    name = name,
    version = version,
    description = description,
    entryPoint = entryPoint,
    isEnabled = isEnabled,
    installedAt = installedAt,
    permissions = runCatching {
        // With mapperJson, text like ["net","fs"] becomes listOf("net", "fs"), while empty or
        // broken text makes decoding throw and the plugin reads as having no permissions.
        mapperJson.decodeFromString(ListSerializer(String.serializer()), permissionsJson)
    }.getOrDefault(emptyList()),
    pluginType = PluginType.fromName(pluginType),
    isBuiltIn = isBuiltIn,
    scriptContent = scriptContent
)

fun PluginInfo.toEntity(): PluginEntity = PluginEntity(
    id = id,
    name = name,
    version = version,
    description = description,
    entryPoint = entryPoint,
    isEnabled = isEnabled,
    installedAt = installedAt,
    permissionsJson = mapperJson.encodeToString(ListSerializer(String.serializer()), permissions),
    pluginType = pluginType.name,
    isBuiltIn = isBuiltIn,
    scriptContent = scriptContent
)

// ---------------------------------------------------------------------------
// WorkflowDefinition ↔ WorkflowEntity
// ---------------------------------------------------------------------------

fun WorkflowEntity.toDomain(): WorkflowDefinition = WorkflowDefinition(
    id = id,
    name = name,
    description = description,
    triggerType = triggerType,
    stepsJson = stepsJson,
    isEnabled = isEnabled,
    lastRunAt = lastRunAt,
    updatedAt = updatedAt
)

/**
 * stepsJson and triggerType are stored as given; the steps are neither parsed nor checked here, so
 * bad step text surfaces only where it is read later.
 */
fun WorkflowDefinition.toEntity(): WorkflowEntity = WorkflowEntity(
    id = id,
    name = name,
    description = description,
    triggerType = triggerType,
    stepsJson = stepsJson,
    isEnabled = isEnabled,
    lastRunAt = lastRunAt,
    updatedAt = updatedAt
)

// ---------------------------------------------------------------------------
// RootAuditLog ↔ RootAuditLogEntity
// ---------------------------------------------------------------------------

fun RootAuditLogEntity.toDomain(): RootAuditLog = RootAuditLog(
    id = id,
    command = command,
    category = category,
    executedAt = executedAt,
    exitCode = exitCode,
    stdoutPreview = stdoutPreview,
    stderrPreview = stderrPreview,
    status = RootAuditStatus.fromName(status),
    blockedReason = blockedReason
)

/**
 * Status is stored by constant name and read back through RootAuditStatus.fromName; command,
 * previews and blockedReason are kept exactly as passed.
 */
fun RootAuditLog.toEntity(): RootAuditLogEntity = RootAuditLogEntity(
    id = id,
    command = command,
    category = category,
    executedAt = executedAt,
    exitCode = exitCode,
    stdoutPreview = stdoutPreview,
    stderrPreview = stderrPreview,
    status = status.name,
    blockedReason = blockedReason
)

// ---------------------------------------------------------------------------
// SshHostRecord ↔ SshHostEntity
// ---------------------------------------------------------------------------

fun SshHostEntity.toDomain(): SshHostRecord = SshHostRecord(
    id = id,
    alias = alias,
    host = host,
    port = port,
    username = username,
    authType = SshAuthType.fromName(authType),
    hasPassword = encryptedPassword.isNotBlank(),
    privateKeyPath = privateKeyPath,
    hasPassphrase = encryptedPassphrase.isNotBlank(),
    hostFingerprint = hostFingerprint,
    lastConnectedAt = lastConnectedAt,
    createdAt = createdAt,
    updatedAt = updatedAt
)

// ---------------------------------------------------------------------------
// ToolExecutionLog ↔ ToolExecutionLogEntity
// ---------------------------------------------------------------------------

fun ToolExecutionLogEntity.toDomain(): ToolExecutionLog = ToolExecutionLog(
    id = id,
    sessionId = sessionId,
    toolName = toolName,
    argumentsJson = argumentsJson,
    resultSummary = resultSummary,
    rawResult = rawResult,
    durationMs = durationMs,
    status = ToolExecutionStatus.fromName(status),
    executedAt = executedAt
)

/**
 * argumentsJson and rawResult are stored verbatim and status by constant name, matching
 * ToolExecutionStatus.fromName on the way back.
 */
fun ToolExecutionLog.toEntity(): ToolExecutionLogEntity = ToolExecutionLogEntity(
    id = id,
    sessionId = sessionId,
    toolName = toolName,
    argumentsJson = argumentsJson,
    resultSummary = resultSummary,
    rawResult = rawResult,
    durationMs = durationMs,
    status = status.name,
    executedAt = executedAt
)

// ---------------------------------------------------------------------------
// QuickNote ↔ QuickNoteEntity
// ---------------------------------------------------------------------------

fun QuickNoteEntity.toDomain(): QuickNote = QuickNote(
    id = id,
    title = title,
    content = content,
    source = source,
    tags = tags,
    createdAt = createdAt,
    updatedAt = updatedAt
)

/**
 * tags passes through as the same value in both directions, so whatever form QuickNote uses for
 * tags is the form stored.
 */
fun QuickNote.toEntity(): QuickNoteEntity = QuickNoteEntity(
    id = id,
    title = title,
    content = content,
    source = source,
    tags = tags,
    createdAt = createdAt,
    updatedAt = updatedAt
)

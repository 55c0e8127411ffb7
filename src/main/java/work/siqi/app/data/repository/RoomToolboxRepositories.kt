/*
 * Converts between the Room entities and the domain models for calculator, clipboard and HTTP
 * request history by copying each property into the property of the same name. Only the HTTP item
 * has a reverse mapping, so it alone can be turned back into an entity for storage.
 */
package work.siqi.app.data.repository

import work.siqi.app.data.local.entity.CalculatorHistoryEntity
import work.siqi.app.data.local.entity.ClipboardHistoryEntity
import work.siqi.app.data.local.entity.HttpRequestHistoryEntity
import work.siqi.app.domain.model.CalculatorHistoryItem
import work.siqi.app.domain.model.ClipboardHistoryItem
import work.siqi.app.domain.model.HttpRequestHistoryItem

internal fun CalculatorHistoryEntity.toDomain(): CalculatorHistoryItem {
    return CalculatorHistoryItem(
        id = id,
        expression = expression,
        result = result,
        createdAt = createdAt
    )
}

internal fun ClipboardHistoryEntity.toDomain(): ClipboardHistoryItem {
    return ClipboardHistoryItem(
        id = id,
        content = content,
        source = source,
        createdAt = createdAt,
        updatedAt = updatedAt
    )
}

/**
 * Together with toEntity below, this copies the same eleven properties, so an HTTP history entry
 * keeps every field, including id and createdAt, when converted from entity to domain and back.
 */
internal fun HttpRequestHistoryEntity.toDomain(): HttpRequestHistoryItem {
    return HttpRequestHistoryItem(
        id = id,
        method = method,
        url = url,
        requestHeaders = requestHeaders,
        requestBody = requestBody,
        statusCode = statusCode,
        durationMs = durationMs,
        responseHeaders = responseHeaders,
        responseBodyPreview = responseBodyPreview,
        errorMessage = errorMessage,
        createdAt = createdAt
    )
}

/**
 * Marked internal rather than private, so other code in the module can build an entity from a
 * domain item.
 */
internal fun HttpRequestHistoryItem.toEntity(): HttpRequestHistoryEntity {
    return HttpRequestHistoryEntity(
        id = id,
        method = method,
        url = url,
        requestHeaders = requestHeaders,
        requestBody = requestBody,
        statusCode = statusCode,
        durationMs = durationMs,
        responseHeaders = responseHeaders,
        responseBodyPreview = responseBodyPreview,
        errorMessage = errorMessage,
        createdAt = createdAt
    )
}

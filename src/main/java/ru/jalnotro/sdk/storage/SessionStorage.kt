package ru.jalnotro.sdk.storage

import ru.jalnotro.sdk.model.SavedSession

/**
 * Интерфейс хранилища данных сессии
 */
interface SessionStorage {
    /**
     * Добавление сессии
     * @param sessionId id сессии
     * @param sessionToAdd данные сессии
     */
    fun addSession(sessionId: String, sessionToAdd: SavedSession)

    /**
     * Получение сессии
     *
     * @param sessionId id сессии
     * @return данные сессии
     */
    fun getSession(sessionId: String): SavedSession
}

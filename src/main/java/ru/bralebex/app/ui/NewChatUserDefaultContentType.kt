package ru.bralebex.app.ui

/** Тип содержимого по умолчанию для списка пользователей. */
internal object NewChatUserDefaultContentType : (Any?) -> Any? {
    /**
     * Always returns null, whatever item is passed in.
     */
    override fun invoke(item: Any?): Any? = null
}

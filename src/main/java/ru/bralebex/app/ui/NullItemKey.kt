package ru.bralebex.app.ui

// Функция, всегда возвращающая null.
object NullItemKey : (Any) -> Nothing? {
    /**
     * Nothing? admits only null, so this can stand wherever a nullable key function is expected.
     */
    override fun invoke(item: Any): Nothing? = null
}
